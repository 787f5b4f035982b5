/*
 * Returns every menu row, ordered by id, with no filter on status.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class MenuDAO {

    public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {
        
        String sql = "SELECT id, name, status, tag FROM menu  ORDER BY id";
        
        return Excecute.query(sql, stmt, oConn);
    }
}
