/*
 * Links patterns to cty entries in ctypattern and reads the cty table. Links are removed by
 * setting status 0, and the detail search returns only status 1 links joined to their cty row.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class CtypatternDAO {

	/**
	 * The parameters come as idpattern then idcty, but the VALUES follow the column order idcty
	 * then idpattern. New links get status 1.
	 */
	public boolean add(Connection oConn, Statement stmt,int idpattern, int idcty, int iduser) throws SELVAVIAException {
		String sql = "INSERT INTO ctypattern (idcty, idpattern,iduser, status) "
				+ "VALUES("
				+idcty + "," +idpattern+","+iduser+",1)";
		return Excecute.excute(sql, stmt, oConn);
	}
	public boolean deleteCtyPatternByIdPattern(Connection oConn, Statement stmt,int id) throws SELVAVIAException {
		String sql = "update ctypattern set status=0 where idpattern="+id;
		return Excecute.excute(sql, stmt, oConn);
	}
	/**
	 * Counts every link row for the pattern whatever its status, so links already set to status 0
	 * still count.
	 */
	public ResultSet searchCtyPatternCountIdPatternByIdPattern(Connection oConn,Statement stmt, int idpattern) throws SELVAVIAException {
		String sql =
			"SELECT COUNT(idpattern) as countpattern "
			+"from ctypattern " +
			" WHERE (ctypattern.idpattern ="+idpattern+")";
		return Excecute.query(sql, stmt, oConn);
	}
	/**
	 * The inner join leaves out a link whose idcty has no cty row. The status column returned
	 * belongs to cty, not to the link.
	 */
	public ResultSet searchCtyPatternByIdPattern(Connection oConn,Statement stmt, int idpattern) throws SELVAVIAException {
		String sql = 
			"SELECT  ctypattern.idpattern, ctypattern.idcty, cty.cty, cty.status, cty.description " + 
			"FROM ctypattern  " +
			"INNER JOIN cty  ON ctypattern.idcty = cty.id " +
			"WHERE (ctypattern.idpattern = "+idpattern + " and ctypattern.status=1)";
		return Excecute.query(sql, stmt, oConn);
	}
	public ResultSet searchAllCty(Connection oConn,Statement stmt) throws SELVAVIAException {
		String sql = "SELECT id, cty, status, description FROM cty ";
		return Excecute.query(sql, stmt, oConn);
	}
}
