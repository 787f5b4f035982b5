/*
 * Shared helpers for the editing services. They load the system message list and look up a message
 * by id, read header keys, abt ids, the picture server and infocards through DAOs, pick one of two
 * connections by base-text status, and map status codes to display labels. Most lookups return a
 * fallback instead of throwing: null, an empty string, zero or the first connection. The message
 * list from searchSystemMessage feeds getMessage, and UserService loads it before each lookup to
 * build its error replies.
 */
package selvavia.editing.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.BasetextDAO;
import selvavia.editing.dao.ChkUnitDAO;
import selvavia.editing.dao.MessageDAO;
import selvavia.editing.dao.PictureServerDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.dao.SuttaDAO;
import selvavia.exception.SELVAVIAException;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.InfocardService;

public class CommonService {
    public CommonService() {
    }


	/**
	 * Starts with no statement or result set and lets the four-argument overload run the query;
	 * any failure yields null.
	 */
	public List<MessageBean> searchSystemMessage(Connection con, int flag) {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			return searchSystemMessage(con, stmt, rs, flag);
		} catch(Exception ex) {
			return null;
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
		}
	}


	/**
	 * Reads the message rows through MessageDAO and turns id and message into beans, filtered by
	 * flag. No rows or any exception gives null, so callers must test for null. A flag of 3 or 7
	 * with no row of that type gives an empty, non-null list. Example: rows (id 1, type 3) and (id
	 * 2, type 7) with flag 3 give a list holding only id 1. The result set is closed in finally;
	 * the statement is left to the caller.
	 */
	public List<MessageBean> searchSystemMessage(Connection con, Statement stmt, ResultSet rs, int flag) {
		MessageDAO messagedao = null;
		List<MessageBean> list = null;
		MessageBean bean = null;

		try {
			messagedao = new MessageDAO();
			rs = messagedao.searchAllMessage(con, stmt);
			if(rs != null && rs.next()) {
				list = new ArrayList<MessageBean>();

				do {
					// flags 3 and 7 keep only messages of that type, any other flag keeps all
					if(flag == 0) {
						bean = new MessageBean();
						bean.setId(rs.getInt("id"));
						bean.setMessage(rs.getString("message"));

						list.add(bean);
						bean = null;
					} else if(flag == 3) {
						if(flag == rs.getInt("type")) {
							bean = new MessageBean();
							bean.setId(rs.getInt("id"));
							bean.setMessage(rs.getString("message"));

							list.add(bean);
							bean = null;
						}
					} else if(flag == 7) {
						if(flag == rs.getInt("type")) {
							bean = new MessageBean();
							bean.setId(rs.getInt("id"));
							bean.setMessage(rs.getString("message"));

							list.add(bean);
							bean = null;
						}
					} else {
						bean = new MessageBean();
						bean.setId(rs.getInt("id"));
						bean.setMessage(rs.getString("message"));

						list.add(bean);
						bean = null;
					}
				} while(rs.next());

				return list;
			}
		} catch(Exception ex) {
			return null;
		} finally {
			ConnectionFactory.closeResultSet(rs);
			messagedao = null;
			bean = null;
		}

		return null;
	}


	/**
	 * Loads the unfiltered message list, the form UserService calls before each lookup.
	 */
	public List<MessageBean> searchSystemMessage(Connection con, Statement stmt, ResultSet rs) {
		return searchSystemMessage(con, stmt, rs, 0);
	}


	/**
	 * Only the first row is read. Flag 3 queries SuttaDAO and flag 4 queries SectionDAO; any other
	 * flag runs no query and reads the result set passed in. Positions 0 to 4 hold series id,
	 * series key, base-text id, base-text key and edition. Flag 3 adds the sutta id at 5, six
	 * entries in all. Flag 4 adds sutta id and key, section id and key, and idh at 5 to 9, ten
	 * entries in all. No row or an exception gives null.
	 */
	public ArrayList<String> searchHeaderEPKey(Connection con, Statement stmt, ResultSet rs, String fcrid, int flag) {
		ArrayList<String> headerkey = null;
		SuttaDAO suttadao = null;
		SectionDAO sectiondao = null;

		try {
			headerkey = new ArrayList<String>();

			if(flag == 3) {
				suttadao = new SuttaDAO();
				rs = suttadao.searchHeader(con, stmt, fcrid);
			} else if(flag == 4) {
				sectiondao = new SectionDAO();
				rs = sectiondao.searchHeader(con, stmt, fcrid);
			}

			if(rs != null && rs.next()) {
				headerkey.add(String.valueOf(rs.getInt("idseries")));
				headerkey.add(rs.getString("fcridseries"));
				headerkey.add(String.valueOf(rs.getInt("idbasetext")));
				headerkey.add(rs.getString("fcridbasetext"));
				headerkey.add(rs.getString("fceditionbasetext"));

				if(flag == 3) {
					headerkey.add(String.valueOf(rs.getInt("id")));
				} else if(flag == 4) {
					headerkey.add(String.valueOf(rs.getInt("idsutta")));
					headerkey.add(rs.getString("fcridsutta"));
					headerkey.add(String.valueOf(rs.getInt("idsection")));
					headerkey.add(rs.getString("fcridsection"));
					headerkey.add(String.valueOf(rs.getInt("idh")));
				}

				return headerkey;
			}
			return null;
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			suttadao = null;
			sectiondao = null;
		}
	}


	/**
	 * Reads the first abt row for fcrid. An sg of 1 puts idword in slot 0 and leaves slot 1 at 0;
	 * any other sg puts idgroup in slot 1. Example: sg 2 with idgroup 14 gives {0, 14}. No row
	 * gives {0, 0}. An exception, including a null result set, gives null.
	 */
	public int[] getIdwordIdgroupByFcbaseid(Connection con, Statement stmt, ResultSet rs, String fcrid, int sg) {
		int[] result = new int[2];
		ABTDAO abtdao = null;

		try {
			abtdao = new ABTDAO();
			rs = abtdao.searchABTByFcrid(con, fcrid, stmt);

			if (rs.next()) {
				if(sg == 1) {
					result[0] = rs.getInt("idword");
					result[1] = 0;
				} else {
					result[0] = 0;
					result[1] = rs.getInt("idgroup");
				}
			}

			return result;
		}  catch(Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			abtdao = null;
		}
	}


	/**
	 * Returns the open result set from BasetextItapService, so the caller reads and closes it; the
	 * delegated call takes the edition before the number. Any exception gives null.
	 */
	public ResultSet searchItapContent(Connection con, Statement stmt, String number, String fcedition) {
		BasetextItapService basetextitapservice = null;

		try {
			basetextitapservice = new BasetextItapService();
			return basetextitapservice.searchAdjustedBasetext(con, fcedition, number, stmt);
		} catch(Exception ex) {
			return null;
		} finally {
			basetextitapservice = null;
		}
	}


	/**
	 * Returns the trimmed server column of the first row. No row, a null column (trim throws) or a
	 * failed query gives an empty string.
	 */
	public String getPictureServer(Connection con, Statement stmt, ResultSet rs) {
		PictureServerDAO pictureserverdao = null;

		try {
			pictureserverdao = new PictureServerDAO();
			rs = pictureserverdao.search(con, stmt);

			if(rs != null && rs.next()) {
				return rs.getString("server").trim();
			}
			return "";
		} catch(Exception ex) {
			return "";
		} finally {
			pictureserverdao = null;
		}
	}


	/**
	 * Appends one bean per infocard row to the caller's list without clearing it. On an exception,
	 * rows already added stay in the list.
	 */
	public void searchInfocardByTextCode(Connection con, Statement stmt, ResultSet rs, String textcode, ArrayList<InfocardBean> infocardlist) {
		InfocardService infocardservice = null;
		InfocardBean infocardbean = null;

		try {
			infocardservice = new InfocardService();
			rs = infocardservice.searchByFctextcode(con, stmt, textcode);

			if(rs != null && rs.next()) {
				do {
					infocardbean = new InfocardBean();
					infocardbean.setAbbr(rs.getString("abbr"));
					infocardbean.setDciCode(rs.getString("dciCode"));
					infocardbean.setFctype(rs.getString("fctype"));

					infocardlist.add(infocardbean);
					infocardbean = null;
				} while(rs.next());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			infocardservice = null;
			infocardbean = null;
		}
	}


	/**
	 * Returns the text of the first bean whose id matches, followed by a space and iden; example:
	 * text "Missing" and iden "abc" give "Missing abc". No match gives an empty string, and a null
	 * list gives null from the catch.
	 */
	public String getMessage(List<MessageBean> list, int idmessage, String iden) {
		try {
			for(int i=0; i<list.size(); i++) {
				if (list.get(i).getId() == idmessage) {
					return list.get(i).getMessage() + " " + iden;
				}
			}

			return "";
		} catch(Exception ex) {
			return null;
		}
	}


	/**
	 * Fills parallel lists so that status.get(i) is the code whose label is description.get(i).
	 * The tables match getStatus(String, int), so a change to one should go to both. Any other
	 * flag adds one pair of empty strings.
	 */
	public void getStatus(ArrayList<String> status, ArrayList<String> description, int flag, Map<String, String> master) {
		try {
			switch (flag) {
			case 1:
				status.add("c");
				description.add("Editing");

				status.add("f");
				description.add("Editing");

				status.add("u");
				description.add("Submitted");

				status.add("w");
				description.add("Editing");
				break;
			case 2:
				status.add("-1");
				description.add("Not Adjust");

				status.add("0");
				description.add("Editing");

				status.add("1");
				description.add("Editing");

				status.add("2");
				description.add("Edited");

				status.add("3");
				description.add("Lock");

				status.add("4");
				description.add("Link");

				status.add("6");
				description.add("Approved");
				break;
			case 3:
				status.add("1");
				description.add("Adjust");

				status.add("2");
				description.add("Researched");
				break;
			case 4:
				// With a null description list, flag 4 puts the code-to-label pairs into master
				// and adds only the codes to status, so master must then be non-null.
				if(description == null) {
					master.put("1", "General");
					status.add("1");

					master.put("2", "Philology");
					status.add("2");

					master.put("3", "Parallel");
					status.add("3");

					master.put("4", "Orthographic and manuscript consideration");
					status.add("4");

					master.put("5", "Other");
					status.add("5");
				} else {
					status.add("1");
					description.add("General");

					status.add("2");
					description.add("Philology");

					status.add("3");
					description.add("Parallel");

					status.add("4");
					description.add("Orthographic and manuscript consideration");

					status.add("5");
					description.add("Other");
				}
				break;
			case 5:
				status.add("1");
				description.add("Editing");

				status.add("2");
				description.add("Edited");

				status.add("3");
				description.add("Locked");
				break;
			default:
				status.add("");
				description.add("");
				break;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Reverse lookup for one code in the same tables. An unknown flag or code gives an empty
	 * string, and so does a null status, because equals throws and the catch returns "". Example:
	 * "4" gives "Link" under flag 2.
	 */
	public String getStatus(String status, int flag) {
		try {
			switch (flag) {
			case 1:
				if(status.equals("c")) {
					return "Editing";
				} else if(status.equals("f")) {
					return "Editing";
				} else if(status.equals("u")) {
					return "Submitted";
				} else if(status.equals("w")) {
					return "Editing";
				}
				return "";
			case 2:
				if(status.equals("0")) {
					return "Editing";
				} else if(status.equals("-1")) {
					return "Not Adjust";
				} else if(status.equals("1")) {
					return "Editing";
				} else if(status.equals("2")) {
					return "Edited";
				} else if(status.equals("3")) {
					return "Lock";
				} else if(status.equals("4")) {
					return "Link";
				} else if(status.equals("6")) {
					return "Approved";
				}
				return "";
			case 3:
				if(status.equals("1")) {
					return "Adjust";
				} else if(status.equals("2")) {
					return "Researched";
				}
				return "";
			case 4:
				if(status.equals("1")) {
					return "General";
				} else if(status.equals("2")) {
					return "Philology";
				} else if(status.equals("3")) {
					return "Parallel";
				} else if(status.equals("4")) {
					return "Orthographic and manuscript consideration";
				} else if(status.equals("5")) {
					return "Other";
				}
				return "";
			case 5:
				if(status.equals("1")) {
					return "Editing";
				} else if(status.equals("2")) {
					return "Edited";
				} else if(status.equals("3")) {
					return "Locked";
				}
				return "";
			}

			return "";
		} catch(Exception ex) {
			return "";
		}
	}


	/**
	 * Jumps to the last row to read its number, then restores the cursor. This needs a scrollable
	 * result set, because last, beforeFirst and absolute throw on a forward-only one. An empty set
	 * makes last return false and gives 0. Example: a cursor on row 3 of 10 gives 10 and goes back
	 * to row 3.
	 */
	public int getRowCount(ResultSet set) throws SQLException {
		int currentRow = set.getRow();
		int rowCount = set.last() ? set.getRow() : 0;

		// getRow is also 0 when the cursor is after the last row, so that case ends with the
		// cursor before the first row.
		if(currentRow == 0) {
			set.beforeFirst();
		} else {
			set.absolute(currentRow);
		}

		return rowCount;
	}


	/**
	 * The first base-text row for fcedition, read on ep, decides: status -3 selects eph, and
	 * anything else, no row or a failure selects ep.
	 */
	public Connection getEPConnection(Connection ep, Connection eph, Statement stmt, ResultSet rs, String fcedition) {
		BasetextDAO basetextdao = null;
		int basetextstatus = -3;

		try {
			basetextdao = new BasetextDAO();
			rs = basetextdao.searchByFcedition(ep, stmt, fcedition);
	
			if (rs.next()) {
				if (rs.getInt("status") == basetextstatus) {
					return eph;
				} else {
					return ep;
				}
			}
			return ep;
		} catch(Exception ex) {
			return ep;
		} finally {
			basetextdao = null;
		}
	}


	/**
	 * Compares the first two characters of fcrid with both group prefixes; a match gives 2,
	 * otherwise 1. Example: "AB12" with mgroup "AB" gives 2. An fcrid shorter than two characters
	 * throws StringIndexOutOfBoundsException to the caller.
	 */
	public int checkSG(String fcrid, String mgroup, String egroup) {
		int flag = 1;

		String tmpstr = fcrid.substring(0, 2);

		if(!tmpstr.equals(mgroup) && !tmpstr.equals(egroup)) {
			flag = 1;
		} else {
			flag = 2;
		}
		
		return flag;
		
	}


	/**
	 * Returns 1 when fcgroupid is blank after trimming, 2 when it holds text and 0 when abt has no
	 * row. A null fcgroupid throws from trim. Closing the prepared statement in finally also
	 * closes its result set under JDBC.
	 */
	public int checkSG(String fcrid, Statement stmt, ResultSet rs, Connection oConn) throws SELVAVIAException, SQLException {
		PreparedStatement pstmt = oConn.prepareStatement("select fcrid,fcgroupid from abt where fcrid=?");
		try {
			pstmt.setString(1, fcrid);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				if(rs.getString("fcgroupid").trim().isEmpty()) {
					return 1;
				} else {
					return 2;
				}
			}
			return 0;
		} finally {
			pstmt.close();
		}
	}


	public Connection checkConnection(Connection ep, Connection eph, int idseries, int idbasetext) throws SELVAVIAException, SQLException {
		return ep;
	}


	/**
	 * Reads the first check-unit status for idh and unitno from epdb. No row or a failure also
	 * gives 0, so 0 cannot tell a missing unit from a stored status of 0.
	 */
	public int getIdstatusUnit(int idh, int unitno, Connection mp, Connection epdb, Connection ephistory) {
		ChkUnitDAO dao = null;
		int idstatus = 0;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			dao = new ChkUnitDAO();
			rs = dao.searchStatusByIdhUnitno(epdb, stmt, idh, unitno);
			if(rs != null && rs.next()) {
				idstatus = rs.getInt("status");
			} else {
				idstatus = 0;
			}

			return idstatus;
		} catch(Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			ConnectionFactory.closeResultSet(rs);
			dao = null;
		}
	}

}
