/*
 * Produces a nested XML menu in one pass that also writes to the editing database. System messages
 * are read first. Header rows for each level are then grouped into maps keyed by the parent's
 * fcrid, and every series, basetext, sutta and section row is loaded into a list. Nested loops
 * walk series, basetexts, suttas and sections: each bean is matched to a stored row by trimmed
 * fcrid, updated when its fields differ or inserted when absent, and the resulting ids flow down
 * as parent ids for the next level. Item tags are appended in the same pass, so an exception
 * during a write ends in the catch and no tree is returned.
 */
package selvavia.editing.menuservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.BasetextDAO;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.dao.SeriesDAO;
import selvavia.editing.dao.SuttaDAO;
import selvavia.editing.database.table.Basetext;
import selvavia.editing.database.table.BasetextCollection;
import selvavia.editing.database.table.Section;
import selvavia.editing.database.table.SectionCollection;
import selvavia.editing.database.table.Series;
import selvavia.editing.database.table.SeriesCollection;
import selvavia.editing.database.table.Sutta;
import selvavia.editing.database.table.SuttaCollection;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.MPCollectionService;

/**
 * Builds the menu as an XML tree string from the level 1 to 4 headers read through conmp. Along
 * the way it brings the series, basetext, sutta, section and header rows reached through
 * ep into line with those headers, so it writes to the database as well as reading.
 * fcmaxdepth2 sets how many levels are read. fcmaxdepth appears only in the error text.
 */
