/*
 * Keeps one chkunit row per pair of idh and unitno: add creates it, and the other methods set and
 * read its status, with all values written as ints.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class ChkUnitDAO {

	/**
	 * IF NOT EXISTS turns a repeat call for an existing pair into a no-op that leaves count and
	 * status alone; new rows start at count 0, status 0. all is bracketed because ALL is reserved.
	 */
	public boolean add(Connection oConn, Statement stmt,int idh, int unitno, int all) throws SELVAVIAException {
		String sql = " IF NOT EXISTS(select idh, unitno from chkunit where  idh="+ idh + " and unitno=" + unitno + ") "
				+ " begin insert into chkunit(idh, unitno, count,status, [all]) values("
				+ idh + "," + unitno + ",0,0," + all + ") end ";
		return Excecute.excute(sql, stmt, oConn);
	}
	public boolean updateStatusByIdhUnitno(Connection oConn, Statement stmt,int idh, int unitno, int status) throws SELVAVIAException {
		String sql="update chkunit set status="+status+" where idh="+idh+" and unitno="+unitno;	
		return Excecute.excute(sql, stmt, oConn);
	}
	public ResultSet searchStatusByIdhUnitno(Connection oConn, Statement stmt,int idh, int unitno) throws SELVAVIAException {
		String sql = "SELECT status from chkunit where idh="+idh+" and unitno="+unitno+";";
		return Excecute.query(sql, stmt, oConn);
	}


}
