/*
 * Saves an editor's choice of patterns for a word or group, and separately saves a footnote,
 * against two JDBC connections. Each public method loads the system message list first, looks up
 * the entry by fcrid and validates it. It then writes rows through DAO calls or raw SQL, updates
 * the search index and returns a SelvaViaBean built from a message id. Each write is repeated
 * until its DAO or executor reports success. The shared ResultSet and Statement locals are closed
 * in each method's finally block.
 */
package selvavia.editing.saveservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.commonbean.UserBean;
import selvavia.editing.common.UEDateUtil;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.ChkUnitDAO;
import selvavia.editing.dao.CommentwordDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.editing.service.UserService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class E2SaveService {
	
	private void print (String x){
	}
	/**
	 * Data moves in this order: fcrid lookup, unit status check, role check, pattern reset,
	 * pattern save or clear, recent-work log, then the optional comment. Any early validation
	 * failure returns a "false" message before anything is written.
	 */
	public  SelvaViaBean save(Connection object_mp,Connection object_ep,String fcrid,String[] pattern, int idcomment,
			String comment,int iduser,int idpage) {
	  
		ResultSet rs=null ;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice =null;
		List<MessageBean> messagelist = null;
		int idmessage=0;
		UserService userservice = null;
		UserBean userbean = null;
		ABTDAO abtdao = null;
		String tmpstr="";
		int flag=0;
		int idgroup=0;
		int idword=0;
		String mgroup="MP";
		String egroup="EP";
		int idh=0;
		int unitno=0;
		String r="R";
		String sr="SR";
		boolean tmpboolean=false;
		String action="w";
		PatternDAO patterndao = null;
		int [] idpattern=null;
		WordDAO worddao=null;
		Timestamp tm=null;
		int confirmedstatus=2;
		int undecidedstatus=1;
		int tmpint=0;
		String idpatternstr="";
		ChkUnitDAO chkunitdao = null;
		int chkunitstatus=3;
		ElasticSearch elasticsearch = null;
		
	try{
		commonservice = new CommonService();
		messagelist = commonservice.searchSystemMessage(object_ep, stmt, rs);
		ue = new SELVAVIAException();
		if (messagelist ==null)
		 return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
		abtdao = new ABTDAO(); 
		tmpstr=fcrid.substring(0, 2);
		// A two-letter fcrid prefix of "MP" or "EP" selects group mode (flag 2); any other prefix
		// selects word mode (flag 1). For example, "MP123" gives flag 2, so later queries key on
		// idgroup instead of idword.
		flag= ((tmpstr.equals(mgroup)||tmpstr.equals(egroup)?2 :1));//flag =1 idword ,flag=2 idgroup
		rs = abtdao.searchABTByFcrid(object_ep, fcrid, stmt);
		if (!rs.next()){
			idmessage=76;
			return ue.getSELVAVIAMessage("false",idmessage, null,fcrid,messagelist);
		}
		elasticsearch = new ElasticSearch();
		// When the fcrid matches several rows, the ids kept are those of the last row read.
		do{
			tmpstr=rs.getString("fcedition").trim();
			idword = rs.getInt("idword");
			idgroup = rs.getInt("idgroup");
			idh = rs.getInt("idh");
			unitno = rs.getInt("unitno");
		}while(rs.next());
		
		chkunitdao = new ChkUnitDAO();
		// Any unit row whose status is 2 or more sets idmessage to 99. A status of 3 or more also
		// stops the scan early. idmessage 99 later triggers the EBT update and reindexing of each
		// chosen pattern.
		rs = chkunitdao.searchStatusByIdhUnitno(object_ep, stmt, idh, unitno);
		idmessage=0;
		if (rs.next()){
			do{
				if (rs.getInt("status") >=chkunitstatus) {
					idmessage=99;
					break;
				}else if (rs.getInt("status") ==chkunitstatus -1) {
					idmessage=99;
				}
			}while(rs.next());
		}
		userservice = new UserService();
		userbean = (UserBean) userservice.searchUserByFcrid(
				        object_mp,object_ep,Integer.toString(iduser)).getObject();
	    if (userbean ==null) {
	    	idmessage=90;
			return ue.getSELVAVIAMessage("false",idmessage, null," user ",messagelist);
	    }
		tmpboolean=false;
		// Only users whose trimmed role code is "R" or "SR" may save; every other role gets
		// message 91.
		if (userbean !=null&& ((userbean.getRolecode().trim().equals(r)|| 
				userbean.getRolecode().trim().equals(sr))))tmpboolean=true;
		
		if (tmpboolean==false){
			idmessage=91;
			return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
		}
		// reset pattern before save
		print(" E2SaveService 117 : "+new Gson().toJson(pattern));
		// Clears the choose flag on every pattern of this word or group, so only the patterns
		// passed in this call end up chosen.
		tmpstr="update  pattern set choose=0 where "+(flag==1?"idword="+idword :"idgroup="+idgroup);
		do{tmpboolean=Excecute.excute(tmpstr, stmt, object_ep);}while(tmpboolean!=true);
		
		patterndao = new PatternDAO();
		rs = patterndao.searchPatternByIdwordGroup(object_ep,stmt, flag==1?idword :idgroup,flag);
		// An empty pattern set for the word or group is reported as message 90 with " pattern " as
		// its text.
		if (!rs.next()){idmessage=90;
			return ue.getSELVAVIAMessage("false",idmessage, null," pattern ",messagelist);}
			worddao = new WordDAO();
			
			tm=SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			
		
			if (pattern!=null){		
			 // Each slot lines up with the same index in pattern. A name that matches no row
			 // content leaves its slot at 0.
			 idpattern=new int[pattern.length];
				do{
					tmpstr=rs.getString("content").trim();
					for (int i =0;i<pattern.length;i++){
						// Matching compares trimmed strings exactly. A name that appears twice in
						// pattern fills both of its slots.
						if (pattern[i].trim().equals(tmpstr.trim())){
							idpattern[i]= rs.getInt("idpattern");
							if(idmessage==99){
								do{tmpboolean=abtdao.updateEBTByIdWord(object_ep, stmt, flag==1?idword :idgroup, tmpstr,flag);}while (tmpboolean!=true);
								elasticsearch.getDataByIdGW(rs, stmt, object_ep, idword, idgroup, 4, tmpstr,"");
							}
						}
					}
				  if (!rs.next()) break;
				}while(true);
				
				System.out.println(" E2SaveService 116 : "+new Gson().toJson(idpattern)+" idmessage "+idmessage);
				for (int i =0;i<idpattern.length;i++){
					/*add pattern into saveword or undecidedword*/
					do{tmpboolean=patterndao.updateChoose(idpattern[i], stmt, object_ep,idword, idgroup);}while (tmpboolean !=true); 
					// A single chosen pattern is stored as a saved word with confirmed status 2.
					// Two or more patterns each go to the undecided table with status 1. Each
					// pattern's history row records the status chosen here.
					if(idpattern.length==1) {/*add pattern into saveword && comfirmedword*/
						do{tmpboolean=worddao.addSaveword(object_ep, stmt, idword, idgroup, iduser, idpage, idpattern[i], tm);}while (tmpboolean !=true); 
						tmpint=confirmedstatus;
					}
					else{
						do{tmpboolean=worddao.addUndecidedword(object_ep, stmt, idword, idgroup, iduser, idpage, idpattern[i], tm, 1);}while (tmpboolean !=true); 
						tmpint=undecidedstatus;
					}
					do{tmpboolean=worddao.addWordhistory(object_ep, stmt, idword, idgroup, iduser, idpage, idpattern[i], tm, tmpint);}while (tmpboolean !=true); 
				}
			}
			   else{
				     idpatternstr="";
				     int wordhistorystatus=3; 
				    do{
				     idpatternstr=(idpatternstr.isEmpty() ? "" :",")+Integer.toString(rs.getInt("idpattern"));
				   }while(rs.next());
				     
				   // move saved words into the history and clear them
				   if (flag==1){
				      // The history rows get status 4 (wordhistorystatus + 1) and the current
				      // timestamp, which is written into the SQL as a quoted literal. Both
				      // statements run in one call, so the insert runs before the delete.
				      tmpstr=" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select "+iduser+",idword, idpattern, "
							+(wordhistorystatus+1)+", idpage, idgroup ,'"+tm+"'"+" from saveword where idword in ("+idword+"); ";
				      tmpstr+=" delete from saveword where idword in ("+idword+"); ";
				   }else{
				      tmpstr=" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select "+iduser+",idword, idpattern, "
								+(wordhistorystatus+1)+", idpage, idgroup ,'"+tm+"'"+" from saveword where idgroup in ("+idgroup+"); ";
					  tmpstr+=" delete from saveword where idgroup in ("+idgroup+"); ";
				   }
				  
				do{tmpboolean=Excecute.excute(tmpstr, stmt, object_ep);}while (tmpboolean!=true);
				}
			   

			
		

		// Logs the save as action "w" for this unit, whether patterns were chosen or cleared.
		RecentWorkDAO recentworkdao1 = new RecentWorkDAO();
		do{tmpboolean=recentworkdao1.addRecentWork(object_ep, stmt, iduser, idh, action, unitno, tm,
		        "idword-"+Integer.toString(idword)+" idgroup-"+Integer.toString(idgroup));}while(tmpboolean==false);
		
		
		// A non-empty comment is added when idcomment is 0 and updated otherwise. It is then
		// indexed with type 2 and logged as action "cc". The add call is repeated while it returns
		// 0.
		if(!comment.isEmpty()){ 
			CommentwordDAO cwdao =new CommentwordDAO();
			action="cc";
			if (idcomment==0){
				do{tmpint=cwdao.add(object_ep, stmt, rs, iduser, "", idword, comment, idpage, idgroup, tm);}while(tmpint==0);
			}
			else 
				do{tmpboolean=cwdao.updateCommentWord(object_ep, stmt, comment, idcomment,tm);}while(tmpboolean==false);
			
			elasticsearch.getDataByIdGW(rs, stmt, object_ep, idword, idgroup, 2, comment,"");
			
			do{tmpboolean=recentworkdao1.addRecentWork(object_ep, stmt, iduser, 
					idh, action, unitno, tm,"idword:"+Integer.toString(idword)+" idgroup:"+Integer.toString(idgroup));}while(tmpboolean==false);
		}
		  
    	// The success message is 45. Its flag is "true" for a word (idgroup 0) and "trueload" for
    	// a group.
    	idmessage=45;
		
	    return ue.getSELVAVIAMessage((idgroup==0?"true" :"trueload"),idmessage, null,"",messagelist);
		
		}    
	
	 
	catch(Exception e){
			e.printStackTrace();
			return ue.getSELVAVIAMessage("E2SaveService","save ",0,"",messagelist,e);	   
	   }    
	finally{
		  
			// Both closes run on every exit path, including the early returns.
			ConnectionFactory.closeResultSet(rs);
			rs=null;
			ConnectionFactory.closeStatement(stmt);
			stmt=null;
			if (messagelist!=null){messagelist.clear();messagelist=null;}
			commonservice=null;
			ue=null;
			userservice=null;
			userbean =null;
			abtdao=null;
			tmpstr=null;
			mgroup=null;
			egroup=null;
			r=null;
			sr=null;
			action=null;
			patterndao =null;
			idpattern=null;
			worddao=null;
			tm=null;
			idpatternstr=null;
			
		}
	}
	
	/**
	 * Replaces the footnote for the first row matching fcrid, always using page 2. The word id is
	 * the key when idgroup is 0, with type 1; otherwise the group id is the key, with type 2. The
	 * old footnote status is deleted before the new footnote is added with today's timestamp. The
	 * footnote is then indexed with type 0, and success returns message 102.
	 */
	public  SelvaViaBean saveFootnote(Connection ep,String ft,String fcrid,int iduser) {
		  
		ResultSet rs=null ;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice =null;
		List<MessageBean> messagelist = null;
		FootnoteDAO fd=null;
		ABTDAO abtdao = null;
		int idmessage=0;
		int idword=0;
		int idgroup=0;
		boolean tmpboolean=false;
		int idpage=2;
		ElasticSearch elasticsearch = null;
		
	try{
		commonservice = new CommonService();
		messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
		ue = new SELVAVIAException();
		if (messagelist ==null)
		 return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
		abtdao = new ABTDAO(); 
		// An unknown fcrid returns message 76 with the fcrid as its text, before anything is
		// deleted.
		rs = abtdao.searchABTByFcrid(ep, fcrid, stmt);
		if (!rs.next()){
			idmessage=76;
			return ue.getSELVAVIAMessage("false",idmessage, null,fcrid,messagelist);
		}
		idword = rs.getInt("idword");
		idgroup = rs.getInt("idgroup");
		fd= new FootnoteDAO();
		do{tmpboolean=fd.deleteFootnote_StatusByIdwordGroup(ep, stmt, (idgroup==0?idword:idgroup), (idgroup==0?1:2));}while(tmpboolean==false);
		do{tmpboolean=fd.addFootnote(ep, stmt,iduser, idword, ft, idpage, idgroup, UEDateUtil.getTodayTimestamp() );}while(tmpboolean==false );
		  
		   
		elasticsearch = new ElasticSearch();
		elasticsearch.getDataByIdGW(rs, stmt, ep, idword, idgroup, 0, ft,"");
		  
		  idmessage=102;
		  return ue.getSELVAVIAMessage("true",idmessage, null,"",messagelist);
		}    
	
	
	catch(Exception e){
			e.printStackTrace();
			// Failures are printed and wrapped the same way as in save, naming saveFootnote as the
			// method.
			return ue.getSELVAVIAMessage("E2SaveService","saveFootnote ",0,"",messagelist,e);	   
	   }    
	finally{
		  
			ConnectionFactory.closeResultSet(rs);
			rs=null;
			ConnectionFactory.closeStatement(stmt);
			stmt=null;
			if (messagelist!=null){messagelist.clear();messagelist=null;}
			commonservice=null;
			ue=null;
			
			
		}
	}

}
