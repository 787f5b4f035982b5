/*
 * Returns every code and name in the itaprole table through Excecute.query, with no filter or
 * ordering.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class ITAPRoleService {
    public ITAPRoleService(){}
    public ResultSet searchAll(Connection oConn,Statement stmt) throws SELVAVIAException{
        return Excecute.query("select fccode, fcname from itaprole ",stmt, oConn);
    }
}
