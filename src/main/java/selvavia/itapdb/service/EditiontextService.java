/*
 * Runs queries over editiontext, in places joined with editionresult, itapuser and basetext,
 * always restricted to the fixed status "E" and active "Y". Several methods use flag 1 to filter
 * on FCBASEID and any other flag to filter on FCBASEGRPID. Each method returns the ResultSet from
 * Excecute.query, passing the caller's Statement and Connection through.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class EditiontextService {
    /**
     * Package-private with the same defaults as BasetextItapService's no-argument constructor;
     * these values are applied to editiontext and, in countVariant, to basetext as well.
     */
    String fcappstat = "E", fcactive = "Y", nodata = "noword in editiontext(itap)";

    /**
     * LEFT JOINs keep editiontext rows that have no matching result or user, with the joined
     * columns then null. baseid is trimmed, so null throws NullPointerException. Rows come ordered
     * by FCDCICODE, then FNSEQGRP.
     */
    public ResultSet searchByBase(Connection oConn,Statement stmt, String baseid, int flag) throws SELVAVIAException {
        return Excecute.query("SELECT editiontext.FCBASEID, editiontext.FCRID,editiontext.FCEDITION,editiontext.FCDCICODE,"
                + "editiontext.FCPICTURE,editiontext.FCWORD_ADJ,editiontext.FCWORD_ORG,editiontext.FCGROUPID,editiontext.FNSEQGRP,"
                + "editiontext.FCTYPE,editiontext.FCCSLINE,editiontext.fnseq,editiontext.FCBASEGRPID,editiontext.FCLINE,"
                + "editiontext.fnorder,editionresult.FCUSERID,editionresult.FTLASTUPD,itapuser.FCFIRSTNAME,itapuser.FCLASTNAME "
                + "FROM editiontext LEFT JOIN  editionresult ON  editiontext.FCPICTURE =  editionresult.FCPICTURE "
                + "LEFT JOIN  itapuser ON  editionresult.FCUSERID =  itapuser.FCRID "
                + "WHERE editiontext." + ((flag == 1 ? " FCBASEID = '" : " FCBASEgrpID = '")) + escapeLiteral(baseid.trim()) + "' AND " + " editiontext.FCACTIVE='" + fcactive + "' AND editiontext.FCAPPSTAT='" + fcappstat + "' ORDER BY editiontext.fcdcicode, editiontext.fnseqgrp", stmt, oConn);
    }

    /**
     * GROUP BY on the single column returns each distinct adjusted word of the base once.
     */
    public ResultSet searchSinglePattern_(Connection oConn,Statement stmt, String baseid) throws SELVAVIAException {
        return Excecute.query("select fcword_adj from editiontext where fcbaseid='" + escapeLiteral(baseid) + "'" + " and fcappstat='" + fcappstat + "' and fcactive='" + fcactive + "' GROUP BY fcword_adj", stmt, oConn);
    }
    /**
     * Same flag rule as searchByBase; ordering by FCDCICODE then FNSEQ keeps each code's words
     * together in sequence.
     */
    public ResultSet searchPattern(Connection oConn,Statement stmt, String baseid, int flag) throws SELVAVIAException {
       String tmpstr="select fcword_adj,fcdcicode from editiontext where "
                + ((flag == 1 ? "fcbaseid='" : "fcbasegrpid='")) + escapeLiteral(baseid) + "'" + " and fcappstat='" + fcappstat + "' and fcactive='" + fcactive + "' order by fcdcicode, fnseq";
        return Excecute.query(tmpstr, stmt, oConn);

    }
    public ResultSet searchGroupPattern_(Connection oConn,Statement stmt, String baseid) throws SELVAVIAException {
        // For each distinct FCDCICODE in the whole table, the correlated subquery joins the
        // adjusted words of rows in the given base group having that code, each prefixed by a
        // space, through FOR XML PATH(''); STUFF(...,1,1,'') then drops the first space, so "a"
        // and "b" give "a b". Codes with no row in the group return a null fcword_adj.
        return Excecute.query("SELECT  groupdci.FCDCICODE,stuff((select ' '+ whatever.fcword_adj from editiontext as whatever "
                + "WHERE (whatever.FCBASEGRPID = '" + escapeLiteral(baseid) + "') AND (whatever.FCACTIVE = '"+fcactive+"') "
                + " AND (whatever.FCAPPSTAT = '"+fcappstat+"') "
                + "AND (whatever.FCDCICODE=groupdci.FCDCICODE)  for XML path('')),1,1,'') as fcword_adj "
                + "FROM editiontext AS groupdci group by groupdci.FCDCICODE ", stmt, oConn);
    }

    /**
     * Counts joined editiontext rows per FCBASEID for basetext rows of one edition and unit
     * number. Because the WHERE clause tests editiontext columns, basetext rows without a match
     * are excluded. COLLATE applies the Thai_CI_AS collation to the id comparison.
     */
    public ResultSet countVariant(Connection oConn,Statement stmt,String textcode,int unit) throws SELVAVIAException {      
        return Excecute.query("SELECT FCBASEID, count(FCBASEID) as 'variant' "
                + "FROM basetext"
                + " LEFT JOIN editiontext ON basetext.FCRID  = editiontext.FCBASEID COLLATE Thai_CI_AS "
                + "WHERE basetext.FCCSNUMBER="+ unit + " and basetext.FCEDITION='"+escapeLiteral(textcode)+"' and basetext.FCAPPSTAT='" + fcappstat + "' and basetext.FCACTIVE='" + fcactive + "'" + " and editiontext.fcactive='" + fcactive + "' AND editiontext.FCAPPSTAT='" + fcappstat + "' GROUP BY FCBASEID  ", stmt, oConn);        
    }
    /**
     * The subquery takes TOP 1 FCRID among the edition's rows whose FCCSNUMBER is not 0; with no
     * ORDER BY, which row is picked is left to the database. The result lists that base's codes in
     * order.
     */
    public ResultSet searchVariant(Connection oConn,Statement stmt,String textcode) throws SELVAVIAException {
         return Excecute.query("select FCDCICODE from editiontext where fcbaseid = (select TOP 1 FCRID from basetext where FCEDITION='"+escapeLiteral(textcode)+"' "
                 + "and fccsnumber<>0) COLLATE Thai_CI_AS "
                 + "and FCAPPSTAT='" + fcappstat + "' and FCACTIVE='" + fcactive + "' ORDER BY  FCDCICODE", stmt, oConn);
          
    }

    /**
     * Doubles single quotes to keep the value inside a SQL literal; null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
