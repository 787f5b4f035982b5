/*
 * Manages rolepage rows, each linking a page to a role with a status, through insert, status
 * update and per-role lookup. Unlike the rolemenu search, the lookup returns rows of every status
 * in page order, so the caller must check status itself.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class RolePageDAO {

	public RolePageDAO() {

	}

	public ResultSet searchPageByIdRole(Connection oConn, Statement stmt, int idrole) throws SELVAVIAException {
		String query = "SELECT idpage, idrole, status FROM rolepage " + " WHERE (idrole = " + idrole + ")"
				+ " ORDER BY idpage";
		return Excecute.query(query, stmt, oConn);
	}

	public boolean addRolePage(Connection oConn, Statement stmt, int idpage, int idrole, int status) throws SELVAVIAException {
		String query = "INSERT INTO rolepage(idpage, idrole, status) VALUES(" + idpage + "," + idrole + "," + status + ")";
		return Excecute.excute(query, stmt, oConn);
	}

	public boolean updateRolePageStatusByIdRoleIdpage(Connection oConn, Statement stmt, int status, int idrole, int idpage)
			throws SELVAVIAException {
		// The argument order here is status, idrole, idpage, while addRolePage takes idpage,
		// idrole, status. The readpast hint skips locked rows rather than waiting for them.
		String query = "UPDATE rolepage with(readpast) SET  status =" + status + " WHERE idrole=" + idrole + " AND idpage="
				+ idpage;
		return Excecute.excute(query, stmt, oConn);
	}

}
