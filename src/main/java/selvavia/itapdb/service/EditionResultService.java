/*
 * Looks up the FCCHKTEXT of editionresult rows whose FCPICTURE equals the given picture, escaping
 * it with escapeLiteral first.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class EditionResultService {
    public EditionResultService() {
    }

    public ResultSet searchFinaltextByPicture(Connection oConn,Statement stmt, String picture) throws SELVAVIAException {
        return Excecute.query("select FCCHKTEXT from editionresult WHERE FCPICTURE='" + escapeLiteral(picture) + "'", stmt, oConn);        
    }

    /**
     * Doubles single quotes, e.g. a'b becomes a''b; null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
