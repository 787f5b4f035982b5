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
import selvavia.editing.bean.epdb.PatternBean;
import selvavia.editing.bean.epdb.VariantmssedsBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.CtypatternDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

/**
 * mgroup and egroup are the identifier prefixes for group mode. mss is the fctype that sends an
 * infocard to the per-letter columns, and spot joins sigla within one cell.
 */
public class ContentService {
	private String mss = "MSS";
	String mgroup = "MP";
	String egroup = "EP";
	String spot = ".";
	FootnoteDAO footnotedao = null;
	PatternDAO patterndao = null;
	VariantmssedsDAO variantmssedsdao = null;
	
	/**
	 * Builds the variant table for the given identifier; for types 2 and 3 it also
	 * saves the footnote made from that table.
	 */
	private SelvaViaBean aboutVariantTableShowFootnote(Connection dbconnection,
			Connection dbconnectionep,  String fcrid,int type
			,int iduser, int idpage){
		Statement stmt = null;
		ResultSet rs = null;
		
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		
		SelvaViaBean uebean = null;
		String fcedition ="";
		boolean flag = false;
		ABTDAO abtdao = null;
		
		ArrayList<InfocardBean> infocardlist = null;
		ArrayList<InfocardBean> edslist = null;
		Map<String, ArrayList<InfocardBean>> infocardmap = null;
		ArrayList<String> infocardheader = null;
		
		ArrayList<String[]> uelist = null;
		String[] detail = null;
		InfocardBean infocardbean = null;
		ArrayList<InfocardBean> tmpinfocardlist= null;
		String content = "";
		String fcrid_temp="";
		
		int idword = 0;
		int idgroup = 0;
		int add = 2;
		int idh = 0;
		int unitno = 0;
		
		int col = 0;
		String emft = "Em";
		String omitft = "omit";
		
		int flag_temp = 0;
		ArrayList<VariantmssedsBean> variantmssedslist = null;
		VariantmssedsBean variantmssedsbean = null; 
		Map<String,ArrayList<VariantmssedsBean>> variantmap = null;
		

		ArrayList<PatternBean> patternlist = null;
		PatternBean patternbean = null;
		CtypatternDAO ctypatterdao = null;
		String commentary ="";
		RecentWorkDAO recentworkdao = null;
		Timestamp datetime = null;
		
		String tmp_basetext="";
		ElasticSearch elasticsearch = null;
		try{
			// Type 1 leaves out the em and idpattern columns.
			if(type==1){
				add=0;
			}
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(dbconnectionep,  stmt, rs);
			ue= new SELVAVIAException();
			// Without system messages no message id can be resolved, so this returns failure with
			// id 0.
			if(messagelist==null){
				return ue.getSELVAVIAMessage("false", idmessage, null,"", messagelist);
			}
			
			fcrid_temp=fcrid.substring(0,2);
			// Identifiers starting with MP or EP are handled per group (flag_temp 2, and queries
			// are keyed by idgroup). All others are handled per word (flag_temp 1, keyed by
			// idword). An identifier shorter than two characters throws here and ends in the catch
			// block.
			if(fcrid_temp.equals(mgroup)||fcrid_temp.equals(egroup)){
				flag_temp=2;
			}else{
				flag_temp=1;
			}
			//get index of textcode
			abtdao = new ABTDAO();
			rs = abtdao.searchABTByFcrid(dbconnectionep, fcrid, stmt);
			// The first row supplies the edition code and the ids. The content of every row is
			// joined with single spaces into the base text, so "a" and "b" give "a b".
			if(rs.next()){
				do{
					if(tmp_basetext.isEmpty()){
						fcedition = rs.getString("fcedition").trim();
						idword = rs.getInt("idword");
						idgroup = rs.getInt("idgroup");
						idh = rs.getInt("idh");
						unitno = rs.getInt("unitno");
					}
					tmp_basetext = tmp_basetext + (tmp_basetext.isEmpty()?"":" ") + rs.getString("content").trim();
				}while(rs.next());
				tmp_basetext = Interchange.U2U(tmp_basetext);
			}else{
				// With no base text rows, message 76 is returned with fcrid.
				idmessage = 76;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
				
			}
			//get rank 1 and 2;
			infocardlist = new ArrayList<InfocardBean>();
			commonservice.searchInfocardByTextCode(dbconnection, stmt, rs, fcedition, infocardlist);
			//rearrange rank 1 and rank 2;
			edslist = new ArrayList<InfocardBean>();
			infocardmap = new HashMap<String, ArrayList<InfocardBean>>(); 
			infocardheader = new ArrayList<String>();
			// MSS infocards are grouped by the first letter of the trimmed abbreviation. Header
			// letters keep first-seen order, and a repeated abbreviation is kept only once. Other
			// types go to edslist, also without repeats. An empty abbreviation throws on
			// substring.
			for(int i = 0; i<infocardlist.size();i++){
				String temp = infocardlist.get(i).getAbbr().trim();
				infocardbean=infocardlist.get(i);
				if(infocardlist.get(i).getFctype().trim().equals(mss)){
					boolean flag_temp2 = false;
					if(infocardmap.containsKey(temp.substring(0, 1))){
						tmpinfocardlist = infocardmap.get(temp.substring(0, 1));
						for(int j = 0; j < tmpinfocardlist.size();j++){
							if(tmpinfocardlist.get(j).getAbbr().trim().equals(temp)){
								flag_temp2 = true;
								break;
							}
						}
					}else{
						tmpinfocardlist=new ArrayList<InfocardBean>();
						infocardheader.add(temp.substring(0,1));
					}
					if(flag_temp2 == false){
						tmpinfocardlist.add(infocardbean);
						infocardmap.put(temp.substring(0, 1), tmpinfocardlist);
					}
				}else{
					if(edslist.size()==0){
						edslist.add(infocardbean);
					}else{
						boolean flag_temp2 = false;
						for(int j = 0; j < edslist.size();j++){
							if(edslist.get(j).getAbbr().trim().equals(temp)){
								flag_temp2 = true;
								break;
							}
						}
						if(flag_temp2 == false){
							edslist.add(infocardbean);
						}
					}
				}
			}
			
			
			
			//get all variants from textcode and patterns
			col = 4 + infocardheader.size()+1+add;
			uelist = new ArrayList<String[]>();
			detail = new String[col];
			detail[0]="";
			detail[1]="Variant";
			for(int i = 0; i<infocardheader.size(); i++){
				detail[2+i] = infocardheader.get(i);
			}
			detail[col-3-add] = "MSS";
			detail[col-2-add] = "Eds";
			detail[col-1-add] = "Comm.";
			if(type==2){
				detail[col-add] = "em";
				detail[col-1] = "idpattern";
			}
			uelist.add(detail);
			detail = null;
			fcrid_temp=fcrid.substring(0,1);
			patterndao = new PatternDAO();
			
			patternlist = new ArrayList<PatternBean>();
			ctypatterdao = new CtypatternDAO();
			rs = patterndao.searchPatternByIdwordGroup(dbconnectionep,stmt,flag_temp==1?idword:idgroup,flag_temp);
			if(rs.next()){
				do{
					detail = new String[col];
					patternbean = new PatternBean();
					
					patternbean.setIdword(rs.getInt("idword"));
					patternbean.setChoose(rs.getInt("choose"));
					patternbean.setContent(Interchange.U2U(rs.getString("content")));
					
					patternbean.setEm(rs.getInt("em"));
					patternbean.setIdpattern(rs.getInt("idpattern"));
					patternbean.setIdgroup(rs.getInt("idgroup"));
					patternlist.add(patternbean);
					
					patternbean = null;
					
					// Each pattern row starts with empty witness and comment cells, and for type 2
					// with "0" for em and idpattern. The later isEmpty checks and appends on these
					// cells therefore never meet null.
					detail[0] = Integer.toString(rs.getInt("choose"));
					detail[1] = Interchange.U2U(rs.getString("content").trim());
					for(int i = 0; i<infocardheader.size(); i++){
						detail[2+i] = "";
					}
					detail[col-3-add] = "";
					detail[col-2-add] = "";
					detail[col-1-add] = "";
					if(type==2){
						detail[col-add] = "0";
						detail[col-1] = "0";
					}
					
					uelist.add(detail);
					detail = null;
				}while(rs.next());
			}else{
				//no patterns found
				idmessage = 77;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
			}
			rs = variantmssedsdao.searchByIdwordgroup(dbconnectionep,stmt,flag_temp==1?idword:idgroup,flag_temp);
			if(rs.next()){
				if(flag_temp==1){
					variantmssedslist = new ArrayList<VariantmssedsBean>();
				}
				variantmap = new HashMap<String,ArrayList<VariantmssedsBean>>();
				do{
					variantmssedsbean = new VariantmssedsBean();
					
					variantmssedsbean.setInfocard(rs.getInt("infocard"));
					variantmssedsbean.setIdgroup(rs.getInt("idgroup"));
					variantmssedsbean.setIdword(rs.getInt("idword"));
					variantmssedsbean.setIdpattern(rs.getInt("idpattern"));
					variantmssedsbean.setFcdcicode(rs.getString("fcdcicode"));
					variantmssedsbean.setContent(Interchange.U2U(rs.getString("content")));
					// In group mode rows are bucketed by trimmed fcdcicode, so each witness's
					// parts stay together in query order.
					if(flag_temp==1){
						
						variantmssedslist.add(variantmssedsbean);
					}else{
						fcedition = rs.getString("fcdcicode").trim();
						if(variantmap.containsKey(fcedition)){
							variantmssedslist=variantmap.get(fcedition);
							variantmssedslist.add(variantmssedsbean);
						}else{
							variantmssedslist = new ArrayList<VariantmssedsBean>();
							variantmssedslist.add(variantmssedsbean);
						}
						variantmap.put(fcedition, variantmssedslist);
					}
					variantmssedsbean = null;
				}while(rs.next());
				if(flag_temp==1){
					for(int i=0; i<variantmssedslist.size(); i++){
						for(int j = 1;j<uelist.size();j++){
							detail = uelist.get(j);
							fcedition = detail[1].trim();
							
							// Word mode matches each variant to the first row whose text equals it
							// and then stops, so a variant adds to at most one row.
							if(fcedition.equals(variantmssedslist.get(i).getContent().trim())){
								if(variantmssedslist.get(i).getInfocard()==1){
									if(detail[col-3-add].isEmpty()){
										detail[col-3-add]="0";
									}
									// The MSS cell counts witnesses: an empty cell becomes 0 and
									// is then incremented, so three matching MSS variants give
									// "3".
									detail[col-3-add]=Integer.toString(Integer.parseInt(detail[col-3-add])+1);
									for(int k=0; k<infocardheader.size();k++){
										fcedition = variantmssedslist.get(i).getFcdcicode().trim().substring(0, 1);
										if(infocardheader.get(k).trim().equals(fcedition)){
											fcedition = variantmssedslist.get(i).getFcdcicode().trim();
											// The siglum goes into the column for its first
											// letter. Further sigla are joined with the spot
											// separator, e.g. "A1.A2", and a siglum already
											// present as a substring is not added again.
											if(detail[2+k].isEmpty()){
												detail[2+k] = fcedition;
											}else if(!detail[2+k].trim().contains(fcedition)){
												detail[2+k] = detail[2+k].trim()+spot+fcedition;
											}
										}
									}
								}else{
									if(detail[col-2-add].isEmpty()){
										detail[col-2-add]=variantmssedslist.get(i).getFcdcicode().trim();
									}else if(!detail[col-2-add].trim().contains(fcedition)){
										detail[col-2-add] = detail[col-2-add].trim()+spot+variantmssedslist.get(i).getFcdcicode().trim();
									}
								}
								
								
								
								//get idpattern, em and commentary
								fcedition = detail[1].trim();
								for(int u=0; u<patternlist.size();u++){
									if(patternlist.get(u).getContent().trim().equals(fcedition)){
										if(type==2){
											detail[col-add]=Integer.toString(patternlist.get(u).getEm());
											detail[col-1]=Integer.toString(patternlist.get(u).getIdpattern());
										}
										// A pattern with em 2 gets no commentary lookup. Otherwise
										// its cty values are joined with commas.
										if(patternlist.get(u).getEm()==2){
											detail[col-1-add]="";
										}else{
											rs = ctypatterdao.searchCtyPatternByIdPattern(dbconnectionep, stmt, patternlist.get(u).getIdpattern());
											commentary ="";
											if(rs.next()){
												do{
													if(commentary.isEmpty()){
														commentary=rs.getString("cty").trim();
													}else{
														commentary=commentary+","+rs.getString("cty").trim();
													}
												}while(rs.next());
											}
										}
									}
								}
								// The Comm. cell is rewritten as button markup naming
								// getCommentary and holding the commentary text last gathered.
								detail[col-1-add]="!input type=\"button\" value=\""+commentary+"\" onclick='getCommentary(this)'@";
								break;
							}
						}
					}	
				}else{

					// Group mode compares whole readings. All variant parts of one infocard are
					// joined by single spaces, and the result must equal a row's variant text
					// exactly.
					for(int ed=0; ed<infocardlist.size();ed++){
						variantmssedslist = variantmap.get(infocardlist.get(ed).getAbbr());
						fcedition= "";
						
						for(int i=0; i<variantmssedslist.size(); i++){
							fcedition= fcedition.isEmpty()?variantmssedslist.get(i).getContent().trim():fcedition+" "+variantmssedslist.get(i).getContent().trim();
						}
						
						for(int j = 1;j<uelist.size();j++){
							detail = uelist.get(j);
						
							if(detail[1].trim().equals(fcedition)){
								if(variantmssedslist.get(0).getInfocard()==1){
									if(detail[col-3-add].isEmpty()){
										detail[col-3-add]="0";
									}
									detail[col-3-add]=Integer.toString(Integer.parseInt(detail[col-3-add])+1);
									for(int k=0; k<infocardheader.size();k++){
										fcedition = infocardlist.get(ed).getAbbr().trim().substring(0, 1);
										if(infocardheader.get(k).trim().equals(fcedition)){
											fcedition = infocardlist.get(ed).getAbbr().trim();
											if(detail[2+k].isEmpty()){
												detail[2+k] = fcedition;
											}else if(!detail[2+k].trim().contains(fcedition)){
												detail[2+k] = detail[2+k].trim()+spot+fcedition;
											}
										}
									}
								}else{
									if(detail[col-2-add].isEmpty()){
										detail[col-2-add]=infocardlist.get(ed).getAbbr().trim();
									}else if(!detail[col-2-add].trim().contains(fcedition)){
										detail[col-2-add] = detail[col-2-add].trim()+spot+infocardlist.get(ed).getAbbr().trim();
									}
								}
								
								
								//get idpattern, em and commentary
								fcedition = detail[1].trim();
								for(int u=0; u<patternlist.size();u++){
									if(patternlist.get(u).getContent().trim().equals(fcedition)){
										if(type==2){
											detail[col-add]=Integer.toString(patternlist.get(u).getEm());
											detail[col-1]=Integer.toString(patternlist.get(u).getIdpattern());
										}
										if(patternlist.get(u).getEm()==2){
											detail[col-1-add]="";
										}else{
											rs = ctypatterdao.searchCtyPatternByIdPattern(dbconnectionep, stmt, patternlist.get(u).getIdpattern());
											commentary ="";
											if(rs.next()){
												do{
													if(commentary.isEmpty()){
														commentary=rs.getString("cty").trim();
													}else{
														commentary=commentary+","+rs.getString("cty").trim();
													}
												}while(rs.next());
											}
										}
									}
								}
								detail[col-1-add]="!input type=\"button\" value=\""+commentary+"\" onclick='getCommentary(this)'@";
								break;
							}
						}
					}	
				}
			}else{
				//no variants found
				idmessage = 78;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
			}
			
			// Each row takes em and idpattern from the first pattern with the same text, but only
			// when that em is nonzero. Other rows keep what was set earlier ("0" for type 2).
			if(type==2||type==3){
				for(int j = 1; j<uelist.size();j++){
					detail = uelist.get(j);
					for(int i=0; i<patternlist.size();i++){
						fcedition = detail[1].trim();
						if(fcedition.equals(patternlist.get(i).getContent().trim())){
							if(patternlist.get(i).getEm()!=0){
								detail[col-add]=Integer.toString(patternlist.get(i).getEm());
								detail[col-1]=Integer.toString(patternlist.get(i).getIdpattern());
							}
							break;
						}
					}
				}
				
				
			
			datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			fcrid_temp = "";
			
			// Part 1 comes before part 2, and both are stored as one string.
			content = getFootnote(uelist, detail, 1, col, flag_temp, infocardlist, infocardheader, infocardmap, edslist, tmp_basetext);
			content = content+getFootnote(uelist, detail, 2, col, flag_temp, infocardlist, infocardheader, infocardmap, edslist, tmp_basetext);
			
			
			
			if(type==2){
				// Drops the final two characters. A combined footnote shorter than two characters
				// throws and ends in the catch block.
				content = content.substring(0,content.length()-2);
			}
			// The old footnote for this word or group is deleted before the new one is added. Each
			// loop repeats its call until the DAO returns true, with no limit on attempts.
			if(!content.isEmpty()){
				do{
					flag = footnotedao.deleteFootnote_StatusByIdwordGroup(dbconnectionep, stmt, flag_temp==1?idword:idgroup,flag_temp);
				}while(flag==false);
				do{
					// The word id is stored only for word-level footnotes; group footnotes store 0
					// in its place.
					flag = footnotedao.addFootnote(dbconnectionep, stmt, iduser, idgroup==0?idword:0, content, idpage, idgroup, datetime);
				}while(flag==false);
				//add to elastic search
				elasticsearch = new ElasticSearch();
				elasticsearch.getDataByIdGW(rs, stmt, dbconnectionep, idword, idgroup, 0, content, "");
				
				recentworkdao = new RecentWorkDAO();
				do{
					// The label holds both ids, e.g. idword 12 and idgroup 0 give "idword-12
					// idgroup-0".
					flag = recentworkdao.addRecentWork(dbconnectionep, stmt, iduser, idh, "f", unitno, datetime, "idword-"+Integer.toString(idword)+" idgroup-"+Integer.toString(idgroup));
				}while(flag==false);
			}
			
		}
			if(type==2){
				// Encoding happens after saving, so the stored footnote is the raw text and only
				// the returned copy is encoded.
				content = HtmlEntities.encode(content);
			}
			// Types 1 and 3 return the table. Type 1 returns fcrid as text, while types 2 and 3
			// return the footnote content.
			return ue.getSELVAVIAMessage("true", 0, (type==1||type==3)?uelist:null, type==1?fcrid:content, messagelist);			
		}catch(Exception e){
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ContentService", "setTable ",0,"", messagelist, e);
		}finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist=null;
			}
			commonservice = null;
			ue = null;
			fcedition = null;
			abtdao = null;
			
			if(infocardlist!=null){
				infocardlist.clear();
				infocardlist=null;
			}
			if(edslist!=null){
				edslist.clear();
				edslist=null;
			}
			if(infocardmap!=null){
				infocardmap.clear();
				infocardmap=null;
			}
			if(infocardheader!=null){
				infocardheader.clear();
				infocardheader=null;
			}
			
			infocardbean=null;
			if(tmpinfocardlist!=null){
				tmpinfocardlist.clear();
				tmpinfocardlist=null;
			}
			detail = null;
			emft = null;
			omitft = null;
			
			if(variantmssedslist!=null){
				variantmssedslist.clear();
				variantmssedslist = null;
			}
			variantmssedsbean = null;
			variantmap = null;
			
			patternlist = null;
			patternbean = null;
			ctypatterdao = null;
			commentary = null;
			recentworkdao = null;
			datetime=null;
		}
		
	}
}
