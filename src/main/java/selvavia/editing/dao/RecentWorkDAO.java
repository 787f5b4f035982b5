/*
 * Reads and writes the recentwork table, which logs a user's actions against header entries with a
 * time and a unit number. Each method builds one SQL string and passes it to Excecute, along with
 * the connection and statement the caller supplies. The caller owns both and must keep the
 * connection open while reading any returned ResultSet. The lookups join each log row to its
 * series, basetext, sutta and section names, so a log row whose header or any of those rows is
 * missing does not appear in the results.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class RecentWorkDAO {

	public RecentWorkDAO() {

	}

	/**
	 * Joins epheader instead of header and matches on both id and unit. The RIGHT OUTER JOIN keeps
	 * no extra rows, because the later inner joins and the WHERE test on unitno drop any
	 * recentwork row without an epheader match. iduser is written into the SQL text as given, so
	 * it must be a numeric string.
	 */
	public ResultSet searchRecentWorkByIdUser_(Connection oConn, Statement stmt, String iduser) throws SELVAVIAException {
		String query = "SELECT recentwork.idh, recentwork.action, recentwork.recent_datetime, epheader.idseries, series.fcname AS series, "
				+ "epheader.idbasetext, basetext.fcname AS basetext, epheader.idsutta, sutta.fcname AS sutta, epheader.idsection, "
				+ "section.fcname AS section, epheader.lastupd, epheader.unitno, recentwork.unit "
				+ "FROM epheader " + "  RIGHT OUTER JOIN" + "  recentwork "
				+ "  ON epheader.unitno = recentwork.unit AND epheader.id = recentwork.idh "
				+ "INNER JOIN" + "  series " + "  ON epheader.idseries = series.id " + "INNER JOIN"
				+ "  basetext " + "  ON epheader.idbasetext = basetext.id " + "INNER JOIN" + "  sutta "
				+ "  ON epheader.idsutta = sutta.id " + "INNER JOIN" + "  section " + "  ON epheader.idsection = section.id "
				+ " WHERE " + "    (recentwork.iduser = " + iduser + ") and recentwork.unit=epheader.unitno " + 
				" ORDER BY recentwork.recent_datetime";
		return Excecute.query(query, stmt, oConn);
	}

	/**
	 * action and description are bound as parameters. The ids and unit are written as numbers, and
	 * dt is written as quoted text in the yyyy-mm-dd hh:mm:ss.f form that Timestamp.toString
	 * gives.
	 */
	public boolean addRecentWork(Connection oConn, Statement stmt, int iduser, int idh, String action, int unitno, Timestamp dt,String description) throws SELVAVIAException {
		String query = "INSERT INTO recentwork(iduser, idh, action, recent_datetime,unit,description) "
				+ "VALUES (" + iduser + "," + idh + ",?,'" + dt + "'," + unitno + ",?)";
		return Excecute.excute(query, oConn, action, description);
	}

	/**
	 * Returns every matching row for the user, oldest first. [action] and [section] are bracketed
	 * because they are quoted identifiers in SQL Server syntax.
	 */
	public ResultSet searchRecentWorkByIdUser(Connection oConn, Statement stmt, String iduser) throws SELVAVIAException {
		String query = "SELECT  recentwork.idh, recentwork.[action], recentwork.recent_datetime, recentwork.unit, recentwork.description,"
				+ " series.fcname AS series, header.idseries, header.idbasetext, basetext.fcname AS basetext, header.idsutta, "
				+ "sutta.fcname AS sutta, [section].fcname AS [section]"
				+ "FROM  recentwork "
				+ "INNER JOIN  header ON  recentwork.idh =  header.idh "
				+ "INNER JOIN  series ON  header.idseries =  series.id "
				+ "INNER JOIN  basetext ON  header.idbasetext =  basetext.id "
				+ "INNER JOIN  sutta ON  header.idsutta =  sutta.id "
				+ "INNER JOIN  [section] ON  header.idsection =  [section].id "
				+ "WHERE ( recentwork.iduser = " + iduser + ") ORDER BY  recentwork.recent_datetime ASC";
		return Excecute.query(query, stmt, oConn);
	}
	
	/**
	 * The inner TOP query sorts newest first and the outer query re-sorts its result. For example,
	 * with max 5 and 12 rows for the user, the five latest come back in ascending time order.
	 */
	public ResultSet searchRecentWorkByIdUser(Connection oConn, Statement stmt, String iduser, int max) throws SELVAVIAException {
		// The newest max rows, returned oldest first as the overload without max returns them.
		String query =     "SELECT * FROM (SELECT TOP "+max+"  recentwork.idh, recentwork.[action], recentwork.recent_datetime,"
				         + " recentwork.unit, recentwork.description, series.fcname AS series,"
				         + " header.idseries, header.idbasetext, basetext.fcname AS basetext,"
				         + " header.idsutta, sutta.fcname AS sutta, [section].fcname AS [section]"
				       + "FROM  recentwork "
				       + "INNER JOIN  header ON  recentwork.idh =  header.idh "
				       + "INNER JOIN  series ON  header.idseries =  series.id "
				       + "INNER JOIN  basetext ON  header.idbasetext =  basetext.id "
				       + "INNER JOIN  sutta ON  header.idsutta =  sutta.id "
				       + "INNER JOIN  [section] ON  header.idsection =  [section].id "
				       + "WHERE ( recentwork.iduser = " + iduser + ") ORDER BY  recentwork.recent_datetime DESC) AS recent ORDER BY recent_datetime ASC";
		return Excecute.query(query, stmt, oConn);
	}

}