public class MenuService {
	/**
	 * @return : ผลลัพธ์ การทำงาน
	 * @param conmp
	 * @param ep
	 * @param newline
	 * @param fcmaxdepth
	 * @param fcmaxdepth2
	 */
	public SelvaViaBean getMenuTree(Connection conmp, Connection ep,
			String newline, int fcmaxdepth, int fcmaxdepth2) {
		// One result-set variable serves every query. It is closed before each reassignment, so at
		// most one is open, and it is also handed to the add calls.
		ResultSet rs = null;
		Statement stmt = null;
		StringBuilder sb = null;
		SELVAVIAException ue = null;
		CommonService co = null;
		List<MessageBean> messagebean = null;
		// Selects the message the error bean carries: 0 when the message list is missing, and 1 to
		// 4 for the header level that came back with no rows.
		int messageId = 0;
		// The outer loop looks groups up with the trimmed strings collected in arrheader, so
		// arrheader sets the order of series groups.
		Map<String, List<CollectionBean>> mseries = null;
		ArrayList<String> arrheader = null;
		List<CollectionBean> beanseries = null;
		MPCollectionService mps = null;
		// The level-2, level-3 and level-4 maps are looked up by the trimmed fcrid of the parent
		// series, basetext and sutta. Each stays null when its level is not read.
		Map<String, List<CollectionBean>> mbasetext = null;
		String heading = null;
		Map<String, List<CollectionBean>> msutta = null;
		Map<String, List<CollectionBean>> msection = null;
		List<CollectionBean> beanbasetext = null;
		List<CollectionBean> beansutta = null;
		List<CollectionBean> beansection = null;
		// Serves both as the match flag for the current bean and as the result of the update and
		// addHeader calls. It is reset before each search.
		boolean found = false;
		SeriesDAO sdao = null;
		ArrayList<Series> al_series = null;
		SeriesCollection collSeries = null;
		BasetextDAO bdao = null;
		BasetextCollection collBasetext = null;
		ArrayList<Basetext> al_basetext = null;
		// Ids of the current parent chain, passed to the add calls. They are replaced by the
		// parent ids stored on any matched row, so later children follow the stored linkage.
		int idseries = 0;
		int idbasetext = 0;
		int idsutta = 0;
		SuttaDAO sudao = null;
		int idsection = 0;
		HeaderDAO hdao = null;
		ArrayList<Sutta> al_sutta = null;
		SuttaCollection collSutta = null;
		SectionDAO secdao = null;
		ArrayList<Section> al_section = null;
		SectionCollection collSection = null;

		try {
			co = new CommonService();
			// Messages come from ep before conmp is touched. A null list returns messageId 0 at
			// once, and ue is created only after this call.
			messagebean = co.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if (messagebean == null) {
				return ue.getSELVAVIAMessage("false", messageId, null, "",
						messagebean);
			}
			/* อ่านข้อมูลจากฐานข้อมูล MPlus */
			mps = new MPCollectionService();
			// Level 1 must have rows or the call returns messageId 1. The rows are grouped into
			// mseries while arrheader collects the group keys.
			rs = mps.searchHeader(conmp, "1", stmt);
			if (rs != null && rs.next()) {
				arrheader = new ArrayList<String>();
				mseries = mps.setCollectionBean(rs, 1, arrheader);
			} else {
				messageId = 1;
				return ue.getSELVAVIAMessage("false", messageId, null, "",
						messagebean);
			}
			/* หมวดที่ 2 */
			if (fcmaxdepth2 != 1) {
				ConnectionFactory.closeResultSet(rs);
				rs = mps.searchHeader(conmp, "2", stmt);
				if (rs.next()) {
					mbasetext = mps.setCollectionBean(rs, 2, null);
				} else {
					messageId = 2;
					return ue.getSELVAVIAMessage("false", messageId, null, "",
							messagebean);
				}
				/* หมวดที่ 3 */
				if (fcmaxdepth2 != 2) {
					ConnectionFactory.closeResultSet(rs);
					rs = mps.searchHeader(conmp, "3", stmt);
					if (rs != null && rs.next()) {
						msutta = mps.setCollectionBean(rs, 3, null);
					} else {
						messageId = 3;
						return ue.getSELVAVIAMessage("false", messageId, null,
								"", messagebean);
					}
					/* หมวดที่ 4 */
					ConnectionFactory.closeResultSet(rs);
					rs = mps.searchHeader(conmp, "4", stmt);
					if (rs != null && rs.next()) {
						msection = mps.setCollectionBean(rs, 4, null);
					} else {
						messageId = 4;
						return ue.getSELVAVIAMessage("false", messageId, null,
								"", messagebean);
					}
				}
			}
			/* อ่านข้อมูลจากฐานข้อมูล EMOPLEDITOR */
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			// Whole tables are loaded into memory once so that every bean can be matched by a
			// linear scan.
			sdao = new SeriesDAO();
			rs = sdao.searchAll(ep, stmt);
			// A table with no rows leaves its list null, which later switches that level to the
			// bulk-insert path.
			if (rs != null && rs.next()) {
				collSeries = new SeriesCollection();
				al_series = new ArrayList<Series>();
				collSeries.getSeries(rs, al_series);
			} else {
				al_series = null;
			}
			bdao = new BasetextDAO();
			ConnectionFactory.closeResultSet(rs);
			rs = bdao.searchAll(ep, stmt);
			if (rs != null && rs.next()) {
				collBasetext = new BasetextCollection();
				al_basetext = new ArrayList<Basetext>();
				collBasetext.getBasetext(rs, al_basetext);
			} else {
				al_basetext = null;
			}
			sudao = new SuttaDAO();
			ConnectionFactory.closeResultSet(rs);
			rs = sudao.searchAll(ep, stmt);
			if (rs != null && rs.next()) {
				collSutta = new SuttaCollection();
				al_sutta = new ArrayList<Sutta>();
				collSutta.getSutta(rs, al_sutta);
			} else {
				al_sutta = null;
			}

			secdao = new SectionDAO();
			ConnectionFactory.closeResultSet(rs);
			rs = secdao.searchAll(ep, stmt);
			if (rs != null && rs.next()) {
				collSection = new SectionCollection();
				al_section = new ArrayList<Section>();
				collSection.getSection(rs, al_section);
			} else {
				al_section = null;
			}
			/************* ทำการตรวจสอบความถูกต้อง ***************/
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			hdao = new HeaderDAO();
			StringBuilder strtmp = new StringBuilder();
			/* สร้าง xml */
			strtmp.append("<tree id=\"0\">");
			// Runs once per level-1 group, and each group's series beans become top-level items
			// under the tree root.
			for (int i = 0; i < arrheader.size(); i++) {
				beanseries = mseries.get(arrheader.get(i).trim());
				/* ทำไปรีสตอรี่ */
				for (int j = 0; j < beanseries.size(); j++) {
					found = false;
					idseries = 0;
					if (al_series != null) {
						// Stored names pass through Interchange.U2U before being compared with the
						// level-1 name, while the lower levels compare names as stored. Only a
						// name change triggers updateSeries.
						for (int r = 0; r < al_series.size(); r++) {
							if (beanseries.get(j).getFcrid().trim()
									.equals(al_series.get(r).getFcrid().trim())) {
								found = true;
								idseries = al_series.get(r).getId();
								if (!beanseries.get(j).getFcname().trim()
										.equals(Interchange.U2U(al_series.get(r).getFcname().trim()))) {
									// Repeats the update until it reports success. A failing call
									// throws and leaves through the catch, so the loop ends at the
									// first answer. Every do/while below behaves the same way.
									do {
										found = sdao.updateSeries(ep, stmt,
												beanseries.get(j).getFcname(),
												al_series.get(r).getId());
									} while (found == false);
								}
								// Stops at the first row with the same fcrid, so that row's id
								// becomes the parent id for this series' basetexts.
								break;
							}
						}
					}
					// A series with no stored row is inserted, and the returned id becomes
					// idseries. When the table was empty, every series takes this path.
					if (!found) {
						do {
							idseries = sdao.addSeries(ep, stmt,
									beanseries.get(j), rs);
						} while (idseries == 0);
					}
					/* เขียนข้อมูล xml */
					heading = "<item text=\"" + beanseries.get(j).getFcname().trim() + "\" id=\""
							+ beanseries.get(j).getFcrid().trim() + "\" ";
					// i indexes header groups, not series, so every series in the first group gets
					// open, call and select. With group G1 holding S1 and S2 and group G2 holding
					// S3, S1 and S2 are opened and S3 gets a plain tag.
					if (i == 0) {
						heading += "open=\"1\" call=\"1\" select=\"1\">";
					} else {
						heading += ">";
					}
					strtmp.append(newline).append(heading);
					found = false;
					idbasetext = 0;
					// When fcmaxdepth2 is 1 the map is null and each series item is closed with no
					// children. A series whose fcrid has no level-2 group is closed the same way.
					if (mbasetext != null) {
						/* ทัมทำไบเทติ้ล */
						beanbasetext = mbasetext.get(beanseries.get(j).getFcrid().trim());
						if (beanbasetext != null) {
							for (int k = 0; k < beanbasetext.size(); k++) {
								// When the table was empty, every basetext of this series is
								// inserted and the table is re-read. Once the re-read returns rows
								// the list is non-null and this branch is not taken again, so
								// later series take the not-found path below.
								if (al_basetext == null) {
									for (int e = 0; e < beanbasetext.size(); e++) {
										do {
											idbasetext = bdao.addBasetext(
													ep, stmt,
													beanbasetext.get(e),
													idseries, rs);
										} while (idbasetext == 0);
									}
									ConnectionFactory.closeResultSet(rs);
									rs = bdao.searchAll(ep, stmt);
									if (rs != null && rs.next()) {
										collBasetext = new BasetextCollection();
										al_basetext = new ArrayList<Basetext>();
										collBasetext.getBasetext(rs,
												al_basetext);
									} else {
										al_basetext = null;
									}
								}
								found = false;
								// This scan has no break, so every row is checked; if two rows
								// share an fcrid, the last one supplies the ids.
								for (int e = 0; e < al_basetext.size(); e++) {
									if (beanbasetext
											.get(k)
											.getFcrid()
											.trim()
											.equals(al_basetext.get(e).getFcrid()
													.trim())) {
										found = true;
										// idseries is replaced by the stored row's series id and
										// keeps that value for later basetexts of the same series.
										idseries = al_basetext.get(e).getIdseries();
										idbasetext = al_basetext.get(e).getId();
										// An update is issued when the name or any of the four
										// line and number fields differs after trimming.
										if (!beanbasetext.get(k).getFcname()
												.trim()
												.equals(al_basetext.get(e).getFcname()
														.trim())
												|| !beanbasetext.get(k)
														.getFcbcsline().trim()
														.equals(al_basetext.get(e).getFcbcsline().trim())
												|| !beanbasetext.get(k)
														.getFcecsline().trim()
														.equals(al_basetext.get(e).getFcecsline().trim())
												|| !beanbasetext.get(k)
														.getFcbegcsnum().trim()
														.equals(al_basetext.get(e).getFcbegcsnum().trim())
												|| !beanbasetext.get(k)
														.getFcendcsnum().trim()
														.equals(al_basetext.get(e).getFcendcsnum().trim())) {
											do {
												found = bdao.updateBasetext(
														ep,
														stmt,
														beanbasetext.get(k));
											} while (found == false);
										}
									}
								}
								// A basetext missing from the table is inserted under the current
								// idseries.
								if (!found) {
									do {
										idbasetext = bdao.addBasetext(
												ep, stmt,beanbasetext.get(k),
												idseries, rs);
									} while (idbasetext == 0);
								}
								// The basetext item stays open until its suttas are written and is
								// closed after the sutta loop.
								strtmp.append(newline)
										.append("<item text=\"")
										.append(beanbasetext.get(k).getFcname()
												.trim()).append("\" id=\"")
										.append(beanbasetext.get(k).getFcrid()
												.trim()).append("\">");
								// Null when fcmaxdepth2 is 2, which leaves the basetext item
								// empty.
								if (msutta != null) {
									/* สร้างสูตร */
									beansutta = msutta.get(beanbasetext.get(k)
											.getFcrid().trim());
									if (beansutta != null) {
										// Uses the same bulk insert and re-read as for basetexts,
										// with the idseries and idbasetext of this basetext.
										if (al_sutta == null) {
											for (int l = 0; l < beansutta.size(); l++) {
												do {
													idsutta = sudao.addSutta(
															ep,
															stmt,
															beansutta.get(l),
															idseries,
															idbasetext, rs);
												} while (idsutta == 0);
											}
											ConnectionFactory.closeResultSet(rs);
											rs = sudao.searchAll(ep,
													stmt);
											if (rs != null && rs.next()) {
												collSutta = new SuttaCollection();
												al_sutta = new ArrayList<Sutta>();
												collSutta.getSutta(rs, al_sutta);
											} else {
												al_sutta = null;
											}
										}
										for (int l = 0; l < beansutta.size(); l++) {
											found = false;
											// The sutta's match, its item, its sections and its
											// closing tag all sit inside this check. A sutta table
											// that is still empty after the re-read therefore
											// writes no sutta items for this basetext.
											if (al_sutta != null) {
												for (int e = 0; e < al_sutta
														.size(); e++) {
													if (beansutta
															.get(l)
															.getFcrid()
															.trim()
															.equals(al_sutta
																	.get(e)
																	.getFcrid()
																	.trim())) {
														found = true;
														// A matched sutta supplies the series and basetext
														// ids stored on its row, and these become the
														// parents for its sections.
														idseries = al_sutta
																.get(e)
																.getIdseries();
														idbasetext = al_sutta
																.get(e)
																.getIdbasetext();
														idsutta = al_sutta
																.get(e).getId();
														if (!beansutta.get(l)
																.getFcname().trim()
																.equals(al_sutta.get(e).getFcname().trim())
																|| !beansutta.get(l).getFcbcsline().trim()
																		.equals(al_sutta.get(e).getFcbcsline()
																				.trim())
																|| !beansutta.get(l).getFcecsline().trim()
																		.equals(al_sutta.get(e).getFcecsline()
																				.trim())
																|| !beansutta.get(l).getFcbegcsnum().trim()
																		.equals(al_sutta.get(e).getFcbegcsnum()
																				.trim())
																|| !beansutta.get(l).getFcendcsnum().trim()
																		.equals(al_sutta.get(e).getFcendcsnum()
																				.trim())) {
															do {
																found = sudao.updateSutta(
																		ep,
																		stmt,
																		beansutta.get(l));
															} while (found == false);
														}
														break;
													}
												}
												// An unmatched sutta is inserted under the current
												// series and basetext ids.
												if (!found) {
													do {
														idsutta = sudao.addSutta(
																ep,
																stmt,beansutta.get(l),
																idseries,
																idbasetext, rs);
													} while (idsutta == 0);
												}
											strtmp.append(newline)
													.append("<item text=\"")
													.append(beansutta.get(l)
															.getFcname().trim())
													.append("\" id=\"")
													.append(beansutta.get(l)
															.getFcrid().trim())
													.append("\">");
											if (msection != null) {
												/* สร้างหัว */
												if (msection.size() > 0) {
													beansection = msection
															.getOrDefault(beansutta.get(
																	l).getFcrid()
																	.trim(), new ArrayList<CollectionBean>());
													/* ส่วนของหัว */
													found = false;
													// On this first-run path, each section is inserted
													// with the current chain of ids and paired with a
													// header row linking all four ids. The table is then
													// re-read so the loop below finds these rows.
													if (al_section == null) {
														for (int m = 0; m < beansection
																.size(); m++) {
															do {
																idsection = secdao.addSection(
																		rs,
																		ep,
																		stmt,
																		beansection
																				.get(m),
																		idseries,
																		idbasetext,
																		idsutta);
															} while (idsection == 0);
															do {
																found = hdao.addHeader(ep, stmt, idseries, idbasetext, idsutta, idsection);
															} while (found == false);
														}
														ConnectionFactory.closeResultSet(rs);
														rs = secdao
																.searchAll(
																		ep,
																		stmt);
														if (rs != null
																&& rs.next()) {
															collSection = new SectionCollection();
															al_section = new ArrayList<Section>();
															collSection
																	.getSection(
																			rs,
																			al_section);
														} else {
															al_section = null;
														}
													}
													// As with series and suttas, the scan stops at the
													// first fcrid match. The matched row supplies the
													// series, basetext and sutta ids.
													for (int m = 0; m < beansection
															.size(); m++) {
														found = false;
														for (int e = 0; e < al_section
																.size(); e++) {
															if (beansection
																	.get(m)
																	.getFcrid()
																	.trim()
																	.equals(al_section
																			.get(e)
																			.getFcrid()
																			.trim())) {
																found = true;
																idseries = al_section
																		.get(e)
																		.getIdseries();
																idbasetext = al_section
																		.get(e)
																		.getIdbasetext();
																idsutta = al_section
																		.get(e)
																		.getIdsutta();
																
																if (!beansection
																		.get(m)
																		.getFcname()
																		.trim()
																		.equals(al_section
																				.get(e)
																				.getFcname()
																				.trim())
																		|| !beansection
																				.get(m)
																				.getFcbcsline()
																				.trim()
																				.equals(al_section
																						.get(e)
																						.getFcbcsline()
																						.trim())
																		|| !beansection
																				.get(m)
																				.getFcecsline()
																				.trim()
																				.equals(al_section
																						.get(e)
																						.getFcecsline()
																						.trim())
																		|| !beansection
																				.get(m)
																				.getFcbegcsnum()
																				.trim()
																				.equals(al_section
																						.get(e)
																						.getFcbegcsnum()
																						.trim())
																		|| !beansection
																				.get(m)
																				.getFcendcsnum()
																				.trim()
																				.equals(al_section
																						.get(e)
																						.getFcendcsnum()
																						.trim())) {
																	do {
																		found = secdao.updateSection(
																				ep,
																				stmt,
																				beansection
																						.get(m));
																	} while (found == false);
																}
																break;
															}
														}
														// Only a newly inserted section gets a header row,
														// built from the section id just returned and the
														// current series, basetext and sutta ids. A matched
														// section adds none.
														if (!found) {
															do {
																idsection = secdao.addSection(
																		rs,
																		ep,
																		stmt,										
																		beansection
																				.get(m),
																		idseries,
																		idbasetext,
																		idsutta);
															} while (idsection == 0);
															do {
																found = hdao.addHeader(
																		ep,
																		stmt,
																		idseries,
																		idbasetext,
																		idsutta,
																		idsection);
															} while (found == false);
														}
														/* เขียน xml สำหรับ หัว */
														if (fcmaxdepth2 == 4) {
															strtmp.append(newline).append("<item text=\"")
																	.append(beansection.get(m).getFcname().trim())
																	.append("\" id=\"")
																	.append(beansection.get(m).getFcrid().trim())
																	.append("\"/>");
														}
													}
												}

											}
											// Closes the sutta item opened above, after its
											// section leaves.
											strtmp.append(newline).append(
													"</item>");
											}
										}
									}
								}
								// Closes the basetext item for index k.
								strtmp.append(newline).append("</item>");
							}
						}
					} 
					// Closes the series item whether or not basetexts were written inside it.
					strtmp.append(newline).append("</item>");
				}
			}
			// Closes the root. Every item opened above has been closed by this point, so the tags
			// are balanced.
			strtmp.append(newline).append("</tree>");
			// On success the value is "true" and the description holds the whole XML string.
			SelvaViaBean us = new SelvaViaBean();
			us.setValue("true");
			us.setDescription(strtmp.toString());
			return us;
		} catch (Exception e) {
			// Any exception lands here, including one thrown by a DAO inside a retry loop. The
			// error bean names the method and both depth values, for example "getMenuTree 4 - 3".
			e.printStackTrace();
			return ue.getSELVAVIAMessage(
					"MenuService",
					"getMenuTree " + fcmaxdepth + " - " + fcmaxdepth2, 0, "",
					messagebean, e);
		} finally {
			// Each earlier result set was closed before rs moved on; the last one is closed here.
			// stmt is never assigned in this method, so each DAO receives it as null.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			sdao = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			ue = null;
			co = null;
			mps = null;
			collSeries = null;
			bdao = null;
			collBasetext = null;
			secdao = null;
			collSection = null;
			sudao = null;
			collSutta = null;
			// The clears empty the local maps and lists; only the XML string leaves the method.
			if (messagebean != null) {
				messagebean.clear();
				messagebean = null;
			}
			if (mseries != null) {
				mseries.clear();
				mseries = null;
			}
			if (arrheader != null) {
				arrheader.clear();
				arrheader = null;
			}
			if (beanseries != null) {
				beanseries.clear();
				beanseries = null;
			}
			if (mbasetext != null) {
				mbasetext.clear();
				mbasetext = null;
			}
			if (msutta != null) {
				msutta.clear();
				msutta = null;
			}
			if (msection != null) {
				msection.clear();
				msection = null;
			}
			if (beanbasetext != null) {
				beanbasetext.clear();
				beanbasetext = null;
			}
			if (beansutta != null) {
				beansutta.clear();
				beansutta = null;
			}
			if (beansection != null) {
				beansection.clear();
				beansection = null;
			}
			if (al_series != null) {
				al_series.clear();
				al_series = null;
			}
			if (al_basetext != null) {
				al_basetext.clear();
				al_basetext = null;
			}
			if (al_sutta != null) {
				al_sutta.clear();
				al_sutta = null;
			}
			if (al_section != null) {
				al_section.clear();
				al_section = null;
			}
			
		}
	}	

}
