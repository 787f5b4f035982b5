/*
 * Reads user records from itapuser and submission history from submit_his through Excecute.query.
 * Text arguments are trimmed and then escaped with escapeLiteral, so passing null throws
 * NullPointerException before the query runs. Of the user lookups, only searchByFcusername also
 * selects FCPASSWORD.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class ITAPUserService {

    public ITAPUserService() {
    }

    public ResultSet searchByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException {
        return Excecute.query("select fcrid, fcusername, fcfirstname, fclastname, fkitaprole from itapuser where fcrid='" + escapeLiteral(fcrid.trim()) + "'", stmt, oConn);
    }

    public ResultSet searchByFcusername(Connection oConn, Statement stmt, String fcusername) throws SELVAVIAException {
        return Excecute.query("select fcrid, fcusername, FCPASSWORD,fcfirstname, fclastname, fkitaprole from itapuser where fcusername='" + escapeLiteral(fcusername.trim()) + "'", stmt, oConn);
    }

    public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {
        return Excecute.query("select fcrid, fcusername, fcfirstname, fclastname, fkitaprole from itapuser ", stmt, oConn);
    }
    /**
     * The inner join drops history rows whose FNSUBMIT_BY has no matching itapuser FCRID. number
     * is appended as a bare integer and rows come newest first by FDLASTUPD.
     */
    public ResultSet submit(Connection oConn, Statement stmt,String fctextcode,int number) throws SELVAVIAException{
        return Excecute.query("SELECT submit_his.ID,submit_his.FCTEXTCODE,submit_his.FNCSNUMBER,submit_his.FNTIMES,"
                + "submit_his.FNSUBMIT_BY,submit_his.FDLASTUPD,itapuser.FCFIRSTNAME,itapuser.FCLASTNAME "
                + "FROM submit_his INNER JOIN itapuser ON submit_his.FNSUBMIT_BY = itapuser.FCRID "
                + "WHERE submit_his.FCTEXTCODE = '"+escapeLiteral(fctextcode.trim())+"' AND submit_his.FNCSNUMBER ="+number+" ORDER BY submit_his.FDLASTUPD DESC", stmt, oConn);
    }

    /**
     * Doubles single quotes, e.g. a'b becomes a''b; null returns null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
