/*
 * Stores and looks up variant entries in the variantmsseds table, plus the per-edition infocard
 * ordering kept in variantsorting. Every method builds one SQL string and runs it through Excecute
 * with the caller's Connection and Statement, doubling single quotes in quoted strings via
 * escapeSql. add always writes status 1, and the two lookups by word, group or fcrid return only
 * rows with status 1. Timestamps are inserted through their toString form inside quotes.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import selvavia.editing.common.Interchange;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class VariantmssedsDAO {

	/**
	 * Doubles single quotes. A null comes back as null and is appended as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public ResultSet searchByIdwordgroup(Connection oConn, Statement stmt, int idword, int flag) throws SELVAVIAException{
		// flag == 1 filters by idword, any other value by idgroup
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("SELECT fcrid,idword,idgroup,content,");
		strQuery.append("lastupd,fcdcicode,fcpicture,");
		strQuery.append("ifccsline,  ifcline,idpattern,");
		strQuery.append("final_checking,final_checking_datetime,infocard,wordno ");
		strQuery.append("FROM variantmsseds WHERE ");

		if(flag==1){
			strQuery.append("idword=");	
		}else{
			strQuery.append("idgroup=");	
		}
		strQuery.append(idword);
		// Results are ordered by fcdcicode and then idword, and only rows with status 1 are
		// returned.
		strQuery.append(" and status = 1 order by fcdcicode,idword");
		return Excecute.query(strQuery.toString(), stmt, oConn);

	}
	
	/**
	 * Finds the variants of every word that abt links to the given fcrid by joining on idword. A
	 * null fcrid throws NullPointerException at trim.
	 */
	public ResultSet searchByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("SELECT  variantmsseds.idword, variantmsseds.fcrid,variantmsseds.idgroup, variantmsseds.content, ");
		strQuery.append("variantmsseds.fcdcicode,variantmsseds.fcpicture ,");
		strQuery.append("variantmsseds.ifccsline,variantmsseds.ifcline,variantmsseds.wordno, ");
		strQuery.append("variantmsseds.final_checking FROM  variantmsseds INNER JOIN  abt ");
		strQuery.append("ON  abt.idword =  variantmsseds.idword WHERE abt.fcrid = '");
		strQuery.append(escapeSql(fcrid.trim()));
		strQuery.append("' AND variantmsseds.status = 1");
		return Excecute.query(strQuery.toString(), stmt, oConn);

	}
	
	/**
	 * Inserts one variant row with status fixed at 1, so it shows up in searchByIdwordgroup and
	 * searchByFcrid.
	 */
	public boolean add(Connection oConn, Statement stmt, int idword, String fcrid,String content, Timestamp lastupd, 
			String fcdcicode, int ifccsline, int ifcline,
			int idpattern, String fcpicture, String finalchecking, Timestamp finalcheckingdatetime,
			int infocard, int idgroup, double wordno) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append(" insert into variantmsseds");
		strQuery.append("(idword,  fcrid, content, lastupd, fcdcicode, ifccsline, ifcline,"); 
		strQuery.append("idpattern, fcpicture, final_checking, final_checking_datetime, infocard, idgroup,status,wordno) ");		
		strQuery.append(" values(");		
		strQuery.append(idword);
		strQuery.append(",'");
		strQuery.append(escapeSql(fcrid));
		// The N prefix makes content a national (Unicode) string literal. The other quoted strings
		// have no prefix.
		strQuery.append("',N'");
		strQuery.append(escapeSql(content));
		strQuery.append("','");
		// Timestamp.toString gives a form such as 2000-01-02 03:04:05.0. A null timestamp is
		// written as 'null'.
		strQuery.append(lastupd);
		strQuery.append("','");
		strQuery.append(escapeSql(fcdcicode));		
		strQuery.append("',");		
		strQuery.append(ifccsline);
		strQuery.append(",");		
		strQuery.append(ifcline);
		strQuery.append(",");
		strQuery.append(idpattern);
		strQuery.append(",'");
		strQuery.append(escapeSql(fcpicture));
		strQuery.append("','");		
		strQuery.append(escapeSql(finalchecking));
		strQuery.append("','");
		strQuery.append(finalcheckingdatetime);
		strQuery.append("',");		
		strQuery.append(infocard);
		strQuery.append(",");
		strQuery.append(idgroup);
		strQuery.append(",");
		strQuery.append(1);
		strQuery.append(",");
		// The double is appended in Java's form, so 3 is written as 3.0.
		strQuery.append(wordno);
		strQuery.append(")");
		return Excecute.excute(strQuery.toString(), stmt, oConn);

	}
	
	public ResultSet searchPicture(Connection oConn, Statement stmt, int idpattern, int infocard, String column) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("SELECT idword, fcrid,content,lastupd, ");
		strQuery.append("fcdcicode,fcpicture,ifccsline,ifcline, idpattern,final_checking,infocard, final_checking_datetime,idgroup ");
		strQuery.append("FROM variantmsseds  WHERE ");
		// An empty column adds no filter. Otherwise rows are limited to those whose fcdcicode
		// starts with the trimmed column, for example A gives left(fcdcicode,1)='A' AND. The
		// emptiness test runs on the untrimmed value, and a null column throws
		// NullPointerException.
		strQuery.append(column.isEmpty()?"":"left(fcdcicode,1)='"+escapeSql(column.trim())+"' AND ");
		strQuery.append("idpattern = ");
		strQuery.append(idpattern);		
		strQuery.append(" AND infocard = ");
		strQuery.append(infocard);		
		return Excecute.query(strQuery.toString(), stmt, oConn);

	}
	

	/**
	 * Always sets idpattern and lastupd. content is replaced only when it is not blank after
	 * trimming, so content of spaces leaves the stored content as it is. When it is replaced, the
	 * converted but untrimmed value is written. A null content throws NullPointerException.
	 */
	public boolean updateVariantmssedsByFcrid(Connection oConn, Statement stmt, String fcrid, String content, Timestamp lastupd, int idpattern) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append(content.trim().isEmpty()?"update variantmsseds set idpattern= "+idpattern:"update variantmsseds set idpattern= "+idpattern+", content='"+escapeSql(Interchange.convert(content))+"'");
		strQuery.append(", lastupd='"+lastupd+"' where fcrid='"+escapeSql(fcrid)+"';");		
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}
	
	/**
	 * Updates every row whose fcgroupid equals fcgroup, setting idpattern and lastupd. content is
	 * left alone.
	 */
	public boolean updateVariantmssedsByFcgroupid(Connection oConn, Statement stmt, String fcgroup, Timestamp lastupd, int idpattern) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("update variantmsseds set idpattern= "+idpattern+",lastupd='"+lastupd+"' where fcgroupid='"+escapeSql(fcgroup)+"';");		
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}
	
	public ResultSet searchVariantSorting(Connection oConn, Statement stmt, String fcedition) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		// Returns the infocard order stored for one edition, ascending by seq.
		strQuery.append("SELECT fcedition, infocard,seq from variantsorting where fcedition='"+escapeSql(fcedition)+"' order by seq;");		
		return Excecute.query(strQuery.toString(), stmt, oConn);
	}

	/**
	 * Adds one ordering row. infocard is quoted here as a string, while seq goes in as a bare
	 * integer.
	 */
	public boolean addVariantSorting(Connection oConn, Statement stmt, String fcedition, String infocard, int seq) throws SELVAVIAException{
		StringBuilder strQuery = new StringBuilder();
		strQuery.append("insert into variantsorting(fcedition, infocard, seq) values('"+escapeSql(fcedition)+"','"+escapeSql(infocard)+"',"+seq+");");		
		return Excecute.excute(strQuery.toString(), stmt, oConn);
	}
}
