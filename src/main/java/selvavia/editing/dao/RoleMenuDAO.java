/*
 * Manages rolemenu rows, each linking a menu to a role with a status. The search returns only
 * entries with status 1, in menu order. A menu set to another status through the update method
 * therefore drops out of the next read while its row stays in the table.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class RoleMenuDAO {

	public RoleMenuDAO() {

	}

	public ResultSet searchByIdrole(Connection oConn, Statement stmt, int idrole) throws SELVAVIAException {
		String query = "SELECT idmenu, idrole, status FROM  rolemenu " + " WHERE (idrole = " + idrole
				+ ")" + " and status = 1 ORDER BY idmenu; ";
		return Excecute.query(query, stmt, oConn);
	}

	public boolean addRoleMenu(Connection oConn, Statement stmt, int idmenu, int idrole, int status)
			throws SELVAVIAException {
		String query = "INSERT INTO rolemenu (idmenu, idrole, status) VALUES(" + idmenu + "," + idrole + "," + status + ")";
		return Excecute.excute(query, stmt, oConn);
	}

	public boolean updateRoleMenuStatusByIdRole(Connection oConn, Statement stmt, int idmenu, int idrole, int status)
			throws SELVAVIAException {
		// The readpast hint makes the UPDATE skip rows locked by another transaction instead of
		// waiting for them, so a locked row can be left with its old status.
		String query = "UPDATE rolemenu with(readpast) SET  status =" + status + " WHERE idrole=" + idrole + " AND idmenu="
				+ idmenu;
		return Excecute.excute(query, stmt, oConn);
	}

}
