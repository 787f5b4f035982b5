/*
 * Builds SQL text for the saveword, wordhistory, undecidedword, emendation and interestingword
 * tables, joined with abt and pattern, by concatenating the caller's values. Writes go to
 * Excecute.excute and reads to Excecute.query, each with the caller's Statement and Connection.
 * Write methods return what Excecute.excute reports, and read methods return the ResultSet unread,
 * so the caller moves its cursor. String idh arguments pass through idList before they are placed
 * in an IN clause. Int arguments go straight into the text. Several methods switch SQL on a flag.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

/**
 * Declares no fields, so one instance can serve any number of calls.
 */
public class WordDAO {
	
	/**
	 * Parses each comma-separated part as a long and rejoins the parts with bare commas, so only
	 * digits, minus signs and commas reach the SQL. For example " 12 , 5" becomes "12,5", and "+7"
	 * becomes "7".
	 */
	private static String idList(String idh) throws SELVAVIAException {
		StringBuilder sb = new StringBuilder();
		try {
			// A blank part, such as the one between two adjacent commas, a non-number, a value
			// beyond the long range or a null idh throws a RuntimeException, which is rethrown as
			// SELVAVIAException.
			for (String part : idh.split(",")) {
				// Each number appends at least one character, so the comma goes between parts and
				// never leads or trails.
				if (sb.length() > 0) sb.append(',');
				sb.append(Long.parseLong(part.trim()));
			}
		} catch (RuntimeException e) {
			throw new SELVAVIAException("WordDAO", "idList", e);
		}
		return sb.toString();
	}
		
	/**
	 * Replaces a saved entry on a page by sending one delete and then one insert. With idgroup 0
	 * the delete matches idword, otherwise idgroup. For idword=5, idgroup=0 and idpage=2 it
	 * deletes "where idpage=2 and idword=5". The Timestamp is quoted in its toString form.
	 */
	public boolean addSaveword(Connection oConn, Statement stmt, int idword,int idgroup, int iduser, int idpage, int idpattern, Timestamp datetime)throws SELVAVIAException {			
		return Excecute.excute(" delete from saveword where idpage="+idpage+" and "+ ((idgroup==0)?"idword="+idword:"idgroup="+idgroup)+
					" insert into saveword(idword, idgroup, iduser, idpage, idpattern , date_time) "+	
					" values("+idword+","+idgroup+","+iduser+","+idpage+","+idpattern+",'"+datetime+"')",stmt, oConn);		
	}	
	/**
	 * Only inserts, so every call adds another history row, even with the same arguments.
	 */
	public boolean addWordhistory(Connection oConn, Statement stmt, int idword,int idgroup, int iduser, int idpage, int idpattern, Timestamp datetime, int status) throws SELVAVIAException{
		return Excecute.excute(" insert into wordhistory(idword, idgroup, iduser, idpage, idpattern , date_time, status) "+
						" values("+idword+","+idgroup+","+iduser+","+idpage+","+idpattern+",'"+datetime+"',"+ status+")",stmt, oConn);	
	}
	
	/**
	 * Deletes the row with the same idword and idgroup before inserting, so a repeated call
	 * replaces the row instead of adding one. The timestamp is written as an N-prefixed string
	 * literal.
	 */
	public boolean addUndecidedword(Connection oConn, Statement stmt, int idword,int idgroup, int iduser, int idpage, int idpattern, Timestamp tm, int status) throws SELVAVIAException {
		return Excecute.excute("delete from undecidedword where idword="+idword+" and idgroup="+idgroup+
				"; INSERT INTO undecidedword (idword, iduser, idpattern, date_time, idgroup, status ) " +
				"VALUES("+idword+", "+iduser +","+idpattern +",N'"+tm+"',"+idgroup+","+status+")",stmt, oConn);		
	}
		
