/*
 * Fetches the page rows of one menu id through Excecute.query, with no filter on their status.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class PageDAO {

    public ResultSet searchPageByIdMenu(Connection oConn, Statement stmt, int idmenu) throws SELVAVIAException {
        
        String sql = "SELECT id, page, description, remark, idmenu, status FROM page  where idmenu=" + idmenu;
        
        return Excecute.query(sql, stmt, oConn);
    }
}
