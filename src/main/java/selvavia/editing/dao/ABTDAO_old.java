/*
 * Data access for the abt table and the tables tied to it by idword or idgroup, built as SQL
 * Server statements (bracketed names, ISNULL, N'' literals, table hints) assembled by string
 * concatenation. Every method receives the caller's Connection and Statement and hands the
 * finished SQL to Excecute: query for ResultSets, excute for single changes, excutebatch for the
 * multi-statement resets. Integer arguments are concatenated directly, while string arguments pass
 * through escapeLiteral, and the comma list in updateIdgroupByIdword through toIdList. resetUnit
 * and resetBlock select from abt, so they have to run while the rows they target are still there,
 * before delete removes a unit. The map-building overload of searchABTByIdhUnitNo runs the plain
 * query of the same name and walks its rows into caller-supplied collections.
 */
package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import selvavia.editing.bean.epdb.ABTBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

/**
 * Holds no fields, so one instance can be shared; all connection and statement state belongs to
 * the caller.
 */
public class ABTDAO_old {

	/**
	 * Search abt by idh and unit no
	 */

	public ResultSet searchABTByIdhUnitNo(Connection oConn, Statement stmt, int idh, int unitno)
			throws SELVAVIAException {
		// lineno is aliased as line, and callers such as the map-building overload must read that
		// alias. Rows come back ordered by line and then fnseq, so fragments of one line are
		// adjacent.
		String sql = "" + "" + "SELECT idword,idgroup, idh, fcrid, [lineno] as line  , "
				+ "fctype, fnseqgrp, [content], fnseq, lastupd, fcgroupid, unitno, ebt,"
				+ " status, dtpl1,dtpl2,dtpl3, dtp, newunit, new_idh" + " FROM abt" + "  WHERE "
				+ " idh = " + idh + " AND unitno = " + unitno + " order by line, fnseq";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Search abt by idh
	 */

	public ResultSet searchABTByIdh(Connection oConn, Statement stmt, int idh) throws SELVAVIAException {
		// Covers every unit of the header, ordered by unit, then line, then fnseq.
		String sql = "SELECT idword, idgroup, content, ebt, unitno, [lineno] from abt where idh=" + idh
				+ " ORDER BY unitno, [lineno], fnseq";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Search abt by idgroup
	 */

	public ResultSet searchABTByIdgroup(Connection oConn, Statement stmt, int idgroup) throws SELVAVIAException {
		// Ordering by fnseq alone gives the sequence of members within the group.
		String sql = "" + "" + "SELECT idword,idgroup, idh, fcrid, [lineno] as line  , "
				+ "fctype, fnseqgrp, [content], fnseq, lastupd, fcgroupid, unitno, ebt,"
				+ " status, dtpl1,dtpl2,dtpl3, dtp, newunit, new_idh" + " FROM abt" + "  WHERE "
				+ " idgroup = " + idgroup + "  order by fnseq";
		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Search distinct non-zero idgroup of abt by idh and unit no
	 */

	public ResultSet searchGroupRecord(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		// Grouping by idgroup yields each non-zero group once. Rows with idgroup 0 (ungrouped) are
		// left out.
		String sql = "" + "" + "SELECT idgroup FROM abt" + " WHERE "
				+ " idh = " + idh + " AND unitno = " + unitno + " and idgroup<>0 group by idgroup";

		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Has no GROUP BY, so a group appears once per abt row in it: three rows in group 12 give 12
	 * three times.
	 */
	public ResultSet searchGroupRecord1(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		String sql = "" + "" + "SELECT idgroup FROM abt" + " WHERE "
				+ " idh = " + idh + " AND unitno = " + unitno + " and idgroup<>0 ";

		return Excecute.query(sql, stmt, oConn);
	}

	/**
	 * Back up the abt rows of a unit and reset the records linked to them
	 */

	public boolean resetUnit(Connection oConn, Statement stmt, int idh, int unit, int iduser, Timestamp datetime)
			throws SELVAVIAException {
		String sql="";

		// Copies the unit's abt rows into resetunit and stamps each copy with the user and the
		// Timestamp's text form, so a later reset or delete still leaves a record.
		sql += "INSERT INTO resetunit(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, fcgroupid,lastupd,unitno,ebt,status,dtpl1,dtp,newunit,new_idh, idgroup,dtpl2,dtpl3, iduserreset, datetimereset)  (SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, fcgroupid,lastupd,unitno,ebt,status,dtpl1,dtp,newunit,new_idh, idgroup,dtpl2,dtpl3,"+iduser+",'"+datetime+"' From abt where abt.idh="+idh+" and unitno="+unit+");";
		// Each link table is reset twice: once through rows sharing an idword with the unit, once
		// through rows sharing a non-zero idgroup. The status <> 0 guard keeps rows that are
		// already 0 out of the update.
		sql +=" UPDATE variantmsseds SET status = 0 WHERE " + " variantmsseds.idword IN "
				+ "( SELECT  variantmsseds.idword  " + " FROM    variantmsseds  "
				+ " INNER JOIN abt ON variantmsseds.idword = abt.idword " + " WHERE  " + "  abt.idh = " + idh
				+ " AND unitno = " + unit + " " + " ) AND variantmsseds.status <> 0; ";
		sql += " UPDATE variantmsseds SET status = 0 WHERE " + " variantmsseds.idgroup IN ( "
				+ "  SELECT  variantmsseds.idgroup" + " FROM variantmsseds INNER JOIN abt"
				+ " ON variantmsseds.idgroup = abt.idgroup " + "  WHERE "
				+ " abt.idh =" + idh + " AND unitno =" + unit
				+ " AND abt.idgroup <> 0 ) AND variantmsseds.status <> 0;";
		
		// ctypattern has no idword, so it is reached through pattern.idpattern for patterns whose
		// word is in the unit. It runs before pattern itself is reset, but its subquery does not
		// filter on pattern.status.
		sql += "UPDATE ctypattern SET status = 0 WHERE ctypattern.idpattern IN" + " ( "
				+ "  SELECT  pattern.idpattern " + " FROM pattern "
				+ " INNER JOIN abt ON pattern.idword = abt.idword   " + " WHERE abt.idh ="
				+ idh + " " + " AND unitno = " + unit + " ) AND ctypattern.status <> 0;";

		sql += "UPDATE pattern SET status = 0 WHERE pattern.idword IN" + " ( "
				+ "  SELECT  pattern.idword " + " FROM pattern "
				+ " INNER JOIN abt ON pattern.idword = abt.idword   " + " WHERE abt.idh ="
				+ idh + " " + " AND unitno = " + unit + " ) AND pattern.status <> 0;";
		// The abt.idgroup <> 0 condition stops ungrouped words from matching every record whose
		// idgroup is 0.
		sql += " UPDATE pattern SET status = 0 WHERE  pattern.idgroup IN ( "
				+ "  SELECT pattern.idgroup FROM pattern " + " INNER JOIN abt ON pattern.idgroup = abt.idgroup WHERE  "
				+ " abt.idh =" + idh + " AND unitno = " + unit
				+ " AND abt.idgroup <> 0 ) AND pattern.status <> 0;";

		sql += "UPDATE footnote SET status = 0 WHERE " + " footnote.idword IN ( "
				+ "  SELECT footnote.idword FROM footnote" + " INNER JOIN abt ON footnote.idword = abt.idword  "
				+ " WHERE abt.idh = " + idh + " AND unitno = " + unit + " ) AND footnote.status <> 0;";

		sql += "UPDATE footnote SET status = 0 WHERE footnote.idgroup IN (" + "  SELECT footnote.idgroup "
				+ " FROM footnote" + " INNER JOIN abt ON footnote.idgroup = abt.idgroup WHERE " + "   abt.idh ="
				+ idh + " " + " AND unitno =" + unit + " "
				+ " AND abt.idgroup <> 0  ) AND footnote.status <> 0;";

		sql += "UPDATE interestingword SET status = 0 WHERE " + " interestingword.idword IN ( "
				+ "  SELECT interestingword.idword FROM interestingword"
				+ " INNER JOIN abt ON interestingword.idword = abt.idword  " + " WHERE abt.idh ="
				+ idh + " AND unitno =" + unit + " ) AND interestingword.status <> 0;";

		sql += "UPDATE interestingword SET status = 0 WHERE " + " interestingword.idgroup IN ( "
				+ "  SELECT " + "   interestingword.idgroup "
				+ " FROM interestingword INNER JOIN abt ON interestingword.idgroup = abt.idgroup  " + " WHERE abt.idh ="
				+ idh + " AND unitno =" + unit
				+ " AND abt.idgroup <> 0 ) AND interestingword.status <> 0;";

		// saveword rows are deleted rather than set to status 0.
		sql += "DELETE FROM  saveword WHERE " + " saveword.idword IN ("
				+ " SELECT saveword.idword FROM saveword" + " INNER JOIN abt ON saveword.idword = abt.idword  "
				+ " WHERE abt.idh =" + idh + " AND unitno = " + unit + " );";

		sql += " DELETE FROM  saveword WHERE  saveword.idgroup IN (" + " SELECT saveword.idgroup "
				+ "  FROM saveword INNER JOIN abt ON saveword.idgroup = abt.idgroup WHERE  abt.idh =" + idh
				+ " AND unitno =" + unit + "  AND abt.idgroup <> 0  );";

		sql += "UPDATE commentword SET status = 0 WHERE " + " commentword.idword IN ( "
				+ "  SELECT commentword.idword FROM commentword" + " INNER JOIN abt ON commentword.idword = abt.idword  "
				+ " WHERE abt.idh =" + idh + " AND unitno =" + unit + " ) AND commentword.status <> 0;";

		sql += "UPDATE commentword SET status = 0 WHERE " + " commentword.idgroup IN ( "
				+ "  SELECT commentword.idgroup" + " FROM commentword INNER JOIN abt ON commentword.idgroup = abt.idgroup   "
				+ " WHERE abt.idh =" + idh + " AND unitno =" + unit + " and abt.idgroup<>0 "
						+ ") AND commentword.status <> 0;";

		// All statements go as one semicolon-separated string, so the outcome of the whole reset
		// is the single boolean from excutebatch.
		return Excecute.excutebatch(sql, stmt, oConn);
	}

	/**
	 * Back up the abt rows of a block (by idword, or by idgroup when idword is 0)
	 * and reset the records linked to them
	 */

	public boolean resetBlock(Connection oConn, Statement stmt, int idword,int idgroup, int iduser, Timestamp datetime)
			throws SELVAVIAException {
		String sql="";

		// idword 0 switches every statement to group mode. For example, idword 0 with idgroup 12
		// produces abt.idgroup=12, and idword 7 produces idword=7, with idgroup ignored.
		sql += "INSERT INTO resetblock(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, fcgroupid,lastupd,unitno,ebt,status,dtpl1,dtp,newunit,new_idh, idgroup,dtpl2,dtpl3, iduserreset, datetimereset)  (SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, fcgroupid,lastupd,unitno,ebt,status,dtpl1,dtp,newunit,new_idh, idgroup,dtpl2,dtpl3,"+iduser+",'"+datetime+"' From abt where "+
		(idword==0?"abt.idgroup="+idgroup:"idword="+idword)+");";
		// The pattern-to-abt join chooses its key the same way, so ctypattern is reset for
		// patterns of the word or group. This is the only statement here that consults abt.
		sql +="UPDATE ctypattern SET status = 0 WHERE ctypattern.idpattern IN" + " ( "
				+ "  SELECT  pattern.idpattern " + " FROM pattern,abt where "
				+ (idword==0?"pattern.idgroup = abt.idgroup and abt.idgroup="+idgroup+" ":"pattern.idword = abt.idword and abt.idword="+idword+" ")+") and ctypattern.status<>0; ";

		// Unlike resetUnit, these statements filter the link tables directly on the id. They do
		// not check that the id exists in abt.
		sql += "UPDATE pattern SET status = 0 WHERE pattern."+(idword==0?"idgroup="+idgroup:"idword="+idword)+" AND pattern.status <> 0;";

		sql += "UPDATE footnote SET status = 0 WHERE  footnote."+(idword==0?"idgroup="+idgroup:"idword="+idword)+" AND footnote.status <> 0;";

		sql += "UPDATE interestingword SET status = 0 WHERE  interestingword."+(idword==0?"idgroup="+idgroup:"idword="+idword)+" AND interestingword.status <> 0;";

		sql += "DELETE FROM  saveword WHERE  saveword."+(idword==0?"idgroup="+idgroup:"idword="+idword)+";";

		sql += "UPDATE commentword SET status = 0 WHERE  commentword."+(idword==0?"idgroup="+idgroup:"idword="+idword)+" AND commentword.status <> 0;";

		return Excecute.excutebatch(sql, stmt, oConn);
	}

	/**
	 * delete abt by idh and unit no
	 */

	public boolean delete(Connection oConn, Statement stmt, int idh, int unit) throws SELVAVIAException {
		// Removes the unit's rows outright. Any backup or reset of linked records must come first,
		// through resetUnit.
		String sql = " delete from abt where abt.idh=" + idh + " and unitno=" + unit + ";";
		return Excecute.excute(sql, stmt, oConn);
	}

	/**
	 * List distinct non-empty fcgroupid of abt by idh and unit no
	 */
	public ResultSet searchFcgroupidByIdhunit(Connection oConn, Statement stmt, int idh, int unitno)
			throws SELVAVIAException {
		// Returns each non-empty fcgroupid of the unit once.
		String sql = "" + "" + "SELECT fcgroupid FROM abt" + " WHERE "
				+ " idh = " + idh + " AND unitno = " + unitno + " and fcgroupid<>'' group by fcgroupid;";

		return Excecute.query(sql, stmt, oConn);
	}

	/*
	 * BASETEXT ADDITION STATEMENT
	 */

	public int addBasetext(Connection oConn, Statement stmt, ResultSet rs, int idh, String fcrid, int lineno,
			String fctype, int fnseqgrp, String content, int fnseq, String fcgroupid, int unitno, String ebt,
			int status, String dtpl1, String dtp, int newunit, int new_idh, int idgroup, String dtpl2, String dtpl3)
			throws SELVAVIAException {
		String sql1 = "INSERT INTO abt";
		sql1 += "(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, fcgroupid,lastupd,unitno,ebt,status,dtpl1,dtp,newunit,new_idh, idgroup,dtpl2,dtpl3) ";
		String sql2 = "";
		// The new idword is computed inside the INSERT as MAX(idword)+1; on an empty table ISNULL
		// turns the missing maximum into 0, so the first id is 1. Content goes through
		// Interchange.convert instead of escapeLiteral, and a null string argument is concatenated
		// as the text null inside quotes.
		sql2 = " values((SELECT ISNULL(MAX(idword), 0) + 1 From abt)," + idh + ",'" + escapeLiteral(fcrid) + "'," + lineno + ",'" + escapeLiteral(fctype) + "',"
				+ fnseqgrp + ",'" + Interchange.convert(content) + "'," + fnseq + ",'" + escapeLiteral(fcgroupid) + "','"
				+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() + "'," + unitno + ",'" + escapeLiteral(ebt) + "'," + status + ",'" + escapeLiteral(dtpl1)
				+ "','" + escapeLiteral(dtp) + "'," + newunit + "," + new_idh + "," + idgroup + ",'" + escapeLiteral(dtpl2) + "','" + escapeLiteral(dtpl3)+"')";
		// The column list and the VALUES clause go separately to the Excecute overload together
		// with the column name idword, and its int result is returned as is.
		return (Excecute.excute(sql1, sql2, stmt, oConn, rs, "idword"));
	}

	/*
	 * Load the abt rows of a unit keyed by fcrid, filling the fcrids of each line
	 * and the ordered list of lines
	 */

	public Map<String, ABTBean> searchABTByIdhUnitNo(Connection oConn, Statement stmt, int idh, int unitno,
			ResultSet rset, Map<Integer, ArrayList<String>> abteachline, ArrayList<Integer> abtline) {
		// These locals are nulled in finally, but the map has already been taken as the return
		// value before finally runs, so callers still receive it.
		Map<String, ABTBean> abtmap = null;
		ABTBean abtbean = null;
		ArrayList<String> fcridinline = null;
		try {
			// Reassigning the parameter does not change the caller's variable, so the ResultSet
			// opened here is not visible through the argument passed in.
			rset = searchABTByIdhUnitNo(oConn, stmt, idh, unitno);
			// Calling next() here tells empty from non-empty. With no rows the map is never
			// created and the method returns null, as it also does after any exception.
			if (rset != null && rset.next()) {
				abtmap = new HashMap<String, ABTBean>();
				do {
					abtbean = new ABTBean();
					abtbean.setIdword(rset.getInt("idword"));
					abtbean.setIdh(rset.getInt("idh"));
					abtbean.setFcrid(rset.getString("fcrid"));
					abtbean.setLineno(rset.getInt("line"));
					abtbean.setFctype(rset.getString("fctype"));
					abtbean.setFnseqgrp(rset.getInt("fnseqgrp"));
					abtbean.setContent(Interchange.U2U(rset.getString("content")));
					abtbean.setFnseq(rset.getInt("fnseq"));
					abtbean.setFcgroupid(rset.getString("fcgroupid"));
					abtbean.setUnitno(rset.getInt("unitno"));
					abtbean.setEbt(rset.getString("ebt"));
					abtbean.setStatus(rset.getInt("status"));
					abtbean.setDtp(rset.getString("dtp"));
					abtbean.setNewunit(rset.getInt("newunit"));
					abtbean.setNew_idh(rset.getInt("new_idh"));
					abtbean.setIdgroup(rset.getInt("idgroup"));
					
					// Keyed by fcrid, so a repeated fcrid keeps only the last row read.
					abtmap.put(rset.getString("fcrid"), abtbean);
					abtbean = null;
					
					// abteachline collects the fcrids of each line in fnseq order, extending the
					// list already stored for that line number.
					if (abteachline.containsKey(rset.getInt("line")))
						fcridinline = abteachline.get(rset.getInt("line"));
					else
						fcridinline = new ArrayList<String>();
					fcridinline.add(rset.getString("fcrid"));
					abteachline.put(rset.getInt("line"), fcridinline);

					if (abtline.size() == 0)
						abtline.add(rset.getInt("line"));
					else if (abtline.get(abtline.size() - 1) != rset.getInt("line"))
						abtline.add(rset.getInt("line"));

				} while (rset.next());
				return abtmap;
			}
		} catch (Exception e) {
			// Failures, including SELVAVIAException from the query, are printed and not rethrown,
			// so the caller sees only a null result.
			e.printStackTrace();
		} finally {
			abtmap = null;
			abtbean = null;

		}
		return null;
	}

	/**
	 * idword is a comma-separated id list. For example, "5, 9 ,12" becomes "5,9,12". Text that is
	 * not numeric throws NumberFormatException instead of SELVAVIAException.
	 */
	public boolean updateIdgroupByIdword(Connection oConn, Statement stmt, int idgroup, String idword)
			throws SELVAVIAException {
		String sql = "UPDATE  abt set idgroup=" + idgroup + " where " + " idword in (" + toIdList(idword) + ")";
		return Excecute.excute(sql, stmt, oConn);
	}

	public ResultSet searchABTByFcrid(Connection oConn, String fcrid, Statement stmt) throws SELVAVIAException {
		// An id starting with MP or EP is matched against fcgroupid, and any other id against
		// fcrid. An id shorter than two characters makes substring throw.
		String condition = "where abt." + ((fcrid.substring(0, 2).equals("MP") || fcrid.substring(0, 2).equals("EP")) ? "fcgroupid=" : "fcrid=") + "'" + escapeLiteral(fcrid) + "'";
		// The LEFT JOINs keep abt rows that have no header or basetext, returning null for
		// idbasetext and fcedition.
		String sql = "SELECT abt.fcrid,abt.idh,header.idbasetext,basetext.fcedition,abt.fnseqgrp, "
				+ " abt.fctype, abt.content, abt.fnseq, abt.fcgroupid, abt.idword, abt.idgroup, abt.unitno FROM  abt "
				+ "LEFT JOIN  header ON  abt.idh =  header.idh " + "LEFT JOIN  basetext ON  header.idbasetext =  basetext.id "
				+ condition;
		return Excecute.query(sql, stmt, oConn);
	}

	public boolean updateEBTByIdWord(Connection oConn, Statement stmt, int idword, String ebt, int flag)
			throws SELVAVIAException {
		// Flag 1 matches the value as an idword, and any other flag matches it as an idgroup. The
		// N prefix makes the literal a Unicode string in SQL Server.
		String sql = "update abt set ebt=N'" + escapeLiteral(ebt) + "' where "
				+ ((flag == 1) ? ("idword = " + idword) : ("idgroup=" + idword));
		return Excecute.excute(sql, stmt, oConn);
	}
	


	public boolean addSubmitUnit(Connection oConn, Statement stmt, int idh, int unitno, int iduser, int idpage,
			Timestamp tm, String content) throws SELVAVIAException {
		String sql="";
		// The Timestamp is written through its text form in quotes.
		sql+="insert into submitunit(idh, unitno, datetime, iduser, idpage) values("+idh+","+unitno+",'"+tm+"',"+iduser+","+idpage+") ";		
		return Excecute.excute(sql, stmt, oConn);
	}
	public ResultSet searchSubmitUnitByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno, int idpage)
			throws SELVAVIAException {
		String sql = "";

		// Newest submissions come first, so the first row is the latest for that unit and page.
		sql += ("SELECT idh, unitno, datetime, iduser, idpage, id FROM " + "submitunit WHERE " + "(idh = " + idh
				+ ") AND " + "(unitno = " + unitno + ") AND " + "(idpage = " + idpage + ") " + "order by datetime desc");
		return Excecute.query(sql, stmt, oConn);
	}

	public ResultSet searchABTByIdhUnitNo_MinLine(Connection oConn, Statement stmt, int idh, int unitno)
			throws SELVAVIAException {
		// Returns only the fragments on the unit's lowest line number, in fnseq order. A unit with
		// no rows has a null MIN and returns nothing.
		String sql = "SELECT content, ebt from abt "
				+ "WHERE [lineno] in (SELECT min([lineno]) from abt WHERE abt.idh=" + idh + " and abt.unitno=" + unitno
				+ ") " + "and abt.idh=" + idh + " and abt.unitno=" + unitno + " " + "ORDER BY fnseq";
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchABTByFceditionUnitno(Connection oConn, Statement stmt, String fcedition, int unitno) throws SELVAVIAException {
		// The inner joins return only abt rows whose header and basetext exist, across every
		// header of the trimmed edition.
		String sql="SELECT basetext.fcedition, header.idbasetext,  header.idh, header.idseries, header.idsutta, header.idsection, abt.idh, abt.ebt, abt.status, abt.unitno, abt.fcgroupid, abt.fnseq, abt.lastupd, abt.content, abt.fnseqgrp,"+
				   " abt.fctype, abt.[lineno], abt.fcrid, abt.idword, abt.idgroup FROM  basetext INNER JOIN  header ON  basetext.id =  header.idbasetext"+ 
				   " INNER JOIN  abt ON  header.idh =  abt.idh "+
				"WHERE  basetext.fcedition = '"+escapeLiteral(fcedition.trim())+"' AND  abt.unitno =  " +unitno+ " "+ 
				"ORDER BY abt.[lineno], abt.fnseq";
			return Excecute.query(sql, stmt, oConn);
		}
	
	public ResultSet searhABTByFcridSection(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException {
		// Finds section rows with the fcrid, then headers with the same series, basetext, sutta
		// and section, then their abt rows. SELECT * also returns the derived idh alongside
		// abt.idh.
		String sql="SELECT * from abt, (SELECT idh FROM header," + 
				"(SELECT idseries,idbasetext,idsutta,[section].id FROM [section] WHERE fcrid = '"+escapeLiteral(fcrid.trim())+"') as aa " + 
				"WHERE header.idseries = aa.idseries and header.idbasetext=aa.idbasetext and header.idsutta=aa.idsutta and header.idsection=aa.id) as bb " + 
				"WHERE abt.idh=bb.idh ORDER BY abt.unitno, abt.[lineno],abt.fnseq";
		
		return Excecute.query(sql, stmt, oConn);
	}

	public boolean updateDTPL1ByIdWordOrIdgroup(Connection oConn, Statement stmt, int idword, String dtp, int flag)
			throws SELVAVIAException {
		// READPAST skips rows locked by other transactions, so locked rows stay unchanged without
		// an error. The dtp argument is written to dtpl1, and a flag other than 1 treats the
		// idword argument as an idgroup.
		String sql = "update abt with(readpast) set dtpl1='" + escapeLiteral(dtp) + "' where "+
				(flag==1?"idword ":"idgroup ")+
				"= " + idword + ";";
		return Excecute.excute(sql, stmt, oConn);
	}

	private static String escapeLiteral(String value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal, turning it's into
		// it''s. null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		// Each part is parsed back to an int, so "007" becomes 7 and an empty string throws.
		for (String part : ids.trim().split(",")) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(Integer.parseInt(part.trim()));
		}
		return sb.toString();
	}

}
