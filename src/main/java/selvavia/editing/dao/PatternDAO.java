/*
 * Maintains pattern rows for a word or a group, their nlpattern counterparts, and the emendation
 * rows that tie a user and a page to a pattern. Methods pick the word or the group column by
 * testing idgroup == 0, idword == 0 or flag == 1. Removal never deletes a row; it sets status to
 * 0, and the status=1 filters in searchPatternByIdwordGroup and searchPatternByBaseid then hide
 * it. The first addEmPattern writes em 2, and deleteEM retires exactly the rows with em 2.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class PatternDAO {

    public boolean updateChoose(int idpattern, Statement stmt, Connection oConn) throws SELVAVIAException {
        
        // Marks every row that shares this idpattern as chosen, whatever its word or group.
        String sql = "update pattern set choose=1 where idpattern=" + idpattern;
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public boolean updateChoose(int idpattern, Statement stmt, Connection oConn, int idword, int idgroup) throws SELVAVIAException {

        String sql;
      
        // idgroup 0 narrows the update to the word. For example, idpattern 7, idword 12 and
        // idgroup 0 update only rows with idpattern 7 and idword 12.
        if (idgroup == 0) {
            sql = "update pattern set choose=1 where idpattern=" + idpattern + " and idword=" + idword;
        } else {
            sql = "update pattern set choose=1 where idpattern=" + idpattern + " and idgroup=" + idgroup;
        }
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public boolean updateEM(int idpattern, Statement stmt, Connection oConn) throws SELVAVIAException {
       
        String sql = "update pattern set em=1 where idpattern=" + idpattern;
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public boolean updateEM(int idpattern, Statement stmt, Connection oConn, int idword, int idgroup) throws SELVAVIAException {

        String sql;
        if (idgroup == 0) {
            sql = "update pattern set em=1 where idpattern=" + idpattern + "and idword=" + idword;
        } else {
            sql = "update pattern set em=1 where idpattern=" + idpattern + "and idgroup=" + idgroup;
        }
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public boolean deletepatttern(int idword, int idgroup, Statement stmt, Connection oConn) throws SELVAVIAException {

        // idword 0 retires every pattern of the group, and any other idword retires every pattern
        // of the word; in that case idgroup is ignored.
        String sql = "update pattern set status=0 where " + ((idword == 0) ? ("idgroup=" + idgroup) : ("idword=" + idword));
       
        return Excecute.excute(sql, stmt, oConn);
    }

    public boolean deleteEM(int idwordgroup, int flag, Statement stmt, Connection oConn) throws SELVAVIAException {

        // Two statements run in one batch. Patterns of the word or group with em 2 get status 0,
        // and then every emendation row of the same word or group gets status 0 too, whatever
        // pattern it names.
        String sql = "update pattern set status=0 where em=2 and " + ((flag == 1) ? "idword=" : "idgroup=") + idwordgroup + ";" + "update emendation set status=0 where "
                + ((flag == 1) ? "idword=" : "idgroup=") + idwordgroup;
        
        return Excecute.excute(sql, stmt, oConn);
    }

    public int addPattern(Connection oConn, Statement stmt, ResultSet rs, int idword, String content, int choose, int status, int idgroup) throws SELVAVIAException {

        String insert = "INSERT INTO [pattern]([idword],[idpattern],[content], [choose],[status],[idgroup]) ";
        // The new idpattern is computed inside the INSERT as one past the current maximum, or 1 on
        // an empty table. N marks a Unicode literal, and String.valueOf turns a null content into
        // the text null. The column name idpattern goes to Excecute.excute, whose int is returned.
        String values = " VALUES(" + idword + ",(SELECT ISNULL(MAX(idpattern), 0) + 1 From pattern),N\'" + String.valueOf(content).replace("'", "''") + "\'," + choose + "," + status + "," + idgroup + ")";
        
        return Excecute.excute(insert, values, stmt, oConn, rs, "idpattern");
    }

    public boolean addNlpattern(Connection oConn, Statement stmt, ResultSet rs, int idpattern, String content, int idgroup) throws SELVAVIAException {

        String insertSql = "INSERT INTO [nlpattern]([idpattern],[content],[idgroup]) "
                + " VALUES(" + idpattern + ",N\'" + String.valueOf(content).replace("'", "''") + "\'," + idgroup + ")";
        
        return Excecute.excute(insertSql, stmt, oConn);
    }

    public int addEmPattern(Connection oConn, Statement stmt, ResultSet rs, int idword, String content, int choose, int status, int idgroup, int idpage, int iduser) throws SELVAVIAException {

        String insert = "INSERT INTO [pattern]([idword],[idpattern],[content], [choose],[status],[idgroup],em) ";
        // Works like addPattern but fixes em at 2, the value deleteEM looks for.
        String values = " VALUES(" + idword + ",(SELECT ISNULL(MAX(idpattern), 0) + 1 From pattern),N\'" + String.valueOf(content).replace("'", "''") + "\'," + choose + "," + status + "," + idgroup + ",2)";
        
        return Excecute.excute(insert, values, stmt, oConn, rs, "idpattern");
    }

    public int addEmPattern(Connection oConn, Statement stmt, ResultSet rs, int idword, String content, int choose, int status, int idgroup, int idpage, int iduser, int eds) throws SELVAVIAException {

        String insert = "INSERT INTO [pattern]([idword],[idpattern],[content], [choose],[status],[idgroup],em) ";
        // em takes eds here, so deleteEM retires these rows only when eds is 2.
        String values = " VALUES(" + idword + ",(SELECT ISNULL(MAX(idpattern), 0) + 1 From pattern),N\'" + String.valueOf(content).replace("'", "''") + "\'," + choose + "," + status + "," + idgroup + "," + eds + ")";
        
        return Excecute.excute(insert, values, stmt, oConn, rs, "idpattern");
    }

    public boolean addEmendation(Connection oConn, Statement stmt, ResultSet rs, int idword, String content, int choose, int status, int idgroup, int idpage, int iduser, int idpattern, Timestamp tm) throws SELVAVIAException {

        // New emendations start with status 1, and the Timestamp is quoted in its toString form.
        String insertSql = "insert into emendation(idword, idpattern, idgroup, iduser, emen_datetime, idpage, status) "
                + " VALUES(" + idword + "," + idpattern + "," + idgroup + "," + iduser + ",\'" + tm + "\'," + idpage + ",1)";

        return Excecute.excute(insertSql, stmt, oConn);
    }

    public ResultSet searchPatternByIdwordGroup(Connection oConn, Statement stmt, int idword, int flag) throws SELVAVIAException {
       
        // The subquery fetches the emen_datetime of the pattern's status 1 emendation, or null
        // when there is none; more than one such emendation for a pattern makes SQL Server reject
        // the query. When flag is not 1, the idword argument is compared with idgroup.
        String sql = "SELECT pattern.idword,pattern.idpattern,pattern.content,pattern.choose,pattern.status,pattern.em,pattern.idgroup,"
                + " (select emen_datetime FROM emendation WHERE emendation.idpattern=pattern.idpattern and emendation.status=1) as \'emen_datetime\'"
                + " FROM pattern " + " where " + ((flag == 1) ? "pattern.idword" : "pattern.idgroup") + "=" + idword + " and pattern.status=1";
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchNlpatternByIdgroup(Connection oConn, Statement stmt, int idgroup) throws SELVAVIAException {
       
        // There is no status filter, so every nlpattern row of the group is returned.
        String sql = "select idpattern, content, idgroup from nlpattern where idgroup=" + idgroup;
        
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchEmendationByIdhUnitnoIdpate(Connection oConn, Statement stmt, int idh, int unitno, int idpage) throws SELVAVIAException {
        
        // The join to abt needs both idword and idgroup to match. Because WHERE tests abt columns,
        // emendations without a matching abt row drop out, while a missing pattern only leaves
        // patterncontent null.
        String sql = "SELECT  emendation.idword, emendation.idpattern,  emendation.iduser,  emendation.status,  emendation.emen_datetime,  emendation.idpage, emendation.idgroup,  abt.content AS abtcontent,  abt.fcrid, abt.fcgroupid, pattern.content AS patterncontent FROM "
                + " emendation"
                + " LEFT JOIN  abt ON  emendation.idword =  abt.idword AND  emendation.idgroup =  abt.idgroup LEFT JOIN "
                + " pattern ON  emendation.idpattern =  pattern.idpattern WHERE  abt.unitno =" + unitno + " AND emendation.idpage =" + idpage + " AND abt.idh =" + idh + " AND emendation.status = 1";
       
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchPatternByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
        
        // Every abt row of the unit appears; one with no pattern yields nulls in the pattern
        // columns. Patterns of any status are included. A group's patterns (idword 0) come once,
        // on its first word (fnseqgrp 1).
        String sql = "SELECT  pattern.idword, pattern.idpattern, pattern.content, pattern.choose, pattern.status, pattern.em, pattern.idgroup FROM "
                + " abt "
                + " LEFT JOIN  pattern ON  abt.idword =  pattern.idword OR (pattern.idword = 0 AND abt.idgroup = pattern.idgroup AND abt.fnseqgrp = 1) WHERE  abt.idh =" + idh + " AND  abt.unitno = " + unitno;
       
        return Excecute.query(sql, stmt, oConn);
    }

    public ResultSet searchPatternByBaseid(Connection oConn, Statement stmt, String baseid, int flag) throws SELVAVIAException {

        // String.valueOf makes a null baseid the text null before the quotes are doubled.
        String safeBaseid = String.valueOf(baseid).replace("'", "''");
        // flag 1 collects the idwords of abt rows with this fcrid; any other flag collects the
        // idgroups of rows with this fcgroupid. GROUP BY keeps each id once, so a pattern is not
        // repeated across several abt rows. Only patterns with status 1 come back.
        String sql = "SELECT pattern.idpattern,pattern.idword,pattern.content,pattern.choose,pattern.status,pattern.em,pattern.idgroup FROM "
                + ((flag == 1) ? "(SELECT idword FROM abt where fcrid=\'" + safeBaseid + "\' group by idword)" : "(SELECT idgroup FROM abt where fcgroupid=\'" + safeBaseid + "\' group by idgroup)") + " as baseid, pattern "
                + "WHERE " + ((flag == 1) ? "baseid.idword=pattern.idword" : "baseid.idgroup=pattern.idgroup") + " AND pattern.status = 1";
        
        return Excecute.query(sql, stmt, oConn);
    }

}
