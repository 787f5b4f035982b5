/*
 * Reads and writes the section table. Each row has a text key fcrid, an edition, a name, a
 * sequence number, the ids of its series, basetext and sutta, and begin/end csnum and line values.
 * New rows take MAX(id)+1, computed inside the INSERT under UPDLOCK, HOLDLOCK, so concurrent
 * inserts inside transactions wait instead of reading the same maximum. Methods ending in an
 * underscore pass the name through Interchange.convert before it is stored. The boolean variants
 * bind text as parameters, while the int variants build literal VALUES text and return an int from
 * Excecute.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class SectionDAO {

	public SectionDAO() {
		
	}

	// The OUTPUT batch of the int addSection methods is sent as text, so their text values are escaped.
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value such as O'Neil inside one literal as 'O''Neil'. A null
		// value is returned as null, but every caller trims first, so a null getter fails with
		// NullPointerException before reaching this method.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns every section ordered by id and includes lastupd, a column the fcrid lookup leaves
	 * out.
	 */
	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {   
    String query="SELECT fcrid, fcedition, fcname, fnseq, idseries, idbasetext, idsutta, id, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline from section  ORDER BY id";             
    return Excecute.query(query, stmt, oConn); 
	}
	
	/**
	 * The key is trimmed before binding, so padded input still matches. A null fcrid throws
	 * NullPointerException.
	 */
	public ResultSet searchByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException {   
    String query = "SELECT  [section].fcrid," + "[section].fcedition," + "[section].fcname, [section].fnseq, [section].idseries,"
            + "[section].idbasetext," + "[section].idsutta," + "[section].id, "
            + " [section].fcbegcsnum," + "[section].fcendcsnum," + "[section].fcbcsline, [section].fcecsline "
            + "FROM [section]" 
            + " WHERE [section].fcrid = ?";
    return Excecute.query(query, oConn, fcrid.trim()); 
	}
	 
	/**
	 * Every bound value except fcname is trimmed, so the name is stored with its spacing as given.
	 * The row to change is chosen by trimmed fcrid; edition, sequence and parent ids stay as they
	 * are.
	 */
	public boolean updateSection(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException {   
    String query="UPDATE  section SET  fcname = ?, fcbegcsnum=?, fcendcsnum=?, fcbcsline=?, fcecsline=? where fcrid = ?";             
    return Excecute.excute(query, oConn, collectionbean.getFcname(), collectionbean.getFcbegcsnum().trim(), collectionbean.getFcendcsnum().trim(),
            collectionbean.getFcbcsline().trim(), collectionbean.getFcecsline().trim(), collectionbean.getFcrid().trim());     
	}   
   
	 /**
	  * Changes only the name, which is converted by Interchange.convert and not trimmed.
	  */
	 public boolean updateSection_(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException {   
	    String query="UPDATE  section SET  fcname = ? where fcrid = ?";             
	    return Excecute.excute(query, oConn, Interchange.convert(collectionbean.getFcname()), collectionbean.getFcrid().trim());     
		}   
	 
	 
	/**
	 * fnseq, the parent ids and the current timestamp go into the SQL text. The seven trimmed text
	 * values are bound in column order: fcrid, fcedition, fcname, then the four csnum and line
	 * columns. For example, if the highest id is 41 the new row gets 42; on an empty table ISNULL
	 * turns the missing maximum into 0, so the first row gets 1.
	 */
	public boolean addSection(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES (?,?,?,"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"',?,?,?,?,(SELECT ISNULL(MAX(id), 0) + 1 From section WITH (UPDLOCK, HOLDLOCK)),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, oConn, collectionbean.getFcrid().trim(), collectionbean.getFcedition().trim(), collectionbean.getFcname().trim(),
				collectionbean.getFcbegcsnum().trim(), collectionbean.getFcendcsnum().trim(), collectionbean.getFcbcsline().trim(), collectionbean.getFcecsline().trim());
		}

	/**
	 * Same insert as addSection, except the trimmed name is converted by Interchange.convert
	 * before binding.
	 */
	public boolean addSection_(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES (?,?,?,"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"',?,?,?,?,(SELECT ISNULL(MAX(id), 0) + 1 From section WITH (UPDLOCK, HOLDLOCK)),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, oConn, collectionbean.getFcrid().trim(), collectionbean.getFcedition().trim(), Interchange.convert(collectionbean.getFcname().trim()),
				collectionbean.getFcbegcsnum().trim(), collectionbean.getFcendcsnum().trim(), collectionbean.getFcbcsline().trim(), collectionbean.getFcecsline().trim());
   }
  
	/**
	 * Takes the field values directly and binds them without trimming; only fcname is converted.
	 */
	public boolean addSection(Connection oConn, Statement stmt, String fcrid,String fcedition, String fcname, int fnseq,int idseries,int idbasetext,int idsutta,String fcbegcsnum, String fcendcsnum,String fcbcsline,String fcecsline) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES (?,?,?,"
				+ fnseq+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"',?,?,?,?,(SELECT ISNULL(MAX(id), 0) + 1 From section WITH (UPDLOCK, HOLDLOCK)),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, oConn, fcrid, fcedition, Interchange.convert(fcname), fcbegcsnum, fcendcsnum, fcbcsline, fcecsline);
		}
	
	/**
	 * The column list and the VALUES text go to Excecute separately, together with rs and the
	 * column name "id", and Excecute's int result is returned. Every text value is trimmed and
	 * quote-escaped; the name is not converted.
	 */
	public int  addSection(ResultSet rs,Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) ";
		String values = "VALUES ('"+escapeSql(collectionbean.getFcrid().trim()) +"','"
				+ escapeSql(collectionbean.getFcedition().trim())+"','"
				+ escapeSql(collectionbean.getFcname().trim())+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"  
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ escapeSql(collectionbean.getFcbegcsnum().trim())+"','"
				+ escapeSql(collectionbean.getFcendcsnum().trim())+"','"
				+ escapeSql(collectionbean.getFcbcsline().trim())+"','"
				+ escapeSql(collectionbean.getFcecsline().trim())+"',(SELECT ISNULL(MAX(id), 0) + 1 From section WITH (UPDLOCK, HOLDLOCK)),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query,values,stmt,oConn,rs,"id");  
	   }
	
	/**
	 * The name is converted before it is escaped, so any quotes the conversion produces are also
	 * doubled.
	 */
	public int  addSection_(ResultSet rs,Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) ";
		String values = "VALUES ('"+escapeSql(collectionbean.getFcrid().trim()) +"','"
				+ escapeSql(collectionbean.getFcedition().trim())+"','"
				+ escapeSql(Interchange.convert(collectionbean.getFcname().trim()))+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ escapeSql(collectionbean.getFcbegcsnum().trim())+"','"
				+ escapeSql(collectionbean.getFcendcsnum().trim())+"','"
				+ escapeSql(collectionbean.getFcbcsline().trim())+"','"
				+ escapeSql(collectionbean.getFcecsline().trim())+"',(SELECT ISNULL(MAX(id), 0) + 1 From section WITH (UPDLOCK, HOLDLOCK)),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query,values,stmt,oConn,rs,"id");  
	   }
  
	/**
	 * Selects the sections whose parent sutta has the given trimmed fcrid and adds that key as
	 * suttafcrid. A section whose idsutta matches no sutta row is not returned.
	 */
	public ResultSet searchSectionBySuttaFcrid(Connection oConn, Statement stmt, String suttafcrid) throws SELVAVIAException {   				
     String query = "SELECT  [section].fcrid," + "[section].fcedition," + "[section].fcname," + "[section].fnseq," + "[section].idseries," 
                 + " [section].idbasetext," + "[section].idsutta,"	+ "[section].id,[section].lastupd,[section].fcbegcsnum," 
                 + " [section].fcendcsnum," + "[section].fcbcsline,[section].fcecsline,sutta.fcrid AS suttafcrid"
                 + " FROM [section] INNER JOIN  sutta ON  [section].idsutta =  sutta.id"
                 + " WHERE sutta.fcrid = ?";			
    return Excecute.query(query, oConn, suttafcrid.trim());
  }

	/**
	 * Unlike the other lookups, the key is not trimmed. Because the join to header must match all
	 * four ids, a section yields one row per matching header, or no row when it has no header.
	 */
	public ResultSet searchHeader(Connection oConn, Statement stmt, String fcridh4) throws SELVAVIAException {   
	  String query="SELECT  [section].idseries,"
	  		+ " [section].idbasetext,"
	  		+ " [section].idsutta,  series.fcrid AS fcridseries,"
	  		+ " basetext.fcedition AS fceditionbasetext, "
	  		+ " basetext.fcrid AS fcridbasetext, sutta.fcrid AS fcridsutta, "
	  		+ " [section].fcrid AS fcridsection,"
	  		+ " header.idh ,[section].id AS idsection FROM [section] INNER JOIN"
	  		+ "  series ON  [section].idseries =  series.id INNER JOIN "
	  		+ " basetext ON  [section].idbasetext =  basetext.id INNER JOIN "
	  		+ " sutta ON  [section].idsutta =  sutta.id INNER JOIN"
	  		+ "  header ON  [section].id =  header.idsection"
	  		+ " AND  [section].idsutta =  header.idsutta AND  [section].idbasetext = "
	  		+ " header.idbasetext AND  [section].idseries =  header.idseries"
	  		+ " WHERE  [section].fcrid = ?";  
      
      return Excecute.query(query, oConn, fcridh4);
   }
	
	/**
	 * Returns the edition, db and status of the basetext that the section with the trimmed key h4
	 * belongs to.
	 */
	public ResultSet searchBasetextStatus(Connection oConn, Statement stmt, String h4) throws SELVAVIAException {
		
		String query = "SELECT  basetext.fcedition,basetext.db,basetext.status "
				+ " FROM basetext INNER JOIN  [section] ON  [section].idbasetext =  basetext.id"
				+ " WHERE [section].fcrid = ?";        
         return Excecute.query(query, oConn, h4.trim());
	}

}
