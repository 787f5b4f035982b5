/*
 * Checks and completes the submission of one unit, identified by idh and unitno. searchLatestUser
 * reads the unit's status and, once it is 2 or higher, finds the page-2 submit record and returns
 * that user's name, looked up through mp. submit rejects a unit whose status is already 2 or more
 * and compares the expected entry count with the number of saved words. It then copies the saved
 * words into the table, sets the unit's status to 2, stores a submit record carrying a text log,
 * and pushes the unit to ElasticSearch. Both methods load system messages first, pass one
 * Statement variable to every DAO call, close each ResultSet before the next query, and release
 * everything in finally.
 */
package selvavia.editing.saveservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.ChkUnitDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.ITAPUserService;

public class E2SubmitService {
	public void print(String content){
		System.out.println(content);
	}
	
	/**
	 * Returns a "true" bean in every non-error case. The name slot holds the submitter's name only
	 * when the unit's status is at least 2 and both the submit record and the user row exist;
	 * otherwise it is empty.
	 */
	public SelvaViaBean searchLatestUser(Connection mp,Connection ep,int idh, int unitno){
		ResultSet rs = null;
		Statement stmt = null;
		SelvaViaBean ukitsdbean = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		ABTDAO abtdao = null;
		int idpage = 2;
		ChkUnitDAO chkunitdao = null;
		ITAPUserService itapuserservice = null;
		try{
			commonservice = new CommonService();
			// Without the system message list no bean can carry text, so a null list ends the call
			// with a "false" bean.
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist == null){
				ukitsdbean = ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
				return ukitsdbean;
			}
			//chk ว่า unit ถูก checkout หรือยัง
			chkunitdao = new ChkUnitDAO();
			rs = chkunitdao.searchStatusByIdhUnitno(ep,stmt, idh, unitno);
			if(!rs.next()){
				ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
				return ukitsdbean;
			}else{
				int status = rs.getInt("status");
				// Only the first status row is examined. A unit below status 2 has no submit
				// record to look up.
				if(status<2){
					ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
					return ukitsdbean;
				}
			}
			abtdao = new ABTDAO();
			ConnectionFactory.closeResultSet(rs);
			// idpage is fixed at 2 here, so only submit records stored for page 2 are found.
			rs = abtdao.searchSubmitUnitByIdhUnitno(ep,stmt, idh, unitno, idpage);
			if(!rs.next()){
				ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
				return ukitsdbean;
			}else{
				int userId = rs.getInt("iduser");
				itapuserservice = new ITAPUserService();
				ConnectionFactory.closeResultSet(rs);
				// The user key is the integer iduser turned into a string, for example 15 becomes
				// "15".
				rs = itapuserservice.searchByFcrid(mp, stmt, Integer.toString(userId));
				if(!rs.next()){
					ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
					return ukitsdbean;
				}else{
					// Only the first name is trimmed before the space is inserted, so "Ann " and
					// "Lee" give "Ann Lee".
					ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname"),messagelist);
					return ukitsdbean;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ukitsdbean = ue.getSELVAVIAMessage("E2SubmitService", "searchLatestUser ", 0, "", messagelist,e);
			return ukitsdbean;
		}finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null){
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ukitsdbean = null;
			ue = null;
		}
	}
	
	/**
	 * Each step writes only after the previous checks pass. The unit status is raised to 2 before
	 * the submit record and the search push, which makes a later call stop at message 100.
	 */
	public SelvaViaBean submit(Connection ep,int idh, int unitno, int iduser,int idpage){
		ResultSet rs = null;
		Statement stmt = null;
		SelvaViaBean ukitsdbean = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		ABTDAO abtdao = null;
		WordDAO worddao = null;
		int idsavedword = 0;
		int idall = 0;
		boolean boolres = false;
		String word = "";
		StringBuilder sb = null;
		Timestamp tm =   null;
		int countgroup = 1;
		ChkUnitDAO chkunitdao = null;
		int chkunitstatus = 2;
		int tmpint = 0;
		ElasticSearch elastic = null;
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist == null){
				ukitsdbean = ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
				return ukitsdbean;
			}
			
			//chk สถานะ unit ก่อน
			chkunitdao = new ChkUnitDAO();
			rs = chkunitdao.searchStatusByIdhUnitno(ep,stmt, idh, unitno);
			// Every status row is scanned, and any row at 2 or above ends the call with message
			// 100.
			if(rs.next()){
				do{
					if(rs.getInt("status")>=chkunitstatus){
						idmessage = 100;
						ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
						return ukitsdbean;
					}
				}while(rs.next());
			}
			
			
			abtdao = new ABTDAO();
			tm =   SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			//get idall
			ConnectionFactory.closeResultSet(rs);
			rs = abtdao.searchABTByIdhUnitNo(ep, stmt, idh, unitno);
			idall = commonservice.getRowCount(rs);
			
