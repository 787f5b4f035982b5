/*
 * Builds read-only SQL over the basetext table and hands each statement, with the caller's
 * Statement and Connection, to Excecute.query, returning its ResultSet unchanged. The two filter
 * fields are fixed by the constructor and added to most queries as FCAPPSTAT and FCACTIVE
 * conditions, though some methods leave one or both out. String arguments go through escapeLiteral
 * before being placed inside quotes, while int line numbers and flags are appended directly.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class BasetextItapService {

    /**
     * Compared with the FCAPPSTAT and FCACTIVE columns; there is no setter, so they keep their
     * constructor values for the object's lifetime.
     */
    private String fcappstat, fcactive;

    public BasetextItapService() {
        fcappstat = "E";
        fcactive = "Y";
    }

    /**
     * The given values are inserted into the SQL between quotes as they are, without passing
     * through escapeLiteral.
     */
    public BasetextItapService(String appstat, String active) {
        fcappstat = appstat;
        fcactive = active;
    }
/*
     FCRID   -1
     FCEDITION -2
     FCWORD_ORG -3
     FCGROUPID -4
     FNSEQGRP -5
     FCTYPE   -6
     FCCSNUMBER -7
     FCCSLINE -8
     FNSEQ -9
     FCACTIVE -10
     FCAPPSTAT -11
     FCISLOAD  -12
     FTAPPSTAT  -13
     FTLASTUPD  -14
     */
 public ResultSet searchAdjustedBasetext(Connection oConn, String fcedition, String fccsnumber,Statement stmt) throws SELVAVIAException{
        // Uses N'' Unicode literals and the with(nolock) table hint, which reads without taking
        // shared locks. Sorting by FCCSLINE cast to INT puts line "10" after "9", where a text
        // sort would put it after "1"; rows on one line then follow FNSEQ.
        return Excecute.query("SELECT FCRID,  FCEDITION, FCWORD_ORG, FCGROUPID, FNSEQGRP, FCTYPE, FCCSNUMBER, FCCSLINE, FNSEQ,  FCACTIVE, FCAPPSTAT, FCISLOAD, FTAPPSTAT,FTLASTUPD  FROM basetext"
                +" with(nolock) WHERE  (FCEDITION = N'" + escapeLiteral(fcedition) + "') AND (FCCSNUMBER = N'" + escapeLiteral(fccsnumber) + "') and fcappstat='" + fcappstat + "'"+ " and fcactive='" + fcactive + "' order by cast(fccsline as INT) , fnseq",stmt, oConn);
 }
/**
 * fcrid is trimmed before escaping, so a null fcrid throws NullPointerException before any query
 * runs; no ORDER BY, so row order is up to the database.
 */
public ResultSet searchAdjustedBasetextByFcrid(Connection oConn, String fcrid,Statement stmt) throws SELVAVIAException{
    return Excecute.query("SELECT FCRID,  FCEDITION, FCWORD_ORG, FCGROUPID, FNSEQGRP, FCTYPE, FCCSNUMBER, FCCSLINE, FNSEQ,  FCACTIVE, FCAPPSTAT, FCISLOAD, FTAPPSTAT,FTLASTUPD  FROM basetext "
                +" WHERE  fcrid='" + escapeLiteral(fcrid.trim()) + "' and fcappstat='" + fcappstat + "'"+ " and fcactive='" + fcactive  + "' ",stmt, oConn);
}
/**
 * flag 1 selects min and any other value selects max. The subquery takes FCCSLINE as INT over the
 * rows matching condition, and the outer query returns every such row on that line; e.g. lines
 * "2", "3", "10" give 2 for min and 10 for max. Unlike searchAdjustedBasetext, condition here has
 * no FCAPPSTAT filter.
 */
public ResultSet searchFirstLastLineAdjustedBasetext(Connection oConn, String fcedition, String fccsnumber,Statement stmt,int flag) throws SELVAVIAException{
        String condition=" (fcedition='" + escapeLiteral(fcedition) + "') and (fccsnumber='" + escapeLiteral(fccsnumber) + "') and (fcactive='" + fcactive + "')";
        return Excecute.query("SELECT basetext.FCRID,basetext.FCEDITION,basetext.FCWORD_ORG,basetext.FCGROUPID, "+
                "basetext.FNSEQGRP,basetext.FCTYPE,basetext.FCCSNUMBER,basetext.FCCSLINE, basetext.FNSEQ,basetext.FCACTIVE,"+
               "basetext.FCAPPSTAT,basetext.FCISLOAD from basetext where FCCSLINE in (select "+(flag==1?"min":"max")+"(CONVERT(INT, fccsline)) from basetext where "
                +condition+") and "+condition+" order by cast(fccsline as INT), fnseq",stmt, oConn);
}

/**
 * Returns all rows of one line in FNSEQ order; the condition checks FCACTIVE only, not FCAPPSTAT.
 */
public ResultSet searchAdjustedBasetextByLine(Connection oConn, String fcedition, String fccsnumber, Statement stmt,int line) throws SELVAVIAException{
        String condition = " (fcedition='" + escapeLiteral(fcedition) + "') and (fccsnumber='" + escapeLiteral(fccsnumber) + "') and (fcactive='" + fcactive + "')";
        return Excecute.query("SELECT basetext.FCRID,basetext.FCEDITION,basetext.FCWORD_ORG,basetext.FCGROUPID, "+
                "basetext.FNSEQGRP,basetext.FCTYPE,basetext.FCCSNUMBER,basetext.FCCSLINE, basetext.FNSEQ,basetext.FCACTIVE,"+
               "basetext.FCAPPSTAT,basetext.FCISLOAD from basetext where FCCSLINE =" + line + " and " + condition
                +" order by cast(fccsline as INT), fnseq",stmt, oConn);
}
public ResultSet searchAdjustedBasetextByLine(Connection oConn, String fcedition, String fccsnumber, Statement stmt,int line, int eline) throws SELVAVIAException{
        String condition = " (fcedition='" + escapeLiteral(fcedition) + "') and (fccsnumber='" + escapeLiteral(fccsnumber) + "') and (fcactive='" + fcactive + "') and (fcappstat='"+fcappstat+"')";
        return Excecute.query("SELECT basetext.FCRID,basetext.FCEDITION,basetext.FCWORD_ORG,basetext.FCGROUPID, "+
                "basetext.FNSEQGRP,basetext.FCTYPE,basetext.FCCSNUMBER,basetext.FCCSLINE, basetext.FNSEQ,basetext.FCACTIVE,"+
               "basetext.FCAPPSTAT,basetext.FCISLOAD from basetext where FCCSLINE BETWEEN " + line + " and "+eline+" and " + condition
                +" order by cast(fccsline as INT), fnseq",stmt, oConn);
}
/**
 * Returns only ids and original words for one group, in FNSEQGRP order, with no status or active
 * filter.
 */
public ResultSet searchAdjustedBasetextByFcgroupid(Connection oConn,String fcgroupid, Statement stmt) throws SELVAVIAException{        
    return Excecute.query( " SELECT fcrid, fcword_org from basetext where fcgroupid='"+escapeLiteral(fcgroupid.trim())+"' order by fnseqgrp", stmt, oConn);
}

/**
 * Doubles each single quote so the value stays inside one SQL string literal, e.g. a'b becomes
 * a''b; null returns null, which string concatenation writes as the text null.
 */
private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
}
}
