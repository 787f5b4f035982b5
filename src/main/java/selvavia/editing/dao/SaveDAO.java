/*
 * Saves rearranged content per header id and unit number in saverearrange, and records unit
 * submissions in submitunit. Ids are written into the SQL text as numbers, and free text is passed
 * to Excecute as bound parameters.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.common.Interchange;
import selvavia.editing.common.UEDateUtil;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class SaveDAO {

	public SaveDAO() {
		
	}            
	
	/**
	 * Sorted newest first by datetime, so when several rows share idh and unitno, the first row
	 * read is the latest save.
	 */
	public ResultSet searchSaveRearrangeByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {   
    String query="  SELECT idh, unitno, iduser, datetime, [content] FROM saverearrange"
    	       + " WHERE (idh ="+idh+") AND (unitno ="+unitno+")"
    	       + " ORDER BY datetime DESC";      
    return Excecute.query(query, stmt, oConn); 
	}
	
	/**
	 * Builds a select, an update and an insert for the same idh and unitno and hands all three to
	 * one Excecute.excute call. The update gets content and the converted tag as its parameters;
	 * the insert gets content alone. Excecute decides which of the two runs. The insert always
	 * stores status 1, an empty tag and today's timestamp, whatever status and tag are passed.
	 */
	public boolean addSaveRearrange(Connection oConn, Statement stmt,int idh, int unitno, int iduser, String content, int status,String tag) throws SELVAVIAException {   
    String selectQuery="SELECT content from saverearrange where idh="+idh+" and unitno="+unitno;    
    String updateQuery = "UPDATE saverearrange SET content=?, tag=? where idh="+idh+" and unitno="+unitno ;		           
  	String insertQuery = " INSERT INTO saverearrange (idh, unitno, iduser, datetime, [content], status,tag)"+
                         "VALUES("+idh+","+unitno+","+iduser+",'"+UEDateUtil.getTodayTimestamp()+"',?,1,'')";
  	return Excecute.excute(selectQuery,updateQuery,insertQuery,oConn,new String[] {content, Interchange.convert(tag)},new String[] {content}); 
  	}
	
  /**
   * tm is written as quoted Timestamp text. The ids and page are written as numbers.
   */
  public boolean addSubmitUnit(Connection oConn, Statement stmt,int idh, int unitno, int iduser, int idpage, Timestamp tm, String content) throws SELVAVIAException {   
	  String insertQuery="insert into submitunit(idh, unitno, datetime, iduser, idpage) values("+idh+","+unitno+",'"+tm+"',"+iduser+","+idpage+") ";
	  return Excecute.excute(insertQuery,stmt,oConn);
  }
}