			ConnectionFactory.closeResultSet(rs);
			rs = abtdao.searchGroupRecord1(ep, stmt, idh, unitno);
			countgroup = commonservice.getRowCount(rs);
			// The expected count is all rows, minus the rows from searchGroupRecord1, plus the
			// rows from searchGroupRecord. For example, 10 rows, 3 and 2 give 10 - 3 + 2 = 9.
			idall = (idall-countgroup);
			
			ConnectionFactory.closeResultSet(rs);
			rs = abtdao.searchGroupRecord(ep, stmt, idh, unitno);
			countgroup = commonservice.getRowCount(rs);
			idall = idall+countgroup;
			
			//get user save idall
			worddao = new WordDAO();
			ConnectionFactory.closeResultSet(rs);
			rs = worddao.searchSavedWordByIdhUnitno(ep, stmt, idh, unitno,idpage, 1);
			if(rs.next()){
				idsavedword = commonservice.getRowCount(rs);
			}
			//get bkp save idall
			tmpint = 0;
			ConnectionFactory.closeResultSet(rs);
			rs = worddao.searchSavedWordByIdhUnitno(ep, stmt, idh, unitno,idpage, 2);
			if(rs.next()){
				tmpint = commonservice.getRowCount(rs);
			}
			// Saved words of kind 1 and kind 2 are added together. For example, 6 + 3 = 9 matches
			// an expected count of 9, and the submit proceeds; any mismatch returns message 97.
			idsavedword = (idsavedword+tmpint);
			//กรณียอดไม่สมบูรณ์
			print("All "+idall +" Saved : "+idsavedword);
			if(!(idall==idsavedword)){
				idmessage = 97;
				ukitsdbean = ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
				return ukitsdbean;
			}
			//end chk
			
			//เอาตัว new มาใส่ใน BTable ก่อน
			ConnectionFactory.closeResultSet(rs);
			rs = worddao.searchSavedWordByIdhUnitno(ep, stmt, idh, unitno,idpage, 1);
			sb = new StringBuilder();
			// Each saved word adds a line "idword|idgroup|content" to the log.
			while(rs.next()){
				word = rs.getString("content");
				sb.append(rs.getInt("idword")+"|");
				sb.append(rs.getInt("idgroup")+"|");
				sb.append(word+"\n");
				do{
					// A word with idgroup 0 is written under its idword with kind 1; a grouped
					// word is written under its idgroup with kind 2. The call repeats until it
					// returns true.
					boolres = abtdao.updateEBTByIdWord(ep, stmt, (rs.getInt("idgroup")==0)?rs.getInt("idword"):rs.getInt("idgroup"),word,(rs.getInt("idgroup")==0)?1:2);
				}while(!boolres);
			}
			
			//เอา new ที่กลุ่มมาใส่ค่า ว่าตัวไหนเป็น G
			ConnectionFactory.closeResultSet(rs);
			rs = worddao.searchSavedWordByIdhUnitno(ep, stmt, idh, unitno,idpage, 3);
			tmpint = 0;
			// Only the first row of each run of equal idgroup values is used. For the sequence 5,
			// 5, 7, the second 5 is skipped by continue, so the skip relies on rows of one group
			// arriving together.
			while(rs.next()){
				if(tmpint==0){
					tmpint = rs.getInt("idgroup");
				}else{
					if(tmpint==rs.getInt("idgroup")){
						continue;
					}else{
						tmpint = rs.getInt("idgroup");
					}
				}
				word = rs.getString("content");
				sb.append(rs.getInt("idword")+"|");
				sb.append(rs.getInt("idgroup")+"|");
				sb.append(word+"\n");
				do{
					boolres = abtdao.updateEBTByIdWord(ep, stmt, (rs.getInt("idgroup")==0)?rs.getInt("idword"):rs.getInt("idgroup"),word,(rs.getInt("idgroup")==0)?1:2);
				}while(!boolres);
			}
			//update
			chkunitdao = new ChkUnitDAO();
			do{
				boolres = chkunitdao.updateStatusByIdhUnitno(ep, stmt, idh, unitno, chkunitstatus);
			}while(!boolres);
			//end update
			String tmpstr = sb.toString();
			// Single quotes are doubled, the SQL string-literal escape, before the log text
			// reaches addSubmitUnit.
			tmpstr = tmpstr.replace("'", "''");
			do{
				boolres = abtdao.addSubmitUnit(ep, stmt, idh, unitno, iduser,idpage, tm,tmpstr);
			}while(!boolres);
			
			elastic = new ElasticSearch();
			// The database changes are already made at this point, so a failed push still leaves
			// the unit submitted but returns message 115 as "false".
			if(elastic.putRecordSubmit(idh,unitno, stmt,ep)){
				idmessage = 98;
				ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
				return ukitsdbean;
			}else{
				idmessage = 115;
				ukitsdbean = ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
				return ukitsdbean;
			}		
		}catch (Exception e) {
			e.printStackTrace();
			ukitsdbean = ue.getSELVAVIAMessage("E2SubmitService", "submit ", 0, "", messagelist,e);
			return ukitsdbean;
		}finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null){
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ukitsdbean = null;
			ue = null;
		}
	}
}
