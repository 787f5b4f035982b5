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
import selvavia.editing.bean.epdb.Comment_contentBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.CommentwordDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.InterestingwordDAO;
import selvavia.editing.dao.ReasonCommentDAO;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.ITAPUserService;

public class ContentService {
	private String quote = "'";
	private String less = "<";
	private String greater=">";
	private String id="id";
	private String slash="/";
	
	String mgroup ="MP";
	String egroup = "EP";
	
	FootnoteDAO footnotedao = null;	
	
	// Encodes plain text for placement in HTML content or quoted attribute values
	private static String escapeHtml(String text) {
		// A null input comes back as null, and StringBuilder.append(null) writes the four letters
		// "null" into the markup built below.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// The single quote must be encoded because every attribute in this class is
				// wrapped in the quote field, which holds a single quote.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	
	// Handles the editing events (footnote clear, interesting word, reasons, comments, footnote lookup) for the word or group of the given record
	private SelvaViaBean doOtherEventinE2(Connection utchkit, Connection selvavia, int event, String rid, int fcrid, int idpage, String breakup, int conclude, int entryid){
		boolean isErr = false; 
		ResultSet rs = null;
		Statement st = null;
		SELVAVIAException ukid = null;
		CommonService cs = null;
		List<MessageBean> msgb = null;
		int sysmsgid=0;		
		SelvaViaBean formatmeassage = null;
		
		String message="";
		boolean result=false;
		ABTDAO abt=null;
		int flag=0;  
		Timestamp logintime= null;
		int idword=0, idgroup=0, idh=0, unitid=0, id=0, tmpSysmessage=0, fssno=0;
		String fcedition="";
		InterestingwordDAO iw=null;
		String[] strarry={"","","","",""};
		CommentwordDAO cwd=null;
		ElasticSearch es=null;
		try {
			msgb = new CommonService().searchSystemMessage(selvavia, st, rs);
			ukid = new SELVAVIAException();
			if (msgb == null) {
				return ukid.getSELVAVIAMessage("false", sysmsgid, null, message, msgb);
			} 
			abt = new ABTDAO();
			es = new ElasticSearch();
			// rid needs at least two characters; a shorter value throws
			// StringIndexOutOfBoundsException, which the catch below turns into an error bean.
			String tmpgroup = rid.substring(0,2);
			// Prefix "MP" or "EP" selects group mode (flag 2) and any other prefix selects word
			// mode (flag 1), so "MP104" keys on idgroup and "AB104" keys on idword.
			flag =(tmpgroup.equals(mgroup) || tmpgroup.equals(egroup))? 2 : 1;
			rs = abt.searchABTByFcrid(selvavia, rid, st);
			// When several ABT rows match, the values from the last row are the ones kept.
			if(rs.next()){
				do{
					fcedition = rs.getString("fcedition").trim();
					idword = rs.getInt("idword");
					idgroup = rs.getInt("idgroup");
					idh = rs.getInt("idh");
					unitid = rs.getInt("unitno");
				}while(rs.next());	
				message = fcedition;
			} else {
				// An unknown rid ends the call with message 76, and rid is passed back as the
				// message text.
				tmpSysmessage=76;
				return ukid.getSELVAVIAMessage("false", tmpSysmessage, null, rid, msgb);
			}			
			// This one timestamp is shared by every insert and update made in this call.
			logintime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			
					
			if(event==1){ // clear event			
						// The delete is repeated until the DAO returns true, with no limit on the
						// number of attempts; the other do/while write loops in this method follow
						// the same rule.
						do {
							result = footnotedao.deleteFootnote_StatusByIdwordGroup(selvavia, st,	(flag==1 ? idword : idgroup), flag);
						}while(!result);

					es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 0,"","");
					
					sysmsgid=85;
					message="";
			} else if(event ==2) { //Interesting Event
				iw = new InterestingwordDAO();
				rs= iw.searchByIdwordgroup(selvavia, st,(flag==1 ? idword : idgroup), fcrid, flag);
				// A row is added only when this word or group has no interesting-word entry for
				// fcrid yet, so repeating the event adds no duplicate.
				if(!rs.next()){
					do{
						// Once idgroup is non-zero, idword is stored as 0, so a row holds only one
						// of the two keys.
						result = iw.add(selvavia, st, fcrid, (idgroup==0 ? idword : 0), idgroup, logintime);
					}while(!result);
					
				}
				message="";
				sysmsgid=31;
				
			} else if(event==3 || event ==4){  //Reason & Add Reason comment 
				
				cwd = new CommentwordDAO();
				String idcomment[] = null;
				String satus ="";
				ReasonCommentDAO reasoncommentdao = new ReasonCommentDAO();
				Map<String, List<String[]>> reasondetail = new HashMap<String, List<String[]>>();
				Map<String,String> reasonmaster = new HashMap<String, String>();
				String[] reasonvalue=null;
				List<String[]> reasonvaluelist=null;
				StringBuilder addreasoncomment =new StringBuilder();
				ArrayList<String> header = new ArrayList<String>();
				String reason="";
				if(event==4){
					ArrayList<Integer> reasongroupid = new ArrayList<Integer>();
					ArrayList<String> reasongroupdescription = new ArrayList<String>();
					ArrayList<Integer> reasongroupstatus  = new ArrayList<Integer>();
					rs = reasoncommentdao.searchAllReasonCommentGroup(selvavia,st);
					if(rs!=null && rs.next()){
						do {
							reasongroupid.add(rs.getInt("id"));
							reasongroupdescription.add(rs.getString("description").trim());
							reasongroupstatus.add(rs.getInt("status"));
						}while(rs.next());
					}
					
					ArrayList<Integer> reasonid = new ArrayList<Integer>();
					ArrayList<Integer> reasongroup = new ArrayList<Integer>();
					Map<Integer,String> reasonbyid =new HashMap<Integer, String>(); 
					ArrayList<Integer> reasonstatus  = new ArrayList<Integer>();
					rs= reasoncommentdao.searchAllReasonComment(selvavia,st);
					if(rs!=null && rs.next()){
						do{
							reasonid.add(rs.getInt("id"));
							reasongroup.add(rs.getInt("idgroup"));
							reasonstatus.add(rs.getInt("status"));
							reasonbyid.put(rs.getInt("id"), rs.getString("reason").trim());
							
						}while(rs.next());
					}
					
					rs = cwd.searchComment_reasonByIdwordGroup(selvavia, st,(flag==1 ? idword : idgroup), flag);
					if(rs!=null && rs.next()){
						satus=rs.getString("idcomment").trim();
						// idcomment holds reason ids joined by pipes, e.g. "3|7|12" becomes
						// {"3","7","12"}; the pipe is escaped because split takes a regular
						// expression.
						idcomment = satus.split("\\|");
					}
					
					addreasoncomment.append(less).append("div class=").append(quote).append("dropdown").append(quote).append(greater); 
					addreasoncomment.append("    ").append(less).append("button class=").append(quote).append("btn btn-default dropdown-toggle");
					addreasoncomment.append(quote).append(" type=").append(quote).append("button").append(quote);
					addreasoncomment.append(" data-toggle=").append(quote).append("dropdown").append(quote).append(greater);
					addreasoncomment.append("     Reason").append(less).append("span class=").append(quote).append("caret");
					addreasoncomment.append(quote).append(greater).append(less).append(slash).append("span").append(greater);
					addreasoncomment.append("    ").append(less).append(slash).append("button").append(greater);
					
					addreasoncomment.append("    ").append(less).append("ul class=").append(quote).append("dropdown-menu").append(" style=").append(quote);
					addreasoncomment.append(quote).append("width:700px").append(quote).append(greater);
					addreasoncomment.append(less).append("table").append(" width=").append(quote).append("700px").append(quote).append(greater);
					
					for (int i=0; i < reasongroupid.size(); i++){
						// A group with status 0 is skipped together with all of its reasons,
						// because the inner loop below is inside the skipped iteration.
						if(reasongroupstatus.get(i)==0 ){
							 continue;
						} else {
							if(i==0){
								addreasoncomment.append(less).append("tr").append(greater);
								addreasoncomment.append(less).append("td valign='top'").append(greater);
							} else {
								addreasoncomment.append(less).append("td valign='top'").append(greater);
							}
							addreasoncomment.append("     ").append(less).append("li class=").append(quote).append("dropdown-header");
							addreasoncomment.append(quote).append(" align=").append(quote);
							addreasoncomment.append("center").append(quote).append(greater).append(less).append("h4").append(greater);
							addreasoncomment.append(less).append("span class=").append(quote);
							addreasoncomment.append("label label-default").append(quote).append(greater);
							addreasoncomment.append(escapeHtml(reasongroupdescription.get(i).trim()));
							addreasoncomment.append(less).append(slash).append("label").append(greater);
							addreasoncomment.append(less).append(slash).append("h4").append(greater);
							addreasoncomment.append(less).append(slash).append("li").append(greater);
						}
						
						for(int j=0;j<reasongroup.size();j++){
							if(reasongroup.get(j).intValue()==reasongroupid.get(i).intValue()){
								// Reasons with status 0 are left out even when their group is
								// shown.
								if(reasonstatus.get(j)==0){
									continue;
								} else{
									addreasoncomment.append("             ").append(less).append("li").append(greater);
									addreasoncomment.append(less).append("input type=").append(quote).append("checkbox").append(quote);
									addreasoncomment.append(" name=").append(quote).append("reasonchoice").append(quote);
									addreasoncomment.append(" value=").append(quote);
									addreasoncomment.append(escapeHtml(reasonbyid.get(reasonid.get(j))));
									addreasoncomment.append(quote).append(" id=").append(quote);
									// The id attribute is the numeric reason id, so it needs no
									// escaping.
									addreasoncomment.append(reasonid.get(j));
									addreasoncomment.append(quote);
									// mark the reasons already saved for this word
									
									if(idcomment!=null) {
										for(int k=0;k<idcomment.length;k++){
											// Every entry must parse as an integer; an empty piece
											// (from "3||7") or a non-numeric one throws
											// NumberFormatException, which leads to the catch
											// below.
											if(Integer.parseInt(idcomment[k])==reasonid.get(j)){
												addreasoncomment.append(" checked ");
												break; 
											}
										}
									}
									
									addreasoncomment.append(greater);
									addreasoncomment.append(escapeHtml(reasonbyid.get(reasonid.get(j))));
									addreasoncomment.append(less).append(slash).append("li").append(greater);
								}
							}
						}
						if(i > 4){
							addreasoncomment.append(less).append(slash).append("td").append(greater);
							addreasoncomment.append(less).append(slash).append("tr").append(greater);
						} else {
							addreasoncomment.append(less).append(slash).append("td").append(greater);
						}
					}
					
					addreasoncomment.append(less).append(slash).append("table").append(greater);
					addreasoncomment.append("     ").append(less).append("li class=").append(quote).append("dropdown-header");
					addreasoncomment.append(quote).append(" align=").append(quote).append("right").append(quote);
					addreasoncomment.append(greater).append(less).append("h4").append(greater);
					addreasoncomment.append("  ").append(less).append("button type=").append(quote);
					addreasoncomment.append("button").append(quote).append(" class=").append(quote).append("btn btn-primary");
					addreasoncomment.append(quote).append(" id=").append(quote).append("savereasoncomment").append(quote).append(greater);
					addreasoncomment.append("Save").append(less).append(slash).append("button").append(greater);
					addreasoncomment.append(less).append(slash).append("h4").append(greater);
					addreasoncomment.append(less).append(slash).append("li").append(greater);
					addreasoncomment.append("    ").append(less).append(slash).append("ul").append(greater);
					addreasoncomment.append(less).append(slash).append("div").append(greater);

					
					reasongroupid = null;
					reasongroupdescription=null;
					reasongroupstatus = null;
					reasonid =null;
					reasongroup = null;
					reasonbyid  = null;
					return ukid.getSELVAVIAMessage("true", sysmsgid, null, addreasoncomment.toString(), msgb);
				} else {
					rs = cwd.searchCommentWordByIdwordGroup(selvavia, st,(flag==1 ? idword : idgroup), flag);
					// The checkbox grid has five cells per row: k = (j+1) % 5 gives 1 for j = 0,
					// 5, 10 (opening a row) and 0 for j = 4, 9, 14 (closing it).
					int count=5;
					if(rs.next()){
						do{ 
							reason="";
							// Only the first comment-word row fills strarry; the break further
							// down exits after that row.
							if(strarry[0].isEmpty()){
								strarry[0]=Interchange.U2U(rs.getString("comment"));
								satus=rs.getString("idcomment").trim();
								idcomment = satus.split("\\|");
								strarry[2]=Integer.toString(rs.getInt("id"));
								strarry[3]= rs.getString("idcomment");
								for(int k=0;k<idcomment.length;k++){
									if(!idcomment[k].isEmpty()){
										// rs is reassigned here to the reason lookup, so the outer
										// do/while must not advance it again; the break below
										// prevents that.
										rs = reasoncommentdao.searchReasonCommentById(selvavia, st, Integer.parseInt(idcomment[k]));
										while(rs.next()){
											if(reason.isEmpty())
												reason=rs.getString("reason").trim();
											else {
												// Reason texts are joined with breakup, e.g. "late"
												// and "missing" become "late" + breakup + "missing".
												reason=reason+breakup+rs.getString("reason").trim();
											}
										}	
									}
								}
								if(reason.isEmpty()){
									// When none of the ids resolve to a reason, slot 1 becomes
									// null rather than an empty string.
									strarry[1]=null;
								} else 
									strarry[1]=reason;
							
								break;
							}
						}while(rs.next());
					}
				
					rs = reasoncommentdao.searchAllReasonComment(selvavia, st);
					if(!rs.next()){
						strarry[4]="";
					}
					do{
						if(rs.getInt("status")!=0){
							// Active reasons are grouped by idgroup, with the key written as a
							// decimal string; each list keeps the order of the query.
							if(reasondetail.containsKey(Integer.toString(rs.getInt("idgroup")))){
								reasonvaluelist = reasondetail.get(Integer.toString(rs.getInt("idgroup")));
							} else {
								reasonvaluelist = new ArrayList<String[]>();
							}
							reasonvalue = new String[2];
							reasonvalue[0]=Integer.toString(rs.getInt("id"));
							reasonvalue[1]=rs.getString("reason").trim();
							reasonvaluelist.add(reasonvalue);
							reasondetail.put(Integer.toString(rs.getInt("idgroup")), reasonvaluelist);
							reasonvaluelist=null;
							reasonvalue=null;
							// Each later active reason of the same group overwrites this entry, so
							// the legend at the group's fieldset shows the text of the group's
							// last active reason.
							reasonmaster.put(rs.getString("idgroup"), rs.getString("reason").trim());
						}
					}while(rs.next());
					
					for(int i=0;i<header.size();i++){
						String groupname = reasonmaster.get(header.get(i).trim());
						addreasoncomment.append(less+"fieldset"+greater);
						addreasoncomment.append(less+"legend"+greater+escapeHtml(groupname)+less+slash+"legend"+greater+breakup);
						
						addreasoncomment.append(less+"table border=0"+greater);
						reasonvaluelist = reasondetail.get(header.get(i).trim());
						for(int j=0;j<reasonvaluelist.size();j++){
							int k=(j+1)%count;
							if(k==1) {
								addreasoncomment.append(less+"tr"+greater);
							}
							addreasoncomment.append(less+"td"+greater);		
										
							addreasoncomment.append(less+"input type="+quote+"checkbox"+quote+(event==3 ? " disabled" : "")+" name="+ quote + (event == 3 ? "reason" : "reasonchoice")+quote+" value="+quote);
							// The value attribute carries the reason text in lower case, and the
							// visible label keeps the original case.
							addreasoncomment.append(escapeHtml(reasonvaluelist.get(j)[1].toLowerCase())+quote+" id="+quote+escapeHtml(reasonvaluelist.get(j)[0].trim())+quote);
							// mark the reasons already saved for this word
							if(idcomment!=null) {
								for(int ik=0;ik<idcomment.length;ik++){
									if(idcomment[ik].trim().equals(reasonvaluelist.get(j)[0].trim())){
										addreasoncomment.append(" checked ");
										break; 
									}
								}
							}
							addreasoncomment.append(greater+escapeHtml(reasonvaluelist.get(j)[1]));
							addreasoncomment.append(less+slash+"td"+greater);
							if(k==0) {
								addreasoncomment.append(less+slash+"tr"+greater);
							}
						}
						addreasoncomment.append(less+slash+"table"+greater);
						
						addreasoncomment.append(less+slash+"fieldset"+greater);
					}
					
					// strarry layout: [0] first comment after Interchange.U2U, [1] joined reason
					// texts or null, [2] comment row id, [3] the raw idcomment string, [4] the
					// rendered markup. It is attached to the result only for event 3.
					strarry[4]= addreasoncomment.toString();
					message=strarry[4];
					reasoncommentdao = null;
					satus="";
					idcomment = null;
					reason = null;
					reasondetail.clear(); 
					reasondetail = null;
					reasonmaster.clear();
					reasonmaster = null;
					reasonvalue  = null;
					reasonvaluelist = null;
					addreasoncomment.setLength(0);
					addreasoncomment = null;
					header.clear();
					header = null;
				}
			} else if(event==5 || event == 7 || event ==8 || event==9 || event == 10){//Comment events
				cwd = new CommentwordDAO();
				RecentWorkDAO recentworkdao = new RecentWorkDAO();
				if(event==5){
					do {
						// The insert is repeated until it returns a non-zero id, and that id
						// decides whether recent work is recorded below.
						id = cwd.addComment_reason(selvavia, st, rs ,fcrid, breakup, idword, idpage, idgroup, logintime);
					}while(id==0);
					
					es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 1,breakup,"");
					// "r" or "c" becomes the message text saved with the recent-work entry below.
					message="r";
				} else if(event==7){
					do {
						id= cwd.addComment_content(selvavia, st, rs, fcrid, breakup, idword,idpage,idgroup,logintime,conclude);						
					} while(id==0);
					
					es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 2,breakup+Integer.toString(conclude),Integer.toString(id),"add");
					message="c";
				} else if(event==8 || event==9){					
					rs = cwd.searchComment_contentById(selvavia, st, entryid);
					if(rs==null || !rs.next()){
						sysmsgid=87; message =" -Cannot find id";
						return ukid.getSELVAVIAMessage("false", sysmsgid, null, message, msgb);
					} 
					
					fssno=0; 
					result=false;
					fssno = rs.getInt("iduser");					
					// Only the user who wrote the entry (iduser equal to fcrid) may update or
					// delete it; anyone else gets message 115.
					if(fssno == fcrid){					
						if(event==8){
							do {
								result = cwd.updateComment_content(selvavia, st, breakup, entryid, logintime, conclude, idword, idgroup);
							}while(!result);	
							
							es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 2,breakup+Integer.toString(conclude),Integer.toString(entryid),"update");
						} else {
							do {
								result = cwd.deleteComment_content(selvavia, st, entryid) ;
							} while(!result);
							
							es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 2,"0",Integer.toString(entryid),"delete");
						}
					}else {
						sysmsgid=115; message ="";
						return ukid.getSELVAVIAMessage("false", sysmsgid, null, message, msgb);
					}
					// Events 8 and 9 return here and leave id at 0, so no recent-work entry is
					// made for them.
					if(result){
						sysmsgid=88; message="";
						return ukid.getSELVAVIAMessage("true", sysmsgid, null, message, msgb);
					}
				} else if (event ==10) {
					ITAPUserService italuserservice = new ITAPUserService();
					rs = italuserservice.searchAll(utchkit, st);
					if(rs!=null && rs.next()){
						// Map from fcrid to "first last" for the display names; only the first
						// name is trimmed.
						Map<Integer, String> users = new HashMap<Integer, String>(); 
						StringBuilder conclusionbody = new StringBuilder();
						StringBuilder commentbody = new StringBuilder();
						StringBuilder paneldiv = new StringBuilder();
						
						// These locals hide the fields of the same name and hold the same values.
						String quote = "'";
					    String less = "<";
					    String greater ="" +">";
					    String slash = "" + "/";
					    String name="";
					   
					    String idname = "";
					    String idcomment="0";
					    String date="";
					    
					    String divcon = less +"div class=" + quote + "panel panel-primary" + quote + greater;
					    String divcom = less +"div class=" + quote + "panel panel-default" + quote + greater;
					    String divhead = less + "div class=" + quote + "panel-heading" + quote + greater;
					    String closediv = less + slash + "div" + greater;					    
						do{
							users.put(rs.getInt("fcrid"), rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname"));
						}while(rs.next());
					
						// The key is chosen by whether idgroup is 0, not by flag as in the other
						// lookups.
						rs = cwd.searchComment_contentByIdwordGroup(selvavia, st, (idgroup==0 ? idword : idgroup), flag);
						ArrayList<Comment_contentBean> commentlist = new ArrayList<Comment_contentBean>();
						if(rs!=null && rs.next()){
							Comment_contentBean ccb = null;
							do {						
								idcomment = rs.getString("id");
								String type = rs.getInt("conclusion")==1 ? "Conclusion" : "Comment";
								
								ccb = new Comment_contentBean();
								ccb.setComment(rs.getString("comment"));
								ccb.setComment_date(rs.getTimestamp("comment_date"));
								ccb.setConclusion(rs.getInt("conclusion"));
								ccb.setId(rs.getInt("id"));
								ccb.setIdword(rs.getInt("idword"));
								ccb.setIdgroup(rs.getInt("idgroup"));
								ccb.setIduser(rs.getInt("iduser"));
								if(users.containsKey(ccb.getIduser())) {
									ccb.setUsername(users.get(ccb.getIduser()));
								}else
									ccb.setUsername("");
								
								date = ccb.getComment_date().toString();
								name = ccb.getUsername();
								
								paneldiv.append(less + "table width=100%" + greater);								
								paneldiv.append(less + "tr" + greater);							
								paneldiv.append(less + "td align="+quote+"center"+quote+ " width=3%" + greater);							
								// Element ids are built from the comment id so each row's controls
								// differ, e.g. comment 42 gives "delete42", "edit42", "name42",
								// "date42" and "body42".
								paneldiv.append(less + "button id="+quote+"delete"+idcomment+quote+" class="+quote+"btn btn-xs"+quote+ " data-toggle="+quote+"popover"+quote+				
										" title="+quote+"Do you want to delete comment?"+quote+ " data-html="+quote+"true"+quote+" data-content='(y)(n)'"+greater+less+"span"+ " class="+quote+"glyphicon glyphicon-remove" +quote+greater+less+slash+"span"+greater+less+slash+"button"+greater);							
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=3%"+greater+less+"button class="+quote+"btn btn-xs"+quote+" name="+quote+"edit"+idcomment+quote+" id="+quote+"edit"+idcomment+ quote + " onclick=" + quote + "editecomment("+idcomment+")" + quote +greater+less+"span class="+quote+"glyphicon glyphicon-pencil"+quote+greater+less+slash+"span"+greater+less+slash+"button"+greater);									
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=52% name="+quote+"namecomment"+quote+" id="+quote+"name"+idcomment+quote+greater);
								paneldiv.append(escapeHtml(name));										
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=10%" +greater);
								paneldiv.append(less + "span class="+quote+"badge"+quote+greater+type+less+slash+"span"+greater);
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=30% name="+quote+"datecomment"+quote+" id="+quote+"date"+idcomment+quote+greater);
								paneldiv.append(date);
								paneldiv.append(less + slash + "td" +greater);
										
								paneldiv.append(less + slash + "tr" + greater);
								paneldiv.append(less + slash + "table" + greater);

								if(rs.getInt("conclusion")==1){
									conclusionbody.append(divcon);	
									// The panel body is left empty; the comment text itself goes
									// back only through the bean list.
									conclusionbody.append(less +"div class=" + quote + "panel-body" + quote +" name="+quote+"comment"+quote+" id=" + quote + "body"+idcomment+quote +greater);
									conclusionbody.append(closediv);
									
									conclusionbody.append(divhead);
									conclusionbody.append(paneldiv);
									conclusionbody.append(closediv);
									
									conclusionbody.append(closediv);
								} else {
									commentbody.append(divcom);	
									commentbody.append(less +"div class=" + quote + "panel-body" + quote +" name="+quote+"comment"+quote+" id=" + quote + "body"+idcomment+quote + greater);
									commentbody.append(closediv);
									
									commentbody.append(divhead);
									commentbody.append(paneldiv);
									commentbody.append(closediv);
									
									commentbody.append(closediv);
								}
								// The header buffer is cleared for each row so one row's table
								// does not carry into the next.
								paneldiv.setLength(0);
								commentlist.add(ccb);
							} while(rs.next());
							// Conclusions always come before ordinary comments, whatever order the
							// query returns.
							message =(conclusionbody.length()==0 ? commentbody.toString() : conclusionbody.toString()+commentbody.toString());
							return ukid.getSELVAVIAMessage("true", 88, (List) commentlist, message, msgb);
						} else {
							// No comments is still a success, with message 0, an empty list and
							// empty markup.
							return ukid.getSELVAVIAMessage("true", 0, (List) commentlist, "", msgb);
						}
					}
					// Reached when the ITAP user query gives no rows; message 10 names the ITAP
					// database.
					return ukid.getSELVAVIAMessage("false", 10, null, "ITAP Database", msgb);
				}
				if(id>0){
					do {
						result = recentworkdao.addRecentWork(selvavia, st, fcrid, idh, message, unitid, logintime, "idword:"+ Integer.toString(idword)+" idgroup:"+Integer.toString(idgroup));						
					} while(!result);
					if(event==9){
						rs = cwd.searchComment_contentByIdwordGroup(selvavia, st, (flag==1 ? idword : idgroup), flag);
						if(rs!=null && !rs.next()){
							es.getDataByIdGW(rs, st, selvavia, idword, idgroup, 2,rs.getString("comment")+rs.getString("conclusion"),"");
						}
					}
					return ukid.getSELVAVIAMessage("true", 88, null, Integer.toString(id), msgb);
				} 
				return ukid.getSELVAVIAMessage("false", 87, null, "", msgb);
			} else if(event==6){
				rs= footnotedao.searchFootnoteByIdwordgroup(selvavia,st,(idgroup==0 ? idword : idgroup),(idgroup==0 ? 1 : 2));
				String footnote="";
				if(rs.next()){
					footnote=Interchange.U2U(rs.getString("footnote").trim());
				}
				// The footnote is converted with Interchange.U2U and then has its HTML entities
				// decoded before it is returned.
				message = HtmlEntities.decode(footnote); 
					// A non-empty footnote is reported as "true" and an empty one as "false";
					// isErr carries that flag.
					if(footnote.isEmpty()){
						sysmsgid=0;
						isErr=false;
					} else{
						sysmsgid=0;
						isErr=true; 
					}
						
					return ukid.getSELVAVIAMessage(isErr ? "true" : "false", sysmsgid, null, message, msgb);
			}
			return event==3 ? ukid.getSELVAVIAMessage("true", sysmsgid, null, message, msgb, strarry) : ukid.getSELVAVIAMessage("true", sysmsgid, null, message, msgb);
			
		} catch(Exception ex) {
			ex.printStackTrace();
			// The error text includes flag, so the log shows whether word mode or group mode was
			// active.
			return ukid.getSELVAVIAMessage("ContentService", "doEverthingE2 "+ Integer.toString(flag), 0, "", msgb, ex);			
		} finally{
			ConnectionFactory.closeResultSet(rs); rs = null; ConnectionFactory.closeStatement(st); st = null; if(msgb!=null){msgb.clear();msgb = null;} cs = null; ukid = null;	
		}
	}
}
