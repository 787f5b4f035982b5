/*
 * Compares the words of one text unit read from the mp connection with the same unit read from the
 * ep connection, turns the outcome into HTML label strings, and writes patterns and variants back
 * on ep. getBasetext first pairs rows by fcrid and fcgroupid. Only when every row pairs does it
 * check each row's edition texts against the EP variants. Its list of differing ids uses the same
 * "|" separator that resetAllBlock splits before calling resetBlock once per piece. getTable
 * reports on one base id or group and wraps differing characters in <mark>. The private setDiff
 * overloads, setSpaceNewLine, getLabel and getLabelNotClose build the markup from the shared
 * string fields; they put a space between entries on the same line number and a newline between
 * lines, except inside a differing group.
 */
package selvavia.editing.contentservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.ep.ComparedContentBean;
import selvavia.editing.bean.ep.DifferentBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditiontextService;
import selvavia.itapdb.service.ITAPUserService;

/**
 * Builds label markup that compares ITAP text read through mp with EP text read through ep, and
 * resets blocks on the EP side. Every public method returns its result through
 * SELVAVIAException.getSELVAVIAMessage.
 */
public class DifferentialContent {

	/**
	 * These fields are the markup pieces that getLabel, getLabelNotClose and the closing tag in
	 * setDiff join together. orange is the inline style given to any entry whose flag is not 1.
	 */
	private String orange = "color:orange;";
	private String quote = "'";
	private String less = "<";
	private String greater = ">";
	private String id = "id";
	private String label = "label";
	private String equal = "=";
	private String colon = ":";
	private String slash = "/";
	private String style = "style";
	
	/**
	 * mgroup and egroup are passed to CommonService.checkSG with a base id in getTable and
	 * resetBlock. An sg of 1 makes the base id the only fcrid; any other value expands it through
	 * its group.
	 */
	String mgroup = "MP";
	String egroup = "EP";
	String spot = ".";
	/**
	 * getLabel, getLabelNotClose and resetBlock use this field. getBasetext and both setDiff
	 * overloads take their own sp and nl parameters, which shadow these fields.
	 */
	String sp = " ";
	String nl = "\n";
	/**
	 * This is the page value passed to searchSubmitUnitByIdhUnitno, addEmPattern and addSaveword.
	 */
	int idpage = 2;
	/**
	 * The separator between differing ids in the nine-argument setDiff; resetAllBlock splits its
	 * input on it.
	 */
	String split = "|";
	
	/**
	 * The result is one of two reports for a unit. A "false" result with message id 108 carries
	 * six entries: "false", the ITAP markup, the EP markup, the EP submitter name, the name from
	 * ITAPUserService.submit, and five spaces. A "true" result carries four: the markup, the
	 * "|"-joined ids of differing rows or groups, the edition and the unit number.
	 */
	public SelvaViaBean getBasetext(Connection mp
							 	 ,Connection ep
							 	 ,String h4
							 	 ,int unitno
							 	 ,int iduser
							 	 ,String sp
							 	 ,String nl
							 	 ) {
		
		//variableinitial start
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null; 
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		ArrayList<String> headerkey = null;
		int flagheaerkey = 4;
		int idh = 9;
		String fcedition = "";
		int idfcedition = 4;
		int tmpint = 0;
		String fcgroupid = "";
		int idgroup = 0;
		String tmpstr = "";
		BasetextItapService basetextitapservice = null;
		EditiontextService editiontextservice = null;
		ArrayList<String> itapfcrid = null;
		ArrayList<String> epfcrid = null;
		ArrayList<Integer> itapline = null;
		ArrayList<Integer> epline = null;
		ArrayList<String> itapcontent = null;
		ArrayList<String> epcontent = null;
		ArrayList<String> itapfcgroup = null;
		ArrayList<String> epfcgroup = null;
		ArrayList<String> tmparrstr = null;
		boolean tmpboolean = false;
		String err = "not found";
		ArrayList<Integer> itapsame = null;
		ArrayList<Integer> epsame = null;
		ABTDAO abtdao = null;
		StringBuilder sb1 = null;
		StringBuilder sb2 = null;
		ITAPUserService itapuserservice = null;
		VariantmssedsDAO variantmssedsdao = null;
		Map<String,String> itapvariant = null;
		Map<String,String> epvariant = null;
		List<String> returnvalue = null;
		HeaderDAO headerdao = null;
		//variableinitial end

		//get basetext start
		try {
			/*1.check message system in db*/
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false"
									   	  ,idmessage
									   	  ,null
									   	  ,"" //after flag 3
									   	  ,messagelist);	
			}
			
			/*3.Validate Input*/
			headerdao = new HeaderDAO();
			// A unit number of 0 is replaced by fcbegcsnum from the section found by h4. A missing
			// section ends the call with message id 7 and the detail "section".
			if(unitno==0) {
				rs = headerdao.searchSectionByFcrid(ep, stmt, h4);
				if(!rs.next()) {
					idmessage = 7;
					return ue.getSELVAVIAMessage("false"
										   	  ,idmessage
										   	  ,null
										   	  ,"section" //after flag 3
										   	  ,messagelist);
				}
				unitno = rs.getInt("fcbegcsnum");
			}
			
			headerkey = commonservice.searchHeaderEPKey(ep
													   ,stmt
													   ,rs
													   ,h4
													   ,flagheaerkey);
			// Index 9 of the header key gives the header id and index 4 the edition, read through
			// idh and idfcedition. A non-numeric entry at index 9 throws, and the method then
			// returns through the catch branch.
			int headerid = Integer.parseInt(headerkey.get(idh));
			String edition = headerkey.get(idfcedition);
			/*4.Do Process*/
			//4.1search column all from epubcs/editingdb base on h4
			//4.1.1 initial list itap
			basetextitapservice = new BasetextItapService();
			itapfcrid = new ArrayList<String>();
			itapcontent = new ArrayList<String>();
			itapline = new ArrayList<Integer>();
			itapfcgroup = new ArrayList<String>();
			itapsame = new ArrayList<>();
			// rs is reused for every query, so the previous result set is closed before rs is
			// reassigned.
			ConnectionFactory.closeResultSet(rs);
			// These are the ITAP rows for the edition and unit. No rows ends the call with message
			// id 7 and an empty detail; missing EP rows further down give the detail "ABT"
			// instead.
			rs = basetextitapservice.searchAdjustedBasetext(mp, edition, Integer.toString(unitno), stmt);
			if(!rs.next()) {
				idmessage = 7;
				return ue.getSELVAVIAMessage("false"
										  ,idmessage
										  ,null
										  ,"" //after flag 3
										  ,messagelist);
			}
			// The five ITAP lists stay index-aligned: position i in each describes the same row.
			// itapsame starts at 0 and becomes 1 only when an EP row pairs with that row.
			do {
				itapfcrid.add(rs.getString("FCRID"));
				itapcontent.add(rs.getString("FCWORD_ORG"));
				itapfcgroup.add(rs.getString("fcgroupid"));
				itapline.add(rs.getInt("FCCSLINE"));
				itapsame.add(0);//initial value of itapsame is not same or not different
			} while(rs.next());
			
