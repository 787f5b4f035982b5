/*
 * Two read-only queries on the message table return either all rows or only the type 3 rows, each
 * as the ResultSet from Excecute.query.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class MessageDAO {

    public ResultSet searchAllMessage(Connection oConn, Statement stmt) throws SELVAVIAException {
        String sql = "SELECT id,message,type, description from message ;";
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchSystemMessage(Connection oConn, Statement stmt) throws SELVAVIAException {
        // Only rows with type 3 are returned.
        String sql = "SELECT id,message,type, description from message where type=3;";
        return Excecute.query(sql, stmt, oConn);
    }
}
