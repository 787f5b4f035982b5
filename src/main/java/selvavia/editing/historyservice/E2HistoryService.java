/*
 * Builds the edit history shown for one unit (idh, unit) on page 2, as lists of beans whose text
 * fields carry HTML bold labels joined by the caller's line break nl and spacer sp. Each public
 * method follows one shape: it loads the system messages from conEp and returns "false" if none
 * come back, loads every user through conMp and conEp so each row's iduser can become a name, runs
 * DAO queries on conEp, then wraps the beans with SELVAVIAException.getSELVAVIAMessage. Footnote,
 * emendation and comment history ask ContentService.setVariantTable for each row's variant list.
 * Unit history instead builds its own lookup maps from several queries before it walks the word
 * history. The methods share only idpage and the label fields, and each closes its result sets
 * before the next query or in finally.
 */
package selvavia.editing.historyservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.commonbean.UserBean;
import selvavia.editing.bean.ep.E2History.CommentE2HistoryBean;
import selvavia.editing.bean.ep.E2History.EmendationE2HistoryBean;
import selvavia.editing.bean.ep.E2History.FootnoteE2HistoryBean;
import selvavia.editing.bean.ep.E2History.UnitE2HistoryBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.UEDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.contentservice.ContentService;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.CommentwordDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.ReasonCommentDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.service.UserService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class E2HistoryService {
	/**
	 * Page number passed to the page-filtered queries; searchUnit uses it only for the unit-submit
	 * and word-history queries, not for the pattern, group or ABT lookups.
	 */
	int idpage = 2;
	/**
	 * Appended after every variant, so a row with variants a and b reads " a; b;" when sp is a
	 * space.
	 */
	String semi = ";";
	/**
	 * These labels are emitted as raw HTML markup and are not escaped.
	 */
	String abt = "<b>ABT : </b>";
	String v = "<b>Variant : </b>";
	String ft = "<b>Footnote : </b>";
	String choose = "<b>Choose : </b>";
 
	/**
	 * Returns footnote history for idh/unit on page idpage: one bean per footnote row, holding the
	 * saver's name, the word text, the date and an ABT/variant/footnote block in Ft. iduser is not
	 * read. With no rows the result is "true" with message 90 and null data, not an empty list.
	 */
	public SelvaViaBean searchFootnote(Connection conMp,Connection conEp,int idh,int unit,int iduser,String nl,String sp){
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		List<UserBean> userlist = null;
		UserService userservice = null;
		int number = 0;
		int idmessage = 0;
		FootnoteDAO footnotedao = null;
		String text = "";
		StringBuilder builder = null;
		FootnoteE2HistoryBean bean = null;
		List<FootnoteE2HistoryBean> list = null;
		ContentService contentservice = null;
		List<String[]> elements = null;
		try {
			commonservice = new CommonService();

			// search system message                                     
			messagelist = commonservice.searchSystemMessage(conEp, stmt, rs);

			// Created here because every return below builds its result through ue.
			ue = new SELVAVIAException();

			// Without system messages no result message can be composed, so the search stops with
			// "false" and null data.
			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			userservice = new UserService();			
			// Fetched once per call; each row's iduser is matched against this list below.
			userlist = (List<UserBean>) userservice.searchAllUser(conMp,conEp).getData();
			
			footnotedao = new FootnoteDAO();
			rs = footnotedao.searchFootnoteByIdhUnitnoIdpate(conEp, stmt, idh, unit, idpage);
			if (!rs.next()) {
				idmessage = 90;
				return ue.getSELVAVIAMessage("true", idmessage, null, " Footnote", messagelist);
			}			
			list = new ArrayList<FootnoteE2HistoryBean>();

			builder = new StringBuilder();
			contentservice = new ContentService();						
			// A do-while is used because rs.next() already succeeded above; a plain while loop
			// would skip the first row.
			do {
				bean = new FootnoteE2HistoryBean();				
				
				number = rs.getInt("iduser");
				bean.setUsername("");				
				// A linear scan with no break: if several users share the id the last one wins,
				// and with no match the name stays the empty string set above.
				for (int i = 0; i < userlist.size(); i++)
					if (number == userlist.get(i).getIduser()) {
						bean.setUsername(userlist.get(i).getUsername().trim());// ชื่อของ user ที่save ข้อมูล						
					}	
				// ebt is preferred whenever it is non-empty; null or empty falls back to content,
				// which is trimmed and so must not be null. The variant flagged "1" can still
				// replace this value below.
				text = rs.getString("ebt");//word groupword
				if(text != null && !text.isEmpty())
					bean.setWg(Interchange.U2U(text));
				else
					bean.setWg(Interchange.U2U(rs.getString("content").trim())); //word.content word เดี่ยวๆ  
				
					bean.setDate(UEDateUtil.toString(rs.getDate("date_time")));
				
					// The builder is shared across rows, so it is cleared before each row's block
					// is assembled.
					builder.setLength(0);
					text = Interchange.U2U(rs.getString("content").trim());
					
					builder.append(abt).append(text);
									
					// Variant lookup key: the trimmed fcrid when idgroup is 0, otherwise fcgroupid
					// untrimmed. The result is cast unchecked to rows of String[] where index 0 is
					// a flag and index 1 the variant text.
					elements = (List<String[]>) contentservice.setVariantTable(conMp, conEp, rs.getInt("idgroup") == 0 ? rs.getString("fcrid").trim() : rs.getString("fcgroupid")).getData();

					
					builder.append(nl).append(v);
					// Starts at index 1, so element 0 of the variant table is never shown or
					// checked. Example: after element 0, the rows (0,a) and (1,b) with sp a space
					// give " a; b;" and set Wg to b.
					for (int i = 1; i < elements.size(); i++) {
						// Each variant flagged "1" overwrites Wg, so the last flagged one wins;
						// with none flagged, the ebt or content text stays.
						if (elements.get(i)[0].trim().equals("1"))
							bean.setWg(elements.get(i)[1].trim());
						builder.append(sp).append(elements.get(i)[1].trim()).append(semi);
					}
					// footnote is passed to U2U untrimmed.
					builder.append(nl).append(ft).append(sp).append(Interchange.U2U(rs.getString("footnote")));
				
				bean.setFt(builder.toString());
				bean.setIdgroup(rs.getInt("idgroup"));
				bean.setIdword(rs.getInt("idword"));
				bean.setIdpage(rs.getInt("idpage"));
				list.add(bean);
				bean = null;
			} while (rs.next());

			// Success carries the filled list; idmessage is still 0 here.
			return ue.getSELVAVIAMessage("true", idmessage, list, "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an SQL error or trim on a null column, ends here and
			// becomes an error result tagged with the class and method names.
			return ue.getSELVAVIAMessage("E2HistoryService", "searchFootnote ", 0, "", messagelist, e);
		} finally {
			// Runs on every return, including the early ones; messagelist is cleared after the
			// result has already been built from it.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}						
			commonservice = null;
			ue = null;			
		}
	}

	/**
	 * Returns emendation history for idh/unit on page idpage: one bean per row, with We set to the
	 * pattern text and Wg holding the ABT text, every variant and the chosen ones. iduser is not
	 * read. Unlike searchFootnote, a search with no rows returns "false" with message 0.
	 */
	public SelvaViaBean searchEmendation(Connection conMp,Connection conEp,int idh,int unit,int iduser,String nl,String sp){
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		List<UserBean> userlist = null;
		UserService userservice = null;
		int idmessage = 0;		
		PatternDAO patterndao = null;
		List<String[]> uelist = null;
		EmendationE2HistoryBean bean = null;
		List<EmendationE2HistoryBean> list = null;
		ContentService contentservice = null;
		int number = 0;
		String text = "";
		StringBuilder builder = null;
		try {
			commonservice = new CommonService();

			// search system message                                     
			messagelist = commonservice.searchSystemMessage(conEp, stmt, rs);

			ue = new SELVAVIAException();

			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			userservice = new UserService();			
			userlist = (List<UserBean>) userservice.searchAllUser(conMp,conEp).getData();

			patterndao = new PatternDAO();
			rs = patterndao.searchEmendationByIdhUnitnoIdpate(conEp, stmt, idh, unit, idpage);
			// The first next() is consumed here, so the do-while below starts on the first row.
			if (!rs.next()) {
				return ue.getSELVAVIAMessage("false", idmessage, null, " Emendation", messagelist);
			}
			list = new ArrayList<EmendationE2HistoryBean>();
			
			contentservice = new ContentService();
			builder = new StringBuilder();
			do {
				bean = new EmendationE2HistoryBean();				
					
				
				number = rs.getInt("iduser");
				bean.setUsername("");				
				for (int i = 0; i < userlist.size(); i++)
					if (number == userlist.get(i).getIduser()) {
						bean.setUsername(userlist.get(i).getUsername().trim());// ชื่อของ user ที่save ข้อมูล
					}					
				
				// set abtcontet and we encontent				
				builder.setLength(0);
				
				// The ABT line comes from abtcontent alone; this method has no ebt fallback.
				builder.append(abt).append(Interchange.U2U(rs.getString("abtcontent").trim()));
					
				
				// We carries the emendation's pattern text and is kept out of the Wg block.
				bean.setWe(Interchange.U2U(rs.getString("patterncontent").trim()));
				
				/*operation to string*/
				uelist = (List<String[]>) contentservice.setVariantTable(conMp, conEp, rs.getInt("idgroup") == 0 ? rs.getString("fcrid").trim() : rs.getString("fcgroupid")).getData();

				builder.append(nl).append(v);
				// Reset per row so the chosen variants of one row do not carry into the next.
				text = "";
				// Every flagged variant is kept, joined by single spaces, not just the last one.
				// For example, flags 1, 0, 1 over a, b, c give the chosen text "a c" and the block
				// " a; b; c;".
				for (int i = 1; i < uelist.size(); i++) {
					if (uelist.get(i)[0].trim().equals("1"))
						text += ((text.isEmpty() ? "" : " ") + uelist.get(i)[1].trim());
					builder.append(sp).append(uelist.get(i)[1].trim()).append(semi);
				}
				// One space follows the Choose label; with no flagged variant the line ends right
				// after it.
				builder.append(nl).append((choose + " ")).append(text);
				
				// Emendation rows carry their timestamp in emen_datetime rather than date_time.
				bean.setDate(UEDateUtil.toString(rs.getDate("emen_datetime")));
				
				bean.setWg(builder.toString());	
				
				list.add(bean);
				bean = null;
			} while (rs.next());

			String search = list.size() == 0 ? "false" : "true";
			return ue.getSELVAVIAMessage(search, idmessage, list, "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("E2HistoryService", "searchEmendation ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}						
			commonservice = null;
			ue = null;
			
		}
	}
	
	/**
	 * Returns comment history for idh/unit on page idpage. Every reason text is loaded first, in
	 * query order, so the indexes stored with each comment can be turned into text. Each comment
	 * row then becomes a bean with the ABT/variant block in Wg and the reasons plus the comment in
	 * Description. iduser is not read.
	 */
	public SelvaViaBean searchComment(Connection conMp,Connection conEp,int idh,int unit,int iduser,String nl,String sp){
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		List<UserBean> userlist = null;
		UserService userservice = null;
		int number = 0;
		int idmessage = 0;
		CommentwordDAO commentworddao = null;
		String text = "";
		StringBuilder builder = null;
		CommentE2HistoryBean bean = null;
		List<CommentE2HistoryBean> list = null;
		ContentService contentservice = null;
		List<String[]> elements = null;
		// Labels used only in the Description block.
		String reason = "<b> Reason : </b> ";
		String content = "<b>Content : </b>";
		String[] arrst = null;
		ReasonCommentDAO reasoncommentdao = null;
		ArrayList<String> header = null;		
		try {
			commonservice = new CommonService();

			// search system message                                     
			messagelist = commonservice.searchSystemMessage(conEp, stmt, rs);

			ue = new SELVAVIAException();

			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			userservice = new UserService();			
			userlist = (List<UserBean>) userservice.searchAllUser(conMp,conEp).getData();
			
			reasoncommentdao = new ReasonCommentDAO();
			// Reasons are required: with none, the method returns "true" with message 90 and no
			// comment rows are read.
			rs = reasoncommentdao.searchAllReasonComment(conEp, stmt);
			if (!rs.next()) {
				idmessage = 90;
				return ue.getSELVAVIAMessage("true", idmessage, null, " reason comment", messagelist);
			}
			// A reason's position in header is its index minus one, so the first row returned is
			// reason 1.
			header = new ArrayList<String>();
			do {
				header.add(rs.getString("reason").trim());				
			} while (rs.next());
			
			commentworddao = new CommentwordDAO();
			// The reason cursor is closed before rs is reassigned, because finally closes only the
			// cursor rs holds last.
			ConnectionFactory.closeResultSet(rs);
			rs = commentworddao.searchCommentByIdhUnitnoIdpage(conEp, stmt, idh, unit, idpage);
			// Having no comment rows also yields "true" with message 90 and null data.
			if (!rs.next()) {
				idmessage = 90;
				return ue.getSELVAVIAMessage("true", idmessage, null, " Footnote", messagelist);
			}			
			list = new ArrayList<CommentE2HistoryBean>();

			builder = new StringBuilder();
			contentservice = new ContentService();						
			do {
				bean = new CommentE2HistoryBean();
				number = rs.getInt("iduser");
				bean.setUsername("");				
				for (int i = 0; i < userlist.size(); i++)
					if (number == userlist.get(i).getIduser()) {
						bean.setUsername(userlist.get(i).getUsername().trim());// ชื่อของ user ที่save ข้อมูล
					}
					
				builder.setLength(0);
				// ebt must be non-null here because isEmpty is called on it directly; an empty ebt
				// falls back to content.
				text = rs.getString("ebt").isEmpty()?rs.getString("content"):rs.getString("ebt");
				text = (abt + Interchange.U2U(text.trim()));
				builder.append(text);
				// Same variant lookup key as the other searches: the trimmed fcrid when idgroup is
				// 0, else fcgroupid.
				elements = (List<String[]>) contentservice.setVariantTable(conMp, conEp, rs.getInt("idgroup") == 0 ? rs.getString("fcrid").trim() : rs.getString("fcgroupid")).getData();
				
				builder.append(nl).append(v);				
				text = "";
				// As in searchEmendation, all flagged variants joined by spaces form the chosen
				// text.
				for (int i = 1; i < elements.size(); i++) {
					if (elements.get(i)[0].trim().equals("1"))
						text += ((text.isEmpty() ? "" : " ") + elements.get(i)[1].trim());
					builder.append(sp).append(elements.get(i)[1].trim()).append(semi);
				}
				// Wg is set here, before the builder is reused for the description below.
				builder.append(nl).append((choose + " ")).append(text);
				bean.setWg(builder.toString());	 //set abt and variant
				
				bean.setDate(UEDateUtil.toString(rs.getDate("comment_date")));//datetime
				
				// idcomment must be non-null because trim is called on it.
				text = rs.getString("idcomment").trim();// get idcomment 
				if(!text.isEmpty()){
					// idcomment holds 1-based reason indexes separated by '|'
					arrst = text.split("\\|");
					builder.setLength(0);
					builder.append(reason).append(nl);
					// Each index becomes a zero-based header position, so "1|3" gives header
					// entries 0 and 2, each on its own line. An index of 0, an index above the
					// reason count, or a non-numeric piece throws, and the catch returns an error
					// result.
					for (int i = 0; i < arrst.length; i++)						
						builder.append(header.get(Integer.parseInt(arrst[i]) -1)).append(nl);						
				}	
				// comment is passed untrimmed and appended after the Content label.
				text = Interchange.U2U(rs.getString("comment"));
				builder.append(content).append(text);				
				bean.setDescription(builder.toString());//comment and description
				
				list.add(bean);
				bean = null;
			} while (rs.next());

			return ue.getSELVAVIAMessage("true", idmessage, list, "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("E2HistoryService", "searchFootnote ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}						
			commonservice = null;
			ue = null;			
		}
	}
	
	/**
	 * Returns the combined unit history for idh/unit: unit-submit entries first, then one entry
	 * per word or group save, in query order. The parameter order differs from the other searches,
	 * with iduser first, and iduser is not read.
	 */
	public SelvaViaBean searchUnit(Connection conMp,Connection conEp,int iduser,int idh,int unit,String nl,String sp){
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		List<UserBean> userlist = null;
		UserService userservice = null;
		int idmessage = 0;
		UnitE2HistoryBean unitbean = null;
		List<UnitE2HistoryBean> unitlist = null;
		ABTDAO abtdao = null;
		int number = 0;
		Map<Integer,String> patternmap = null;
		PatternDAO patterndao = null;
		Map<Integer,String> groupmap = null;
		GroupWord_HistoryDAO groupworddao = null;
		Map<Integer,String[]> wordmap = null;
		String[] wordarr = null;
		WordDAO worddao = null;
		Map<Integer,String> abtmap = null;
		String text = "";
		StringBuilder builder = null;
		Map<Integer, ArrayList<String>> variantmap = null;
		Map<Integer, ArrayList<String>> variantgroupmap = null;
		ArrayList<String> arr = null;
		try {
			commonservice = new CommonService();
			// search system message                                     
			messagelist = commonservice.searchSystemMessage(conEp, stmt, rs);

			ue = new SELVAVIAException();

			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			userservice = new UserService();			
			userlist = (List<UserBean>) userservice.searchAllUser(conMp,conEp).getData();

			abtdao = new ABTDAO();
			unitlist = new ArrayList<UnitE2HistoryBean>();
			// Each submit row becomes a fixed "Unit"/"Save Unit" entry; having no rows simply adds
			// nothing.
			rs = abtdao.searchSubmitUnitByIdhUnitno(conEp, stmt, idh, unit, idpage);
			if (rs.next()) {				
				do {					
					unitbean = new UnitE2HistoryBean();					
					unitbean.setIduser(rs.getInt("iduser"));
					number = unitbean.getIduser();
					unitbean.setUsername("");				
					for (int i = 0; i < userlist.size(); i++)
						if (number == userlist.get(i).getIduser()) {
							unitbean.setUsername(userlist.get(i).getUsername().trim());
						}
					unitbean.setUnit(unit);
					unitbean.setIdh(idh);
					unitbean.setWgu("Unit");
					unitbean.setDescription("Save Unit");
					unitbean.setDate(UEDateUtil.toString(rs.getDate("datetime")));
					unitlist.add(unitbean);
					unitbean = null;
				} while (rs.next());				
			}
			/*Pattern*/
			patternmap = new HashMap<Integer,String>();
			patterndao = new PatternDAO();
			// variantmap is keyed by idword for ungrouped rows and variantgroupmap by idgroup.
			// Each holds every pattern text for its key in row order, duplicates included.
			variantmap = new HashMap<Integer, ArrayList<String>>(); 
			variantgroupmap = new HashMap<Integer, ArrayList<String>>();
			// The submit cursor is closed before rs is reassigned; the same is done before each
			// later query.
			ConnectionFactory.closeResultSet(rs);
			rs = patterndao.searchPatternByIdhUnitno(conEp, stmt, idh, unit);
			
			if (rs.next()) {
				int idp = 0;
				int idgre = 0;
				int idwo = 0;
				do {
					//เก็บ pattern
					idp = rs.getInt("idpattern");
					text = Interchange.U2U(rs.getString("content"));
					// Only the first content seen for an idpattern is kept, while the variant
					// lists below receive every row's text.
					if (!patternmap.containsKey(idp)) {						
						patternmap.put(idp, text);						
					}
										
					idgre = rs.getInt("idgroup");					
					arr = null;
					// idgroup 0 marks a single word, listed under idword. For example, rows (word
					// 5, a), (word 5, b), (group 3, c) give variantmap 5 to [a, b] and
					// variantgroupmap 3 to [c].
					if(idgre == 0){
						idwo = rs.getInt("idword");
						if(variantmap.containsKey(idwo)){
							arr = variantmap.get(idwo);							
						}else{
							arr = new ArrayList<String>();
						}
						arr.add(text);
						variantmap.put(idwo, arr);						
					}else{						
						if(variantgroupmap.containsKey(idgre)){
							arr = variantgroupmap.get(idgre);							
						}else{
							arr = new ArrayList<String>();							
						}
						arr.add(text);
						variantgroupmap.put(idgre,arr);						
					}	
					
				} while (rs.next());
			}			
			
			/*Group*/
			groupworddao = new GroupWord_HistoryDAO();
			groupmap = new HashMap<Integer,String>();
			ConnectionFactory.closeResultSet(rs);
			rs = groupworddao.searchGroupWordByIdhUnitno(conEp, stmt, idh, unit);
			if(rs.next()){
				do{					
					// Only the first content for each group id is kept.
					if(!groupmap.containsKey(rs.getInt("id"))){												
						groupmap.put(rs.getInt("id"), Interchange.U2U(rs.getString("content")));
					}
				}while(rs.next());
			}
			
			/*ABT*/
			abtmap = new HashMap<Integer,String>();
			ConnectionFactory.closeResultSet(rs);
			rs = abtdao.searchABTByIdhUnitNo(conEp, stmt, idh, unit);
			if(rs.next()){
				do{
					// A later row for the same idword replaces an earlier one, unlike the group
					// and pattern maps, which keep the first.
					abtmap.put(rs.getInt("idword"), Interchange.U2U(rs.getString("content")));
				}while(rs.next());				
			}

			
			/*save word*/
			worddao = new WordDAO();			
			// idg and dt hold the last entry's group and date_time for the grouping test below;
			// idg starts at 0, so the first row always makes an entry.
			int idg = 0;			
			String dt = "";
			builder = new StringBuilder();
			ConnectionFactory.closeResultSet(rs);
			rs = worddao.searchWordhistoryByIdhUnitno(conEp, stmt, idh, unit, idpage);
			if (rs.next()) {
				do {
					// A new entry starts unless this row has the last entry's non-zero idgroup and
					// date_time, so the rows of one undecided group save produce a single entry
					// taken from the first of those rows.
					if(idg == 0 || idg != rs.getInt("idgroup") || !dt.equals(rs.getString("date_time"))){
						unitbean = new UnitE2HistoryBean();
						unitbean.setIduser(rs.getInt("iduser"));
						number = unitbean.getIduser();
						unitbean.setUsername("");				
						for (int i = 0; i < userlist.size(); i++)
							if (number == userlist.get(i).getIduser()) {
								unitbean.setUsername(userlist.get(i).getUsername().trim());
							}
						
						unitbean.setWgu("");
						// Status 1 is labelled Undecided Word and status 2 Save Word or Save Group
						// depending on idgroup; status 0 and any other value leave the label
						// empty.
						switch(rs.getInt("status")){						
							case 0:{								
									break;
							}
							case 1:{
								unitbean.setWgu("Undecided Word");
								break;
							}
							case 2:{
								unitbean.setWgu(rs.getInt("idgroup") == 0? "Save Word" : "Save Group");
								break;
							}
						}
						// Recorded before the description is built, because idg also chooses
						// between the word and group maps below.
						idg = rs.getInt("idgroup");
						dt = rs.getString("date_time");
									
						unitbean.setDescription("");					
						builder.setLength(0);
						/*operation to string*/
						builder.append("ABT=");						
						/*from word or group*/
						if(idg == 0){
							// For a single word the ABT text comes from abtmap by idword; for a
							// group it comes from groupmap.
							builder.append(abtmap.get(rs.getInt("idword"))).append(nl);
						}else{
							builder.append(groupmap.get(idg)).append(nl);							
						}							
						// An idpattern with no pattern row gives an empty chosen variant instead
						// of null.
						builder.append("<b>Chosen Variant</b>=").append(patternmap.get(rs.getInt("idpattern"))== null? "" : patternmap.get(rs.getInt("idpattern"))).append(nl);
						
						builder.append("Variant : ");
								
						/*from word*/
						arr = null;
						if(idg == 0){														
							arr = variantmap.get(rs.getInt("idword"));
						}else{
							arr = variantgroupmap.get(idg);
						}
						// Variants are joined with ", ", so the list [a, b] yields "Variant : a,
						// b"; with no list the line ends after the label.
						if(arr != null){						
							for (int i = 0; i < arr.size(); i++) {
								if (i == 0) {
									builder.append(arr.get(i).trim());
								} else {
									builder.append(", ").append(arr.get(i).trim());
								}
							}
						}
						unitbean.setDescription(builder.toString());						
						unitbean.setUnit(unit);
						unitbean.setIdh(idh);
						unitbean.setDate(UEDateUtil.toString(rs.getDate("date_time")));
						unitlist.add(unitbean);
						unitbean = null;												
					}					
				} while (rs.next());
			}
			// Always "true" with the combined list, which may be empty.
			return ue.getSELVAVIAMessage("true", idmessage, unitlist, "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("E2HistoryService", "searchFootnote ", 0, "", messagelist, e);
		} finally {
			// Closes the cursor of the last query run, since earlier ones were closed before each
			// reassignment.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}						
			commonservice = null;
			ue = null;			
		}
	}
}