			//4.1.2 initial list ep
			epfcrid = new ArrayList<String>();
			epcontent = new ArrayList<String>();
			epfcgroup = new ArrayList<String>();
			epline = new ArrayList<Integer>();
			abtdao = new ABTDAO();
			epsame = new ArrayList<>();
			ConnectionFactory.closeResultSet(rs);
			rs = abtdao.searchABTByFceditionUnitno(ep, stmt, edition, unitno);//getbaktextepub from base line
			if(!rs.next()) {
				idmessage = 7;
				return ue.getSELVAVIAMessage("false"
										  ,idmessage
										  ,null
										  ,"ABT" //after flag 3
										  ,messagelist);
			}
			int begin = 0;
			do {
				// An empty ebt falls back to the content column. The chosen text goes through
				// Interchange.U2U before it is stored.
				String content = rs.getString("ebt");
				if(content.isEmpty()) {
					content = rs.getString("content");
				}
				epline.add(rs.getInt("lineno"));
				String contentUTF = Interchange.U2U(content);//can tild be compare as one letter
				epcontent.add(contentUTF);
				//create epfcrid add column fcgroup then add list is same or not by check content equal litap or not
				String fcrid = rs.getString("fcrid").trim();
				epfcrid.add(fcrid);
				epfcgroup.add(rs.getString("fcgroupid"));
				boolean tmpb = false;
				
				// The scan starts at the last paired ITAP index and looks for the first row with
				// the same trimmed fcrid and fcgroupid. A row with the same fcrid but another
				// group is passed over. begin is set to the paired index itself, so a later EP row
				// may pair with it again, while earlier ITAP rows are never revisited. Example:
				// with ITAP ids [A,B,C] and EP ids [B,A], B pairs at index 1, and A, searched from
				// index 1, stays 0 on both sides.
				for(int i=begin;i<itapfcrid.size();i++) {
					if(itapfcrid.get(i).trim().equals(fcrid)) {//equal by fcrid and fcgroup
						if(itapfcgroup.get(i).trim().equals(rs.getString("fcgroupid").trim())) {
							tmpb = true;
						} else {
							tmpb = false;
						}
						if(tmpb) {
							itapsame.set(i,1);
							begin = i;
							break;
						} else {
							tmpb = false;
						}
					}
				}
				if(tmpb) {
					epsame.add(1);
				} else {
					epsame.add(0);
				}
			} while(rs.next());
			//4.3 Verify is same or not same
			boolean same = false;
			for(int i=0;i<itapsame.size();i++) {
				if(itapsame.get(i)==0) {
					same = true;
					break;
				}
			}
			if(!same) {
				for(int i=0;i<epsame.size();i++) {
					if(epsame.get(i)==0) {
						same = true;
						break;
					}
				}
			}
			//4.4 do same or diference has only difrent add lable fcrid + <> +fcrid +</>
			//4.4.1 initial list same or different, , actaully all list must be have the startag and endtag
			sb1 = new StringBuilder();
			sb2 = new StringBuilder();
			tmparrstr = new ArrayList<>();
			// In the unpaired case, each side gets its own markup, with orange on its unpaired
			// entries, followed by the two submitter names.
			if(same) {
				setDiff(itapfcrid
					   ,itapcontent
					   ,itapfcgroup
					   ,itapline
					   ,epfcrid
					   ,epcontent
					   ,epfcgroup
					   ,epline
					   ,tmparrstr
					   ,sb1
					   ,sb2
					   ,sp
					   ,nl
					   ,itapsame
					   ,epsame);
				ConnectionFactory.closeResultSet(rs);
				// The EP submission for this header, unit and page gives an iduser, which is then
				// looked up as a name on the ITAP side. Each missing row adds an empty string, so
				// this branch always returns six entries.
				rs = abtdao.searchSubmitUnitByIdhUnitno(ep, stmt, headerid, unitno,idpage);
				itapuserservice = new ITAPUserService();
				if(!rs.next()) {
					tmparrstr.add("");
				} else {
					int userid = rs.getInt("iduser");
					ConnectionFactory.closeResultSet(rs);
					rs = itapuserservice.searchByFcrid(mp, stmt, Integer.toString(userid));
					if(!rs.next()) {
						tmparrstr.add("");
					} else {
						tmparrstr.add(rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname").trim());
					}
				}
				
				ConnectionFactory.closeResultSet(rs);
				rs = itapuserservice.submit(mp, stmt, edition, unitno);
				if(!rs.next()) {
					tmparrstr.add("");
				} else {
					tmparrstr.add(rs.getString("FCFIRSTNAME").trim()+" "+rs.getString("FCLASTNAME").trim());
				}
				tmparrstr.add("     ");
				// The entries are copied into a separate list because the finally block clears
				// tmparrstr once the return expression has been evaluated.
				List<String> result = new ArrayList();
				for(int e=0;e<tmparrstr.size();e++) {
					result.add(tmparrstr.get(e));
				}
				idmessage = 108;
				return ue.getSELVAVIAMessage("false"
									      ,idmessage
									      ,result
									      ,"" //after flag 3
									      ,messagelist);
			}
			/*12.change basetext to same and recall method*/
			for(int i=0;i<itapsame.size();i++) {
				itapsame.set(i,1);
			}
			epsame.clear();
			epsame = null;
			//12.1/ initial list
			editiontextservice = new EditiontextService();
			variantmssedsdao = new VariantmssedsDAO();
			epvariant = new HashMap<>();
			//object incase same to same
			sb1.setLength(0);
			sb2.setLength(0);
			//12.1.1 longjob
			for(int i=0;i<itapfcrid.size();i++) {
				itapvariant = new HashMap<>();
				String baseid = itapfcrid.get(i).trim();
				ConnectionFactory.closeResultSet(rs);
				rs = editiontextservice.searchByBase(mp, stmt, baseid, 1);
				if(!rs.next()) {
					idmessage = 25;
					return ue.getSELVAVIAMessage("false"
										      ,idmessage
										      ,null
										      ,"" //after flag 3
										      ,messagelist);
				} 
				//12.1.1.1 get all edition text 
				do {
					itapvariant.put(rs.getString("fcrid")
								   ,rs.getString("fcword_adj").trim());
				}while(rs.next());
				//12.1.1.2 get all variant for conpare
				ConnectionFactory.closeResultSet(rs);
				rs = variantmssedsdao.searchByFcrid(ep, stmt, itapfcrid.get(i).trim());
				if(!rs.next()) {
					idmessage = 25;
					return ue.getSELVAVIAMessage("false"
										      ,idmessage
										      ,null
										      ,"" //after flag 3
										      ,messagelist);
				}
				do {
					if(itapvariant.containsKey(rs.getString("fcrid"))) {
						String itapWord = itapvariant.get(rs.getString("fcrid"));
						// Inside a do-while, continue jumps to the rs.next() condition, so an
						// equal word just moves on to the next variant row.
						if(itapWord.trim().equals(Interchange.U2U(rs.getString("content").trim()))){
							continue;
						} else {
							// Writes the differing pair to standard output only; the result is not
							// affected.
							System.out.println("Different **********************************");
							print(Interchange.U2U("EP is "+rs.getString("content").trim()+ "   Itap "+itapvariant.get(rs.getString("fcrid").trim())));
							print("fcrid is "+rs.getString("fcrid"));
							print("Baseid "+itapfcrid.get(i));
							itapsame.set(i, 0);
							break;
						}
					} else {
						idmessage = 25;
						return ue.getSELVAVIAMessage("false"
											      ,idmessage
											      ,null
											      ,"edition text ไม่ตรงกับ variant " //after flag 3
											      ,messagelist);
					}
				}while(rs.next());
			}
			String all = "";
			// A differing row that belongs to a group marks every row of that group as differing,
			// so the whole group is shown and reported together. Example: groups [G, G, '', G]
			// with flags [1, 0, 1, 1] become [0, 0, 1, 0].
			for(int i=0;i<itapfcrid.size();i++) {
				if(!itapfcgroup.get(i).trim().isEmpty()&&itapsame.get(i)==0) {
					String group = itapfcgroup.get(i).trim();
					for(int e=0;e<itapfcgroup.size();e++) {
						if(itapfcgroup.get(e).trim().equals(group)) {
							itapsame.set(e,0);
						}
					}
				}
			}
			// sb1 receives the markup and sb2 the id list. Inside this setDiff overload the
			// parameter named sb is the markup and sb1 is the id list.
			setDiff(itapfcrid,itapcontent,itapfcgroup,itapline,itapsame,sb1,sp,nl,sb2);
			tmparrstr.add(sb1.toString());
			tmparrstr.add(sb2.toString());
			tmparrstr.add(edition);
			tmparrstr.add(Integer.toString(unitno));
			// The entries are copied because the finally block clears tmparrstr after the return
			// value has been computed.
			List<String> result = new ArrayList();
			for(int e=0;e<tmparrstr.size();e++) {
				result.add(tmparrstr.get(e));
			}
			return ue.getSELVAVIAMessage("true"
								      ,idmessage
								      ,result
								      ,"" //after flag 3
								      ,messagelist);
		} catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("DifferentialContent"
								  	  ,"getBasetext "
								  	  ,0
								  	  ,""
								  	  ,messagelist
								  	  ,e);
		}finally {
			// Runs on every exit, including the early returns. It closes the last result set and
			// the statement and empties the working collections.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null) {
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null; 
			if(headerkey!=null) headerkey.clear();
			headerkey = null;
			fcedition = null;
			fcgroupid = null;
			tmpstr = null;
			basetextitapservice = null;
			editiontextservice = null;
			err = null;
			if(itapfcrid!=null) {
				itapfcrid.clear();
				itapfcrid = null;
			}
			if(epfcrid!=null) {
				epfcrid.clear();
				epfcrid = null;
			}
			if(itapline!=null) {
				itapline.clear();
				itapline = null;
			}
			if(epline!=null) {
				epline.clear();
				epline = null;
			}
			if(itapcontent!=null) {
				itapcontent.clear();
				itapcontent = null;
			}
			if(itapfcgroup!=null) {
				itapfcgroup.clear();
				itapfcgroup = null;
			}
			if(epfcgroup!=null) {
				epfcgroup.clear();
				epfcgroup = null;
			}
			if(tmparrstr!=null) {
				tmparrstr.clear();
				tmparrstr = null;
			}
			if(itapfcgroup!=null) {
				itapfcgroup.clear();
				itapfcgroup = null;
			}
			if(itapsame!=null) {
				itapsame.clear();
				itapsame = null;
			}
			if(epsame!=null) {
				epsame.clear();
				epsame = null;
			}
			abtdao = null;
			sb1 = null;
			sb2 = null;
			itapuserservice = null;
			variantmssedsdao = null;
			if(itapvariant!=null) {
				itapvariant.clear();
				itapvariant = null;
			}
			if(epvariant!=null) {
				epvariant.clear();
				epvariant = null;
			}
		}
	}
	
	/**
	 * Appends one markup string for all rows to sb, and the ids of differing rows to sb1 separated
	 * by split. An ungrouped row becomes a closed label keyed by its fcrid. Consecutive rows of
	 * one group share a single label keyed by the group id; it opens at the first row and closes
	 * when the group changes or the list ends. A differing row after the first of its group is
	 * joined with a plain space and adds only a separator to sb1. The resulting empty pieces are
	 * skipped by resetAllBlock.
	 */
	private void setDiff(ArrayList<String> itapfcrid
						,ArrayList<String> itapcontent
						,ArrayList<String> itapfcgroup
						,ArrayList<Integer> itapline
						,ArrayList<Integer> itapsame
						,StringBuilder sb
						,String sp
						,String nl
						,StringBuilder sb1) {
		String tmpstr = "";
		for(int i=0;i<itapfcrid.size();i++) {
			if(itapsame.get(i)==0) {
				if(sb1.length()!=0) sb1.append(split);
				if(itapfcgroup.get(i).trim().isEmpty()) {
					sb1.append(itapfcrid.get(i));
				} else {
					if(i!=0) {
						// i is at least 1 here, so i-1 is valid. The continue skips the tmpstr
						// update, but tmpstr already holds this group from the previous row.
						if(itapfcgroup.get(i).trim().equals(itapfcgroup.get(i-1).trim())) {
							sb.append(sp+itapcontent.get(i).trim());
							continue;
						}
					} 
					sb1.append(itapfcgroup.get(i));
				}
			}
			if(i==0) {
				if(itapfcgroup.get(i).trim().isEmpty()) { 
					sb.append(getLabel(itapfcrid.get(i).trim(),itapcontent.get(i).trim(),itapsame.get(i)));
				} else {
					sb.append(getLabelNotClose(itapfcgroup.get(i).trim(),itapcontent.get(i).trim(),itapsame.get(i)));
				}
			} else {
				// tmpstr holds the previous row's group, or is empty for an ungrouped row. Equal
				// values mean one of two cases. Either both rows are ungrouped, and each gets its
				// own label, or this is a flag-1 row inside an open group label, and its bare
				// content is added.
				if(tmpstr.trim().equals(itapfcgroup.get(i).trim())) {
					setSpaceNewLine(itapline, sb, i, sp, nl);
					if(itapfcgroup.get(i).trim().isEmpty()) {
						sb.append(getLabel(itapfcrid.get(i).trim(),itapcontent.get(i).trim(),itapsame.get(i)));
					} else {
						sb.append(itapcontent.get(i).trim());
					}
				} else {
					if(!tmpstr.isEmpty()) sb.append(less+slash+label+greater);//if group then close last group
					setSpaceNewLine(itapline,sb,i,sp,nl);
					if(itapfcgroup.get(i).trim().isEmpty()) {
						sb.append(getLabel(itapfcrid.get(i).trim(),itapcontent.get(i).trim(),itapsame.get(i)));
					} else {
						sb.append(getLabelNotClose(itapfcgroup.get(i).trim(),itapcontent.get(i).trim(),itapsame.get(i)));
					}
				}
			}
			tmpstr = itapfcgroup.get(i).trim();
		}
		// Closes the label that is still open when the last row belongs to a group.
		if(!tmpstr.isEmpty()) sb.append(less+slash+label+greater);
	}
	
	/**
	 * Requires i to be at least 1. Integer.equals compares the boxed line numbers by value, so
	 * large line numbers still count as equal.
	 */
	private void setSpaceNewLine(ArrayList<Integer> itapline,StringBuilder sb,int i,String sp,String nl) {
		if(itapline.get(i).equals(itapline.get(i-1))) {
			sb.append(sp);
		} else {
			sb.append(nl);
		}
	}
	
	private void setDiff(ArrayList<String> itapfcrid
						,ArrayList<String> itapcontent
						,ArrayList<String> itapfcgroup
						,ArrayList<Integer> itapline
						,ArrayList<String> epfcrid
						,ArrayList<String> epcontent
						,ArrayList<String> epfcgroup
						,ArrayList<Integer> epline
						,ArrayList<String> tmparrstr
						,StringBuilder sb1
						,StringBuilder sb2
						,String sp
						,String nl
						,ArrayList<Integer> itapsame
						,ArrayList<Integer> epsame) {
		//assign variable
		tmparrstr.add("false");
		for(int i=0;i<itapsame.size();i++) {
			if(i!=0) {
				if(itapline.get(i).equals(itapline.get(i-1))) {
					sb1.append(sp);
				} else {
					sb1.append(nl);
				}
			}
			sb1.append(getLabel(itapfcrid.get(i).trim()
							   ,itapcontent.get(i).trim()
							   ,itapsame.get(i))
					  );
		}
		for(int i=0;i<epsame.size();i++) {
			if(i!=0) {
				if(epline.get(i).equals(epline.get(i-1))) {
					sb2.append(sp);
				} else {
					sb2.append(nl);
				}
			}
			sb2.append(getLabel(epfcrid.get(i).trim()
							   ,epcontent.get(i).trim()
							   ,epsame.get(i))
					  );
		}
		tmparrstr.add(sb1.toString());
		tmparrstr.add(sb2.toString());
	}
	
	/**
	 * Compares the ITAP edition text of a base id with its editing variants and
	 * collects the current and new patterns, the differing and same variants and the footnote.
	 * @param mp
	 * @param ep
	 * @param fcbaseid
	 * @return 
	 */
	//func getTable(fcbaseid) DifferentBean
	public SelvaViaBean getTable(Connection mp
							  ,Connection ep
							  ,String fcbaseid) {
		//initial variable
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null; 
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		ABTDAO abtdao = null;
		BasetextItapService basetextitapservice = null;
		ArrayList<String> fcrid = null;
		int sg = 1;
		String tmpstr = "";
		String comma = "; ";
		EditiontextService editiontextservice = null;
		VariantmssedsDAO variantmssedsdao = null;
		Map<String,ArrayList<ComparedContentBean>> variant = null;
		ArrayList<ComparedContentBean> arrresult = null;
		ComparedContentBean bean = null;
		ArrayList<ComparedContentBean> arrdif = null;
		ArrayList<ComparedContentBean> arrsame = null;
		StringBuilder sb = null;
		PatternDAO patterndao = null;
		DifferentBean difbean = null;
		Map<String,String[]> evidence = null;
		String[] content = null;
		Map<String,Integer> pattern = null;
		FootnoteDAO footnotedao = null;
		int[] idwg = new int[2];
		String[] match = null;
		String[] edit =null;
		
		
		try {
			/*1.check message system in db*/
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if(messagelist==null) {
				idmessage = 7;
				return ue.getSELVAVIAMessage("false"
									   	  ,idmessage
									   	  ,null
									   	  ,"" //after flag 3
									   	  ,messagelist);	
			}
			
			
			/*2.Validate Input*/
			
			fcrid = new ArrayList<String>();
			// An sg of 1 makes fcbaseid the only fcrid. Otherwise it is treated as a group id and
			// expanded to the fcrid of each member; a group with no members ends the call with
			// message id 28.
			sg = commonservice.checkSG(fcbaseid,mgroup,egroup);
			
			//include fcbaseid to fcrid
			if(sg==1) {
				fcrid.add(fcbaseid);
			} else {
				basetextitapservice = new BasetextItapService();
				rs = basetextitapservice.searchAdjustedBasetextByFcgroupid(mp, fcbaseid, stmt);
				if(!rs.next()) {
					idmessage = 28;
					return ue.getSELVAVIAMessage("false"
											  ,idmessage
											  ,null
											  ,"" //after flag 3
											  ,messagelist);
				}
				do {
					fcrid.add(rs.getString("fcrid"));
				}while(rs.next());
			}
			
			//get idword idgroup
			idwg = commonservice.getIdwordIdgroupByFcbaseid(ep,stmt,rs,fcbaseid,sg);
			
			/*4.Do Process*/
			
			abtdao = new ABTDAO();
			editiontextservice = new EditiontextService();
			variant = new HashMap<>();
			variantmssedsdao = new VariantmssedsDAO();
			evidence = new HashMap<>();
			for(int i=0;i<fcrid.size();i++) {
				ConnectionFactory.closeResultSet(rs);
				rs = editiontextservice.searchByBase(mp, stmt, fcrid.get(i).trim(), 1);	
				if(!rs.next()) {
					idmessage = 28;
					return ue.getSELVAVIAMessage("false"
											  ,idmessage
											  ,null
											  ,"" //after flag 3
											  ,messagelist);	
				}
				arrresult = new ArrayList<>();
				do {
					//4.1. insert editionbase it variant
					bean = new ComparedContentBean();
					// Each edition-text row becomes a bean with dif 0 and an empty editing text. A
					// blank fcword_adj falls back to fcword_org as the matching text.
					bean.setFcbasegroupid(rs.getString("FCBASEGRPID"));
					bean.setFcbaseid(rs.getString("fcbaseid"));
					bean.setFcrid(rs.getString("fcrid"));
					bean.setFnseq(rs.getInt("fnseq"));
					bean.setFnseqgrp(rs.getInt("fnseqgrp"));
					bean.setMatching(rs.getString("fcword_adj"));
					bean.setEditing("");
					bean.setDif(0); //initial value of dif is different
					//start evidence
					String msseds = rs.getString("FCDCICODE").trim();
					bean.setMsseds(msseds);
					if(bean.getMatching().isEmpty()) {
						bean.setMatching(rs.getString("fcword_org"));
					}
					content = null;
					
					// evidence maps each witness code to an array with one slot per fcrid.
					// fnseqgrp, counted from 1, picks the slot; a single id always uses slot 0.
					// The same array is put back each time, so later members fill their own slots.
					// Example: in a group of three, code X with fnseqgrp 2 and word 'b' sets slot
					// 1 of X to 'b'.
					if(evidence.containsKey(msseds)) {
						content = evidence.get(msseds);
					} else {
						content = new String[fcrid.size()];
					} 
					content[sg==1?0:rs.getInt("fnseqgrp")-1] = bean.getMatching();
					evidence.put(msseds, content);
					//end egvidence
					arrresult.add(bean);
					bean = null;
				}while(rs.next());
				variant.put(fcrid.get(i).trim(), arrresult);
				//4.2. editing
				ConnectionFactory.closeResultSet(rs);
				// Each EP variant row is paired with the bean that has the same trimmed fcrid. Its
				// U2U-converted content becomes the editing text, and dif becomes 1 only when
				// matching and editing are equal after trimming. A bean with no EP row keeps an
				// empty editing text and dif 0.
				rs = variantmssedsdao.searchByFcrid(ep, stmt, fcrid.get(i).trim());
				if(rs.next()) {
					if(arrresult.size()>0) {
						do {
							//4.2.1. get variantmssed content by fcrid
							String fcrid_ = rs.getString("fcrid").trim();
							for(int i_=0;i_<arrresult.size();i_++) {
								if(fcrid_.equals(arrresult.get(i_).getFcrid().trim())) {
									arrresult.get(i_).setEditing(Interchange.U2U(rs.getString("content")));
									//4.2.2 put 1 if itap and editing is save, this instance save different
									if(arrresult.get(i_).getMatching().trim().equals(arrresult.get(i_).getEditing().trim())) {
										arrresult.get(i_).setDif(1);
									}
									break;
								}
							}
						}while(rs.next());
					}
				}
			}
			//initial string builder for element patament and em
			sb = new StringBuilder();
			//initial patterndao for query data
			patterndao = new PatternDAO();
			//intial differentbean for result pattern
			difbean = new DifferentBean();
			//end intial patterndao
			//4.3 Query from db into 3 colunm variantmsseds now pattern, em pattern
			ConnectionFactory.closeResultSet(rs);
			rs = patterndao.searchPatternByBaseid(ep, stmt, fcbaseid, sg);
			//4.3.1 searchpattern
			difbean.setEmendation("");
			// A stored pattern with em equal to 1 becomes the emendation, and if there are several
			// the last one wins. All other patterns are joined with "; " into the current pattern,
			// which stays empty when there are none.
			if(!rs.next()) {
				//set pattern is nothing
				sb.append("");
			} else {
				do {
					String patterntext = Interchange.U2U(rs.getString("content").trim());
					if(rs.getInt("em")==1) {
						//if em assing difbean emendation
						difbean.setEmendation(patterntext);
					} else {
						if(sb.length()!=0) sb.append(comma);
						sb.append(patterntext);
					}
				}while(rs.next());
			}
			difbean.setNowpattern(sb.toString());
			//reset object string builder pattern
			//intial pattern string
			pattern = new HashMap<String,Integer>();
			// Each witness code's slots are joined with single spaces in member order. The HashMap
			// key removes duplicates, so codes that read the same words give one new pattern.
			// Every slot must be filled: a missing member leaves null, whose trim throws into the
			// catch branch. Example: X [a, b], Y [a, b] and Z [a, c] give the keys 'a b' and 'a
			// c'.
			for(Map.Entry<String,String[]> t: evidence.entrySet()) {
				content = t.getValue();
				tmpstr = "";
				for(int i=0;i<content.length;i++) {
					if(i==0) {
						tmpstr = content[i].trim();
					} else {
						tmpstr+=" "+content[i].trim();
					}
				}
				pattern.put(tmpstr, sg);
			}
			sb.setLength(0);
			//get newpattern
			for(Map.Entry<String,Integer> t: pattern.entrySet()) {
				if(sb.length()!=0) sb.append(comma);
				sb.append(t.getKey().trim());
			}
			//set values in pattern
			difbean.setNewpattern(sb.toString());
			//4.4 editing variantmssed query
			//4.4.1 initial arraylist difvariant and sametvariant
			arrsame = new ArrayList<>();
			arrdif = new ArrayList<>();
			for(Map.Entry<String,ArrayList<ComparedContentBean>> t:variant.entrySet()) {
				arrresult = t.getValue();
				for(int i_=0;i_<arrresult.size();i_++) {
					//4.4.2 check is difference put object to diffvariant object else put to samevariant object
					ComparedContentBean tmp = arrresult.get(i_);
					// A differing bean is compared character by character. split("") yields one
					// element per char, positions are compared up to the longer length, and each
					// char of the longer text that differs or lies beyond the shorter text is
					// wrapped in <mark>. Only the longer text is rewritten; on equal length the
					// editing text is. Example: 'abcd' against 'abxd' gives editing
					// 'ab<mark>x</mark>d'; 'abcde' against 'abc' gives matching
					// 'abc<mark>d</mark><mark>e</mark>'.
					if(tmp.getDif()==0) {
						match = tmp.getMatching().trim().split("");
						edit = tmp.getEditing().trim().split("");
						String marked = "";
						if(match.length>edit.length) {
							for(int h=0;h<match.length;h++) {
								if(h>=edit.length) {
									marked+="<mark>"+match[h]+"</mark>";
								} else {
									if(h<edit.length&&match[h].equals(edit[h])) {
										marked+=match[h];
									} else {
										marked+="<mark>"+match[h]+"</mark>";
									}
								}
							}
						
							tmp.setMatching(marked);
						} else {
							for(int h=0;h<edit.length;h++) {
								if(h>=match.length) {
									marked+="<mark>"+edit[h]+"</mark>";
								} else {
									if(h<match.length&&edit[h].equals(match[h])) {
										marked+=edit[h];
									} else {
										marked+="<mark>"+edit[h]+"</mark>";
									}
								}
							}
							tmp.setEditing(marked);
						}
						arrdif.add(tmp);
					} else {
						arrsame.add(tmp);
					}
				}
			}
			//4.5 Assign new var to difobject
			difbean.setVariant(null);
			difbean.setDifvariant(arrdif);
			difbean.setSamevariant(arrsame);
			//4.6 get footnote start getfootnotebyidword
			footnotedao = new FootnoteDAO();
			print("footnote "+new Gson().toJson(idwg));
			ConnectionFactory.closeResultSet(rs);
			// idwg[0] serves a single id and idwg[1] a group, matching the sg choice made earlier.
			// With several footnote rows the last one is kept; with none the footnote is empty.
			rs = footnotedao.searchFootnoteByIdwordgroup(ep, stmt, sg==1?idwg[0]:idwg[1],sg);
			if(!rs.next()) {
				difbean.setFootnote("");
			} else {
				do {
					difbean.setFootnote(Interchange.U2U(rs.getString("footnote")));
				}while(rs.next());
			}
			return ue.getSELVAVIAMessage("true"
								      ,idmessage
								      ,difbean
								      ,"" //after flag 3
								      ,messagelist);
		} catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("DifferentialContent"
								  	  ,"getBasetext "
								  	  ,0
								  	  ,""
								  	  ,messagelist
								  	  ,e);
		}finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null) {
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null;	
		}
	}
	
	//func compared variant
	//compare + varianmssedsdao + assign
	//should be checkvariantmssed first
	public SelvaViaBean resetAllBlock(Connection mp
					 			   ,Connection ep
					 			   ,String baseid
					 			   ,int iduser
					 			   ,String all
					 			   ,String fcedition) {
		// all is split on a literal "|", escaped because String.split takes a regular expression.
		// Each non-blank piece goes to resetBlock together with the whole of all, so the contains
		// check there passes. Processing stops at the first result whose value is not "true". u is
		// returned, and it stays null when all holds no non-blank piece.
		String[] arr = all.split("\\"+split);
		SelvaViaBean u = null;
		for(int i=0;i<arr.length;i++) {
			if(arr[i].trim().isEmpty()) continue;
			u = resetBlock(mp
						  ,ep
						  ,arr[i]
						  ,iduser
						  ,all
						  ,fcedition);
			//ตรวจ message ของการทำงาน
			if(!u.getValue().equals("true")){
				break;
			}
		}
		return u;
	}
	
	/**
	 * Works in this order: collect the EP variants, then collect the ITAP edition texts and join
	 * them per witness into pattern texts. Next it classifies each text through the infocards,
	 * resets the block and adds one pattern per distinct text. Finally it rewrites each variant
	 * with the id of its pattern. Each EP write is retried in a loop until the DAO reports
	 * success, and success returns "true" with message id 12.
	 */
	public SelvaViaBean resetBlock(Connection mp
					 			,Connection ep
					 			,String baseid
					 			,int iduser
					 			,String all
					 			,String fcedition) {
		//initial variable
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null; 
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		int[] idwg = new int[2];
		int sg = 0;
		boolean tmpboolean = false;
		BasetextItapService basetextitapservice = null;
		ABTDAO abtdao = null;
		ArrayList<String> fcrid = null;
		int tmpint = 0;
		Timestamp tm = null;
		EditiontextService editiontextservice = null;
		VariantmssedsDAO variantmssedsdao = null;
		ArrayList<String> itapfcrid = null;
		ArrayList<String> itapcontent = null;
		ArrayList<String> epfcrid = null;
		ArrayList<String> epcontent = null;
		ArrayList<Integer> itapsame = null;
		ArrayList<String> itapfcgroup = null;
		ArrayList<String> pattern0 = null;
		PatternDAO patterndao = null;
		ArrayList<String> evidence = null;
		Map<String,Integer> pattern = null;
		ArrayList<String> tmparrstr = null;
		String tmpstr = "";
		ArrayList<InfocardBean> infocardlist = null;
		WordDAO worddao = null;
		ArrayList<String> evidenceall = null;
		
		try {
			
			//initial date
			tm = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			/*1.check message system in db*/
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false"
									   	  ,idmessage
									   	  ,null
									   	  ,"" //after flag 3
									   	  ,messagelist);	
			}
			
			/*3.Validate Input*/
			if(!all.contains(baseid)) {
				idmessage = 109;
				return ue.getSELVAVIAMessage("false"
										  ,idmessage
										  ,null
										  ,"" //after flag 3
										  ,messagelist);
			}
			
			/*4.Do Process*/
			
			//6.get id fromgroupid fcword_adj and evidence 
			sg = commonservice.checkSG(baseid, mgroup, egroup);
			//6.1.3 get pattern from from space begin to space end fcword
			idwg = commonservice.getIdwordIdgroupByFcbaseid(ep, stmt, rs, baseid, sg);
			print(new Gson().toJson(idwg));
			//6.1 initial variable
			//6.1.1 search fcrid by fcgroupid
			fcrid = new ArrayList<String>();
			basetextitapservice = new BasetextItapService();
			// An sg of 1 keeps baseid as the only fcrid. Otherwise each group member's fcrid is
			// collected; an empty group returns message id 107 with the base id in the detail.
			if(sg==1) {
				//incase word visible is the same
				fcrid.add(baseid);
			} else {
				rs = basetextitapservice.searchAdjustedBasetextByFcgroupid(mp,baseid,stmt);
				if(!rs.next()) {//have no basetext mean to fcbaseid and fctxtcodeid have no correct
					idmessage = 107;
					return ue.getSELVAVIAMessage("false"
									  		  ,idmessage
									  		  ,null
									  		  ,baseid+" (ITAP)" //after flag 3
									  		  ,messagelist);	
				}
				//6.1.2 condition word
				do {
					fcrid.add(rs.getString("fcrid"));
				}while(rs.next());
			}
			print(new Gson().toJson(fcrid));
			//6.2 initial variable
			editiontextservice = new EditiontextService();
			variantmssedsdao = new VariantmssedsDAO();
			itapfcrid = new ArrayList<String>();
			epfcrid = new ArrayList<String>();
			itapcontent = new ArrayList<String>();
			epcontent = new ArrayList<String>();
			itapsame = new ArrayList<Integer>();
			itapfcgroup = new ArrayList<String>();
			//6.3 Initial variant
			ConnectionFactory.closeResultSet(rs);
			rs = variantmssedsdao.searchByIdwordgroup(ep, stmt, sg==1?idwg[0]:idwg[1], sg);
			if(!rs.next()&&!rs.next()) {//check if is not variantmessed raise exception
				idmessage = 25;
				return ue.getSELVAVIAMessage("false"
						  				  ,idmessage
						  				  ,null
						  				  ,"" //after flag 3
						  				  ,messagelist);	
			}
			// The EP variants for the word (sg 1, idwg[0]) or for the group (idwg[1]) are kept as
			// parallel fcrid and U2U-converted content lists.
			do {
				//6.3.1 add epub variant
				epfcrid.add(rs.getString("fcrid"));
				epcontent.add(Interchange.U2U(rs.getString("content")));
			}while(rs.next());
			pattern0 = new ArrayList<String>();
			evidence = new ArrayList<String>();
			evidenceall = new ArrayList<String>();
			
			//6.5 get all itap variant
			for(int i=0;i<fcrid.size();i++) {
				ConnectionFactory.closeResultSet(rs);
				rs = editiontextservice.searchByBase(mp
						  							,stmt
						  							,fcrid.get(i)
						  							,1);	
				tmparrstr = new ArrayList<String>(); 
				
				//1.3 check record exists
				if(!rs.next()) {
					idmessage = 25;
					return ue.getSELVAVIAMessage("false"
						  ,idmessage
						  ,null
						  ,"" //after flag 3
						  ,messagelist);	
				}
				//6.5.1 begin search 
				int begin_ = 0;
				// Row k of member i's edition texts feeds pattern0[k]. The first member adds the
				// word and its witness code to pattern0 and evidence; later members append a space
				// and their word. This lines up only when every member returns its witnesses in
				// the same order and each of the first member's rows has an EP variant. A row's
				// flag becomes 1 when its trimmed word equals the EP content for the same fcrid.
				// Example: F1 rows W1 'a', W2 'x' and F2 rows W1 'b', W2 'y' give pattern0 ['a b',
				// 'x y'].
				do {
					//6.5.2 add variant
					String fcrid0 = rs.getString("fcrid").trim();
					tmparrstr.add(fcrid0);
					itapfcrid.add(fcrid0);
					itapfcgroup.add(rs.getString("fcbasegrpid").trim());
					itapcontent.add(rs.getString("fcword_adj"));
					evidenceall.add(rs.getString("fcdcicode"));
					itapsame.add(0);
					for(int e=0;e<epfcrid.size();e++) {
						//every fcrid of epub equal to fcrid of itap fcrid
						if(fcrid0.trim().equals(epfcrid.get(e).trim())) {
							String itaptmpword = rs.getString("fcword_adj").trim();
							if(i==0) {
								pattern0.add(itaptmpword);
								evidence.add(rs.getString("fcdcicode"));
							} else {
								pattern0.set(begin_
										    ,pattern0.get(begin_).trim()+" "+itaptmpword
										    );
							}
							
							if(itaptmpword.equals(epcontent.get(e).trim())) {
								itapsame.set(itapsame.size()-1,1);
							}
							break;
						}
					}
					begin_++; //increase pattern must increae every case diff sg
				} while(rs.next());
			}
			
			//6.8 get infocard
			infocardlist = new ArrayList<InfocardBean>();
			commonservice.searchInfocardByTextCode(mp, stmt, rs, fcedition, infocardlist);
			//6.9 initial new pattern
			pattern = new HashMap<>();
			for(int i=0;i<pattern0.size();i++) {
				//4.1.1 initial value = 0
				if(!pattern.containsKey(pattern0.get(i).trim())) {
					pattern.put(pattern0.get(i).trim(),0);
				}
				for(int i_=0;i_<infocardlist.size();i_++) {
					if(evidence.get(i).trim().equals(infocardlist.get(i_).getAbbr().trim())) {
						tmpint = pattern.get(pattern0.get(i).trim());
						if(infocardlist.get(i_).getFctype().trim().equals("MSS")) {
							//4.2.1 value 1 when the textcode is an MSS
							pattern.put(pattern0.get(i).trim(),1);
						} else {
							//4.3.1 -3 value to emendation texted
							if(tmpint==0)
							pattern.put(pattern0.get(i).trim(),-3);
						}
					}
				}
			}
			print("Pattern0 "+new Gson().toJson(pattern0));
			pattern0.clear();
			pattern0 = null;
			
			print("Pattern "+new Gson().toJson(pattern));
			//6.13 update block
			abtdao = new ABTDAO();
			// abtdao.resetBlock is called again until it returns true; the loop has no other exit.
			while(true) {
				tmpboolean = abtdao.resetBlock(ep
						  					  ,stmt
						  					  ,idwg[0]
						  					  ,idwg[1]
						  					  ,iduser
						  					  ,tm);
				if(tmpboolean==true) break;
			}
			//6.13.1 update all block if full process case have one more then 1 or is space then do
			//6.14 add pattern
			patterndao = new PatternDAO();

			// Each distinct text is stored once, through addEmPattern for -3 and addPattern
			// otherwise, retried until a non-zero id comes back. The flag argument is 1 only when
			// there is exactly one text. The map value is then replaced by that id, so from here
			// on pattern maps text to pattern id. With a single text, a save-word row pointing at
			// it is also added.
			for(Map.Entry<String,Integer> t: pattern.entrySet()) {
				int idpattern = 0;
				if(t.getValue()==-3) {
					while(true) {
						idpattern = patterndao.addEmPattern(ep
														   ,stmt
														   ,rs
														   ,idwg[0]
														   ,t.getKey().trim()
														   ,pattern.size()==1?1:0
														   ,1
														   ,idwg[1]
														   ,idpage
														   ,iduser
														   ,1);
						if(idpattern!=0) break;
					}
				} else {
					while(true) {
					idpattern = patterndao.addPattern(ep
													 ,stmt
													 ,rs
													 ,idwg[0]
													 ,t.getKey().trim()
													 ,pattern.size()==1?1:0
													 ,1
													 ,idwg[1]);
					if(idpattern!=0) break;
					}
				}
				t.setValue(idpattern);
				if(pattern.size()==1) {
					worddao = new WordDAO();
					while(true) {
						tmpboolean = worddao.addSaveword(ep
														   ,stmt
														   ,idwg[0]
														   ,idwg[1]
														   ,iduser
														   ,idpage
														   ,idpattern
														   ,tm);
						if(tmpboolean==true) break;
					}
				}
			}
			
			print("Same "+itapsame);
			print("Group "+itapfcgroup);
			//6.15 update variant
			print("itap variant "+itapfcrid.size());
			print("itap fcrid"+itapfcrid);
			//6.15.1 one variant
			if(itapfcrid.size()==1) {
				for(int i=0;i<itapsame.size();i++) {
					int idpattern = 0;
					String variant = "";
					idpattern = pattern.get(itapcontent.get(i).trim());
					variant = itapcontent.get(i).trim();
					if(itapsame.get(i)==1) variant="";
					while(true) {
						tmpboolean = variantmssedsdao.updateVariantmssedsByFcrid(ep
																				   ,stmt
																				   ,itapfcrid.get(i).trim()
																				   ,variant
																				   ,tm
																				   ,idpattern);
						if(tmpboolean==true) break;
					}
				}
			} else {
				//6.15.2 more variant
				for(int i=0;i<itapsame.size();i++) {
					 
					 //if same begin update fcrid after biginupdate
					 if(itapsame.get(i)==-3) {
						 continue;
					 }
					 
					 String variant = itapcontent.get(i).trim();
					 for(int i_=0;i_<itapfcgroup.size();i_++) {
						 
						 if(i==i_||itapfcgroup.get(i_).trim().isEmpty()) {
							 continue;
						 }
						 
						 if(evidenceall.get(i).trim().equals(evidenceall.get(i_).trim())&&itapfcgroup.get(i).trim().equals(itapfcgroup.get(i_).trim())) {
							 variant+=sp+itapcontent.get(i_).trim();
						 }
						 
					 }
					 //initial variable for update honorarable
					 int idpattern = pattern.get(variant);
					 
					 //update pattern to now pattern
					 for(int i_=0;i_<evidenceall.size();i_++) {
						 if(evidenceall.get(i_).trim().equals(evidenceall.get(i).trim())) {
							 while(true) {
								 boolean update = variantmssedsdao.updateVariantmssedsByFcrid(ep
									   													   ,stmt
									   													   ,itapfcrid.get(i_).trim()
									   													   ,""
									   													   ,tm
									   													   ,idpattern);
								 if(update==true) break;
							 }
							 //get perment change itap same to new variant
							 if(itapsame.get(i_)==0) {
								 while(true) {
									 boolean update = variantmssedsdao.updateVariantmssedsByFcrid(ep
										   													   ,stmt
										   													   ,itapfcrid.get(i_).trim()
										   													   ,itapcontent.get(i_).trim()
										   													   ,tm
										   													   ,idpattern);
									 if(update==true) break;
								 }
							 }
							 itapsame.set(i_, -3);
						 }
					 }
				}
				print("Same "+itapsame);
			}
			
			idmessage = 12;
			return ue.getSELVAVIAMessage("true"
								      ,idmessage
								      ,null
								      ,"" //after flag 3
								      ,messagelist);
		} catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("DifferentialContent"
								  	  ,"updateBlock "
								  	  ,0
								  	  ,""
								  	  ,messagelist
								  	  ,e);
		}finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null) {
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null;
			idwg = null;
			basetextitapservice = null;
			abtdao = null;
			patterndao = null;
			if(fcrid!=null) {
				fcrid.clear();
				fcrid = null;
			}
			tm = null;
			worddao = null;
			editiontextservice = null;
			variantmssedsdao = null;
			tmpstr = null;
			if(itapfcrid!=null) {
				itapfcrid.clear();
				itapfcrid = null;
			}
			if(itapcontent!=null) {
				itapcontent.clear();
				itapcontent = null;
			}
			if(epfcrid!=null) {
				epfcrid.clear();
				epfcrid = null;
			}
			if(epcontent!=null) {
				epcontent.clear();
				epcontent = null;
			}
			if(itapsame!=null) {
				itapsame.clear();
				itapsame = null;
			}
			if(itapfcgroup!=null) {
				itapfcgroup.clear();
				itapfcgroup = null;
			}
			if(pattern0!=null) {
				pattern0.clear();
				pattern0 = null;
			}
			if(evidence!=null) {
				evidence.clear();
				evidence = null;
			}
			if(pattern!=null) {
				pattern.clear();
				pattern = null;
			}
			if(tmparrstr!=null) {
				tmparrstr.clear();
				tmparrstr = null;
			}
			if(infocardlist!=null) {
				infocardlist.clear();
				infocardlist = null;
			}
		}
	}
	
	/**
	 * Builds a closed label whose id is baseid and whose body is content. Flag 1 adds no style,
	 * and any other value adds the orange style. The sp field separates the attributes. Example:
	 * ('R1', 'word', 0) gives <label id='R1' style='color:orange;'>word</label>, while flag 1
	 * gives <label id='R1' >word</label>.
	 */
	private String getLabel(String baseid,String content,int flag) {
		return 
		(
			less+label+sp
			+id+equal+quote
			+baseid+quote+sp
			+(flag==1?"":style+equal+quote+orange+quote)
			+greater
			+content
			+less+slash+label+greater
		);
	}
	
	/**
	 * Same opening as getLabel but without the closing tag. The nine-argument setDiff appends
	 * </label> when the group changes or the rows end.
	 */
	private String getLabelNotClose(String baseid,String content,int flag) {
		return 
		(
			less+label+sp
			+id+equal+quote
			+baseid+quote+sp
			+(flag==1?"":style+equal+quote+orange+quote)
			+greater
			+content
		);
	} 
	
	/**
	 * Prefixes the text with "Content Service " and writes it to standard output; the debug traces
	 * in this class go through it.
	 */
	public void print(String str) {
		System.out.println("Content Service "+str);
	}
}
