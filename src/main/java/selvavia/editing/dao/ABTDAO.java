/*
 * Data access for the abt table of base-text words and the tables keyed to its rows. Each method
 * builds one SQL Server statement (or a semicolon-joined batch) by string concatenation and hands
 * it to Excecute with the caller's Connection and Statement, so the caller owns both and any
 * transaction. Lookups return the live ResultSet, except for one overload that copies a unit into
 * ABTBean objects plus two caller-supplied line indexes. Reset methods archive abt rows and clear
 * the status of dependent rows, and delete removes the unit's abt rows. Because the reset
 * subqueries join on abt, resetUnit has to run before delete for the same unit.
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

public class ABTDAO {

	public ResultSet searchABTByIdhUnitNo(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		// The brackets quote the lineno and content column names, and lineno is aliased to line.
		// The ABTBean-building overload reads the column as "line", so renaming the alias breaks
		// that mapping.
		String sql = "SELECT idword,idgroup, idh, fcrid, [lineno] as line  , fctype, fnseqgrp, [content], fnseq, lastupd,"
				+ " fcgroupid, unitno, ebt, status, dtp, newunit, new_idh FROM abt  WHERE  idh = " + idh + " AND unitno = " + unitno 
		+ " order by line, fnseq";
		
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchABTByIdh(Connection oConn, Statement stmt, int idh) throws SELVAVIAException {
		// Unlike the unit query, this keeps the column name lineno and orders by unit first, so
		// one header's units come back one after another.
		String sql = "SELECT idword, idgroup, content, ebt, unitno, [lineno] "
				+ "from abt where idh=" + idh + " ORDER BY unitno, [lineno], fnseq";
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchABTByIdgroup(Connection oConn, Statement stmt, int idgroup) throws SELVAVIAException {
		String sql = "SELECT idword,idgroup, idh, fcrid, [lineno] as line  , fctype, fnseqgrp, [content],"
				+ " fnseq, lastupd, fcgroupid, unitno, ebt, status, dtp, newunit,"
				+ " new_idh FROM abt  WHERE  idgroup = " + idgroup + "  order by fnseq";
		
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchGroupRecord(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		// GROUP BY makes each non-zero idgroup of the unit appear once, whereas searchGroupRecord1
		// returns one row per matching abt row, repeats included.
		String sql = ("SELECT idgroup FROM abt WHERE  idh = " + idh + " AND unitno = " + unitno 
				+ " and idgroup<>0 group by idgroup");
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchGroupRecord1(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		String sql = ("SELECT idgroup FROM abt WHERE  idh = " + idh + " AND unitno = " + unitno 
				+ " and idgroup<>0 ");
		return Excecute.query(sql, stmt, oConn);
	}
	
	public boolean resetUnit(Connection oConn, Statement stmt, int idh, int unit, int iduser,Timestamp datetime) throws SELVAVIAException {
		// One batch string. It first copies the unit's abt rows into resetunit, stamped with the
		// user and with the Timestamp's toString text in quotes. Then, for each dependent table,
		// it sets status 0 on rows linked to the unit by idword and, separately, by idgroup, and
		// it deletes the matching saveword rows. The idgroup branches skip abt.idgroup 0, and
		// "status <> 0" leaves rows that are already zero untouched.
		String sql = (
				"INSERT INTO resetunit(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,dtp,newunit,new_idh, idgroup, iduserreset, datetimereset) "
				+ " (SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,dtp,newunit,new_idh, idgroup,"+iduser+",'"+datetime+"' From abt where abt.idh="+idh+" and unitno="+unit+");"
				+
				"" +
						" UPDATE variantmsseds SET status = 0 WHERE  variantmsseds.idword IN "
				+"( SELECT  variantmsseds.idword   FROM    variantmsseds   INNER JOIN abt ON "
				+ "variantmsseds.idword = abt.idword  WHERE   "
				+ " abt.idh = "+idh+" AND unitno = "+unit+"  ) AND variantmsseds.status <> 0; "
				+
				"" +
						" UPDATE variantmsseds SET status = 0 WHERE  variantmsseds.idgroup IN ( "
				+ "  SELECT  variantmsseds.idgroup FROM variantmsseds INNER JOIN abt ON variantmsseds.idgroup = abt.idgroup "
				+ "  WHERE  abt.idh ="+idh+" AND unitno ="+unit+" AND abt.idgroup <> 0 ) AND variantmsseds.status <> 0;"+
				
				"" +
						"UPDATE ctypattern SET status = 0 WHERE ctypattern.idpattern IN ( "
				+ "  SELECT  pattern.idpattern  FROM pattern  INNER JOIN abt ON pattern.idword = abt.idword  "
				+ "  WHERE abt.idh ="+idh+" "
				+ " AND unitno = "+unit+" ) AND ctypattern.status <> 0;"+
				
				"" +
						"UPDATE pattern SET status = 0 WHERE pattern.idword IN ( "
				+ "  SELECT  pattern.idword  FROM pattern  INNER JOIN abt ON pattern.idword = abt.idword  "
				+ "  WHERE abt.idh ="+idh+" "
				+ " AND unitno = "+unit+" ) AND pattern.status <> 0;"+
				
				""	+ " UPDATE pattern SET status = 0 WHERE  pattern.idgroup IN ( "
				+ "  SELECT pattern.idgroup FROM pattern  INNER JOIN abt ON pattern.idgroup = abt.idgroup WHERE  "
				+ " abt.idh ="+idh+" AND unitno = "+unit+" AND abt.idgroup <> 0 ) AND pattern.status <> 0;"+
				
				"" +
						"UPDATE footnote SET status = 0 WHERE  footnote.idword IN ( "
				+ "  SELECT footnote.idword FROM footnote INNER JOIN abt ON footnote.idword = abt.idword "
				+ "  WHERE abt.idh = "+idh+" AND unitno = "+unit+" ) AND footnote.status <> 0;"+
				
				"" +
						"UPDATE footnote SET status = 0 WHERE footnote.idgroup IN ("
				+ "  SELECT footnote.idgroup  FROM pattern INNER JOIN abt ON footnote.idgroup = abt.idgroup WHERE "
				+ "   abt.idh ="+idh+"  AND unitno ="+unit+"  AND abt.idgroup <> 0  ) AND footnote.status <> 0;"
						+ ""+
				"" +
						"UPDATE interestingword SET status = 0 WHERE  interestingword.idword IN ( "
				+ "  SELECT interestingword.idword FROM interestingword INNER JOIN abt ON interestingword.idword = abt.idword "
				+ "  WHERE abt.idh ="+idh+" AND unitno ="+unit+" ) AND interestingword.status <> 0;"+
				
				"" +
						"UPDATE interestingword SET status = 0 WHERE  interestingword.idgroup IN (  "
						+" SELECT "
				+"   interestingword.idgroup  FROM interestingword INNER JOIN abt ON interestingword.idgroup = abt.idgroup "
				+ "  WHERE abt.idh ="+idh+" AND unitno ="+unit+" AND abt.idgroup <> 0 ) AND interestingword.status <> 0;"+
				
				"" +
						"DELETE FROM  saveword WHERE  saveword.idword IN ( SELECT saveword.idword FROM saveword "
				+ "INNER JOIN abt ON saveword.idword = abt.idword "+" "
				+ "" +
						" WHERE abt.idh ="+idh+" AND unitno = "+unit+" );"+
				
				" DELETE FROM  saveword WHERE  saveword.idgroup IN ( "
				+ "SELECT saveword.idgroup "
						+ "  FROM saveword INNER JOIN abt ON saveword.idgroup = abt.idgroup"
				+ " WHERE  abt.idh ="+idh+" AND unitno ="+unit+"  AND abt.idgroup <> 0  );"+
				
				"" +
						"UPDATE commentword SET status = 0 WHERE  commentword.idword IN ( "
				+ "  SELECT commentword.idword FROM commentword INNER JOIN abt ON commentword.idword = abt.idword "
				+ "  WHERE abt.idh ="+idh+" AND unitno ="+unit+" ) AND commentword.status <> 0;"+
				
				
				""+
				"" +
						"UPDATE commentword SET status = 0 WHERE  commentword.idgroup IN ( "
				+ "  SELECT commentword.idgroup FROM commentword INNER JOIN abt ON commentword.idgroup = abt.idgroup  "
				+ "  WHERE abt.idh ="+idh+" AND unitno ="+unit+" and abt.idgroup<>0 ) AND commentword.status <> 0;"
				+ ""
				
		);

		// All the statements in the string go to Excecute in a single excutebatch call, and its
		// boolean is returned unchanged.
		return Excecute.excutebatch(sql, stmt, oConn);	
	}
	
	public boolean resetBlock(Connection oConn, Statement stmt, int idword, int idgroup, int iduser,Timestamp datetime) throws SELVAVIAException {
		// idword 0 selects the block by group, and any other value selects it by word. For
		// example, idword=0, idgroup=7 gives "abt.idgroup=7", while idword=15 gives "idword=15"
		// and ignores idgroup. Unlike resetunit, the resetblock insert does not copy dtp.
		String sql = (
				"INSERT INTO resetblock(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, idgroup, iduserreset, datetimereset) "
				+ " (SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, idgroup,"+iduser+",'"+datetime+"' From abt where "
						+ (idword==0?("abt.idgroup="+idgroup):("idword="+idword))+");"
				+
				"" +
						"UPDATE ctypattern SET status = 0 WHERE ctypattern.idpattern IN ( "
				+ "  SELECT  pattern.idpattern  FROM pattern,abt where "+(idword==0?"pattern.idgroup = abt.idgroup and abt.idgroup="+idgroup:"pattern.idword = abt.idword and abt.idword="+idword)+")"
						+ " and ctypattern.status<>0; " 
				+
						"UPDATE pattern SET status = 0 WHERE pattern."+(idword==0?("idgroup="+idgroup):("idword="+idword))+" AND pattern.status <> 0;"
				+ ""
				+ "UPDATE footnote SET status = 0 WHERE  footnote."+(idword==0?("idgroup="+idgroup):("idword="+idword))+" AND footnote.status <> 0;"
						+
				"" +
						"UPDATE interestingword SET status = 0 WHERE  interestingword."+(idword==0?("idgroup="+idgroup):("idword="+idword))+" AND interestingword.status <> 0;"+
				
				"" +
						"DELETE FROM  saveword WHERE  saveword."+(idword==0?("idgroup="+idgroup):("idword="+idword))+";"+
				
				"" +
						"UPDATE commentword SET status = 0 WHERE  commentword."+(idword==0?("idgroup="+idgroup):("idword="+idword))+" AND commentword.status <> 0;"
				+ ""
				
		);
		return Excecute.excutebatch(sql, stmt, oConn);	
	}
	
	public boolean addResetBlock(Connection oConn, Statement stmt, int idword, int idgroup, int iduser,Timestamp datetime) throws SELVAVIAException {
				// Only the archive insert from resetBlock, with the same idword/idgroup choice; no
				// dependent status is cleared and nothing is deleted.
				String sql = (
				"INSERT INTO resetblock(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, idgroup, iduserreset, datetimereset) "
				+ " (SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, idgroup,"+iduser+",'"+datetime+"' From abt where "
						+ (idword==0?("abt.idgroup="+idgroup):("idword="+idword))+");"
				);
		return Excecute.excutebatch(sql, stmt,oConn);	
	}
	
	public boolean delete(Connection oConn, Statement stmt, int idh, int unit) throws SELVAVIAException {
		// Removes every abt row of the unit. Run resetUnit first, since its archive copy and joins
		// read these rows.
		String sql = (" delete from abt where abt.idh="+idh+" and unitno="+unit+";");
	
		return Excecute.excute(sql, stmt, oConn);	
	}
	
	public ResultSet searchFcgroupidByIdhunit(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		// Distinct non-empty fcgroupid values of the unit; NULL fcgroupid rows also fail the <>
		// test and are dropped.
		String sql = "SELECT fcgroupid FROM abt WHERE  idh = "+idh+" AND unitno = "+unitno+" and fcgroupid<>'' group by fcgroupid;";
		return Excecute.query(sql, stmt, oConn);
	}
	
	public int addBasetext(Connection oConn, Statement stmt,ResultSet rs, int idh, String fcrid, int lineno, String fctype, 
			int fnseqgrp, String content, int fnseq, String fcgroupid, int unitno, String ebt, int status, String dtp,
			int newunit, int new_idh,int idgroup)throws SELVAVIAException {
		
		String column="INSERT INTO abt(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,"
				+ " fcgroupid,lastupd,unitno,ebt,status, idgroup) ";
		
		// idword is computed inside the insert as the current maximum plus one, so 41 gives 42 and
		// an empty table gives 1. Text values pass through escapeLiteral, and content uses the N
		// prefix so it is sent as a Unicode literal.
		String values= " values((SELECT ISNULL(MAX(idword), 0) + 1 From abt)," + idh + ",'" + escapeLiteral(fcrid) + "'," + lineno + ",'" + escapeLiteral(fctype)
				+ "'," + fnseqgrp + ",N'" + escapeLiteral(content) + "'," + fnseq + ",'" + escapeLiteral(fcgroupid) + "','"
				+ SelvaViaDateUtil.dbgetCurrentDateTimeStamp() 
				+ "'," + unitno + ",'" + escapeLiteral(ebt) + "'," + status + ","+idgroup+")";

		// The column list and values go separately to Excecute together with the column name
		// idword and the caller's ResultSet; the int it returns is passed back as is.
		return Excecute.excute(column, values, stmt, oConn, rs, "idword");

	}
	
	/**
	 * Fills abteachline and abtline in place, so both must be non-null and may already hold
	 * entries. The rs argument is overwritten by the query.
	 */
	public Map<String, ABTBean> searchABTByIdhUnitNo(Connection oConn, Statement stmt, int idh, int unitno,ResultSet rs,Map<Integer,ArrayList<String>> abteachline,ArrayList<Integer> abtline ) {
		
		Map<String, ABTBean> abtmap=null;
		ABTBean abtbean=null;
		
		ArrayList<String> fcridinline=null;

		try {	
			rs = searchABTByIdhUnitNo(oConn, stmt, idh, unitno);
			// With no rows the map is never created and null is returned. Any exception is printed
			// and also yields null.
			if(rs!=null &&rs.next()) {
				abtmap = new HashMap<String, ABTBean>();
				do{
					abtbean = new ABTBean();
					abtbean.setIdword(rs.getInt("idword"));
					abtbean.setIdh(rs.getInt("idh"));
					abtbean.setFcrid(rs.getString("fcrid"));
					abtbean.setLineno(rs.getInt("line"));
					abtbean.setFctype(rs.getString("fctype"));
					abtbean.setFnseqgrp(rs.getInt("fnseqgrp"));
					abtbean.setContent(Interchange.U2U(rs.getString("content")));	//get from table abt
					abtbean.setFnseq(rs.getInt("fnseq"));
					abtbean.setFcgroupid(rs.getString("fcgroupid"));
					abtbean.setUnitno(rs.getInt("unitno"));
					abtbean.setEbt(rs.getString("ebt"));
					abtbean.setStatus(rs.getInt("status"));
					abtbean.setDtp(rs.getString("dtp"));
					abtbean.setNewunit(rs.getInt("newunit"));
					abtbean.setNew_idh(rs.getInt("new_idh"));
					abtbean.setIdgroup(rs.getInt("idgroup"));
					// The map is keyed by fcrid, so a repeated fcrid keeps only the last bean
					// read.
					abtmap.put(rs.getString("fcrid"), abtbean);
					
					abtbean=null;
					
					// Groups fcrids by line in query order, which is line then fnseq. Rows (3,A),
					// (3,B), (5,C) give {3:[A,B], 5:[C]}.
					if(abteachline.containsKey(rs.getInt("line"))) {
						fcridinline = abteachline.get(rs.getInt("line"));
					}else {
						fcridinline = new ArrayList<String>();
					}
					fcridinline.add(rs.getString("fcrid"));
					abteachline.put(rs.getInt("line"), fcridinline);
					
					// A line is appended only when it differs from the last one added. Because the
					// rows are sorted by line, each line is recorded once, in ascending order, for
					// example [3,5].
					if(abtline.size()==0) {
						abtline.add(rs.getInt("line"));
					}else {
						if(abtline.get(abtline.size()-1)!=rs.getInt("line")) {
							abtline.add(rs.getInt("line"));
						}
					}
				}
				while( rs.next());
			}
			
			return abtmap;
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally 
		{
			abtmap=null;
			abtbean=null;
		}
		return null;
	}
	
	public boolean updateIdgroupByIdword(Connection oConn, Statement stmt, int idgroup, String idword)throws SELVAVIAException{
		// idword is a comma-separated list that toIdList rebuilds from parsed integers before it
		// goes into the IN clause.
		String sql= "UPDATE  abt set idgroup="+idgroup+" where "
				+ " idword in ("+toIdList(idword.trim())+")";
		return Excecute.excute(sql, stmt, oConn);
	}

	private static String escapeLiteral(String value) {
		// Doubling single quotes keeps the value inside its quoted SQL literal, so O'Neil becomes
		// O''Neil. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		// Blank tokens are skipped and each other token must parse as an int, otherwise
		// NumberFormatException is thrown. " 12, ,30 " becomes "12,30".
		for (String part : ids.split(",")) {
			String token = part.trim();
			if (token.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Integer.parseInt(token));
		}
		return sb.toString();
	}
	
	public boolean updateIdgroupFnseqByIdword(Connection oConn, Statement stmt, int idgroup, int idword,int fnseqgrp)throws SELVAVIAException{
		// Sets both group and group sequence of a single word.
		String sql= "UPDATE  abt set idgroup="+idgroup+", fnseqgrp="+fnseqgrp+" where "
				+ " idword="+idword;
		return Excecute.excute(sql, stmt, oConn);
	}

	public ResultSet searchABTByFcrid(Connection oConn, String fcrid,Statement stmt) throws SELVAVIAException {
		// MP/EP ids are group ids, everything else is a single fcrid
		String condition = "where abt." + (!fcrid.substring(0, 2).equals("MP") && !fcrid.substring(0, 2).equals("EP")
				? "fcrid='" : "fcgroupid='") + escapeLiteral(fcrid) + "'";

		// The LEFT JOINs keep abt rows even when no header or basetext row matches, and those
		// columns then come back null.
		String sql = "SELECT basetext.fcedition, abt.fcrid,abt.idh,header.idbasetext,basetext.fcedition,abt.fnseqgrp, "
				+ " abt.fctype, abt.content, abt.fnseq, abt.fcgroupid, abt.idword, abt.idgroup,abt.[lineno], abt.unitno "
				+ "FROM  abt LEFT JOIN  header ON  abt.idh =  header.idh LEFT JOIN  basetext ON  header.idbasetext =  basetext.id "
				+ condition;
		return Excecute.query(sql, stmt, oConn);
	}
	
	public boolean updateEBTByIdWord(Connection oConn, Statement stmt, int idword, String ebt,int flag)throws SELVAVIAException{
		// With flag 1 the id matches idword; any other flag treats the same number as an idgroup,
		// so flag 0 with 9 updates every word with idgroup=9.
		String sql="update abt set ebt=N'"+escapeLiteral(ebt)+"' where "
		+ (flag==1?("idword = "+idword+""):"idgroup="+idword+"");
		return Excecute.excute(sql, stmt, oConn);
	}
	public boolean addSubmitUnit(Connection oConn, Statement stmt,int idh,int unitno,int iduser, int idpage, Timestamp tm,String content)throws SELVAVIAException{
		// Records one submission of a unit for a page, with the Timestamp written as its string
		// form.
		String sql="insert into submitunit(idh, unitno, datetime, iduser, idpage) values("+idh+","+unitno+",'"+tm+"',"+iduser+","+idpage+") ";
		return Excecute.excute(sql, stmt, oConn);
	}
	public ResultSet searchSubmitUnitByIdhUnitno(Connection oConn, Statement stmt, int idh, int unitno,int idpage) throws SELVAVIAException {
		// Newest submission first, so the first row is the latest for that idh, unit and page.
		String sql = "SELECT idh, unitno, datetime, iduser, idpage, id FROM submitunit WHERE (idh = "+idh+") AND (unitno = "+unitno+") AND (idpage = "+idpage+") order by datetime desc";
		return Excecute.query(sql, stmt, oConn);
	}
	/**
	 * @param oConn
	 * @param stmt
	 * @param idh
	 * @param unitno
	 * @return content and ebt of the first line of the unit
	 * @throws SELVAVIAException
	 */
	public ResultSet searchABTByIdhUnitNo_MinLine(Connection oConn, Statement stmt, int idh, int unitno) throws SELVAVIAException {
		String sql = "SELECT content, ebt from abt "
				+ "WHERE [lineno] = "
				+ "(SELECT min([lineno]) from abt WHERE abt.idh="+idh+" and abt.unitno="+unitno+") and abt.idh="+idh+" and abt.unitno="+unitno+" ORDER BY fnseq";
		return Excecute.query(sql, stmt, oConn);
	}
	public ResultSet searchABTByFceditionUnitno(Connection oConn, Statement stmt,String fcedition,int unitno) throws SELVAVIAException{
		// Inner joins return only abt rows whose header and basetext exist. The edition is trimmed
		// before matching.
		String sql="SELECT basetext.fcedition, header.idbasetext,  header.idh, header.idseries, header.idsutta, header.idsection, "
				+ "abt.idh, abt.ebt, abt.status, abt.unitno, abt.fcgroupid, abt.fnseq, abt.lastupd, abt.content,"
				+ " abt.fnseqgrp, abt.fctype, abt.[lineno], abt.fcrid, abt.idword, abt.idgroup "
				+ "FROM  basetext INNER JOIN  header ON  basetext.id =  header.idbasetext INNER JOIN  abt ON  header.idh =  abt.idh "
				+ "WHERE  basetext.fcedition = '"+escapeLiteral(fcedition.trim())+"' AND  abt.unitno =  "+unitno+" ORDER BY abt.[lineno], abt.fnseq";
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searhABTByFcridSection(Connection oConn, Statement stmt,String fcrid)throws SELVAVIAException{
		// Finds the section by fcrid, takes the headers sharing its series, basetext, sutta and
		// section id, and returns all of their abt rows. SELECT * also carries the derived idh
		// column.
		String sql="SELECT * from abt, (SELECT idh FROM header,"
				+ "(SELECT idseries,idbasetext,idsutta,[section].id FROM [section] WHERE fcrid = '"+escapeLiteral(fcrid.trim())+"') as aa "
				+ "WHERE header.idseries = aa.idseries and header.idbasetext=aa.idbasetext and header.idsutta=aa.idsutta and header.idsection=aa.id) as bb "
				+ "WHERE abt.idh=bb.idh ORDER BY abt.unitno, abt.[lineno],abt.fnseq";
		return Excecute.query(sql, stmt, oConn);
	}
	
	public ResultSet searchABT(Connection oConn, Statement stmt) throws SELVAVIAException {
		// Covers every unit, so rows from different units sharing a line number come back
		// interleaved.
		String sql = "SELECT idword,idgroup, idh, fcrid, [lineno] as line  , fctype, fnseqgrp, [content], fnseq, lastupd,"
				+ " fcgroupid, unitno, ebt, status, dtp, newunit,"
				+ " new_idh FROM abt "
				+ "  order by line, fnseq";

		return Excecute.query(sql, stmt, oConn);
	}
	public boolean updateABT_contentebt(Connection oConn, Statement stmt,String content,String ebt,int idword)throws SELVAVIAException{
		// Overwrites both text columns of one word as Unicode literals.
		String sql="update abt set ebt=N'"+escapeLiteral(ebt)+"', content=N'"+escapeLiteral(content)+"' where idword = "+idword+"";
		return Excecute.excute(sql, stmt, oConn);
	}
}
