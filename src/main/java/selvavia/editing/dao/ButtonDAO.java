/*
 * Reads every button row, ordered by id, through Excecute.query on the caller's connection and
 * statement; the caller consumes the returned ResultSet.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class ButtonDAO {

	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {
		String sql = "SELECT id, div, idpage, name, status, description FROM button ORDER BY id";
		return Excecute.query(sql, stmt, oConn);
	}
}
