/*
 * Lists the server and status of pictureserver rows whose status is 1; rows with any other status
 * are never returned.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class PictureServerDAO {

    public ResultSet search(Connection oConn, Statement stmt) throws SELVAVIAException {
        
        String sql = "SELECT server, status FROM pictureserver WHERE (status = 1)";
        
        return Excecute.query(sql, stmt, oConn);
    }
}