	/**
	 * Lists one unit's saved words on a page in lineno, then fnseq order. The WHERE test on
	 * saveword.idpage drops abt rows that have no saveword match, despite the outer joins.
	 * pattern.[content] is null where no pattern matches.
	 */
	public ResultSet searchSavedWordByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno, int idpage)throws SELVAVIAException {
		
			return Excecute.query(
					"SELECT abt.idword, saveword.idpattern, saveword.idpage, saveword.idgroup, saveword.date_time, pattern.[content] " +
					"FROM pattern  RIGHT OUTER JOIN  saveword  " +
					"ON pattern.idpattern = saveword.idpattern RIGHT OUTER JOIN abt  " +
					"ON saveword.idword = abt.idword " +
					"WHERE (abt.unitno = "+unitno+") " +
					"AND (abt.idh = "+idh+") " +
					"AND (saveword.idpage ="+idpage+") "+
					"ORDER BY abt.[lineno], abt.fnseq", stmt,oConn);
	}
	
	/**
	 * flag 1 returns ungrouped saved words with content, and also requires pattern.idword to
	 * match. flag 2 returns each saved group id once. Any other value returns every saved row of
	 * the unit's groups. The column order differs: flag 1 gives idword, content, idgroup, and the
	 * third query gives idword, idgroup, content. There is no ORDER BY.
	 */
	public ResultSet searchSavedWordByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno, int idpage, int flag)throws SELVAVIAException {
		
		return Excecute.query(
				flag==1?
				"SELECT saveword.idword,pattern.content,saveword.idgroup FROM"+		
				"(SELECT idword,idgroup from abt where idh="+idh+" and unitno="+unitno+") as abtdb, "+  
				"saveword,pattern WHERE abtdb.idword=pattern.idword and  saveword.idword=abtdb.idword and saveword.idpage="+idpage+" AND pattern.idpattern = saveword.idpattern"+
				" and saveword.idgroup=0":
					(flag==2?"SELECT saveword.idgroup  FROM"+
					"(SELECT idgroup from abt where idh="+idh+" and unitno="+unitno+" and idgroup<>0) as abtdb, "+
					"saveword WHERE saveword.idgroup=abtdb.idgroup and saveword.idpage="+idpage+" group by saveword.idgroup":
						"SELECT saveword.idword,saveword.idgroup,pattern.content  FROM"+
						"(SELECT idgroup from abt where idh="+idh+" and unitno="+unitno+" and idgroup<>0) as abtdb, "+
						"saveword,pattern WHERE saveword.idgroup=abtdb.idgroup and saveword.idpage="+idpage+
						" AND pattern.idpattern = saveword.idpattern "), stmt,oConn);
				
	}
	
	/**
	 * Returns the newest rows first. The idpage filter removes abt rows without history, so the
	 * LEFT JOIN keeps no unmatched rows.
	 */
	public ResultSet searchWordhistoryByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno, int idpage)throws SELVAVIAException {
		
		return Excecute.query(
					"SELECT wordhistory.iduser,wordhistory.idword,wordhistory.date_time,wordhistory.idpattern,  "+ 
					"  wordhistory.status,wordhistory.idgroup,wordhistory.idpage FROM abt LEFT JOIN  "+ 
					"  wordhistory ON  "+ 
					"  abt.idword =  "+ 
					"  wordhistory.idword WHERE abt.idh = "+idh+" AND abt.unitno ="+unitno+
					" AND wordhistory.idpage ="+idpage+" ORDER BY wordhistory.date_time DESC", stmt,oConn);
	}
	
	/**
	 * Returns only pattern.content, matching id against idword when flag is 1 and against idgroup
	 * otherwise.
	 */
	public ResultSet searchSavedWordByIdwordIdgroup(Connection oConn, Statement stmt, int id,int flag, int idpage)throws SELVAVIAException {
		
		return Excecute.query(
					"SELECT  pattern.content "+
					"FROM saveword "+
					"INNER JOIN  "+
					"pattern "+
					"ON "+
					" saveword.idpattern =  pattern.idpattern WHERE saveword."
					+(flag==1?"idword":"idgroup")+" = "+id+""+" AND saveword.idpage ="+idpage, stmt,oConn);		
	}
		
	//The function is used to get undecided word which need to work.
	public ResultSet searchUndecidedWordByIdh(Connection oConn, Statement stmt, String idh, int flag) throws SELVAVIAException {
		
		// idh may hold several comma-separated ids. flag 1 returns single words, matched on both
		// idword and idgroup; any other value returns every word of an undecided group. Both
		// status columns must be 1.
		return Excecute.query(  
				"SELECT  abt.idh, abt.idword, abt.fcrid, abt.[lineno], abt.fctype,abt.unitno, abt.idgroup, undecidedword.iduser, undecidedword.date_time,  " +
				"undecidedword.idpattern, pattern.em, pattern.status, pattern.choose,  abt.content " +
				"FROM  abt INNER JOIN  undecidedword ON  abt.idgroup =  undecidedword.idgroup and "+(flag==1?"abt.idgroup=0 and abt.idword =  undecidedword.idword ":"abt.idgroup<>0 ")+" INNER JOIN  pattern ON  undecidedword.idpattern =  pattern.idpattern " +
				"WHERE  abt.idh IN ("+idList(idh)+") AND " +
				" undecidedword.status = 1 " +
				"AND pattern.status = 1 " +
				"ORDER BY  abt.idh, abt.unitno ,abt.[lineno], abt.fnseq " +
				"ASC", stmt,oConn);
	}	
			
	/**
	 * Requires emendation to match abt on both idword and idgroup. A malformed idh fails in idList
	 * before any query runs.
	 */
	public ResultSet searchEmedationWordByIdh(Connection oConn, Statement stmt, String idh)throws SELVAVIAException {
		
		return Excecute.query(  
			"SELECT  abt.idh, abt.idword, abt.fcrid, abt.[lineno], abt.fctype,abt.unitno, abt.idgroup, emendation.idpage, emendation.iduser, pattern.content, pattern.choose, pattern.em " + 
			"FROM  abt INNER JOIN  emendation ON  abt.idword =  emendation.idword and abt.idgroup =  emendation.idgroup INNER JOIN  pattern ON  " +
			"emendation.idpattern =  pattern.idpattern " + 
			"WHERE  abt.idh IN ("+idList(idh)+") AND  "+						
			" emendation.idpage = 2 AND "+
			" pattern.status = 1 " +	
			"ORDER BY  abt.idh ASC, abt.unitno ASC, abt.[lineno] ASC, abt.fnseq ASC", stmt,oConn);
	}	
	
	/**
	 * flag 1 joins on idword. Any other value joins on idgroup and excludes group 0, so every word
	 * of a marked group is returned. Only status 1 rows count.
	 */
	public ResultSet searchInterestingWord(Connection oConn, Statement stmt, String idh,int flag) throws SELVAVIAException {
		
		return Excecute.query(
				"SELECT   abt.idh,abt.content,abt.ebt,  abt.idword,  abt.fcrid,  abt.[lineno],  abt.fctype,abt.idgroup,  interestingword.status," +
				"  interestingword.iduser,  interestingword.date_time, abt.unitno, abt.fnseq FROM   abt " +
				(flag==1?"INNER JOIN   interestingword ON   abt.idword =   interestingword.idword ":	
					"INNER JOIN   interestingword ON   abt.idgroup =   interestingword.idgroup and abt.idgroup<>0 ")+
				"WHERE  abt.idh IN ("+idList(idh)+") AND  interestingword.status = 1 ORDER BY abt.idh ASC, abt.unitno ASC, " + 
				" abt.[lineno] ASC, abt.fnseq ASC", stmt,oConn);
	}			
	
	/**
	 * Matches the overload above, with an added equality test on iduser.
	 */
	public ResultSet searchInterestingWord(Connection oConn, Statement stmt, String idh,int flag, int iduser) throws SELVAVIAException {
		
		return Excecute.query(
				"SELECT   abt.idh,abt.content,abt.ebt,  abt.idword,  abt.fcrid,  abt.[lineno],  abt.fctype,abt.idgroup,  interestingword.status," +
				"  interestingword.iduser,  interestingword.date_time, abt.unitno, abt.fnseq FROM   abt " +
				(flag==1?"INNER JOIN   interestingword ON   abt.idword =   interestingword.idword ":	
					"INNER JOIN   interestingword ON   abt.idgroup =   interestingword.idgroup and abt.idgroup<>0 ")+
				"WHERE  abt.idh IN ("+idList(idh)+") AND  interestingword.status = 1 and iduser="+ iduser+
				" ORDER BY abt.idh ASC, abt.unitno ASC, " + 
				" abt.[lineno] ASC, abt.fnseq ASC", stmt,oConn);
	}			
	
}
