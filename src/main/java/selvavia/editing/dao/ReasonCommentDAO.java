/*
 * Read-only queries on reasoncomment and its group table reasoncommentgroup return one comment by
 * id, all comments, or all groups, each through Excecute.query.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class ReasonCommentDAO {

    public ResultSet searchReasonCommentById(Connection oConn, Statement stmt, int id) throws SELVAVIAException {
        
        String sql = "SELECT idgroup, id, reason, status FROM reasoncomment   WHERE reasoncomment.id=" + id;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchAllReasonComment(Connection oConn, Statement stmt) throws SELVAVIAException {
        
        // Rows are ordered by group, then by seq, which is sorted on but not returned, and then by
        // id.
        String sql = "SELECT idgroup, id, reason, status FROM reasoncomment  ORDER BY idgroup,seq, id";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchAllReasonCommentGroup(Connection oConn, Statement stmt) throws SELVAVIAException {
        
        String sql = "SELECT id, description,status from reasoncommentgroup  order by id";
        
        return Excecute.query(sql, stmt, oConn);
    }

}
