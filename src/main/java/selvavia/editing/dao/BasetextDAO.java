/*
 * Builds SQL text for the basetext table and hands it to Excecute, either as a query returning a
 * ResultSet or as a write. The searches list all rows by id or match one edition or one fcrid. The
 * updates rewrite fcname, the four range fields and lastupd for one fcrid, and the inserts create
 * a row whose id is computed inside the statement. Each method ending in an underscore differs
 * from its partner only in passing fcname through Interchange.convert before escaping, and the
 * caller supplies the connection and statement.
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

public class BasetextDAO {

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal; for example it's
	 * becomes it''s. null is returned unchanged.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Unlike the two keyed searches, this list does not select the status column.
	 */
	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {
		String sql = "SELECT fcrid, fcedition, fcname, fnseq, idseries, id, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline FROM  basetext  order by id ";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * The edition is trimmed before escaping, so an argument of ' A1 ' is compared as A1; a null
	 * argument throws NullPointerException at trim.
	 */
	public ResultSet searchByFcedition(Connection oConn, Statement stmt,String fcedition) throws SELVAVIAException {
		String sql = "SELECT fcrid, fcedition, fcname, fnseq, idseries, id, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, status FROM  basetext where fcedition='"+escape(fcedition.trim())+"'";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Same columns as searchByFcedition but keyed on fcrid, the key that the update methods also
	 * match on.
	 */
	public ResultSet searchByFcrid(Connection oConn, Statement stmt,String fcrid) throws SELVAVIAException {
		String sql = "SELECT fcrid, fcedition, fcname, fnseq, idseries, id, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, status FROM  basetext where fcrid='"+escape(fcrid.trim())+"'";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * fcname is escaped without trimming, while the range fields and fcrid are trimmed, so a null
	 * in any of those throws before any SQL runs. lastupd takes the timestamp that
	 * SelvaViaDateUtil produces in the application, not a database clock value.
	 */
	public boolean updateBasetext(Connection oConn, Statement stmt,CollectionBean collectionbean) throws SELVAVIAException {
		String sql = "UPDATE  basetext " + "SET  fcname = '"+ escape(collectionbean.getFcname()) + "', lastupd = '"+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "', fcbegcsnum='"
				+ escape(collectionbean.getFcbegcsnum().trim()) + "', fcendcsnum='"+ escape(collectionbean.getFcendcsnum().trim()) + "', fcbcsline='"+ escape(collectionbean.getFcbcsline().trim()) 
				+ "', fcecsline='"+ escape(collectionbean.getFcecsline().trim()) + "' where fcrid = '"+ escape(collectionbean.getFcrid().trim())+"'";
		return Excecute.excute(sql,stmt, oConn);
	}

	/**
	 * Same statement as updateBasetext except that fcname goes through Interchange.convert before
	 * escaping, still untrimmed.
	 */
	public boolean updateBasetext_(Connection oConn, Statement stmt,CollectionBean collectionbean) throws SELVAVIAException {
		String sql = "UPDATE  basetext "+ "SET  fcname = '"+ escape(Interchange.convert(collectionbean.getFcname())) 
				+ "', lastupd = '"+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "', fcbegcsnum='"
				+ escape(collectionbean.getFcbegcsnum().trim()) + "', fcendcsnum='"	+ escape(collectionbean.getFcendcsnum().trim()) 
				+ "', fcbcsline='"+ escape(collectionbean.getFcbcsline().trim()) + "', fcecsline='"+ escape(collectionbean.getFcecsline().trim()) 
				+ "' where fcrid = '"+ escape(collectionbean.getFcrid().trim())+"'";
		return Excecute.excute(sql, stmt, oConn);		
	}
	
	/**
	 * fnseq and idseries are written unquoted as numbers, and db and status both start at 0. id is
	 * one more than the current maximum id, or 1 on an empty table because ISNULL turns the
	 * missing maximum into 0. UPDLOCK and HOLDLOCK keep the rows read locked until the transaction
	 * ends, so a concurrent insert of the same form waits instead of reading the same maximum.
	 */
	public boolean addBasetext(Connection oConn, Statement stmt,CollectionBean collectionbean, int idseries) throws SELVAVIAException {
		String sql = "INSERT INTO basetext (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, db, status) "
				+ "VALUES ('"
				+ escape(collectionbean.getFcrid().trim())
				+ "','"	+ escape(collectionbean.getFcedition().trim())
				+ "','"	+ escape(collectionbean.getFcname().trim()) 
				+ "',"+ collectionbean.getFnseq()
				+ ","+ idseries + ",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "','"
				+ escape(collectionbean.getFcbegcsnum().trim())+"','"+ escape(collectionbean.getFcendcsnum().trim())
				+"','"+ escape(collectionbean.getFcbcsline().trim())+ "','"
				+ escape(collectionbean.getFcecsline().trim())+"',(SELECT ISNULL(MAX(id), 0) + 1 From basetext WITH (UPDLOCK, HOLDLOCK)),0,0)";
		return Excecute.excute(sql, stmt, oConn);
	}	
	
	/**
	 * Identical to the boolean addBasetext except that the trimmed fcname passes through
	 * Interchange.convert before escaping.
	 */
	public boolean addBasetext_(Connection oConn, Statement stmt,CollectionBean collectionbean, int idseries) throws SELVAVIAException {
		String sql = "INSERT INTO basetext (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, db, status) "
				+ "VALUES ('" + escape(collectionbean.getFcrid().trim())+ "','"
				+ escape(collectionbean.getFcedition().trim())
				+ "','"	+ escape(Interchange.convert(collectionbean.getFcname().trim()))
				+ "'," + collectionbean.getFnseq() + ","
				+ idseries	+ ",'"
				+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "','"
				+ escape(collectionbean.getFcbegcsnum().trim())+ "','"
				+ escape(collectionbean.getFcendcsnum().trim())	+	"','"
				+ escape(collectionbean.getFcbcsline().trim())	+ "','"
				+ escape(collectionbean.getFcecsline().trim())	+	"',(SELECT ISNULL(MAX(id), 0) + 1 From basetext WITH (UPDLOCK, HOLDLOCK)),0,0)";
		return Excecute.excute(sql, stmt, oConn);
	}
	
	/**
	 * Builds the same row as the boolean addBasetext but keeps the column list and the VALUES
	 * clause apart. It passes both, with rs and the column name id, to the six-argument
	 * Excecute.excute and returns that call's int as is.
	 */
	public int addBasetext(Connection oConn, Statement stmt,CollectionBean collectionbean, int idseries,ResultSet rs) throws SELVAVIAException {
		String sql = "INSERT INTO basetext (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id,db, status) ";
		String values = "VALUES ('"+ escape(collectionbean.getFcrid().trim()) + "','" + escape(collectionbean.getFcedition().trim()) + "','" + escape(collectionbean.getFcname().trim()) + "'," + collectionbean.getFnseq()
				+ ","+ idseries + ",'"+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "','" + escape(collectionbean.getFcbegcsnum().trim()) + "','"+ escape(collectionbean.getFcendcsnum().trim())
				+"','"+ escape(collectionbean.getFcbcsline().trim())	+ "','" + escape(collectionbean.getFcecsline().trim())+"',(SELECT ISNULL(MAX(id), 0) + 1 From basetext WITH (UPDLOCK, HOLDLOCK)),0,0)";
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
	}
	
	/**
	 * The int-returning counterpart of addBasetext_, converting the trimmed fcname before
	 * escaping.
	 */
	public int addBasetext_(Connection oConn, Statement stmt,CollectionBean collectionbean, int idseries,ResultSet rs) throws SELVAVIAException {
		String sql = "INSERT INTO basetext (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id,db, status) ";
		String values = "VALUES ('"+ escape(collectionbean.getFcrid().trim()) 	+ "','"	+ escape(collectionbean.getFcedition().trim())
				+ "','"	+ escape(Interchange.convert(collectionbean.getFcname().trim())) +	"',"	+ collectionbean.getFnseq() 
				+ ","+ idseries + ",'"+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "','" + escape(collectionbean.getFcbegcsnum().trim())
				+ "','"+ escape(collectionbean.getFcendcsnum().trim()) +"','"+ escape(collectionbean.getFcbcsline().trim()) 
				+ "','"+ escape(collectionbean.getFcecsline().trim())	+	"',(SELECT ISNULL(MAX(id), 0) + 1 From basetext WITH (UPDLOCK, HOLDLOCK)),0,0)";
		return Excecute.excute(sql, values, stmt, oConn, rs, "id");
	}
}
