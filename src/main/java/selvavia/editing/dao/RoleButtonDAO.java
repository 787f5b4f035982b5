/*
 * Keeps per-role button settings in rolebutton, one row per idrole and idbutton pair with a status
 * value. The read lists a role's buttons in idbutton order. The writes either insert a new pair or
 * change the status of an existing one, each passing its SQL with the caller's statement and
 * connection to Excecute.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class RoleButtonDAO {
                 

	public RoleButtonDAO() {
		
	}         
	                           
	public ResultSet searchButtonByIdRole(Connection oConn, Statement stmt, int idrole) throws SELVAVIAException {   
    String query="SELECT idrole, idbutton, status FROM  rolebutton   WHERE (idrole = "+idrole+") ORDER BY idbutton";      
    return Excecute.query(query, stmt, oConn); 
	}
 
	/**
	 * Only the row for this role and button changes. If that pair has no row, nothing is updated,
	 * so addRoleButton must run first for a new pair. Arguments come in the order status, role,
	 * button.
	 */
	public boolean updateRolePageStatusByIdRoleIdpage(Connection oConn, Statement stmt, int status,int idrole, int idbutton) throws SELVAVIAException {   
    String query="UPDATE rolebutton  SET  status ="+status+" WHERE idrole="+idrole+" AND idbutton="+idbutton;
    return Excecute.excute(query, stmt, oConn);    
	}
	
	public boolean addRoleButton(Connection oConn, Statement stmt, int status,int idrole, int idbutton) throws SELVAVIAException {   
    String query="INSERT INTO rolebutton (idrole, idbutton, status) VALUES("+idrole+","+idbutton+","+status+")";    
    return Excecute.excute(query, stmt, oConn);   
	}
	
 

}
