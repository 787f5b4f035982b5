/*
 * Reads and writes rows of the series table by building SQL text and passing it, with the caller's
 * Connection and Statement, to Excecute. Each quoted value goes through escapeSql first, and every
 * insert computes the new id inside the statement from the table's current maximum. The boolean
 * methods return what Excecute.excute reports. The int overloads hand the column list and the
 * VALUES part to a separate Excecute.excute form, together with a ResultSet and the column name
 * id. Methods ending in an underscore differ only in running fcname through Interchange.convert
 * before escaping.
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

public class SeriesDAO {

	/**
	 * Doubles each single quote so the value stays inside its quoted literal, turning it's into
	 * it''s. A null stays null, and StringBuilder then appends the four characters null, so the
	 * literal reads 'null'.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Orders by fcedition, then fnseq, so all series of one edition come out together in sequence
	 * order.
	 */
	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append(
				"SELECT fcrid, fcedition, fcname, lastupd, fnseq, id FROM series ORDER BY fcedition, fnseq ;");
		return Excecute.query(strQuery.toString(),stmt, oConn);
	}

	public ResultSet searchByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append(
				"SELECT fcrid, fcedition, fcname, lastupd, fnseq, id FROM series where fcrid='");
		// The fcrid is used as given, whereas the add methods store it trimmed.
		strQuery.append(escapeSql(fcrid));		
		strQuery.append("'");
		return Excecute.query(strQuery.toString(),stmt, oConn);
	}
	
	/**
	 * Renames the row with the given numeric id and stamps lastupd with the current time from
	 * SelvaViaDateUtil. The id goes in unquoted as an integer.
	 */
	public boolean updateSeries(Connection oConn, Statement stmt, String fcname, int id) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
	    strQuery.append(	"UPDATE  series ");
		strQuery.append("SET  fcname = '");
		strQuery.append(escapeSql(fcname));
		strQuery.append("', lastupd = '");
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("' where id = ");
		strQuery.append(id);
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}

	
	public boolean addSeries(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("INSERT INTO series (fcrid, fcedition, fcname, fnseq, lastupd, id) ");		
		
		strQuery.append("VALUES ('");
		// Only fcrid is trimmed, so a null fcrid throws NullPointerException before any SQL runs.
		// A null fcedition or fcname becomes the text 'null'.
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcname()));
		strQuery.append("',");
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",'");
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		// MAX(id) is read under UPDLOCK and HOLDLOCK, which keep those rows locked until the
		// insert ends. Two concurrent adds therefore get different ids: with ids 1 to 7 present
		// the new row gets 8, and an empty table gives 1.
		strQuery.append("',(SELECT ISNULL(MAX(id), 0) + 1 From series WITH (UPDLOCK, HOLDLOCK)))");
		

		
		return Excecute.excute(strQuery.toString(), stmt, oConn);

	}
	
	
	
	
	
	public boolean addSeries_(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("INSERT INTO series (fcrid, fcedition, fcname, fnseq, lastupd, id) ");
		
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition()));
		strQuery.append("','");		
		// Same statement as addSeries, except that fcname is converted by Interchange.convert
		// before its quotes are doubled.
		strQuery.append(escapeSql(Interchange.convert(collectionbean.getFcname())));
		strQuery.append("',");
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",'");
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("',(SELECT ISNULL(MAX(id), 0) + 1 From series WITH (UPDLOCK, HOLDLOCK)))");
		

		
		return Excecute.excute(strQuery.toString(), stmt, oConn);

	}
	
	/**
	 * Builds only the VALUES part. The column list goes separately to Excecute.excute, along with
	 * rs and the name id, and the int it returns is passed back unchanged.
	 */
	public int addSeries(Connection oConn, Statement stmt, CollectionBean collectionbean, ResultSet rs) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcname()));
		strQuery.append("',");
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",'");
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("',(SELECT ISNULL(MAX(id), 0) + 1 From series WITH (UPDLOCK, HOLDLOCK)))");
		

		return Excecute.excute(" INSERT INTO series (fcrid, fcedition, fcname, fnseq, lastupd, id) ", strQuery.toString(), stmt, oConn , rs, "id");

	}
	
	
	
	/**
	 * Same as the int addSeries, with fcname passed through Interchange.convert before escaping.
	 */
	public int addSeries_(Connection oConn, Statement stmt, CollectionBean collectionbean, ResultSet rs) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition()));
		strQuery.append("','");		
		strQuery.append(escapeSql(Interchange.convert(collectionbean.getFcname())));
		strQuery.append("',");
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",'");
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("',(SELECT ISNULL(MAX(id), 0) + 1 From series WITH (UPDLOCK, HOLDLOCK)))");
		

		return Excecute.excute(" INSERT INTO series (fcrid, fcedition, fcname, fnseq, lastupd, id) ", strQuery.toString(), stmt, oConn , rs, "id");

	}
	
}
