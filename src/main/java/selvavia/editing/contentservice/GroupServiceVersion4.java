/*
 * Groups a run of adjacent selected words into one word group, or dissolves existing groups, and
 * writes the result across two databases. One method does both jobs, and its flag argument picks
 * the path. It first reads every ABT row of the edition and unit that hold the first selected id.
 * It then walks those rows to check that the selected ids sit on consecutive rows, and gathers
 * their content and idwords. Grouping allocates group keys, builds per-code evidence and pattern
 * scores, and sends batched SQL to both connections. Ungrouping resets those columns and rebuilds
 * pattern and variant rows from edition text. Both paths end by refreshing the search index for
 * each affected idword.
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
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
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
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.EditiontextService;

/**
 * The fields hold working state for one groupungroup call and are overwritten on each call.
 * checkIsInfocard reads infocardlist, which groupungroup fills, so it only gives a real answer
 * after that list has been loaded.
 */
public class GroupServiceVersion4 {
	/**
	 * rs is reused for nearly every query in the method. rsabt keeps all ABT rows of one edition
	 * and unit, and the method moves through it with absolute(), which JDBC allows only on a
	 * scrollable result set.
	 */
	ResultSet rs = null, rsabt = null;
	Statement stmt = null;
	SELVAVIAException ue = null;
	CommonService commonservice = null;
	List<MessageBean> messagelist = null;
	Timestamp tm = null;
	/**
	 * These values are written into the fctype columns: "S" when words are ungrouped and "G" when
	 * they are grouped.
	 */
	String singleType = "S", groupType = "G";
	StringBuilder sb = null;
	/**
	 * epprefixparent starts the group key shared by all words of a group. epprefixchild starts the
	 * per-code child keys written into editiontext.
	 */
	String epprefixparent = "EP", epprefixchild = "EG";
	ArrayList<InfocardBean> infocardlist = null;
	EditiontextService editionservice = null;

	/**
	 * These are overwritten on each call from the spui and nl arguments. sp joins words that are
	 * on the same line, and nl joins words that cross a line break.
	 */
	String sp = "", nl = "";
	int idmessage = 0;
	String comma = ",";
	ABTDAO abtdao = null;
	Connection mpcon = null;

