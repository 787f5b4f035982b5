/*
 * Reads the naming hierarchy of series, basetext, sutta and section, and the header rows that join
 * one of each under an idh, plus a header's chkunit rows; addHeader is the only writer. Each
 * method builds one SQL Server statement and returns Excecute's result. String inputs are trimmed
 * and have single quotes doubled before being quoted, while int inputs are concatenated directly.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class HeaderDAO {

    public ResultSet searhH1toH4(String h1, String h2, String h3, String h4, String unit, Connection oConn, Statement stmt) throws SELVAVIAException {
        
        // The four tables are cross-joined and each is filtered by its own fcrid, so a row comes
        // back only when all four codes exist. A missing code yields no rows, and a code shared by
        // two rows of one table multiplies the rows.
        String sql = "SELECT series.fcname AS seriesname,basetext.fcname AS basetextname, sutta.fcname AS suttaname,[section].fcname AS sectionname FROM series ,basetext ,sutta ,[section] WHERE series.fcrid = \'" + h1.trim().replace("'", "''") + "\' AND basetext.fcrid = \'" + h2.trim().replace("'", "''") + "\' AND " +
                " sutta.fcrid = \'" + h3.trim().replace("'", "''") + "\' AND [section].fcrid = \'" + h4.trim().replace("'", "''") + "\'";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public boolean addHeader(Connection oConn, Statement stmt, int idseries, int idbasetext, int idsutta, int idsection) throws SELVAVIAException {
       
        // The new idh is one more than the highest existing one, or 1 on an empty table. UPDLOCK
        // with HOLDLOCK keep the range read by MAX locked until the transaction ends, so two
        // concurrent inserts cannot read the same maximum.
        String sql = "insert into header(idseries, idbasetext, idsutta, idsection, idh) values(" + idseries + ", " + idbasetext + "," + idsutta + "," + idsection + ", (SELECT ISNULL(MAX(idh), 0) + 1 From header WITH (UPDLOCK, HOLDLOCK)))";
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public ResultSet searchBasetext(int idh, Connection oConn, Statement stmt) throws SELVAVIAException {
        
        // The inner join gives no row when the header is absent or when its idbasetext matches no
        // basetext.
        String sql = "SELECT  header.idh, basetext.fcbegcsnum, basetext.fcendcsnum, basetext.id FROM header INNER JOIN "
                + " basetext ON  header.idbasetext =  basetext.id WHERE header.idh =" + idh;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchSeries(Connection oConn, Statement stmt) throws SELVAVIAException {
        
        String sql = "SELECT fcname, id from series  ";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchBasetextByIdsereis(Connection oConn, Statement stmt, int idseries) throws SELVAVIAException {
        
        String sql = "SELECT fcname, id from basetext where idseries=" + idseries;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchSuttaByIdbasetext(Connection oConn, Statement stmt, int idbasetext) throws SELVAVIAException {
                
        String sql = "SELECT fcname, id from sutta where idbasetext=" + idbasetext;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchSectionByIdsutta(Connection oConn, Statement stmt, int idsutta) throws SELVAVIAException {
                
        // Sorting on the integer cast puts "9" before "10", which a text sort would reverse; an
        // fcbegcsnum that is not a whole number makes SQL Server fail the query.
        String sql = "SELECT fcname, id from section where idsutta=" + idsutta + " ORDER BY "
                + "  cast(fcbegcsnum as INT) ASC";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchHeaderByIdH1toH4(Connection oConn, Statement stmt, int idseries, int idbasetext, int idsutta, int idsection) throws SELVAVIAException {
                
        String sql = "SELECT idh from header where idseries=" + idseries + " and idbasetext=" + idbasetext + " and idsutta=" + idsutta + " and idsection=" + idsection;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchHeaderNameByIdH1toH4(Connection oConn, Statement stmt, int idseries, int idbasetext, int idsutta, int idsection) throws SELVAVIAException {
                
        // The section name is aliased sectioname here, unlike sectionname in searhH1toH4, so
        // readers must use that label. The inner joins drop any header whose ids miss one of the
        // four tables.
        String sql = "SELECT  series.fcname AS seriesname, basetext.fcname AS basetextname, sutta.fcname AS suttaname,  [section].fcname AS sectioname FROM  header INNER JOIN "
                + " series ON  header.idseries =  series.id INNER JOIN  basetext ON  header.idbasetext =  basetext.id INNER JOIN  sutta ON  header.idsutta =  sutta.id INNER JOIN "
                + " [section] ON  header.idsection =  [section].id WHERE header.idseries = " + idseries + " AND  header.idbasetext = " + idbasetext + " AND "
                + " header.idsutta = " + idsutta + " AND  header.idsection = " + idsection;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchHeaderNameByIdh(Connection oConn, Statement stmt, int idh) throws SELVAVIAException {
                
        // Returns the same columns and aliases as searchHeaderNameByIdH1toH4, but looks the header
        // up by idh instead of the four ids.
        String sql = "SELECT  series.fcname AS seriesname, basetext.fcname AS basetextname, sutta.fcname AS suttaname,  [section].fcname AS sectioname FROM  header INNER JOIN "
                + " series ON  header.idseries =  series.id INNER JOIN  basetext ON  header.idbasetext =  basetext.id INNER JOIN  sutta ON  header.idsutta =  sutta.id INNER JOIN "
                + " [section] ON  header.idsection =  [section].id WHERE header.idh=" + idh;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchSectionByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException {
                
        // Gives no row when the fcrid is unknown.
        String sql = "SELECT fcbegcsnum from section where fcrid=\'" + fcrid.trim().replace("'", "''") + "\'";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet serchHeaderByIdsutta(Connection oConn, Statement stmt, int idsutta) throws SELVAVIAException {
                
        String sql = "SELECT  header.idh,  header.idseries,  header.idbasetext,  header.idsutta,  header.idsection FROM header WHERE header.idsutta = " + idsutta + " ORDER BY header.idsection ASC ";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchChkunitByIdh(Connection oConn, Statement stmt, int idh) throws SELVAVIAException {
                
        // The column names all and count are bracketed because both are SQL keywords.
        String sql = "SELECT  chkunit.idh, chkunit.unitno,chkunit.status, chkunit.[all],chkunit.[count] FROM chkunit WHERE chkunit.idh = " + idh + " ORDER BY "
                + " chkunit.unitno ASC ";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchHeaderByIdseriesIdbasetext(Connection oConn, Statement stmt, int idseries, int idbasetext) throws SELVAVIAException {
                
        // Rows come ordered by sutta, then by section within each sutta.
        String sql = "SELECT header.idseries, header.idbasetext, header.idsutta, header.idsection, header.idh, series.fcname AS seriesname, basetext.fcname AS basetextname,  [section].fcname AS sectionname, sutta.fcname AS suttaname FROM "
                + " header INNER JOIN  series ON  header.idseries =  series.id INNER JOIN  basetext ON  header.idbasetext =  basetext.id INNER JOIN  [section] ON  header.idsection =  [section].id INNER JOIN "
                + " sutta ON  header.idsutta =  sutta.id WHERE  header.idseries = " + idseries + " AND " + " header.idbasetext = " + idbasetext + " ORDER BY "
                + " header.idsutta, header.idsection ASC ";
        
        return Excecute.query(sql, stmt, oConn);
    }

}
