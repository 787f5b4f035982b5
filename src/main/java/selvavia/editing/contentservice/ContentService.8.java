package selvavia.editing.contentservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.epdb.VariantmssedsBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.UEDateUtil;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.CtypatternDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.EdsPictureBean;
import selvavia.editing.ui.table.InfocardPictureBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.EditionResultService;

public class ContentService {
	private String quote ="'";
	private  String less ="<";
	private  String greater =">";
	private  String id="id";
	private  String slash = "/";
	String mgroup = "MP";
	String egroup = "EP";
	String spot = ".";
	PatternDAO patterndao = null;
	VariantmssedsDAO variantmssedsdao =  null;
	
	
	
	/**
	 * Dispatches on check. 1 and 2 return picture beans (infocard or eds) for variants whose
	 * joined content equals pattern. 3 returns a checkbox fieldset of cty entries with the
	 * pattern's active links checked. 4 replaces the pattern's cty links with the ids in id. Any
	 * other value replaces the emendation pattern. Failures return message ids 72, 77, 78, 81 or
	 * 86.
	 */
	private SelvaViaBean getPictureCommentary(String fcrid, String pattern, String column, Connection ep, Connection mp, 
    		   int check, String nl, String sp, int iduser, int[] id,int idpage){
		ResultSet rs =null;
		Statement stmt= null;
		SELVAVIAException ue = null;
		CommonService commonservice=null;
		List<MessageBean> messagelist = null;	
		int idmessage =0;
		ABTDAO abtdao = null;
		int idword = 0;
		int idgroup = 0;
		boolean tmpboolean = false;
		int flag = 1;
		String tmpstr="";
		int idpattern = 0;
	    String jpg = ".jpg";
	    String server = "";
		InfocardPictureBean infocardpicturebean = null;
		ArrayList<InfocardPictureBean> infocardpicturelist = null;
		String[] datetime = {"",""};
		String[] volpage = null;
    	ArrayList<Integer> idctypattern = null;
		EdsPictureBean edspicturebean = null;
    	ArrayList<EdsPictureBean> edspicturelist = null;
    	CtypatternDAO ctypattern = null;
    	Timestamp tm = null;
    	Map<String, ArrayList<VariantmssedsBean>> variant = null;
    	ArrayList<VariantmssedsBean>      variantlist = null;
    	EditionResultService editionresult = null;
    	VariantmssedsBean bean = null;
    	String l = "Line: ";
    	String w = " Word no: ";
    	String f = " Final Checked: ";
    	String d = " on ";
    	ArrayList<String> sorted = null;
    	String[] splitpic = null;
    	String html = "";
		
		
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();	
			if(messagelist == null){
				return ue.getSELVAVIAMessage("false",idmessage,null,"",messagelist);
			}
			tm = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			server = commonservice.getPictureServer(ep, stmt, rs);
			// flag 1 looks patterns up by word, flag 2 (MP/EP prefix) by group
			if(fcrid.substring(0,2).equals(mgroup)||fcrid.substring(0,2).equals(egroup)){
				
				flag = 2;
			}
			abtdao = new ABTDAO();
			rs = abtdao.searchABTByFcrid(ep,fcrid, stmt);
			if(rs.next()){
				idword = rs.getInt("idword");
				idgroup = rs.getInt("idgroup");
			}else{
				idmessage = 72;
				return ue.getSELVAVIAMessage("false",idmessage,null,"",messagelist);
			}
			patterndao = new PatternDAO();
			rs = patterndao.searchPatternByIdwordGroup(ep, stmt, flag == 1 ? idword: idgroup, flag);
			// This next() only positions on the first row; the loop below reads that row before
			// advancing, so the first pattern is not skipped.
			if(rs.next()){

				
			}else{
				idmessage = 77;
				return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1556)",messagelist);
			}
			if(Interchange.checkU2E(pattern)){
				pattern = Interchange.U2U(pattern.trim());
			}
			
			// Stops at the first row whose trimmed content equals pattern. If none matches,
			// idpattern stays 0.
			while(true){
				
			
				if((rs.getString("content")).trim().equals(pattern)){
					idpattern = rs.getInt("idpattern");
				}
				if(idpattern>0){
					break;
				}
				if(!rs.next()){

					break;
				}
			}