	Connection epcon = null;
	/**
	 * Only the first two characters of each selected id are compared with these prefixes to decide
	 * whether the id already refers to a group.
	 */
	String mpprefix = "MP";
	String epprefix = "EP";
	/**
	 * Joins the content and the idwords in the values passed to addGroupWord.
	 */
	String split = "|";
	/**
	 * Groups the words when flag is 1 and ungroups them for any other flag. It returns the bean
	 * built by getSELVAVIAMessage: "trueload" with the displayed content on success, or "false"
	 * with a message number on failure. The epcon and mpcon parameters shadow the fields of the
	 * same names.
	 */
	@SuppressWarnings("unused")
	public SelvaViaBean groupungroup(String[] fcrid, Connection epcon, Connection mpcon, int iduser, int flag,
			Connection oGenConn, String spui, String nl) {
		// Taken from the ABT row of the first selected id; every later query is scoped to this
		// edition and its unit.
		String fcedition = "";
		
		// During the row walk this holds the row number of the last matched row, and 0 means no
		// match yet or a broken run. Later it is reused for keys, pattern scores and ids.
		int tempInt = 0;
		boolean tempBoolean = false;
		// Counts line changes between consecutive selected words. Any non-zero value changes the
		// content returned and adds line-broken patterns.
		int multiline = 0;
		int line = 0;
		String tempStr = "";
		int idbasetext = 0;

		// variable involving ABT
		int unit = 0, idh = 0;

		// variable involving Groupword, grouphistory
		int idgroup = 0, wordhistorystatus = 4;

		// variable involving word
		int idpage = 2, count = 0;

		// variable involving grouphistory, patterhistory
		int grouphistorystatus = 2;

		// rownumber holds the rsabt row of each matched word in walk order, and arrline holds its
		// line number. The grouping loops index both lists by the position in fcrid, so they
		// expect one entry per selected id.
		ArrayList<Integer> rownumber = null;
		ArrayList<Integer> arrline = null;
		GrouppkDAO grouppkdao = null;
		String grouppkbt = "";
		StringBuilder sbline = null, sbsplit = null;
		StringBuilder mastercontent = null;
		/****************** For Grouping ***************/

	
		String idwordsplit = "";
		String idwordcomma = "";

		StringBuilder itap = null;

		GroupWord_HistoryDAO groupworddao = null;
		VariantmssedsDAO variantmssedsdao = null;
		// Key is the trimmed fcdcicode. The value list holds: [0] the key from
		// getGroupBTPKByTextcodeUnitnoAbbr, [1] a running sequence number, [2] the content joined
		// with sp, [3] the content joined with sp or nl, and then one triple per variant of
		// content, variant fcrid and child group key.
		Map<String, ArrayList<String>> evidencemap = null;
		ArrayList<String> tempStrList = null;
		// pattern maps the joined content at [2] to a score, and later to the pattern id that was
		// created. nlpattern maps the same content to its line-broken form at [3].
		Map<String, Integer> pattern = null;
		Map<String, String> nlpattern = null;
		int[] tempIntArr = null;
		// For msseds
		String mss = "MSS";
		String eds = "EDS";

		// variable involving pattern
		int patternstatus = 0;

		// Rebuilt for each ungrouped base word. It maps the decoded content to an int[5]: [0]
		// pattern id, [1] occurrences, [3] non-MSS count, [4] MSS count; [2] is set to 0 and not
		// changed here.
		Map<String, int[]> ugpatmap = null;
		PatternDAO patterndao = null;
		WordDAO worddao = null;
		ArrayList<String> slist = null;
		ArrayList<Integer> idwordslist = null;
		StringBuilder idgrouplist = null;
		StringBuilder fcridlist = null;
		Timestamp datetime = null;

		ElasticSearch elasticsearch = new ElasticSearch();
		try {
			commonservice = new CommonService();
			// The system messages must load before anything else, because every return path builds
			// its result from this list.
			messagelist = commonservice.searchSystemMessage(epcon, stmt, rs);

			ue = new SELVAVIAException();
			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			idmessage = 0;

			// When grouping, no id may start with MP or EP (message 96). When ungrouping, every id
			// must start with one of them (message 92). An id shorter than two characters makes
			// substring throw, which ends in the catch block.
			for (int i = 0; i < fcrid.length; i++) {
				if (flag == 1) {
					if (fcrid[i].substring(0, 2).equals(mpprefix) || fcrid[i].substring(0, 2).equals(epprefix)) {
						idmessage = 96;
						break;
					}
				} else {
					if (!fcrid[i].substring(0, 2).equals(mpprefix) && !fcrid[i].substring(0, 2).equals(epprefix)) {
						idmessage = 92;
						break;
					}
				}
			}

			if (idmessage != 0) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			this.sp = spui;
			this.nl = nl;

			
			// incase there are lines that is not selected, grouping will not be
			// complete
			/****************************** Check N pass = Validate ***********************/
			// Check validity of fcrid that is passed
			abtdao = new ABTDAO();
			// Only the first selected id is looked up here. If it has no ABT row, the method
			// returns message 6 from the else branch at the end.
			rs = abtdao.searchABTByFcrid(epcon, fcrid[0], stmt);
			if (rs != null && rs.next()) {
				fcedition = rs.getString("fcedition").trim();
				unit = rs.getInt("unitno");
				idh = rs.getInt("idh");

				// Every row of the edition and unit. The walk below needs these rows in the same
				// order in which the selected words must follow one another.
				rsabt = abtdao.searchABTByFceditionUnitno(epcon, stmt, fcedition, unit);
				if (rsabt != null && rsabt.next()) {

					// When ungrouping, each group id is expanded to all ABT rows it matches. This
					// collects the row fcrids and idwords (parallel lists), a quoted fcrid list
					// such as 'A','B', and a comma list of idgroups for the SQL IN clauses; an
					// idgroup may repeat.
					if (flag != 1) {
						slist = new ArrayList<String>();
						idgrouplist = new StringBuilder();
						idwordslist = new ArrayList<Integer>();
						fcridlist = new StringBuilder();

						for (int i = 0; i < fcrid.length; i++) {
							rs = abtdao.searchABTByFcrid(epcon, fcrid[i], stmt);
							if (rs != null && rs.next()) {
								do {
									slist.add(rs.getString("fcrid"));
									idwordslist.add(rs.getInt("idword"));
									if (fcridlist.length() == 0) {
										fcridlist.append("'").append(rs.getString("fcrid")).append("'");
									} else {
										fcridlist.append(comma).append("'").append(rs.getString("fcrid")).append("'");
									}
									if (idgrouplist.length() == 0) {
										idgrouplist.append(rs.getString("idgroup"));
									} else {
										idgrouplist.append(comma).append(rs.getString("idgroup"));
									}
								} while (rs.next());
							}
						}
					}

					// Resets the walk state. A tempInt of 0 tells the walk that no row has matched
					// yet.
					tempBoolean = false;
					tempInt = 0;
					line = 0;
					rownumber = new ArrayList<Integer>();
					arrline = new ArrayList<Integer>();
					sb = new StringBuilder();
					sbline = new StringBuilder();
					sbsplit = new StringBuilder();
					mastercontent = new StringBuilder();

					/*****************************
					 * 
					 * Check All line by line
					 * 
					 *****************************/
					do {
						// tempStr holds the id expected on the current row. It starts at the first
						// selected id and stays there until a row matches. After that it moves one
						// selected id forward on every later row, whether or not that row matched.
						// At the last id it no longer moves.
						if (tempStr.isEmpty()) {
							if (flag == 1)
								tempStr = fcrid[0].trim();
							else
								tempStr = slist.get(0);

							idbasetext = rsabt.getInt("idbasetext");
						} else {
							if (mastercontent.length() > 0) {
								if (flag == 1) {
									for (int i = 0; i < fcrid.length; i++) {
										if (fcrid[i].trim().equals(tempStr)) {
											if (i == (fcrid.length - 1))
												break;
											tempStr = fcrid[i + 1];
											break;
										}
									}
								} else {
									for (int i = 0; i < slist.size(); i++) {
										if (slist.get(i).trim().equals(tempStr)) {
											if (i == (slist.size() - 1))
												break;
											tempStr = slist.get(i + 1);
											break;
										}
									}
								}
							}
						}
						

						// Process - get base text information
						if (tempStr.trim().equals(rsabt.getString("fcrid"))) {
							if (tempInt == 0) {
								tempInt = rsabt.getRow();
								line = rsabt.getInt("lineno");
							} else {
								if ((rsabt.getRow() - 1) == tempInt) {
									tempInt = rsabt.getRow();
									if (line != rsabt.getInt("lineno")) {
										multiline++;
										line = rsabt.getInt("lineno");
										sbline.append(nl);
										mastercontent.append(sp);
									} else {
										mastercontent.append(sp);
										sbline.append(sp);
									}
								} else {
									tempInt = 0;
									break;
								}
							}

							// sbsplit and idwordsplit are "|"-joined values for the groupword row.
							// idwordcomma is the comma list used in SQL IN clauses and for the
							// index refresh.
							if (sbsplit.length() == 0) {
								sbsplit.append(rsabt.getString("content").trim());
							} else {
								sbsplit.append(split + rsabt.getString("content").trim());
							}

							idwordcomma = idwordcomma + (idwordcomma.isEmpty() ? "" : comma)
									+ rsabt.getString("idword").trim();
							idwordsplit = idwordsplit + (idwordsplit.isEmpty() ? "" : split)
									+ rsabt.getString("idword").trim();
							// Only mastercontent, the content returned to the caller, passes
							// through Interchange.U2U. sbline and sbsplit keep the trimmed raw
							// content.
							if (Interchange.checkU2E(rsabt.getString("content").trim())) {
								mastercontent.append(Interchange.U2U(rsabt.getString("content").trim()));
							} else {
								mastercontent.append(rsabt.getString("content").trim());
							}

							sbline.append(rsabt.getString("content").trim());
							/*** Add first ***/
							rownumber.add(tempInt);
							arrline.add(rsabt.getInt("lineno"));
						}

					} while (rsabt.next());

					// Still 0 after the walk means no row matched or the run of rows was broken.
					if (tempInt == 0) {
						idmessage = 89;
						return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
					}

					abtdao = new ABTDAO();
					// tm stamps every row written from here on. datetime, taken at the start, is
					// used only as the fallback time in the variant rows.
					tm = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();

					System.out.println(sb.toString());
					System.out.println(rownumber.toString());

					infocardlist = new ArrayList<InfocardBean>();
					// Fills infocardlist with the edition's info cards from the MP connection. The
					// scoring step below and checkIsInfocard read this list.
					commonservice.searchInfocardByTextCode(mpcon, stmt, rs, fcedition, infocardlist);
					/*****************************************************
					 **************** Saving Process *********************
					 *****************************************************/

					grouppkdao = new GrouppkDAO();
					groupworddao = new GroupWord_HistoryDAO();
					variantmssedsdao = new VariantmssedsDAO();
					patterndao = new PatternDAO();
					worddao = new WordDAO();

					/**************** Grouping Process **************/
					if (flag == 1) {
						evidencemap = new HashMap<String, ArrayList<String>>();
						pattern = new HashMap<String, Integer>();
						nlpattern = new HashMap<String, String>();
						/**********
						 * Get variant mss and eds
						 ************************************************/
						do {
							// Called again until it returns a non-zero number, which becomes the
							// last part of the group key.
							tempInt = grouppkdao.getGroupBTPKByTextcodeUnitno(oGenConn, stmt, rs, idbasetext, unit);
						} while (tempInt == 0);
						// The key is EP, the trimmed edition, the unit padded with zeros to 4
						// digits and the number padded to 6 digits. For example, unit 12 and
						// number 345 give "EP"+edition+"0012000345". Longer values are not cut
						// off.
						grouppkbt = epprefixparent + fcedition.trim()
								+ String.format("%4s", Integer.toString(unit).trim()).replace(' ', '0')
								+ String.format("%6s", Integer.toString(tempInt).trim()).replace(' ', '0');

						/****************************** Add groupword **********************/
						do {
							// Creates the groupword row and keeps its id, calling again until the
							// id is non-zero. The group history row is then written under that id.
							idgroup = groupworddao.addGroupWord(oGenConn, stmt, rs, idh, unit, sbsplit.toString().trim(),
									grouppkbt, idwordsplit, tm);
						} while (idgroup == 0);

						do {
							tempBoolean = groupworddao.addGroupHistory(oGenConn, stmt, idgroup, grouppkbt, iduser, flag);
						} while (!tempBoolean);

						line = 0;
						for (int i = 0; i < fcrid.length; i++) {
							line = arrline.get(i == 0 ? 0 : i - 1);

							// Moves rsabt back to the matched row of position i to read its
							// idword, then loads that word's variant rows.
							rsabt.absolute(rownumber.get(i));
							rs = variantmssedsdao.searchByIdwordgroup(epcon, stmt, rsabt.getInt("idword"), 1);
							if (rs != null && rs.next()) {
								do {

									tempStr = rs.getString("content").trim();
									if (Interchange.checkU2E(tempStr)) {
										tempStr = Interchange.U2U(tempStr);
									}

									// An fcdcicode seen before only extends the joined content at
									// [2] and [3].
									if (evidencemap.containsKey(rs.getString("fcdcicode").trim())) {
										tempStrList = evidencemap.get(rs.getString("fcdcicode").trim());
										tempStrList.set(2, tempStrList.get(2).trim() + sp + tempStr);
										if (line == arrline.get(i))
											tempStrList.set(3, tempStrList.get(3).trim() + sp + tempStr);
										else
											tempStrList.set(3, tempStrList.get(3).trim() + nl + tempStr);
									} else {
										// For a new fcdcicode, [1] starts at the returned key
										// minus the number of selected ids, so the sequence ends
										// at that key. For example, key 10 with three ids starts
										// at 7 and gives sequences 8, 9 and 10.
										tempStrList = new ArrayList<String>();
										tempInt = grouppkdao.getGroupBTPKByTextcodeUnitnoAbbr(oGenConn, stmt, rs,
												idbasetext, unit, rs.getString("fcdcicode").trim(),
												rs.getInt("infocard"), fcrid.length);
										tempStrList.add(Integer.toString(tempInt));
										tempInt = tempInt - fcrid.length;
										tempStrList.add(Integer.toString(tempInt));
										tempStrList.add(tempStr);
										tempStrList.add(tempStr);
									}
									
									// Appends the triple of content, variant fcrid and child key.
									// The key is EG, the edition, the code (padded with "0" unless
									// it is 3 characters), the unit in 4 digits and the sequence
									// in 3 digits, so code "AB" with sequence 8 gives "AB0" and
									// "008".
									tempStrList.add(tempStr);
									tempStrList.add(rs.getString("fcrid"));
									tempInt = Integer.parseInt(tempStrList.get(1)) + 1;
									tempStrList.set(1, Integer.toString(tempInt));
									tempStr = epprefixchild + fcedition
											+ (rs.getString("fcdcicode").length() == 3 ? rs.getString("fcdcicode")
													: (rs.getString("fcdcicode") + "0"))
											+ String.format("%4s", Integer.toString(unit).trim()).replace(' ', '0')
											+ String.format("%3s", Integer.toString(tempInt).trim()).replace(' ', '0');
									tempStrList.add(tempStr);
									evidencemap.put(rs.getString("fcdcicode").trim(), tempStrList);
								} while (rs.next());
							}
							System.out.println(new Gson().toJson("Evidence :" + evidencemap));
						}
						/********************** Start Record into ABT, basetext*************************/
						/**********
						 * Work on abt & basetext in itap
						 ***********************************************/
						for (Map.Entry<String, ArrayList<String>> entry : evidencemap.entrySet()) {

							// Scores each distinct content across all codes that share it: 9 is
							// added for an MSS card, 7 for an EDS card, and any other card type
							// sets the score to -3. A code with no card leaves the score
							// unchanged, so one MSS code plus one EDS code on the same content
							// scores 16.
							tempStr = entry.getValue().get(2).trim();
							tempInt = 0;
							if (pattern.containsKey(tempStr)) {
								tempInt = pattern.get(tempStr);
							}
							for (int j = 0; j < infocardlist.size(); j++) {
								if (infocardlist.get(j).getAbbr().trim().equals(entry.getKey().trim())) {
									if (infocardlist.get(j).getFctype().trim().equals(mss)) {
										tempInt += 9;
									} else {
										if (infocardlist.get(j).getFctype().trim().equals(eds)) {
											tempInt += 7;
										} else {
											tempInt = -3;
										}
									}
									break;
								}
							}
							pattern.put(tempStr, tempInt);
							nlpattern.put(tempStr, entry.getValue().get(3).trim());
						}

						System.out.println(pattern.size() + "MapPattern :" + new Gson().toJson(pattern));
						/************************* Start Add to History **********************************/
						sb.setLength(0);

						// A batch on epcon for the grouped idwords. Pattern status is set to
						// patternstatus, and saveword rows are copied into wordhistory before they
						// are deleted, so the insert has to come first. Footnote, interestingword
						// and undecidedword entries are set to status 0.
						sb.append(" update pattern set status =").append(patternstatus)
								.append(" where idword in (").append(idwordcomma).append("); ");
						sb.append(
								" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select ")
										.append(iduser).append(",idword, idpattern, ").append(wordhistorystatus)
										.append(", idpage, idgroup ,'").append(tm).append("'")
										.append(" from saveword where idword in (").append(idwordcomma).append("); ");
						sb.append(" delete from saveword where idword in (").append(idwordcomma)
								.append("); ");
						sb.append(" update footnote SET status = 0 where idword in (")
								.append(idwordcomma).append("); ");
						sb.append(" update interestingword SET status = 0 where idword in (")
								.append(idwordcomma).append("); ");
						sb.append(" update undecidedword SET status = 0 where idword in (")
								.append(idwordcomma).append("); ");
						do {
							tempBoolean = Excecute.excutebatch(sb.toString(), stmt, epcon);
						} while (!tempBoolean);

						epcon.commit();
						mpcon.commit();

						/***************** Start examine pattern for EP ***********************************/
						for (Map.Entry<String, Integer> entry : pattern.entrySet()) {

							// Exactly 9 and exactly 7 or -3 pick addPattern or addEmPattern with a
							// type argument. Any other total falls back to addPattern. A saveword
							// row is added only when the whole group has a single distinct
							// content. The put at the end replaces the score with the new pattern
							// id without changing the map's structure.
							tempInt = entry.getValue();
							if (tempInt == 9) {
								do {
									tempInt = patterndao.addPattern(epcon, stmt, rs, 0, entry.getKey().trim(),
											(pattern.size() == 1 ? 1 : 0), 1, idgroup);
								} while (tempInt == 0);
								if (pattern.size() == 1) {
									do {
										tempBoolean = worddao.addSaveword(epcon, stmt, 0, idgroup, iduser, idpage,
												tempInt, tm);
									} while (!tempBoolean);
								}
							} else {
								if (tempInt == 7) {
									do {
										tempInt = patterndao.addEmPattern(epcon, stmt, rs, 0, entry.getKey().trim(),
												pattern.size() == 1 ? 1 : 0, 1, idgroup, idpage, iduser, 1);
									} while (tempInt == 0);
									if (pattern.size() == 1) {
										do {
											tempBoolean = worddao.addSaveword(epcon, stmt, 0, idgroup, iduser, idpage,
													tempInt, tm);
										} while (!tempBoolean);
									}
								} else {
									if (tempInt == -3) {
										do {
											tempInt = patterndao.addEmPattern(epcon, stmt, rs, 0, entry.getKey().trim(),
													pattern.size() == 1 ? 1 : 0, 1, idgroup, idpage, iduser, -3);
										} while (tempInt == 0);
										if (pattern.size() == 1) {
											do {
												tempBoolean = worddao.addSaveword(epcon, stmt, 0, idgroup, iduser,
														idpage, tempInt, tm);
											} while (!tempBoolean);
										}
									} else {
										do {
											tempInt = patterndao.addPattern(epcon, stmt, rs, 0, entry.getKey().trim(),
													pattern.size() == 1 ? 1 : 0, 1, idgroup);
										} while (tempInt == 0);
										if (pattern.size() == 1) {
											do {
												tempBoolean = worddao.addSaveword(epcon, stmt, 0, idgroup, iduser,
														idpage, tempInt, tm);
											} while (!tempBoolean);
										}
									}
								}
							}
							pattern.put(entry.getKey(), tempInt);
						}
						// Nlpattern
						if (multiline > 0) {
							for (Map.Entry<String, Integer> entry : pattern.entrySet()) {
								do {
									tempBoolean = patterndao.addNlpattern(oGenConn, stmt, rs, entry.getValue(),
											nlpattern.get(entry.getKey()), idgroup);
								} while (!tempBoolean);
							}
						}

						/*****End examine pattern***/

						/*******************************************
						 * Work on mpdb
						 ********************************/
						sb.setLength(0);
						itap = new StringBuilder();
						/**** msseds ****/

						for (Map.Entry<String, ArrayList<String>> entry : evidencemap.entrySet()) {
							// tempInt is now the pattern id of the code's content. j starts at the
							// first variant fcrid and moves 3 per pass (two increments plus the
							// loop's own), reading fcrid at j and the child key at j+1. For
							// example, a list of 10 entries visits j=5 and j=8.
							tempStrList = entry.getValue();
							tempInt = pattern.get(tempStrList.get(2).trim());
							count = 0;
							tempStr = "";
							for (int j = 5; j < tempStrList.size(); j++) {
								count++;

								itap.append("update editiontext set fctype='G', fnseqgrp=")
										.append(Integer.toString(count)).append(", fcgroupid='")
										.append(tempStrList.get(j + 1).trim()).append("', FCBASEGRPID='")
										.append(grouppkbt).append("' where fcrid='").append(tempStrList.get(j).trim())
										.append("'; ");

								if (tempStr.isEmpty())
									tempStr = "'" + tempStrList.get(j) + "'";
								else
									tempStr = tempStr + comma + "'" + tempStrList.get(j).trim() + "'";
								j++;
								j++;
								System.out.println(j);
							}
							/***
							 * variant 1 for variantmsseds
							 * display
							 ***/

							sb.append(" update variantmsseds set idgroup=").append(idgroup)
									.append(", fcgroupid='").append(grouppkbt).append("', idpattern=").append(tempInt)
									.append(" where fcrid in (").append(tempStr).append(") and status=1 ;");
							tempStr = "";
						}
						
						// Each selected word gets sequence i+1 in selection order. The ABT row is
						// updated by idword on epcon, and basetext is updated by fcrid on mpcon.
						for (int i = 0; i < fcrid.length; i++) {
							rsabt.absolute(rownumber.get(i));
							tempInt = i + 1;
							sb.append("update abt set fctype='").append(groupType)
									.append("', fnseqgrp=").append(Integer.toString(tempInt))
									.append(", fcgroupid='").append(grouppkbt)
									.append("', ").append("idgroup=").append(idgroup)
									.append(", lastupd='").append(tm).append("' where idword =")
									.append(rsabt.getInt("idword")).append(";");

							itap.append("update basetext set fctype='").append(groupType)
									.append("', fnseqgrp=").append(Integer.toString(tempInt))
									.append(", fcgroupid='").append(grouppkbt)
									.append("' where fcrid ='").append(fcrid[i]).append("';");
						}

						// The epcon batch runs first, then the mpcon batch, and both connections
						// are committed only after both have succeeded.
						do {
							tempBoolean = Excecute.excutebatch(sb.toString(), stmt, epcon);
						} while (!tempBoolean);
					
						
						System.out.println("GroupServiceVersion 4 320 :" + sb.toString());

						do {
							tempBoolean = Excecute.excutebatch(itap.toString(), stmt, mpcon);
						} while (!tempBoolean);
						epcon.commit();
						mpcon.commit();

						
						/*****
						 * update elastic for each word of the group, on one line or across lines
						 ****/
						String[] idwordArr = idwordcomma.split(",");
						System.out.println(idwordArr.length);
						System.out.println(idwordArr.toString());
						// Refreshes the search index for each idword of the group, whether the
						// group is on one line or crosses lines.
						for (int i = 0; i < idwordArr.length; i++) {
							elasticsearch.setNewElastic(Integer.parseInt(idwordArr[i]), epcon, rs, stmt);
						}

						// Groups that cross lines return the line-broken text. Single-line groups
						// return mastercontent. Both are wrapped in "\n" and spui.
						if (multiline > 0) {
							return ue.getSELVAVIAMessage("trueload", idmessage, null, "\n" + sbline.toString() + spui,
									messagelist);
						}

						return ue.getSELVAVIAMessage("trueload", idmessage, null, "\n" + mastercontent.toString() + spui,
								messagelist);
					} else {
						/**************** UnGrouping Process **************/
						/****************************** Delete groupword **********************/

						// Update grouphistory
						sb.setLength(0);
						// A batch on epcon for ungrouping. ABT rows go back to single, with the
						// idwords from the walk. Groupword rows are copied into grouphistory with
						// status 2 before they are deleted. Variant, pattern, saveword and note
						// rows are reset or moved by idgroup.
						sb.append("update abt set fctype='").append(singleType).append("', fnseqgrp=0, fcgroupid='', idgroup=0, lastupd='")
								.append(tm).append("' where idword in (").append(idwordcomma).append("); ");
						sb.append(" insert into grouphistory(idh, unitno, idgroup,content, fcgroupid, idword,status, iduser, datetime) ");
						sb.append(" select idh, unitno, id as idgroup , content, fcgroupid, idword,")
								.append(grouphistorystatus).append(",").append(iduser).append(",'").append(tm)
								.append("' from groupword where id in (").append(idgrouplist.toString()).append("); ");
						sb.append(" DELETE FROM groupword WHERE id in (")
								.append(idgrouplist.toString()).append("); ");
						sb.append(
								" update variantmsseds set idgroup=0, fcgroupid='', idpattern=0, status=0 where idgroup in (")
										.append(idgrouplist.toString()).append(") and status=1 ;");
						// Update Pattern & Wordhistory
						sb.append(" update pattern set status =").append(patternstatus)
								.append(" where idgroup in (").append(idgrouplist.toString()).append("); ");
						sb.append(
								" insert into wordhistory(iduser, idword, idpattern,status,idpage,idgroup,date_time) select ")
										.append(iduser).append(",idword, idpattern, ").append(wordhistorystatus)
										.append(", idpage, idgroup ,'").append(tm).append("'")
										.append(" from saveword where idgroup in (").append(idgrouplist.toString())
										.append("); ");
						sb.append(" delete from saveword where idgroup in (")
								.append(idgrouplist.toString()).append("); ");
						sb.append(" update footnote SET status = 0 where idgroup in (")
								.append(idgrouplist.toString()).append("); ");
						sb.append(" update interestingword SET status = 0 where idgroup in (")
								.append(idgrouplist.toString()).append("); ");
						sb.append(" update undecidedword SET status = 0 where idgroup in (")
								.append(idgrouplist.toString()).append("); ");

						/********* execut query *******/
						do {
							tempBoolean = Excecute.excutebatch(sb.toString(), stmt, epcon);
						} while (!tempBoolean);

						epcon.commit();
						mpcon.commit();

						/******* ITAP UPDATE BASETEXT *****/
						
						sb.setLength(0);
						// On mpcon, basetext is reset by fcrid, and editiontext is reset by
						// fcbaseid with the same id list.
						sb.append("update basetext set fctype='").append(singleType).append("', fnseqgrp=0, fcgroupid='' where fcrid in (")
										.append(fcridlist.toString()).append("); ");
						sb.append("update editiontext set fctype='").append(singleType)
								.append("', fnseqgrp=0, fcgroupid='', FCBASEGRPID='' where fcbaseid in (")
								.append(fcridlist.toString()).append("); ");

						System.out.println("ITAP GUID:");
						do {
							tempBoolean = Excecute.excutebatch(sb.toString(), stmt, mpcon);
						} while (!tempBoolean);
						epcon.commit();
						mpcon.commit();

						// Rebuilds patterns and variant rows for each former group word from its
						// editiontext rows. idgroup is set to 0, so the new rows are not tied to
						// any group. Each distinct decoded content gets one pattern per base word,
						// committed at once, and every row becomes a variant row. A null name part
						// becomes "", and a null FTLASTUPD falls back to datetime.
						editionservice = new EditiontextService();
						int msseds = 0;
						// Work on slist
						for (int i = 0; i < slist.size(); i++) {
							/** Possible Pattern **/

							ugpatmap = new HashMap<String, int[]>();
							int idpattern = 0;
							rs = editionservice.searchByBase(mpcon, stmt, slist.get(i).trim(), 1);

							if (rs != null && rs.next()) {
								idgroup = 0;
								do {
									tempStr = HtmlEntities.decode(rs.getString("fcword_adj")).trim();

									if (ugpatmap.containsKey(tempStr)) {
										tempIntArr = ugpatmap.get(tempStr);
										tempIntArr[1]++;
										idpattern = tempIntArr[0];
									} else {
										tempIntArr = new int[5];
										tempIntArr[1] = 1;
										tempIntArr[2] = 0;
										tempIntArr[3] = 0;
										tempIntArr[4] = 0;
										do {
											idpattern = patterndao.addPattern(epcon, stmt, rs,
													idwordslist.get(i), tempStr, 0, 1, idgroup);
										} while (idpattern == 0);
										epcon.commit();

										tempIntArr[0] = idpattern;
									}

									// A result of 1 (MSS) counts toward [4]. EDS, any other type
									// and unknown codes all count toward [3].
									msseds = checkIsInfocard(rs.getString("fcdciCode").trim());
									if (msseds == 1) {
										tempIntArr[4]++;
									} else {
										tempIntArr[3]++;
									}
									ugpatmap.put(tempStr, tempIntArr);

									/** Update variantmss **/
									do {
										tempBoolean = variantmssedsdao.add(epcon, stmt, idwordslist.get(i),
												rs.getString("fcrid").trim(), rs.getString("FCWORD_ADJ").trim(),
												datetime, rs.getString("FCDCICODE").trim(),
												rs.getInt("FCCSLINE"), rs.getInt("FCLINE"), tempIntArr[0],
												rs.getString("FCPICTURE").trim(), (rs.getString("FCFIRSTNAME") == null ? ""
														: rs.getString("FCFIRSTNAME").trim()) + " "
														+ (rs.getString("FCLASTNAME") == null ? ""
																: rs.getString("FCLASTNAME").trim()),
												(rs.getTimestamp("FTLASTUPD") == null ? datetime
														: rs.getTimestamp("FTLASTUPD")),
												msseds, idgroup, rs.getInt("fnorder"));
									} while (!tempBoolean);
									epcon.commit();

								} while (rs.next());
							}
						}
						
						String[] idwordArr = idwordcomma.split(",");
						System.out.println(idwordArr.length);
						System.out.println(idwordArr.toString());
						for (int i = 0; i < idwordArr.length; i++) {
							elasticsearch.setNewElastic(Integer.parseInt(idwordArr[i]), epcon, rs, stmt);
						}

						// The ungroup path always returns mastercontent, even when the words
						// crossed lines.
						return ue.getSELVAVIAMessage("trueload", idmessage, null, "\n" + mastercontent.toString() + spui,
								messagelist);
					}
				}

				// Reached when the edition and unit query returns no rows. Because of the earlier
				// check, idmessage is 0 at this point.
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);

			} else {
				idmessage = 6;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("GroupServiceVersion4", "groupungroup ", 0, "", messagelist, e);
		} finally {
			// Closes the shared rs and stmt, and clears the message list so that each call reloads
			// it.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if (messagelist != null) {
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null;
		}
	}
	
	/**
	 * Maps an info card abbreviation to 1 for MSS, 2 for EDS, or 3 for any other type, for an
	 * abbreviation with no card and for any exception, such as a null list or field. The first
	 * matching card decides. The card's abbreviation is trimmed, but abbr is compared as given, so
	 * the caller trims it.
	 */
	private int checkIsInfocard(String abbr) {
		
		try {
			for (int i = 0; i < infocardlist.size(); i++) {
				if (infocardlist.get(i).getAbbr().trim().equals(abbr)) {
					if (infocardlist.get(i).getFctype().trim().equals("EDS")) {
						return 2;
					} else {
						if (infocardlist.get(i).getFctype().trim().equals("MSS")) {
							return 1;
						} else {
							return 3;
						}
					}
				}
			}
			return 3;
		} catch (Exception ex) {
			return 3;
		}
	}
}
