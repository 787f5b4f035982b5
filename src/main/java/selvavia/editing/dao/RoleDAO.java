/*
 * Lists every row of the role table with its id, role, code and description. The query has no
 * ORDER BY, so the row order is not fixed.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class RoleDAO {

	public RoleDAO() {
		
	}         
	                           
	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {   
    String query="select id, role, fccode, description from role ";      
    return Excecute.query(query, stmt, oConn); 
	}
}
