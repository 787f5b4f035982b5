/*
 * Keeps groupword rows, each a content string with its fcgroupid and idword for one idh and unit,
 * and copies them into grouphistory. addGroupHistory snapshots a row's values at call time, along
 * with a user and a status. A snapshot taken before updateGroupWordByIdgroupFcgroupid therefore
 * keeps the old content, and one taken after keeps the new.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class GroupWord_HistoryDAO {

	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * content is written as an N'' Unicode literal. All three strings are trimmed, so a null one
	 * throws NullPointerException before the insert is built.
	 */
	public int addGroupWord(Connection oConn, Statement stmt, ResultSet rs,int idh, int unitno, String content, String fcgroupid, String idword, Timestamp datetime) throws SELVAVIAException {
		String sql = "INSERT INTO groupword ([idh],[unitno],[content],[fcgroupid],[idword],[datetime]) ";
		String values = " VALUES ("
		+ idh + ","
		+ unitno + ",N'"
		+ escape(content.trim()) + "','"
		+ escape(fcgroupid.trim()) + "','"
		+ escape(idword.trim()) + "','"
		+ datetime + "')";
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
		}
	/**
	 * INSERT with SELECT copies the row only when both id and fcgroupid match; when none matches,
	 * no history row is written.
	 */
	public boolean addGroupHistory(Connection oConn, Statement stmt, 
			int idgroup, String fcgroupid, int iduser,int status) throws SELVAVIAException {		
		String sql = "INSERT INTO grouphistory "
		+"(idgroup,[idh],[unitno],[content],[fcgroupid],[idword],[datetime], iduser, status) "
		+ "select id, idh, unitno, content,"
		+ "fcgroupid, idword, datetime,"
		+iduser+","+status
		+" from groupword where id="+idgroup+" and fcgroupid='"+escape(fcgroupid.trim())+"'";
		return Excecute.excute(sql, stmt, oConn);
	}
	
	public boolean updateGroupWordByIdgroupFcgroupid(Connection oConn, Statement stmt,
			int idgroup, String fcgroupid, String idword, String content) throws SELVAVIAException {		
		String sql = "update groupword set idword='"+escape(idword.trim())+"', [content]=N'"+escape(content.trim())+"'" 
		+" where id="+idgroup+" and fcgroupid='"+escape(fcgroupid.trim())+"'";
		return Excecute.excute(sql, stmt, oConn);
	}
	
	/**
	 * Returns every row for the group id, newest datetime first.
	 */
	public ResultSet searchGroupWordByFcgroupid(Connection oConn, Statement stmt, String fcgroupid) throws SELVAVIAException {
		String sql = "select idh, unitno, id, fcgroupid, [content], idword from groupword where fcgroupid='" + escape(fcgroupid.trim()) +"' order by datetime DESC ";
		return Excecute.query(sql, stmt, oConn);
	}
	public ResultSet searchGroupWordByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		String sql = "SELECT    id,content,fcgroupid,idword,datetime FROM groupword WHERE    idh = " + idh +" AND  unitno = " + unitno;
		return Excecute.query(sql, stmt, oConn);
	}

}
