/*
 * Builds SQL Server statements against the grouppk counter table and hands them to Excecute. The
 * two counter methods each pass a check query, an update that raises gen and copies the new value
 * into @oldVote, and an insert that records the new row in a table variable. Both paths end in a
 * one-column result named gen, which is the name passed as result.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class GrouppkDAO {

    /**
     * Returns every grouppk row of the basetext, across all its units and abbrs.
     */
    public ResultSet searchByTextcode(Connection oConn, Statement stmt, int idbasetext) throws SELVAVIAException {
        
        String sql = "select idbasetext,abbr,unit,gen,infocard from grouppk where idbasetext=" + idbasetext;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public int getGroupBTPKByTextcodeUnitno(Connection oConn, Statement stmt, ResultSet rs, int idbasetext, int unitno) throws SELVAVIAException {

        String chkSql = "select idbasetext from grouppk where idbasetext=" + idbasetext + " and unit=" + unitno;
        // gen+1 is assigned to @oldVote in the same UPDATE, so @oldVote holds the value after the
        // increment: a row at gen 4 is left at 5, and outUpdate also reads 5.
        String updateSql = "update grouppk set gen= gen+1 ,@oldVote = gen+1 where idbasetext=" + idbasetext + " and unit=" + unitno;
        String declareUpdate = "declare @oldVote INT ";
        String outUpdate = "select @oldVote as gen ";
        String declare = " declare @InsertOutput2 Table( idbasetext INT, abbr varchar(3), unit INT, gen INT, infocard INT); ";
        // A new row starts at gen 1 with an empty abbr and infocard 3.
        String insert = "insert into grouppk output inserted.* INTO @InsertOutput2(idbasetext, abbr, unit, gen, infocard) values(" + idbasetext + ",\'\',\'" + unitno + "\',1,3)";
        String select = " select gen from @InsertOutput2 ";
        String result = "gen";
        
        return Excecute.excute(chkSql, updateSql, declareUpdate, outUpdate, declare, insert, select, result, stmt, oConn, rs);
    }

    public int getGroupBTPKByTextcodeUnitnoAbbr(Connection oConn, Statement stmt, ResultSet rs, int idbasetext, int unitno, String abbr, int infocard, int gen) throws SELVAVIAException {

        // Pads short codes on the right with '0': "ab" becomes "ab " and then "ab0". The replace
        // also turns inner spaces into '0'. Codes longer than three stay as they are, since %-3s
        // never truncates. Padding runs before the quote escaping below, so the length test counts
        // raw characters: "a'" becomes "a'0", whereas escaping first would give "a''" of length 3
        // and skip the pad.
        if (abbr.trim().length() != 3) {
            abbr = String.format("%-3s", abbr).replace(' ', '0');
        }
        // escape quotes for the SQL string literal
        abbr = abbr.replace("'", "''");
        
        String chkSql = "select idbasetext from grouppk where idbasetext=" + idbasetext + " and unit=" + unitno + " and abbr=\'" + abbr + "\' ";
        // Here gen is the step rather than a fixed 1: an existing gen of 5 with gen 2 gives 7.
        String updateSql = "update grouppk set gen= gen+" + gen + " ,@oldVote = gen+" + gen + " where idbasetext=" + idbasetext + " and unit=" + unitno + " and abbr=\'" + abbr + "\' ";
        String declareUpdate = "declare @oldVote INT ";
        String outUpdate = "select @oldVote as gen ";
        String declare = " declare @InsertOutput2 Table( idbasetext INT, abbr varchar(3), unit INT, gen INT, infocard INT); ";
        // A new row takes gen itself as its starting value and infocard as passed.
        String insert = "insert into grouppk output inserted.* INTO @InsertOutput2(idbasetext, abbr, unit, gen, infocard) values(" + idbasetext + ",\'" + abbr + "\',\'" + unitno + "\'," + gen + "," + infocard + ")";
        String select = " select gen from @InsertOutput2 ";
        String result = "gen";
        
        return Excecute.excute(chkSql, updateSql, declareUpdate, outUpdate, declare, insert, select, result, stmt, oConn, rs);
    }

}
