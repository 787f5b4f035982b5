/*
 * Stores footnotes against a word or word group and reads them back. A footnote is written with
 * status 1. deleteFootnote_StatusByIdwordGroup sets status 0 on every footnote of that word or
 * group, and both searches return only status 1 rows.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class FootnoteDAO {

	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The parameter named idword holds a group id when flag is not 1.
	 */
	public ResultSet searchFootnoteByIdwordgroup(Connection oConn,Statement stmt, int idword, int flag)throws SELVAVIAException {
		String sql = 
			"SELECT iduser,date_time,idword,footnote,status, idpage,idgroup FROM footnote " + 
			"WHERE " + (flag == 1 ? "idword" : "idgroup") + "=" + idword + " " + "AND status=1";
		return Excecute.query(sql, stmt, oConn);
	}
	public boolean deleteFootnote_StatusByIdwordGroup(Connection oConn,Statement stmt, int id, int flag) throws SELVAVIAException {
		String sql = 
			"UPDATE footnote  "+ 
			" SET status =0 " + 
			"WHERE " + (flag == 1 ? "idword = " : "idgroup=") + id;
		return Excecute.excute(sql, stmt, oConn);
	}
	
	/**
	 * The N prefix makes the footnote a Unicode literal in SQL Server, so characters outside the
	 * database code page are kept.
	 */
	public boolean addFootnote(Connection oConn,Statement stmt, int iduser, int idword, String footnote,int idpage,int idgroup, Timestamp dt) throws SELVAVIAException {
		String sql = 
			"INSERT INTO footnote (iduser, date_time, idword, footnote, status,idpage,idgroup) VALUES ("
			+ iduser + ",'"
			+ dt + "',"
			+ idword + ", N'"
			+ escape(footnote) + "',1,"+idpage+","+idgroup+")";
		return Excecute.excute(sql, stmt, oConn);
	}
	
	/**
	 * The WHERE clause filters on abt columns, so footnotes without a matching abt row for that
	 * idh and unit are not returned despite the left join.
	 */
	public ResultSet searchFootnoteByIdhUnitnoIdpate(Connection oConn,Statement stmt, int idh, int unitno, int idpage)throws SELVAVIAException{
		String sql =
			"SELECT  footnote.iduser, footnote.date_time, footnote.idword, footnote.footnote,footnote.status,footnote.idpage,footnote.idgroup,abt.content, abt.ebt, abt.fcrid, abt.fcgroupid "
			+"FROM footnote LEFT JOIN  abt ON  footnote.idword =  abt.idword AND  footnote.idgroup =  abt.idgroup " +
			" WHERE abt.unitno ="+unitno+" AND abt.idh = "+idh+" AND footnote.status = 1 and footnote.idpage="+idpage;
		return Excecute.query(sql, stmt, oConn);
	}
	
}
