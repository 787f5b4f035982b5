/*
 * Reads, inserts and updates rows of the sutta table by concatenating SQL text and handing it,
 * with the caller's Connection and Statement, to Excecute. Inserts take idseries and idbasetext
 * from the caller, and these are the keys searchHeader later joins on to reach series and
 * basetext. Updates locate a row by its trimmed fcrid rather than by id. As in the series DAO,
 * methods ending in an underscore pass fcname through Interchange.convert, and the int overloads
 * send the column list and the VALUES part separately to Excecute.excute with a ResultSet and the
 * column name id.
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

public class SuttaDAO {

	/**
	 * Doubles each single quote so a value cannot close its literal early. Null passes through and
	 * is appended as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Returns every sutta row ordered by id, including the four fields fcbegcsnum, fcendcsnum,
	 * fcbcsline and fcecsline that the add and update methods fill.
	 */
	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append(
				"SELECT fcrid, fcname, fcedition, fnseq, idseries, idbasetext, id, lastupd, fcendcsnum,  fcbegcsnum, fcbcsline, fcecsline FROM sutta");
		strQuery.append(" order by id ");
		return Excecute.query(strQuery.toString(),stmt, oConn);
	}

    /**
     * Rewrites fcname, lastupd and the four fields fcbegcsnum, fcendcsnum, fcbcsline and fcecsline
     * of the row whose fcrid matches. Those four fields and fcrid are trimmed, so any of them
     * being null throws NullPointerException before the statement is sent. fcname goes in
     * untrimmed.
     */
    public boolean updateSutta(Connection oConn, Statement stmt,CollectionBean collectionbean) throws SELVAVIAException{
	    StringBuilder strQuery = new StringBuilder();
	    strQuery.append(	"UPDATE  sutta ");
		strQuery.append("SET  fcname = '");
		strQuery.append(escapeSql(collectionbean.getFcname()));
		strQuery.append("', lastupd = '");		
		// lastupd is always set from SelvaViaDateUtil here, never taken from the bean.
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());	
		strQuery.append("', fcbegcsnum='");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("', fcendcsnum='");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("', fcbcsline='");
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("', fcecsline='");
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		// Keyed on the trimmed fcrid, so leading or trailing spaces in the bean do not stop the
		// match against a trimmed stored value.
		strQuery.append("' where fcrid = '");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("'");		
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}

    /**
     * Identical to updateSutta, except that fcname is passed through Interchange.convert before
     * its quotes are doubled.
     */
    public boolean updateSutta_(Connection oConn, Statement stmt,CollectionBean collectionbean) throws SELVAVIAException{
	    StringBuilder strQuery = new StringBuilder();
	    strQuery.append(	"UPDATE  sutta ");
		strQuery.append("SET  fcname = '");
		strQuery.append(escapeSql(Interchange.convert(collectionbean.getFcname())));
		strQuery.append("', lastupd = '");		
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());	
		strQuery.append("', fcbegcsnum='");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("', fcendcsnum='");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("', fcbcsline='");
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("', fcecsline='");
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		strQuery.append("' where fcrid = '");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("'");		
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}

	
	
	
	/**
	 * Inserts one sutta row. Here every bean string is trimmed, including fcedition and fcname,
	 * unlike the series inserts. The ints idseries and idbasetext are written unquoted and are not
	 * checked here against the series or basetext tables.
	 */
	public boolean addSutta(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries, int idbasetext) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("INSERT INTO sutta ");
		strQuery.append("(fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, ");
		strQuery.append("fcbcsline, fcecsline, id, idbasetext) ");
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcname().trim()));
		strQuery.append("',");		
		// fnseq and idseries are numeric, so they sit between commas without quotes. Mixing up
		// which pieces carry quotes would misalign the twelve columns named above.
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",");		
		strQuery.append(idseries);
		strQuery.append(",'");		
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("','");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		strQuery.append("',");
		// The id comes from the current maximum in the same statement. An empty table gives 1, and
		// a maximum of 120 gives 121. The maximum is read with update locks held to the end of the
		// insert, so a concurrent add waits and takes the next id.
		strQuery.append("(SELECT ISNULL(MAX(id), 0) + 1 From sutta WITH (UPDLOCK, HOLDLOCK))");		
		strQuery.append(",");
		// idbasetext comes after the id subquery because it is the last column in the list above.
		strQuery.append(idbasetext);		
		strQuery.append(")");
		
		return Excecute.excute(strQuery.toString(), stmt, oConn);

	}

	
	/**
	 * Same insert as addSutta, with the trimmed fcname converted by Interchange.convert before
	 * escaping.
	 */
	public boolean addSutta_(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries, int idbasetext) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("INSERT INTO sutta ");
		strQuery.append("(fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, ");
		strQuery.append("fcbcsline, fcecsline, id, idbasetext) ");
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(Interchange.convert(collectionbean.getFcname().trim())));
		strQuery.append("',");		
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",");		
		strQuery.append(idseries);
		strQuery.append(",'");		
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("','");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		strQuery.append("',");
		strQuery.append("(SELECT ISNULL(MAX(id), 0) + 1 From sutta WITH (UPDLOCK, HOLDLOCK))");		
		strQuery.append(",");
		strQuery.append(idbasetext);		
		strQuery.append(")");
		
		return Excecute.excute(strQuery.toString(), stmt, oConn);

	}
	
	
	
	
	
	/**
	 * Builds only the VALUES part. The INSERT head with its twelve columns is given to
	 * Excecute.excute as a separate argument, together with rs and the column name id, and the int
	 * from that call is returned unchanged.
	 */
	public int addSutta(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries, int idbasetext, ResultSet rs) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcname().trim()));
		strQuery.append("',");		
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",");		
		strQuery.append(idseries);
		strQuery.append(",'");		
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("','");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		strQuery.append("',");
		// Same locked MAX(id) + 1 subquery as in the boolean insert, so the value order must still
		// match the column list passed below.
		strQuery.append("(SELECT ISNULL(MAX(id), 0) + 1 From sutta WITH (UPDLOCK, HOLDLOCK))");		
		strQuery.append(",");
		strQuery.append(idbasetext);		
		strQuery.append(")");
		
		return Excecute.excute("INSERT INTO sutta (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, "
		+ "fcbcsline, fcecsline, id, idbasetext) ", strQuery.toString(), stmt, oConn, rs, "id");

	}

	
	
	
	/**
	 * Same as the int addSutta, with the trimmed fcname converted by Interchange.convert.
	 */
	public int addSutta_(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries, int idbasetext, ResultSet rs) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("VALUES ('");
		strQuery.append(escapeSql(collectionbean.getFcrid().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcedition().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(Interchange.convert(collectionbean.getFcname().trim())));
		strQuery.append("',");		
		strQuery.append(collectionbean.getFnseq());
		strQuery.append(",");		
		strQuery.append(idseries);
		strQuery.append(",'");		
		strQuery.append(SelvaViaDateUtil.dbgetCurrentDateTimeStamp());
		strQuery.append("','");
		strQuery.append(escapeSql(collectionbean.getFcbegcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcendcsnum().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcbcsline().trim()));
		strQuery.append("','");		
		strQuery.append(escapeSql(collectionbean.getFcecsline().trim()));
		strQuery.append("',");
		strQuery.append("(SELECT ISNULL(MAX(id), 0) + 1 From sutta WITH (UPDLOCK, HOLDLOCK))");		
		strQuery.append(",");
		strQuery.append(idbasetext);		
		strQuery.append(")");
		
		return Excecute.excute("INSERT INTO sutta (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, "
		+ "fcbcsline, fcecsline, id, idbasetext) ", strQuery.toString(), stmt, oConn, rs, "id");

	}
	
	
	
	
	/**
	 * Looks up one sutta by trimmed fcrid and adds the fcrid and fcedition of its base text and
	 * the fcrid of its series. The aliases fcridbasetext, fceditionbasetext and fcridseries keep
	 * those joined columns apart from the sutta's own fcrid and fcedition.
	 */
	public ResultSet searchHeader(Connection oConn, Statement stmt,String fcridh3) throws SELVAVIAException{
         StringBuilder strQuery = new StringBuilder();
         strQuery.append("SELECT\t");
         strQuery.append(" sutta.fcrid,");
         strQuery.append("sutta.fcedition,");
         strQuery.append("sutta.fcbegcsnum,");
         strQuery.append("sutta.fcendcsnum,");                  
         strQuery.append("sutta.fcbcsline,");
         strQuery.append("sutta.fcname, ");
         strQuery.append("\t sutta.fcecsline,");
         strQuery.append("sutta.idbasetext,");                       
         strQuery.append("basetext.fcrid AS fcridbasetext, ");
         strQuery.append("\t basetext.fcedition AS fceditionbasetext,");
         strQuery.append("sutta.idseries, ");                  
         strQuery.append("\t series.fcrid AS fcridseries, ");
         strQuery.append("sutta.id");          
 		 strQuery.append(" FROM sutta");		       
 		 // Both joins are inner joins, so a sutta whose idbasetext or idseries matches no row in
 		 // basetext or series yields an empty result.
 		 strQuery.append(" INNER JOIN ");		 
 		 strQuery.append(" basetext ON ");		 
 		 strQuery.append(" sutta.idbasetext =  basetext.id");
 		 strQuery.append(" INNER JOIN ");		 
 		 strQuery.append(" series ON ");		 
 		 strQuery.append(" sutta.idseries =  series.id");		
		 strQuery.append(" WHERE sutta.fcrid = '");
		 strQuery.append(escapeSql(fcridh3.trim()));		 
		 strQuery.append("'");
         return Excecute.query(strQuery.toString(),stmt, oConn);
	}
}
