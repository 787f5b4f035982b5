/*
 * Reads and writes the commentword, comment_content and comment_reason tables for a word or a word
 * group. Most searches take a flag that picks the key column: idword when it is 1, idgroup for any
 * other value. Inserts pass a column list and a VALUES clause separately, with rs and the column
 * name id, to Excecute.excute and return its int. comment_content rows are hidden by status 0, and
 * writing conclusion 1 first clears conclusion on the other rows of the same word or group.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.common.Interchange;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class CommentwordDAO {

	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * With flag 1 and id 12 the condition reads (idword=12), and flag 0 gives (idgroup=12). Rows
	 * come newest first with no status filter.
	 */
	public ResultSet searchCommentWordByIdwordGroup(Connection oConn, Statement stmt,int id, int flag) throws SELVAVIAException {
		String sql = "SELECT  idcomment, comment_date, status, idword, comment, idpage, iduser, id, idgroup "
				+ "FROM commentword  "
				+ "WHERE ("	+ (flag == 1 ? "idword" : "idgroup") + "=" + id + ") " 
				+ "ORDER BY comment_date DESC";
		return Excecute.query(sql, stmt, oConn);
	}
	
	/**
	 * Only rows with status 1 are returned, so entries removed by deleteComment_content drop out
	 * here.
	 */
	public ResultSet searchComment_contentByIdwordGroup(Connection oConn,Statement stmt, int id, int flag) throws SELVAVIAException {
		String sql = "SELECT comment_date,status,idword,comment,idpage,iduser,id,idgroup,conclusion "
				+ "FROM comment_content  " + "WHERE "+ (flag == 1 ? "idword" : "idgroup") + "=" + id 
				+ " and status=1" + " ORDER BY comment_date DESC";	
		return Excecute.query(sql, stmt, oConn);
	}
	/**
	 * No status filter, so a row removed by deleteComment_content is still returned by id.
	 */
	public ResultSet searchComment_contentById(Connection oConn,Statement stmt, int id) throws SELVAVIAException {
		String sql = "SELECT comment_date,status,idword,comment,idpage,iduser,id,idgroup,conclusion FROM comment_content  WHERE id="+ id;
		return Excecute.query(sql, stmt, oConn);
	}
	public ResultSet searchComment_reasonByIdwordGroup(Connection oConn, Statement stmt,int id, int flag) throws SELVAVIAException {
		String sql ="SELECT idcomment,id,datetime,iduser,idword,idgroup FROM comment_reason where "
				+ (flag == 1 ? "idword" : "idgroup") + "=" + id +	"  ORDER BY datetime DESC";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * New rows get status 1. The Timestamp enters the text in its toString form, yyyy-mm-dd
	 * hh:mm:ss.fffffffff. The comment is converted and then escaped, while idcomment is only
	 * escaped.
	 */
	public int add(Connection oConn, Statement stmt,ResultSet rs, int iduser, String idcomment,int idword, String comment, int idpage, int idgroup, Timestamp tm) throws SELVAVIAException {
		String sql ="INSERT INTO commentword(iduser, idcomment, comment_date, status, idword, comment, idpage, idgroup) ";
		String values = " VALUES(" + iduser
				+ ",'" + escape(idcomment)	+ "','"	+ tm + "',1,"
				+ idword	+ ",'"	+ escape(Interchange.convert(comment)) + "',"+ idpage + ","+ idgroup + ")";
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
	}
	/**
	 * Although abt is left-joined, the WHERE clause tests abt.idh and abt.unitno, so only status 1
	 * comments on the page that have a matching abt row for that idh and unit come back.
	 */
	public ResultSet searchCommentByIdhUnitnoIdpage(Connection oConn, Statement stmt,int idh, int unitno, int idpage) throws SELVAVIAException {
		String sql ="SELECT  commentword.idcomment, commentword.comment_date, commentword.status, commentword.idword,  commentword.comment, commentword.idpage, commentword.iduser, commentword.id, commentword.idgroup, "
				+ " abt.fcrid,  abt.fcgroupid, abt.content, abt.ebt " 
				+ "FROM  commentword "
				+ "LEFT JOIN  abt ON  commentword.idgroup =  abt.idgroup AND  commentword.idword =  abt.idword "
				+ "WHERE commentword.idpage ="+idpage+" AND  commentword.status = 1 AND abt.idh = "+idh+" AND abt.unitno = "+unitno;
		return Excecute.query(sql, stmt, oConn);
	}
	/**
	 * Rewrites the text and date of one row by id, converting the comment before escaping, as add
	 * does.
	 */
	public boolean updateCommentWord(Connection oConn, Statement stmt,String comment, int id, Timestamp tm) throws SELVAVIAException {
		String sql = "UPDATE  commentword "
			    + " SET  comment = '" + escape(Interchange.convert(comment)) 
			    + "', "
			    + " comment_date = '"	+ tm + "' where id = " + id;
		return Excecute.excute(sql, stmt, oConn);
	}
	
	public int addComment_reason(Connection oConn, Statement stmt,ResultSet rs, int iduser, String idcomment,int idword, int idpage, int idgroup, Timestamp tm) throws SELVAVIAException {
		String sql ="INSERT INTO comment_reason(iduser, idcomment, datetime, idword, idpage, idgroup) ";
		String values = " VALUES(" + iduser + ",'" 
				+ escape(idcomment)	+ "','"	+ tm + "'," + idword + ","+ idpage + ","+ idgroup + ")";
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
	}
    
	/**
	 * With conclusion 1, idgroup 0 and idword 7, the batch becomes an update setting conclusion=0
	 * where idword=7, followed by the insert. A nonzero idgroup makes the clear key on idgroup
	 * instead. The content is escaped but not converted, and new rows start with status 1.
	 */
	public int addComment_content(Connection oConn, Statement stmt,ResultSet rs, int iduser,String content, 
			int idword,int idpage, int idgroup, Timestamp tm,int conclusion) throws SELVAVIAException {
		String sql ="";
		String values="";
		
		// a new conclusion replaces any earlier one for the same word or group
		if(conclusion==1){
			sql ="update comment_content set conclusion=0 where "+				
				(idgroup == 0 ? "idword=" + idword : "idgroup=" + idgroup) + ";";
		}
		sql+="INSERT INTO comment_content(iduser, comment, comment_date, idword, idpage, idgroup,conclusion,status) ";
		values=" VALUES(" 
				+ iduser + ",'" + escape(content)	+ "','"	+ tm + "',"
				+ idword	+ "," + idpage + ","+ idgroup + ","+conclusion+",1)";
		
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
	}
	
	/**
	 * Both branches end in the same single-row update. With conclusion 1 it is preceded by a clear
	 * over the whole word or group, including this row, which the second statement then sets back
	 * to 1.
	 */
	public boolean updateComment_content(Connection oConn, Statement stmt,String comment, int id, Timestamp tm,int conclusion,int idword,int idgroup) throws SELVAVIAException {
		String sql="";
		if(conclusion==1){
			sql = "update comment_content set conclusion=0 where "+				
					(idgroup == 0 ? "idword=" + idword : "idgroup=" + idgroup) + ";";
			
			sql+= "UPDATE  comment_content "
				    + " SET  comment = '" + escape(comment) 
				    + "', "
				    + " comment_date = '"	+ tm + "', conclusion="+conclusion +" where id = " + id;
		}else {
			sql = "UPDATE  comment_content "
				    + " SET  comment = '" + escape(comment) 
				    + "', "
				    + " comment_date = '"	+ tm + "', conclusion="+conclusion +" where id = " + id;
		}				
		return Excecute.excute(sql, stmt, oConn);
	}
	
	/**
	 * Soft delete: the row stays in comment_content with status 0.
	 */
	public boolean deleteComment_content(Connection oConn, Statement stmt, int id) throws SELVAVIAException {
		String sql = "UPDATE  comment_content "
			    + " SET   status=0 where id = " + id;
		return Excecute.excute(sql, stmt, oConn);
	}
}