			// Checks 1, 2 and 5 go on without a matched pattern. Check 5 reaches the final branch,
			// which creates the pattern itself.
			if(idpattern==0&&check!=5&&check!=1&&check!=2){
				idmessage = 77;
				return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1583)",messagelist);
			}
			
			if(check==1||check==2){
				// Looks up by group when idgroup is non-zero and passes mode 2; otherwise it looks
				// up by word with mode 1. The next() below positions on the first row for the
				// do-while.
				rs = variantmssedsdao.searchByIdwordgroup(ep, stmt, idgroup ==0?idword:idgroup, idgroup ==0?1:2);

				if(rs.next()){

				}else{
					idmessage = 78;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(2112)",messagelist);
				}
				variant = new HashMap<String, ArrayList<VariantmssedsBean>>();
				if(Interchange.checkU2E(column)){
					column = Interchange.U2U(column);
				}
				sorted = new ArrayList<String>();
			
				do{

					tmpstr = rs.getString("fcdcicode").trim();
					// continue inside a do-while jumps to rs.next(), so skipped rows still advance
					// the cursor.
					if(check == 1&&rs.getInt("infocard")==2){
						continue;
					}
					if(check==2&&rs.getInt("infocard")==1){
						continue;
					}
					// For check 1, the first character of fcdcicode must equal column.
					if(check==1&&!(tmpstr.substring(0,1).equals(column))){

						continue;
					}
					// One row may list several comma-separated pictures; each gets its own bean
					// under the same fcdcicode, e.g. "a.jpg,b.jpg" gives two beans.
					splitpic = (rs.getString("fcpicture").trim().split(","));
					for(int s=0;s<splitpic.length;s++){
						bean = new VariantmssedsBean();
						bean.setFcdcicode(tmpstr);
						bean.setInfocard(rs.getInt("infocard"));
						bean.setFcpicture(splitpic[s]);
						bean.setIfcline(rs.getInt("ifcline"));
						bean.setFinal_checking(rs.getString("final_checking").trim());
						bean.setFinal_checking_datetime(rs.getTimestamp("final_checking_datetime"));
						bean.setUcontent(rs.getString("content"));
						bean.setContent(Interchange.U2U(rs.getString("content")));
						bean.setWordno(rs.getInt("wordno"));
						if(variant.containsKey(tmpstr)){
							variantlist = variant.get(tmpstr );
						}else{
							variantlist = new ArrayList<VariantmssedsBean>();
							// The HashMap keeps no order, so sorted records keys in first-seen
							// order for the loops below.
							sorted.add(tmpstr);
						}
					
						variantlist.add(bean);
						variant.put(tmpstr, variantlist);
						bean = null;
					}
				}while(rs.next());
				if(check==1){
					infocardpicturelist = new ArrayList<InfocardPictureBean>();	
					editionresult = new EditionResultService ();
					for(int e=0;e<sorted.size();e++){
						variantlist = variant.get(sorted.get(e).trim());
						for(int i=0;i<variantlist.size();i++){

							// With a non-zero idgroup, all contents of the key are joined with
							// spaces, e.g. "ab" and "cd" give "ab cd". With idgroup 0, only the
							// first content is used.
							tmpstr = (i==0?"":tmpstr+" ")+variantlist.get(i).getContent();
							if(idgroup ==0){
								break;
							}
						}
						if(tmpstr.equals(pattern)){
							for(int s=0;s<variantlist.size();s++){

								boolean check2 = false;
								for(int i=0;i<infocardpicturelist.size();i++){
									tmpstr = variantlist.get(s).getFcdcicode().trim();
									if(infocardpicturelist.get(i).getAbbr().trim().equals(tmpstr)){
										check2 = true;
										break;
									}
								}
								// Empty picture names are skipped. A filename without ".jpg" that
								// is already listed is added only once.
								if(!variantlist.get(s).getFcpicture().trim().isEmpty()){
									check2 = false;
									for(int i=0;i<infocardpicturelist.size();i++){
							
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										if(infocardpicturelist.get(i).getFilename().trim().equals(tmpstr)){
											check2 = true;
											break;
										}
									}
									
									if(!check2){
	
										infocardpicturebean = new InfocardPictureBean();
										infocardpicturebean.setAbbr(variantlist.get(s).getFcdcicode().trim());
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										
										infocardpicturebean.setFilename(tmpstr);
										// The folder is the first 15 characters of the filename. A
										// shorter name throws and ends in the catch block.
										infocardpicturebean.setFolder(tmpstr.substring(0, 15));
										infocardpicturebean.setLine(l+less+"b"+greater+Integer.toString(variantlist.get(s).getIfcline())+less+slash+"b"+greater+sp+w+sp+less+"b"+greater+variantlist.get(s).getWordno()+less+slash+"b"+greater);
										infocardpicturebean.setName(f+variantlist.get(0).getFinal_checking().trim());
										datetime = UEDateUtil.splitDateTime(variantlist.get(s).getFinal_checking_datetime().toString());
										infocardpicturebean.setDate(d+datetime[0]);
										infocardpicturebean.setTime(datetime[1]);
										infocardpicturebean.setServer(server);
										// ".jpg" is appended again for the lookup. If several rows
										// come back, the last FCCHKTEXT wins.
										rs = editionresult.searchFinaltextByPicture(mp, stmt, infocardpicturebean.getFilename()+".jpg");
										
										while(rs.next()){
											infocardpicturebean.setFinaltext(rs.getString("FCCHKTEXT"));
										}
										infocardpicturelist.add(infocardpicturebean );
										infocardpicturebean = null;	
									}
								}						
							}
						}

					}
					
				}else{
					
					edspicturelist = new ArrayList<EdsPictureBean>();
					editionresult = new EditionResultService ();
					for(int e=0;e<sorted.size();e++){
						
						variantlist = variant.get(sorted.get(e).trim());
						
						for(int i=0;i<variantlist.size();i++){
							tmpstr = (i==0?"":tmpstr+" ")+variantlist.get(i).getContent();
							if(idgroup ==0){
								break;
							}
						}
						if(tmpstr.equals(pattern)){
							for(int s=0;s<variantlist.size();s++){
								boolean check2 = false;
								if(!variantlist.get(s).getFcpicture().trim().isEmpty()){
									check2 = false;
									for(int i=0;i<edspicturelist.size();i++ ){
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										if(edspicturelist.get(i).getFilename().trim().equals(tmpstr)){
											check2 = true;
											break;
										}
									}
									if(!check2){
										edspicturebean = new EdsPictureBean();
										edspicturebean.setEds(variantlist.get(s).getFcdcicode().trim());
										tmpstr = variantlist.get(s).getFcpicture().trim();
										// The folder is the first 5 characters; a shorter name
										// throws.
										edspicturebean.setFolder(tmpstr.substring(0, 5));
										edspicturebean.setFilename(tmpstr.replaceAll(".jpg", ""));
										
										// The name must have at least three dot-separated parts;
										// vp is the second and third, e.g. "xxxxx.12.34.jpg" gives
										// "12.34".
										splitpic = tmpstr.split("\\"+spot);
										tmpstr = splitpic[1]+spot+splitpic[2];
										edspicturebean.setVp(tmpstr);
										edspicturebean.setLine(l+less+"b"+greater+Integer.toString(variantlist.get(s).getIfcline())+less+slash+"b"+greater+sp+w+sp+less+"b"+greater+variantlist.get(s).getWordno()+less+slash+"b"+greater);
										edspicturebean.setName(f+variantlist.get(s).getFinal_checking().trim());
										datetime = UEDateUtil.splitDateTime(variantlist.get(s).getFinal_checking_datetime().toString());
										edspicturebean.setDate(d+datetime[0]);
										edspicturebean.setTime(datetime[1]);
										edspicturebean.setServer(server);
										rs = editionresult.searchFinaltextByPicture(mp, stmt, edspicturebean.getFilename()+".jpg");
										while(rs.next()){
											edspicturebean.setFinaltext(rs.getString("FCCHKTEXT"));
										}
										edspicturelist.add(edspicturebean);
										edspicturebean = null;
									}
								}	
	
							}
						}
					}
				
				}
				// Check 1 returns the infocard list, check 2 the eds list.
				return ue.getSELVAVIAMessage("true",0,check==1?(List)infocardpicturelist:(List)edspicturelist,"",messagelist);
			}else if(check==3){
				ctypattern = new CtypatternDAO();
				rs = ctypattern.searchCtyPatternByIdPattern(ep, stmt, idpattern);
				if(rs.next()){
					idctypattern = new ArrayList<Integer>();
					do{
						// Only status-1 links count. With no link rows, idctypattern stays null
						// and no box is checked.
						if(rs.getInt("status")==1){
							idctypattern.add(rs.getInt("idcty"));
						}
					}while(rs.next());
				}else{
					idctypattern = null;
				}
				rs = ctypattern.searchAllCty(ep, stmt);
				
				if(rs.next()){
					html = "";
					html = html+nl+less+"fieldset"+greater+nl;
					do{
						tmpboolean = false;
						if(rs.getInt("status")==1){
							if(idctypattern!=null){
								for(int i=0;i<idctypattern.size();i++){
									// The Integer unboxes here, so values are compared, not
									// references.
									if(idctypattern.get(i)==rs.getInt("id")){
										tmpboolean = true;
										break;
									}
								}
							}
						}
						// The value attribute ends with a space inside the quotes; the id
						// attribute carries the cty id.
						html = html+less+"input type="+quote+"checkbox"+quote+"name="+quote+"cty"+quote+" value="+quote+rs.getString("cty").trim()+" "+quote+"id="+quote+rs.getInt("id")+quote;
						if(tmpboolean){
							html = html+ " checked ";
						}
						html = html+greater+rs.getString("cty").trim()+sp+"("+rs.getString("description").trim()+")"+nl;
					}while(rs.next());
					html = html+less+slash+"fieldset"+greater;
					return ue.getSELVAVIAMessage("true",0,null,html,messagelist);
				}else{
					idmessage = 86;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1649)",messagelist);
				}
			}else if(check==4){
				ctypattern = new CtypatternDAO();
				// An empty id returns 81 before anything is deleted, so existing links survive.
				if(id==null||id.length==0){
					idmessage = 81;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1676)",messagelist);
				}
				while(true){
					// Existing links are removed first so the result holds exactly the ids in id.
					if(ctypattern.deleteCtyPatternByIdPattern(ep, stmt, idpattern)){
						break;
					}
				}
			
				for(int i=0;i<id.length;i++){
					
					while(true){
						if(ctypattern.add(ep, stmt, idpattern, id[i],iduser)){
							break;
						}
					}
				}
				return ue.getSELVAVIAMessage("true",82,null,"",messagelist);
			}else{
					// Deletes the emendation patterns for the word or group. It then adds the
					// pattern, where a return of 0 repeats the call. Last it adds the emendation
					// tied to the new idpattern, stamped with tm from the start of the call.
					while(true){
						if(patterndao.deleteEM(flag==1?idword:idgroup, flag, stmt, ep)){
							break;
						}
					}
					tmpstr = pattern;
					idpattern = 0;
					while(true){
						if((idpattern=patterndao.addEmPattern(ep, stmt, rs, idword,tmpstr,0, 1,idgroup, idpage, iduser))==0){
						}else{
							break;
						}
					}
					while(true){
						if(patterndao.addEmendation(ep, stmt, rs, idword,tmpstr,0, 1, idgroup, idpage, iduser,idpattern,tm)){
							break;
						}
					}
					return ue.getSELVAVIAMessage("true",84,null,"",messagelist);
			}	
		}catch (Exception e){
			e.printStackTrace();
			// flag is passed as text with the exception.
			return ue.getSELVAVIAMessage("ContentService", "getPictureCommentary ", 0, Integer.toString(flag), messagelist, e);	
		}finally {
			// Only rs and stmt are closed here; ep and mp stay open for the caller.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist=null;
			}
			commonservice = null;
			ue= null;
		}
	}



}
