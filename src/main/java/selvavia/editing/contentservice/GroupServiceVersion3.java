/*
 * Groups a run of words from one edition unit into a single group, or dissolves existing groups
 * back into single words, writing to the Connections ep and mp and taking new keys from oGenConn.
 * groupungroup drives both paths: it loads the ABT rows of every fcrid, uses
 * checkSingleOrGroupWord to refuse words already of the requested kind and checkContinueId to
 * require an unbroken run, and then issues its SQL batches. Grouping builds a parent key, a child
 * key per reading of each fcdcicode, new patterns and saved choices, and group values in abt,
 * basetext and editiontext. Ungrouping writes history rows and resets the same tables. Each path
 * ends by asking ContentService for style strings, which become the text of the returned bean.
 */
package selvavia.editing.contentservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.ep.GroupBean;
import selvavia.editing.bean.epdb.ABTBean;
import selvavia.editing.bean.epdb.VariantmssedsBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.GrouppkDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.EditiontextService;

public class GroupServiceVersion3 {

	/**
	 * quote wraps string values such as grouppkbt and fcrid in single quotes in the SQL text that
	 * groupungroup builds.
	 */
	private String quote = "'";
	private String less = "<";
	private String greater = ">";
	private String id = "id";
	private String label = "label";
	private String equal = "=";
	private String colon = ":";
	private String slash = "/";
	private String style = "style";
	private String blue = "color:blue;";

	/**
	 * Returns "true" only when the rows of fcrid[0]'s edition and unit that match an entry of
	 * fcrid, by fcrid or by fcgroupid, sit at consecutive row positions. A gap, no match, an
	 * unknown first fcrid or a missing message list each gives "false" with message 89.
	 */
	public SelvaViaBean checkContinueId(Connection ep, String[] fcrid) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService cs = null;
		List<MessageBean> beanlist = null;
		int idmessage = 89;
		ABTDAO abtdao = null;
		int chkcontinueword = 0;
		boolean tmpboolean = true;

		String fcedition = "";
		int unitno = 0;
		int tmpint = 0;
		
			try {

				cs = new CommonService();
				// Every reply bean, success or failure, is built with this message list, so a null
				// list ends the call before any lookup.
				beanlist = cs.searchSystemMessage(ep, stmt, rs);
				ue = new SELVAVIAException();

				if (beanlist == null) {
					return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
				}

				abtdao = new ABTDAO();
				rs = abtdao.searchABTByFcrid(ep, fcrid[0], stmt);
				if (rs != null && rs.next()) {
					fcedition = rs.getString("fcedition").trim();
					unitno = rs.getInt("unitno");
					// Re-queries every row of the same fcedition and unitno. The loop below
					// compares row positions in this second result, so its row order decides what
					// counts as adjacent.
					rs = abtdao.searchABTByFceditionUnitno(ep, stmt, fcedition, unitno);
					if (rs != null && rs.next()) {
						tmpboolean = false;
						tmpint = 0;
						// tmpint holds the row number of the last matching row. Matches at rows 3,
						// 4 and 5 leave it at 5, which gives true. Matches at rows 3 and 5 fail at
						// row 5, because 5 - 1 is 4 and not 3, so tmpint is reset to 0 and the
						// loop stops.
						do {
							if (Arrays.asList(fcrid).contains(rs.getString("fcrid"))
									|| Arrays.asList(fcrid).contains(rs.getString("fcgroupid"))) {
								if (tmpint == 0) {
									tmpint = rs.getRow();
								} else {
									if (((rs.getRow() - 1) == tmpint)) {
										tmpint = rs.getRow();
									} else {
										tmpint = 0;
										break;
									}
								}
							}

						} while (rs.next());

						// tmpint is also 0 when no row matched, so an input that names nothing in
						// the unit is reported like a broken run.
						if (tmpint == 0) {
							return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
						} else {
							return ue.getSELVAVIAMessage("true", 0, null, "", beanlist);
						}

					} else {
						return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
					}

				} else {
					return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return ue.getSELVAVIAMessage("GroupServiceVersion3", "checkContinueId ", 0, "", beanlist, ex);
			} finally {
				ConnectionFactory.closeResultSet(rs);
				rs = null;
				ConnectionFactory.closeStatement(stmt);
				stmt = null;
				if (beanlist != null) {
					beanlist.clear();
					beanlist = null;
				}
				cs = null;
				ue = null;
				// This only clears the method's own reference; the caller's array keeps its
				// contents.
				fcrid = null;
			}

	}

