/*
 * Reads and inserts interestingword rows that link a user to a word or a group; each method builds
 * one SQL statement for Excecute.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class InterestingwordDAO {

    public ResultSet searchByIdwordgroup(Connection oConn, Statement stmt, int idw, int iduser, int flag) throws SELVAVIAException {
      
        // flag 1 matches idw against idword; any other value matches it against idgroup.
        String sql = "SELECT idword FROM interestingword " + " WHERE " + ((flag == 1) ? "idword=" : "idgroup=") + idw + " and iduser=" + iduser;
       
        return Excecute.query(sql, stmt, oConn);
    }

    public boolean add(Connection oConn, Statement stmt, int iduser, int idword, int idgroup, Timestamp tm) throws SELVAVIAException {

        // The Timestamp is quoted in its toString form, yyyy-mm-dd hh:mm:ss.fffffffff.
        String sql = "INSERT INTO interestingword (iduser, date_time, idword, idgroup) VALUES("
                + iduser + ",\'" + tm + "\'," + idword + "," + idgroup + ")";

        return Excecute.excute(sql, stmt, oConn);
    }

}
