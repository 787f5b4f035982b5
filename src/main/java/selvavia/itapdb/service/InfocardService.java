/*
 * Returns the DCI code, abbreviation and type of the infocard rows for one text code, ordered by
 * abbr.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class InfocardService {
    public InfocardService() {
        
    }
    public ResultSet searchByFctextcode (Connection oConn, Statement stmt,String fctextcode) throws SELVAVIAException{
        // fctextcode is trimmed before escaping, so null throws NullPointerException.
        return Excecute.query("SELECT  dciCode,abbr,FCTYPE FROM infocard WHERE infocard.FCTEXTCODE='"
                +escapeLiteral(fctextcode.trim())+"' order by abbr", stmt, oConn);

        }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