	/**
	 * Classifies an fcrid by its first two characters. "MP" or "EP" mean a group: value "false",
	 * description "G". Anything else gives value "true" and description "S", and groupungroup
	 * reads that description. A null fcrid, or one shorter than two characters, makes substring
	 * throw, and the catch turns that into the error bean.
	 */
	public SelvaViaBean checkSingleOrGroupWord(String fcrid) {

		boolean isWord = true;
		String mpprefix = "MP";
		String epprefix = "EP";
		SELVAVIAException ue = null;
			try {
				ue = new SELVAVIAException();
				if ((fcrid.substring(0, 2).equals(mpprefix))) {

					isWord = false;
				} else if ((fcrid.substring(0, 2).equals(epprefix))) {
					isWord = false;

				} else {
					isWord = true;
				}
				return ue.getSELVAVIAMessage(Boolean.toString(isWord), 0, null, ((isWord) ? "S" : "G"), null);

			} catch (Exception e) {
				e.printStackTrace();
				return ue.getSELVAVIAMessage("GroupServiceVersion3", "checkSingleOrGroupWord ", 0, "", null, e);
			} finally {
				mpprefix = null;
				epprefix = null;
			}
 

	}

	/**
	 * Groups (flag 1) or ungroups (any other flag) the words of the given fcrids.
	 * 
	 * @param fcrid
	 *            fcrids of the words to group or ungroup
	 * @param ep
	 * @param mp
	 * @param iduser
	 * @param flag
	 * @param oGenConn
	 * @param spui
	 * @param nl
	 * @return
	 */
	public SelvaViaBean groupungroup(String[] fcrid, Connection ep, Connection mp, int iduser, int flag,
			Connection oGenConn, String spui, String nl) {

		// ep receives the abt, pattern, saveword and variantmsseds changes, and mp the basetext
		// and editiontext changes plus the infocard lookup. oGenConn supplies new numbers and
		// takes the groupword and group history rows.
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService cs = null;
		List<MessageBean> beanlist = null;
		int idmessage = 0;
		String tmpstr = "";
		ABTDAO abtdao = null;
		boolean tmpboolean = false;
		ArrayList<String> typeword = null;
		String s = "S";
		String g = "G";
		StringBuilder sb = null;
		String textcode = "";
		int idbasetext = 0;
		Map<String, List<ABTBean>> header = null;
		int idh = 0;
		int unitno = 0;
		ABTBean abtbean = null;
		List<ABTBean> abtbeanlist = null;
		GrouppkDAO grouppkdao = null;
		int tmpint = 0;
		String comma = ",";
		int idgroup = 0;
		Timestamp tm = null;
		// grouphistorystatus is written into grouphistory on ungroup. wordhistorystatus is written
		// into wordhistory on both paths.
		int grouphistorystatus=2;
		int patternstatus=0;//delete pattern
		int wordhistorystatus=4;
		// The parent key grouppkbt starts with EP and each child key with EG. An EP key is what
		// checkSingleOrGroupWord reports as a group.
		String epprefixparent="EP";//Stand for group
		String epprefixchild="EG";

		ArrayList<InfocardBean> infocardlist = null; 
		EditiontextService ets = null;
		ContentService cos = null;
		String[] style = null;
		int idpage=2;

		String fcridliststr = "";
		ArrayList<String> fcridlist = null;
		String idwordliststr = "";
		ArrayList<String> idwordlist = null;
		String idgroupliststr = "";
		ArrayList<String> idgrouplist = null;
		String grouppkbt = "";
		VariantmssedsDAO variantmssedsdao = null;
		Map<String, ArrayList<VariantmssedsBean>> variantmap = null;// key
																	// fcdcicode value
																	// VariantmssedsBean
		Map<String, int[]> abbrmap = null;// Key is fcdcicode value is
											// infocard pk fcgroup pk for varient
		int[] abbrarr = null;
		GroupWord_HistoryDAO groupworddao = null;
		String split = "|";
		ArrayList<VariantmssedsBean> variantlist = null;
		VariantmssedsBean variantmssedsbean = null;
		Map<String, Integer> pattern = null;
		PatternDAO patterndao = null;
		WordDAO worddao = null;
		StringBuilder itap = null;
		String idwordsplit = "";
		String contentsplit = "";
		String groupcontent = "";
		ArrayList<GroupBean> groupbeanlist = null;
		GroupBean groupbean = null;
		PreparedStatement basetextps = null;
		String sp=" ";
			try {

				cs = new CommonService();
				beanlist = cs.searchSystemMessage(ep, stmt, rs);
				ue = new SELVAVIAException();

				if (beanlist == null) {
					return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
				}

				abtdao = new ABTDAO();
				tm = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
				typeword = new ArrayList<String>();
				tmpboolean = false;

				header = new HashMap<String, List<ABTBean>>();
				fcridlist = new ArrayList<String>(); 
				idwordlist = new ArrayList<String>();
				idgrouplist = new ArrayList<String>();
				abbrmap = new HashMap<String, int[]>();

				// Every row of every input fcrid is loaded before any check, so one unknown fcrid
				// ends the call with nothing written. header maps each fcrid[i], as given, to its
				// ABT rows in result order.
				for (int i = 0; i < fcrid.length; i++) {
					rs = abtdao.searchABTByFcrid(ep, fcrid[i].trim(), stmt);// Get
																			// header
																			// information
																			// of
																			// all
																			// word
					if (rs.next()) {
						abtbeanlist = new ArrayList<ABTBean>();
						do {

							// textcode, idh, unitno and idbasetext come only from the rows of the
							// first fcrid. When it has several rows, the last one wins.
							if (i == 0) {
								textcode = rs.getString("fcedition").trim();
								idh = rs.getInt("idh");
								unitno = rs.getInt("unitno");
								idbasetext = rs.getInt("idbasetext");
							}
							abtbean = new ABTBean();
							abtbean.setIdgroup(rs.getInt("idgroup"));
							abtbean.setIdword(rs.getInt("idword"));
							abtbean.setContent(rs.getString("content"));
							abtbean.setFcrid(rs.getString("fcrid"));
							abtbean.setFnseq(rs.getInt("fnseq"));
							abtbean.setFnseqgrp(rs.getInt("fnseqgrp"));
							abtbean.setFcgroupid(rs.getString("fcgroupid"));

							abtbeanlist.add(abtbean);
							header.put(fcrid[i], abtbeanlist);
							abtbean = null;
							// idwordlist, idgrouplist and fcridlist each keep a value once, in
							// first-seen order. fcrids are stored already wrapped in single quotes
							// so they can be joined straight into SQL in (...) lists.
							tmpstr = Integer.toString(rs.getInt("idword"));
							if (!idwordlist.contains(tmpstr)) {
								idwordlist.add(tmpstr);
							}
							tmpstr = Integer.toString(rs.getInt("idgroup"));
							if (!idgrouplist.contains(tmpstr)) {
								idgrouplist.add(tmpstr);
							}
							tmpstr = "'" + rs.getString("fcrid") + "'";
							if (!fcridlist.contains(tmpstr)) {
								fcridlist.add(tmpstr);
							}
							// Joins every row's content with single spaces in input order; rows
							// "a" and "b" give "a b". The result becomes the content passed to
							// getStyleString for the new group.
							groupcontent = (groupcontent.isEmpty()) ? rs.getString("content")
									: groupcontent + " " + rs.getString("content");

							// Adds one S or G entry per ABT row, not per fcrid, based on the
							// fcrid's prefix.
							typeword.add(checkSingleOrGroupWord(fcrid[i].trim()).getDescription());

						} while (rs.next());

					} else {
						idmessage = 0;
						return ue.getSELVAVIAMessage("false", idmessage, null, fcrid[i] + " searchABTByFcrid",
								beanlist);
					}
				}

				groupcontent = Interchange.U2U(groupcontent);
				tmpboolean = false;
				// Grouping (flag 1) is refused with message 96 if any entry is G, and ungrouping
				// with message 92 if any entry is S. The loop breaks on the first offending entry,
				// so tmpboolean ends true exactly when one was found.
				for (int i = 0; i < typeword.size(); i++) {
					if (flag == 1) {
						if (typeword.get(i).trim().equals(g)) {
							tmpboolean = true;
							idmessage = 96;
							break;
						}else {
							tmpboolean = false;
						}
					} else {
						if (typeword.get(i).trim().equals(s)) {
							tmpboolean = true;
							idmessage = 92;
							break;
						}else {
							tmpboolean = false;
						}
					}
				}

				if (tmpboolean) {
					return ue.getSELVAVIAMessage("false", idmessage, null, "", beanlist);
				}

				// When the run is broken, checkContinueId is called a second time to return its
				// bean, which repeats its queries.
				tmpstr = checkContinueId(ep, fcrid).getValue();

				if (tmpstr.trim().equals("false")) {
					return checkContinueId(ep, fcrid);
				}

				grouppkdao = new GrouppkDAO();
				sb = new StringBuilder();

				infocardlist = new ArrayList<InfocardBean>();

				// Loads the infocards of textcode through mp. Grouping weighs readings by their
				// fctype, and both paths pass the list to getStyleString.
				cs.searchInfocardByTextCode(mp, stmt, rs, textcode, infocardlist);

				ets = new EditiontextService();
				cos = new ContentService(1);

				sb.setLength(0);
				// These three loops turn the lists into comma-separated SQL lists. For example,
				// fcrids A and B become 'A','B' and idwords 5 and 7 become 5,7.
				for (int i = 0; i < fcridlist.size(); i++) {

				 
					sb.append(((i == 0) ? fcridlist.get(i).trim() : comma + fcridlist.get(i).trim()));
				}

				fcridliststr = sb.toString();
				sb.setLength(0);
				for (int i = 0; i < idwordlist.size(); i++) {

					sb.append(((i == 0) ? idwordlist.get(i).trim() : comma + idwordlist.get(i).trim()));
				}

				idwordliststr = sb.toString();

				sb.setLength(0);
				for (int i = 0; i < idgrouplist.size(); i++) {

					sb.append(((i == 0) ? idgrouplist.get(i).trim() : comma + idgrouplist.get(i).trim()));
				}

				idgroupliststr = sb.toString();

				if (flag == 1) {
					do {
						// Asks oGenConn for the next group number for this idbasetext and unit,
						// repeating the call until it returns a nonzero value.
						tmpint = grouppkdao.getGroupBTPKByTextcodeUnitno(oGenConn, stmt, rs, idbasetext, unitno);

					} while (tmpint == 0);

					// Parent key: EP, textcode, unitno zero-padded to four digits, then the number
					// zero-padded to six. Textcode "ABC", unitno 12 and number 345 give
					// "EPABC0012000345". Values longer than the width are not cut.
					grouppkbt = epprefixparent + textcode.trim() + String.format("%4s", Integer.toString(unitno).trim()).replace(' ', '0')
							+ String.format("%6s", Integer.toString(tmpint).trim()).replace(' ', '0');

					variantmssedsdao = new VariantmssedsDAO();
					variantmap = new HashMap<String, ArrayList<VariantmssedsBean>>();
					groupworddao = new GroupWord_HistoryDAO();
					groupbeanlist = new ArrayList<GroupBean>();
					for (int i = 0; i < fcrid.length; i++) {
						abtbeanlist = header.get(fcrid[i].trim());
						for (int u = 0; u < abtbeanlist.size(); u++) {
							abtbean = abtbeanlist.get(u);

							// fnseqgrp becomes the 1-based position of the fcrid in the input
							// array, so every row of the third fcrid gets 3. The abt and basetext
							// updates later write this value.
							abtbean.setFnseqgrp(i + 1);

							groupbean = new GroupBean();
							groupbean.setContent(Interchange.U2U(abtbean.getContent().trim()));
							groupbean.setFcrid(abtbean.getFcrid());
							groupbean.setFnseq(abtbean.getFnseq());
							groupbean.setFnseqgrp(abtbean.getFnseqgrp());
							groupbean.setIdgroup(0);
							groupbean.setIdword(abtbean.getIdword());

							groupbeanlist.add(groupbean);

							// Every ABT row needs variantmsseds readings for group 1. The first
							// row without any ends the call, naming its idword in the message,
							// before anything is written.
							rs = variantmssedsdao.searchByIdwordgroup(ep, stmt, abtbean.getIdword(), 1);
							if (!rs.next()) {
								idmessage = 0;
								return ue.getSELVAVIAMessage("false", idmessage, null,
										abtbean.getIdword() + " variantmssedsdao.searchByIdwordgroup", beanlist);
							}
						}
						// SET VALUE FOR GROUP BEAN FOR HAVING ARRAY FOR ITAP

						do {
							// The do-while walks the result set of this fcrid's last ABT row,
							// starting on the row the check above already advanced to. abtbean is
							// that same last row.
							tmpstr = rs.getString("fcdcicode").trim();

							if (variantmap.containsKey(tmpstr)) {
								variantlist = variantmap.get(tmpstr);

							} else {
								variantlist = new ArrayList<VariantmssedsBean>();

								// The first reading of each fcdcicode fetches a number from
								// oGenConn and stores its infocard and that number in abbrmap.
								// Later readings of the same code, including those of later
								// fcrids, reuse the stored number.
								tmpint = grouppkdao.getGroupBTPKByTextcodeUnitnoAbbr(oGenConn, stmt, rs, idbasetext,
										unitno, tmpstr, rs.getInt("infocard"), fcrid.length);
								abbrarr = new int[2];
								abbrarr[0] = rs.getInt("infocard");
								abbrarr[1] = tmpint;
								abbrmap.put(tmpstr, abbrarr);
							}

							variantmssedsbean = new VariantmssedsBean();
							variantmssedsbean.setFcdcicode(tmpstr);
							variantmssedsbean.setInfocard(rs.getInt("infocard"));
							variantmssedsbean.setIdword(abtbean.getIdword());
							variantmssedsbean.setIdpattern(rs.getInt("idpattern"));
							variantmssedsbean.setFcdcicode(rs.getString("fcdcicode"));
							variantmssedsbean.setIfccsline(rs.getInt("ifccsline"));
							variantmssedsbean.setIfcline(rs.getInt("ifcline"));
							variantmssedsbean.setFcrid(rs.getString("fcrid"));
							variantmssedsbean.setFcpicture(rs.getString("fcpicture"));
							variantmssedsbean.setContent(Interchange.U2U(rs.getString("content").trim()));
							variantmssedsbean.setUcontent(rs.getString("content"));
							// Child numbers count up within a code from the stored number minus
							// fcrid.length. With a stored 20 and three fcrids, the first, second
							// and third readings of that code get 18, 19 and 20.
							tmpint = (abbrmap.get(tmpstr)[1] - fcrid.length) + (variantlist.size() + 1);
							// Child key: EG, textcode, then the code (kept as is when exactly
							// three characters long, otherwise followed by 0), unitno padded to
							// four digits, and the child number padded to three. "ABC", "AB", unit
							// 12 and number 18 give "EGABCAB00012018".
							tmpstr = epprefixchild + textcode
									+ (tmpstr.length() == 3 ? tmpstr : tmpstr + "0")
									+ String.format("%4s", Integer.toString(unitno).trim()).replace(' ', '0')
									+ String.format("%3s", Integer.toString(tmpint).trim()).replace(' ', '0');
							variantmssedsbean.setFcgroupid(tmpstr);

							variantlist.add(variantmssedsbean);
							variantmssedsbean=null;
							// tmpstr now holds the child key, so the map key is read again from
							// the result set instead.
							variantmap.put(rs.getString("fcdcicode").trim(), variantlist);

						} while (rs.next());
					}// End For loop for getVarientMSSEDS
					System.out.println("GroupServiceVersion 280 " + new Gson().toJson(variantmap));
					System.out.println(new Gson().toJson(abbrmap));

					sb.setLength(0);
					idwordsplit = "";// Created with cumulatively idword
					// Builds pipe-separated content and idword strings over all ABT rows in input
					// order. Contents a and b with idwords 5 and 7 give "a|b" and "5|7".
					// addGroupWord stores both under the parent key.
					for (int e = 0; e < fcrid.length; e++) {
						abtbeanlist = header.get(fcrid[e].trim());
						for (int u = 0; u < abtbeanlist.size(); u++) {
							abtbean = abtbeanlist.get(u);
							sb.append((sb.length() == 0) ? abtbean.getContent()
									: split + abtbean.getContent());
							idwordsplit = (idwordsplit.isEmpty()) ? Integer.toString(abtbean.getIdword())
									: idwordsplit + split + Integer.toString(abtbean.getIdword());
						}
					}
					contentsplit = sb.toString();
					do {

						// Repeats until addGroupWord returns a nonzero id. That id becomes idgroup
						// for every later row of this group.
						idgroup = groupworddao.addGroupWord(oGenConn, stmt, rs, idh, unitno, contentsplit, grouppkbt, idwordsplit,
								tm);
					} while (idgroup == 0);

					do {

						// The group history row records flag and iduser for the new idgroup, and
						// is also repeated until the call reports success.
						tmpboolean = groupworddao.addGroupHistory(oGenConn, stmt, idgroup, grouppkbt, iduser, flag);

					} while (!tmpboolean);

					pattern = new HashMap<String, Integer>();
					// Each infocard adds a weight for the reading text its abbr has among the
					// grouped words: MSS adds 9, EDS 7 and any other type -3. The key is that
					// abbr's readings joined by spaces, and equal keys sum, so an MSS and an EDS
					// infocard with the same text give 16.
					for (int i = 0; i < infocardlist.size(); i++) {
						tmpstr = infocardlist.get(i).getFctype().trim();
						
						if (tmpstr.equals("MSS")) {
							tmpint = 9;
						} else if (tmpstr.equals("EDS")) {
							tmpint = 7;
						} else {
							tmpint = -3;
						}

						// Create Search to getting Class Pattern String
						tmpstr = "";
						variantlist = variantmap.get(infocardlist.get(i).getAbbr().trim());
						// A witness with no readings for these words adds nothing.
						if (variantlist == null) {
							continue;
						}
						for (int j = 0; j < variantlist.size(); j++) {

							tmpstr = ((tmpstr.isEmpty()) ? variantlist.get(j).getContent()
									: tmpstr + sp + variantlist.get(j).getContent()).trim();
						}
						if (pattern.containsKey(tmpstr)) {
							tmpint = pattern.get(tmpstr) + tmpint;
						}
						pattern.put(tmpstr, tmpint);

					} // END For of Infocard List for Generation Class Pattern
						// value

					sb.setLength(0);

					// update variantmssedsgroup
					sb.append(
							"insert into variantmssedsgroup (idword, idgroup, flag,fcgroupid, idpattern, iduser, datetime)");
					// Copies the words' active variantmsseds rows into variantmssedsgroup, tagged
					// with flag, iduser and tm, before the later batch rewrites those rows.
					sb.append(" select idword, idgroup,").append(flag).append(", fcgroupid, idpattern,")
							.append(iduser).append(",").append("'").append(tm).append("' from variantmsseds")
							.append(" where idword in (").append(idwordliststr).append(") and status=1 ;");
					// Delete Pattern when group
					sb.append(" update pattern set status =").append(patternstatus).append(" where idword in (")
							.append(idwordliststr).append("); ");
					// Insert History for Word
					sb.append(
							" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select ")
							.append(iduser).append(",idword, idpattern, ").append(wordhistorystatus)
							.append(", idpage, idgroup ,'").append(tm).append("'").append(" from saveword")
							.append(" where idword in (").append(idwordliststr).append("); ");

					// The wordhistory insert above copies saveword rows, so it must run before
					// this delete removes them.
					sb.append("").append(" delete from saveword").append(" where idword in (").append(idwordliststr)
							.append(")").append("; ");
					// Deactivate footnotes of the words
					sb.append(" update footnote SET status = 0 where idword in (").append(idwordliststr).append("); ");
					// Deactivate interesting word entries of the words
					sb.append(" update interestingword SET status = 0 where idword in (").append(idwordliststr)
							.append("); ");
					// Deactivate undecided word entries of the words
					sb.append(" update undecidedword SET status = 0 where idword in (").append(idwordliststr)
							.append("); ");
					
					// The statement string runs on ep as one batch, repeated until excutebatch
					// reports true. Both connections are then committed, so these changes remain
					// even if a later step throws.
					do {
						tmpboolean = Excecute.excutebatch(sb.toString(), stmt, ep);
					} while (!tmpboolean);
					ep.commit();
					mp.commit();
					// Every GroupBean now carries the new idgroup and the parent key.
					// getStyleString receives this list and reads the first bean's fcgroupid.
					for(int i=0;i<groupbeanlist.size();i++)
					{
						groupbeanlist.get(i).setIdgroup(idgroup);
						groupbeanlist.get(i).setFcgroupid(grouppkbt);
					}
					
					patterndao = new PatternDAO();
					worddao = new WordDAO();
					
					// The stored weight picks the call: exactly 7 or -3 uses addEmPattern, and 9
					// or any other total uses addPattern; an MSS total of 18 goes to the last
					// branch. The pattern gets 1 in that argument, and a saveword row is added,
					// only when there is a single distinct reading text.
					for (Map.Entry<String, Integer> entry : pattern.entrySet()) {
						tmpint = entry.getValue();
					 
						System.out.println("Value of patter "+tmpint);
						//MSS ->9, EDS->7, OTHER->-3
						if (tmpint == 9) {

							do {
								tmpint = patterndao.addPattern(ep, stmt, rs, 0, entry.getKey().trim(),
										(pattern.size() == 1) ? 1 : 0, 1, idgroup);
							} while (tmpint == 0);
							if (pattern.size() == 1) {
								do {
									tmpboolean = worddao.addSaveword(ep, stmt, 0, idgroup, iduser, idpage, tmpint,
											tm);
								} while (!tmpboolean);
							}
						}

						else if (tmpint == 7) {
							do {

								tmpint = patterndao.addEmPattern(ep, stmt, rs, 0, entry.getKey().trim(),
										(pattern.size() == 1) ? 1 : 0, 1, idgroup, idpage, iduser);
							} while (tmpint == 0);

							if (pattern.size() == 1) {

								do {
									tmpboolean = worddao.addSaveword(ep, stmt, 0, idgroup, iduser, idpage, tmpint,
											tm);
								} while (!tmpboolean);
							}
						}

						// -3 is OTHER
						else if (tmpint == -3) {
							do {

								tmpint = patterndao.addEmPattern(ep, stmt, rs, 0, entry.getKey().trim(),
										(pattern.size() == 1) ? 1 : 0, 1, idgroup, idpage, iduser);
							} while (tmpint == 0);

							if (pattern.size() == 1) {
								do {
									tmpboolean = worddao.addSaveword(ep, stmt, 0, idgroup, iduser, idpage, tmpint,
											tm);
								} while (!tmpboolean);
							}
						}

						else {

							do {

								tmpint = patterndao.addPattern(ep, stmt, rs, 0, entry.getKey().trim(),
										(pattern.size() == 1) ? 1 : 0, 1, idgroup);
							} while (tmpint == 0);

							if (pattern.size() == 1) {
								do {
									tmpboolean = worddao.addSaveword(ep, stmt, 0, idgroup, iduser, idpage, tmpint,
											tm);
								} while (!tmpboolean);
							}
						}
						// The weight is replaced by the new pattern id. Changing the value of an
						// existing key does not disturb the entrySet iteration, and the loop below
						// looks the id up by the same joined text.
						pattern.put(entry.getKey(), tmpint);

					} // End For Loop of Insert New pattern for new GUID and
						// SaveWord entry

					sb.setLength(0);
					itap = new StringBuilder();
					// Each fcdcicode's reading text is rebuilt exactly as it was for weighing, so
					// it finds the pattern id stored above. Each reading's editiontext row gets
					// fctype G, its 1-based place within the code as fnseqgrp, its child key, and
					// the parent key as FCBASEGRPID.
					for (Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantmap.entrySet()) {
					 
						variantlist = entry.getValue();
						tmpstr = "";
						for (int j = 0; j < variantlist.size(); j++) {

							tmpstr = ((tmpstr.isEmpty()) ? variantlist.get(j).getContent()
									: tmpstr + sp + variantlist.get(j).getContent()).trim();
			
						}

						tmpint = pattern.get(tmpstr);
						tmpstr = "";
						for (int j = 0; j < variantlist.size(); j++) {

							variantlist.get(j).setIdpattern(tmpint);
							tmpstr = ((tmpstr.isEmpty()) ? variantlist.get(j).getFcrid().trim()
									: tmpstr + comma + variantlist.get(j).getFcrid().trim());

							itap.append("update editiontext set fctype='").append(g).append("', fnseqgrp=")
									.append(Integer.toString(j + 1)).append(", fcgroupid=").append(quote)
									.append(variantlist.get(j).getFcgroupid().trim()).append(quote)
									.append(", FCBASEGRPID=").append(quote).append(grouppkbt).append(quote)
									.append(" where fcrid=").append(quote).append(variantlist.get(j).getFcrid().trim())
									.append(quote).append("; ");
						}

						tmpstr = "";
						for (int j = 0; j < variantlist.size(); j++) {

							tmpstr = ((tmpstr.isEmpty()) ? "'" + variantlist.get(j).getFcrid() + "'"
									: tmpstr + comma + "'" + variantlist.get(j).getFcrid() + "'").trim();
					
						}

						// The readings' active variantmsseds rows get the group id, the parent key
						// and the chosen pattern id.
						sb.append(" update variantmsseds set idgroup=").append(idgroup).append(", fcgroupid=")
								.append(quote).append(grouppkbt).append(quote).append(", idpattern=").append(tmpint)
								.append(" where fcrid in (").append(tmpstr).append(") and status=1 ;");
			

					}

					// Update ABT
					for (int i = 0; i < fcrid.length; i++) {
						// Adds one abt update per ABT row, setting fctype G, its fnseqgrp, the
						// parent key, idgroup and lastupd. A basetext update with the same values
						// is queued for each row, keyed by fcrid[i].
						abtbeanlist = header.get(fcrid[i]);
						for (int u = 0; u < abtbeanlist.size(); u++) {
							abtbean = abtbeanlist.get(u);
							sb.append("update abt ").append("set fctype=").append(quote).append(g).append(quote)
									.append(", fnseqgrp=").append(abtbean.getFnseqgrp()).append(", fcgroupid=")
									.append(quote).append(grouppkbt).append(quote).append(", ").append("idgroup=")
									.append(idgroup).append(", lastupd=").append(quote).append(tm).append(quote)
									.append(" where idword =")
									.append(abtbean.getIdword()).append(";");
							// The prepared statement is created on mp at the first row and reused
							// for the rest; the finally block closes it.
							if (basetextps == null) {
								basetextps = mp.prepareStatement(
										"update basetext set fctype=?, fnseqgrp=?, fcgroupid=? where fcrid =?");
							}
							basetextps.setString(1, g);
							basetextps.setInt(2, abtbean.getFnseqgrp());
							basetextps.setString(3, grouppkbt);
							basetextps.setString(4, fcrid[i]);
							basetextps.addBatch();
						}

					}
					// Writes run in this order: abt and variantmsseds on ep, editiontext on mp,
					// the basetext batch, then one commit on each connection.
					do {
						tmpboolean = Excecute.excutebatch(sb.toString(), stmt, ep);
					} while (!tmpboolean);
					System.out.println("GroupServiceVersion 3 396 :"+sb.toString());
					do {
						tmpboolean = Excecute.excutebatch(itap.toString(), stmt, mp);
					} while (!tmpboolean);
					if (basetextps != null) {
						basetextps.executeBatch();
					}
					ep.commit();
					mp.commit();

					sb.setLength(0);
					// Mode 2 asks for the style string of the whole group from the parent key, the
					// joined content, idgroup and the GroupBean list. An "error" in style[0] ends
					// the call with message 93 and style[1] as text, while the data written above
					// stays committed.
					style = cos.getStyleString(mp, ep, stmt, rs, sp, nl, 2, groupbeanlist.get(0).getFcgroupid(),
							Interchange.U2U(groupcontent),idgroup, 0, infocardlist, ets, iduser,groupbeanlist);

					if ("error".equals(style[0].trim())) {
						idmessage = 93;
						return ue.getSELVAVIAMessage("false", idmessage, null, style[1] + " : " + fcridlist, beanlist);
					} else {
						idmessage = 95;

						if (sb.length() == 0) {
							sb.append(style[1]);
						} else {
							sb.append(sp + style[1]);
						}
					}

				} // END GROUP PROCESS
				else {// START UNGROUP PROCESS

					// The abt reset is keyed by idword. The groupword, variantmsseds, pattern,
					// saveword, footnote, interestingword and undecidedword changes are keyed by
					// every idgroup the input words carried.
					sb.setLength(0);

					System.out.println("fcrid list " + fcridliststr + " idwordlist :"
							+ idwordliststr + " idgroup : "
							+ idgroupliststr);
					sb.append("update abt set fctype=").append(quote).append(s).append(quote)
							.append(", fnseqgrp=0, fcgroupid='', idgroup=0").append(", lastupd='").append(tm)
							.append("' where idword in (").append(idwordliststr).append("); ");
					// insert history for group
					sb.append(" insert into grouphistory(idh, unitno, idgroup,content, fcgroupid, idword,")
							.append("status, iduser, datetime) ");
					// The groupword rows are copied into grouphistory with grouphistorystatus
					// before the DELETE below removes them.
					sb.append(" select idh, unitno, id as idgroup , content, fcgroupid, idword,")
							.append(grouphistorystatus).append(",").append(iduser).append(",")
							.append("'").append(tm).append("'")
							.append(" from groupword where id in (").append(idgroupliststr).append("); ");

					sb.append(" DELETE FROM groupword WHERE id in (").append(idgroupliststr).append("); ");

					sb.append(
							"insert into variantmssedsgroup (idword, idgroup, flag,fcgroupid, idpattern, iduser, datetime)");
					// This snapshot must come before the variantmsseds update, because it selects
					// on idgroup and status=1, which that update clears.
					sb.append(" select idword, idgroup,").append(flag).append(", fcgroupid, idpattern,")
							.append(iduser).append(",").append("'").append(tm).append("' from variantmsseds")
							.append(" where idgroup in (").append(idgroupliststr).append(") and status=1 ;");
					sb.append(" update variantmsseds").append(" set idgroup=0").append(", fcgroupid=''")
							.append(", idpattern=0, status=0").append(" where idgroup in (").append(idgroupliststr)
							.append(") and status=1 ;");
					sb.append(" update pattern set status =").append(patternstatus).append(" where idgroup in (")
							.append(idgroupliststr).append("); ");
					// As in grouping, saveword rows are copied into wordhistory before they are
					// deleted.
					sb.append(
							" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select ")
							.append(iduser).append(",idword, idpattern, ").append(wordhistorystatus).append(", idpage, idgroup ,'").append(tm).append("'")
							.append(" from saveword").append(" where idgroup in (").append(idgroupliststr)
							.append("); ");
					sb.append("").append(" delete from saveword").append(" where idgroup in (").append(idgroupliststr)
							.append(")").append("; ");
					// Deactivate footnotes of the groups
					sb.append(" update footnote SET status = 0 where idgroup in (").append(idgroupliststr)
							.append("); ");
					// Deactivate interesting word entries of the groups
					sb.append(" update interestingword SET status = 0 where idgroup in (").append(idgroupliststr)
							.append("); ");
					// Deactivate undecided word entries of the groups
					sb.append(" update undecidedword SET status = 0 where idgroup in (").append(idgroupliststr)
							.append("); ");
					// The ep batch is repeated until it reports true, and is committed before the
					// mp statements run.
					do {
						tmpboolean = Excecute.excutebatch(sb.toString(), stmt, ep);
					} while (!tmpboolean);
					ep.commit();
					mp.commit();
					// Reset basetext and editiontext in the MP database
					sb.setLength(0);
					// basetext is matched on fcrid and editiontext on fcbaseid, both against the
					// quoted fcrid list, and both are reset to single-word values.
					sb.append("update basetext ").append("set fctype=").append(quote).append(s).append(quote)
							.append(", fnseqgrp=0, fcgroupid=''").append(" where fcrid in (").append(fcridliststr)
							.append("); ");
					sb.append("update editiontext ").append("set fctype=").append(quote).append(s).append(quote)
							.append(", fnseqgrp=0, fcgroupid=''").append(", FCBASEGRPID=''").append(" where fcbaseid in (")
							.append(fcridliststr).append("); ");

					System.out.println("ITAP GUID:");
					
					do {
						tmpboolean = Excecute.excutebatch(sb.toString(), stmt, mp);
					} while (!tmpboolean);
					ep.commit();
					mp.commit();
					
					System.out.println(" Header453 : "+new Gson().toJson(header));
					System.out.println(" fcridlist 454 : "+new Gson().toJson(fcridlist));
					sb.setLength(0);
					// Each ABT row is restyled on its own in mode 1 with its fcrid, content and
					// idword. header is a HashMap, so fcrids are visited in no defined order. The
					// first error ends the call with message 93; otherwise the texts are joined
					// with spaces under message 94.
					for (Map.Entry<String, List<ABTBean>> entry : header.entrySet()) {
						abtbeanlist = entry.getValue();

						for (int u = 0; u < abtbeanlist.size(); u++) {
							abtbean = abtbeanlist.get(u);
							style = cos.getStyleString(mp, ep, stmt, rs, sp, nl, 1,
									abtbean.getFcrid().trim(), abtbean.getContent().trim(), 0, abtbean.getIdword(),infocardlist,ets, iduser,
									null);

							if ("error".equals(style[0].trim())) {
								idmessage = 93;
								return ue.getSELVAVIAMessage("false", idmessage, null, style[1] + " : " + fcridlist,
										beanlist);

							} else {
								idmessage = 94;
								if (sb.length() == 0) {
									sb.append(style[1]);
								} else {
									sb.append(sp + style[1]);
								}
							}

						}// End Loop ABT Header

					}// For Loop Header
				}

				// On success the value is "true" and the text is a newline, the joined style
				// strings after U2U, then spui. idmessage is 95 after grouping and 94 after
				// ungrouping.
				return ue.getSELVAVIAMessage("true", idmessage, null, "\n" + Interchange.U2U(sb.toString()) + spui,
						beanlist);
			} catch (Exception e) {
				e.printStackTrace();
				return ue.getSELVAVIAMessage("GroupServiceVersion3", "groupungroup ", 0, "", beanlist, e);
			} finally {

				// Runs on every return path. basetextps is closed before stmt, and it is still
				// null after an ungroup.
				ConnectionFactory.closeResultSet(rs);
				rs = null;
				ConnectionFactory.closeStatement(basetextps);
				basetextps = null;
				ConnectionFactory.closeStatement(stmt);
				stmt = null;
				if (beanlist != null) {
					beanlist.clear();
					beanlist = null;
				}
				cs = null;
				ue = null;

			}

	}
}
