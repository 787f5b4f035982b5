/*
 * Serves report data for a text-editing application. It lists series, base texts, suttas, sections
 * and the opening line of each unit, and builds a word index from undecided words, emendations,
 * interesting words, or footnotes and comments. It also reports words saved after their unit was
 * submitted. Each public method loads the system message list through CommonService before its
 * queries, returns a "false" bean when that list is null, and wraps its outcome with
 * getSELVAVIAMessage; its finally block closes the result set and statement but none of the
 * connections passed in. getWordList fills shared index maps through setMap_index or
 * analysisResult, then sorting walks them into ordered Report_WordBean rows; type 4 takes its
 * records from a search server over HTTP, the other types from SQL plus per-id footnote, comment
 * and reason lookups.
 */
package selvavia.editing.reportservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.ITAPUserService;

/**
 * Keeps no state across calls except the excellength field, so each public method creates its own
 * helpers, maps and message list and drops them in its finally block.
 */
@SuppressWarnings("deprecation")
public class Report_WordService {

	//---------------------------------------------------------------------------------------------------//
	//
	//              Get all series
	//
	//---------------------------------------------------------------------------------------------------//
	public SelvaViaBean getAllSeries(Connection ep) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		JSONArray list = null;
		JSONObject jsonobjecttmp = null;
		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get all series ordered by fnseq
			 *--------------------------------------------------------------------------*/

			commonservice = new CommonService();
			// stmt and rs are still null here; the message list returned is handed to every result
			// bean the method builds, and a null list stops the method with a "false" bean before
			// any query runs.
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			// The JSON list keeps the fnseq order of the query; fcedition is selected but not
			// copied into the output objects.
			rs=Excecute.query("select fcrid, fcedition, fnseq, fcname, id from series order by fnseq", stmt, ep);
			// Calling rs.next() in this test already moves onto the first row, which is why the
			// loop below is do/while: it reads the current row before advancing. An empty table
			// returns a "false" bean with message id 10 and the table label.
			if(rs==null || !rs.next()) {
				return ue.getSELVAVIAMessage("false", list, 10, " Series table." , messagelist);
			}
			
			list = new JSONArray();
			do {
				
				jsonobjecttmp = new JSONObject();
				// A null fcrid or fcname makes trim() throw a NullPointerException, which the
				// catch block turns into the error bean like any SQL failure.
				jsonobjecttmp.put("fcrid", rs.getString("fcrid").trim());
				jsonobjecttmp.put("fcname", rs.getString("fcname").trim());
				jsonobjecttmp.put("fnseq",rs.getInt("fnseq"));
				jsonobjecttmp.put("id",rs.getInt("id"));
				list.add(jsonobjecttmp);
				jsonobjecttmp = null;
			}while(rs.next());
			
			return ue.getSELVAVIAMessage("true",list, idmessage, "" , messagelist);
			
		}catch (Exception e) {
			e.printStackTrace(); 
			// Exceptions raised after ue is set become an error bean carrying the class name and a
			// method label; the stack trace is also printed to standard error.
			return ue.getSELVAVIAMessage("Report_WordService", "getAllSeries "+"" , 0,"" , messagelist,e);
		}finally {  
			// The finally block runs on every return, including the early "false" returns, so the
			// result set and statement are released through ConnectionFactory on each path; the
			// connection ep stays open for the caller to manage.
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; jsonobjecttmp = null;
		}
	}

	//---------------------------------------------------------------------------------------------------//
	//
	//              Get basetext by id series
	//
	//---------------------------------------------------------------------------------------------------//
	public SelvaViaBean getBastextByIdseries(Connection ep, int idseries) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		JSONArray list = null;
		JSONObject jsonobjecttmp = null;
		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get Basetext by id series
			 *--------------------------------------------------------------------------*/

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}
			
			// idseries is an int, so only a number can be spliced into the SQL; rows come back in
			// fnseq order, and unlike getAllSeries the output also carries fcedition.
			rs=Excecute.query("select fcrid,fcedition, fcname,id, fnseq from basetext where idseries="+idseries+" order by fnseq ", stmt, ep);
			if(rs==null || !rs.next()) {
				// A series with no base text gives a "false" bean with message id 10 rather than
				// an empty list.
				return ue.getSELVAVIAMessage("false", list, 10, " Basetext table." , messagelist);
			}
			
			list = new JSONArray();
			do {
				
				jsonobjecttmp = new JSONObject();
				jsonobjecttmp.put("fcrid", rs.getString("fcrid").trim());
				jsonobjecttmp.put("fcedition", rs.getString("fcedition").trim());
				jsonobjecttmp.put("fcname", rs.getString("fcname").trim());
				jsonobjecttmp.put("fnseq",rs.getInt("fnseq"));
				jsonobjecttmp.put("id",rs.getInt("id"));
				list.add(jsonobjecttmp);
				jsonobjecttmp = null;
			}while(rs.next());
			
			return ue.getSELVAVIAMessage("true",list, idmessage, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getBastextByIdseries "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; jsonobjecttmp = null;
		}
	}

	//---------------------------------------------------------------------------------------------------//
	//
	//              Get sutta by id base text
	//
	//---------------------------------------------------------------------------------------------------//
	public SelvaViaBean getSuttaByIdbasetext(Connection ep, int idbasetext) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		JSONArray list = null;
		JSONObject jsonobjecttmp = null;
		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get Sutta by idbasetext
			 *--------------------------------------------------------------------------*/

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();

			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			// CONVERT(INT, fcbegcsnum) sorts the start numbers numerically, so "10" follows "9"
			// instead of falling between "1" and "2".
			rs=Excecute.query("select fcrid,fcedition, fcname,id from sutta where idbasetext="+idbasetext+" order by CONVERT(INT, fcbegcsnum) ", stmt, ep);
            
			if(rs==null || !rs.next()) {
				return ue.getSELVAVIAMessage("false", list, 10, " Sutta table." , messagelist);
			}

			list = new JSONArray();
			do {

				jsonobjecttmp = new JSONObject();
				jsonobjecttmp.put("fcrid", rs.getString("fcrid").trim());
				jsonobjecttmp.put("fcedition", rs.getString("fcedition").trim());
				jsonobjecttmp.put("fcname", rs.getString("fcname").trim());
				jsonobjecttmp.put("id",rs.getInt("id"));
				list.add(jsonobjecttmp);
				jsonobjecttmp = null;
			}while(rs.next());

			return ue.getSELVAVIAMessage("true",list, idmessage, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getSuttaByIdbasetext "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; jsonobjecttmp = null;
		}
	}


	
	//---------------------------------------------------------------------------------------------------//
	//
	//              Get unit by idsection
	//
	//---------------------------------------------------------------------------------------------------//
	public SelvaViaBean getUnitByIdSection(Connection ep, int idsection) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		String fcrid = "";
		StringBuilder sb = null;
		JSONArray list = null;
		JSONObject jsonobjecttmp = null;
		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get unit by idsection
			 *--------------------------------------------------------------------------*/

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();

			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			// Reads every word of the section in text order: unit, then line, then word position.
			// The loop below depends on this order, because it detects a new unit or line only by
			// comparing each row with the previous one.
			rs=Excecute.query("SELECT header.idsection,header.idh,abt.idword,abt.[lineno],abt.content,abt.fnseq,dbo.abt.unitno,abt.ebt "
					+ "FROM header INNER JOIN abt ON header.idh = abt.idh "
					+ "WHERE header.idsection IN ("+idsection+") "
					+ "ORDER BY abt.unitno ASC, abt.[lineno] ASC, abt.fnseq ASC", stmt, ep);

			if(rs==null || !rs.next()) {
				return ue.getSELVAVIAMessage("false", list, 10, " section table." , messagelist);
			}
         // unitno and lineno track the current unit and line, and 0 in either means nothing is
         // pending, so a stored value of 0 is read the same way; idh remembers the header of the
         // last appended word for addUnit.
         int lineno = 0;
         int unitno = 0;
			String idh = "";
			sb = new StringBuilder();
			list = new JSONArray();
			do {
				
				if(unitno==0) { unitno = rs.getInt("unitno"); lineno = rs.getInt("lineno"); }
				// Once lineno is 0 the current unit's first line has already been written, so its
				// remaining rows are skipped; continue inside a do/while still goes through
				// rs.next().
				if(unitno == rs.getInt("unitno") && lineno==0){ continue;}
				// On a new unit the pending text of the previous unit is written only if it was
				// not already written (lineno not 0), then tracking restarts on this row.
				if(unitno != rs.getInt("unitno")) { if(lineno!=0){ addUnit(list, idh, unitno, sb); } unitno = rs.getInt("unitno"); lineno = rs.getInt("lineno"); }
				if(lineno==rs.getInt("lineno")) {
					if(sb.length()>0){ sb.append(" "); } 
					// ebt text wins when present; a blank ebt falls back to the word's content.
					if(rs.getString("ebt").trim().isEmpty()) {
						sb.append(rs.getString("content").trim());
					}else {
						sb.append(rs.getString("ebt").trim());
					}
					lineno = rs.getInt("lineno");
					idh = rs.getString("idh").trim();
				}else {
					// The first row of a later line closes the unit: its text is written and
					// lineno 0 marks the unit as done.
					addUnit(list, idh, unitno, sb);
					lineno = 0;
				}
			}while(rs.next());
			// Writes the last unit when the rows ended while its first line was still being
			// collected.
			if(lineno!=0){ addUnit(list, idh, unitno, sb); }

			return ue.getSELVAVIAMessage("true",list, idmessage, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getSuttaByIdbasetext "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; jsonobjecttmp = null;
		}
	}

	//add the unit with the text of its first line, then start a new one
	private void addUnit(JSONArray list1, String idh, int unitno, StringBuilder sb1) {
		// The idh stored is the one from the last word appended to the text. Clearing sb1 matters
		// because getUnitByIdSection reuses one builder for every unit.
		JSONObject jsonobjecttmp1 = new JSONObject();
		jsonobjecttmp1.put("idh", idh);
		jsonobjecttmp1.put("unitno", unitno);
		jsonobjecttmp1.put("content", sb1.toString());
		list1.add(jsonobjecttmp1);
		sb1.setLength(0);
	}
	
	//---------------------------------------------------------------------------------------------------//
	//
	//              Get section by idsutta
	//
	//---------------------------------------------------------------------------------------------------//
	public SelvaViaBean getSectionByIdsutta(Connection ep, int idsutta) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		JSONArray list = null;
		JSONObject jsonobjecttmp = null;
		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get section by idsutta
			 *--------------------------------------------------------------------------*/

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();

			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			// Orders by fcbegcsnum as stored, without the CONVERT(INT, ...) that
			// getSuttaByIdbasetext applies.
			rs=Excecute.query("select fcrid,fcedition, fcname,id, fnseq from section where idsutta="+idsutta+" order by fcbegcsnum ", stmt, ep);
			if(rs==null || !rs.next()) {
				return ue.getSELVAVIAMessage("false", list, 10, " Section table." , messagelist);
			}

			list = new JSONArray();
			do {

				jsonobjecttmp = new JSONObject();
				jsonobjecttmp.put("fcrid", rs.getString("fcrid").trim());
				jsonobjecttmp.put("fcedition", rs.getString("fcedition").trim());
				jsonobjecttmp.put("fcname", rs.getString("fcname").trim());
				jsonobjecttmp.put("id",rs.getInt("id"));
				list.add(jsonobjecttmp);
				jsonobjecttmp = null;
			}while(rs.next());

			return ue.getSELVAVIAMessage("true",list, idmessage, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getSectionByIdsutta "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; jsonobjecttmp = null;
		}

	}

	/**
	 * Files one occurrence of tmpcontent into the shared index maps. tmpstr, numstr, datalist and
	 * tmpstrarr are parameters used only as scratch variables, so assigning them has no effect on
	 * the caller's variables.
	 */
	private void setMap_index(String tmpcontent, String tmpstr, String numstr, Map<String,String> map_index, SortingService sortservice, Map<String,String> maproman, ArrayList<String> arr_index, Map<String, ArrayList<String>> map_index1, Map<String, ArrayList<String>> map_index2, int type, ArrayList<String> datalist, ResultSet trs, Map<String, String> tmpmap, Map<String,String> itapuser, Map<String,String> mapreason, String[] tmpstrarr)  throws SQLException, UnsupportedEncodingException{

		System.out.println(tmpcontent);
		// For "dhamma" the letter becomes "dh" when isCowithH("d") is true and stays "d"
		// otherwise; an empty tmpcontent makes substring(0,1) throw.
		tmpstr = tmpcontent.substring(0,1);
		
		//consonant followed by h counts as one letter
		if(tmpcontent.length()>1 && tmpcontent.substring(1,2).equals("h")) {				
			if(sortservice.isCowithH(tmpstr)) { 
				tmpstr = tmpstr+"h";
			}
		}
		// A letter with a maproman entry is keyed by that entry; otherwise the whole word becomes
		// both its letter and its key, so it forms an index heading of its own.
		if(maproman.get(tmpstr)==null) {
			tmpstr=tmpcontent; numstr=tmpcontent;
		}else {
			numstr = maproman.get(tmpstr); 
		}	
		// arr_index gets each key once, in first-seen order; sorting() later sorts it, and
		// map_index turns a key back into its letter.
		if(!map_index.containsKey(numstr)) {
			map_index.put(numstr, tmpstr);
			arr_index.add(numstr);
		}
		//-------------------------------------
		boolean repeat = false;
		//-------------------------------------
		if(map_index2.containsKey(tmpstr)){
			datalist = map_index2.get(tmpstr); 
		}else {
			datalist = new ArrayList<String>();
		}
		// map_index2 holds, per letter, each distinct word once; the comparison trims the stored
		// word but not tmpcontent.
		for(int i=0; i<datalist.size(); i++) {
			if(datalist.get(i).trim().equals(tmpcontent)) {
				repeat = true;
				break;
			}
		}
		if(!repeat){
			datalist.add(tmpcontent); 
		}
		map_index2.put(tmpstr,datalist);

		//-------------------------------------
		if(map_index1.containsKey(tmpcontent)){
			datalist = map_index1.get(tmpcontent); 
		}else {
			datalist = new ArrayList<String>();
		}
		// map_index1 gathers every occurrence of a word as consecutive fixed-width records in one
		// flat list: 10 entries for type 4 and 7 otherwise. sorting() steps through the list by
		// that width (max in getWordList), so each branch must add exactly that many entries.
		if(type==4) {
			datalist.add(tmpmap.get("suttaname")); //sutta
			datalist.add(tmpmap.get("sectionname")); //section
			datalist.add(tmpmap.get("unitno")); 
			datalist.add(tmpmap.get("lineno"));
			//footnote
			if(tmpmap.get("footnote").trim().isEmpty()) {
				datalist.add("");
			}else {
				datalist.add(tmpmap.get("footnote"));
			}
			//comment
			datalist.add(tmpmap.get("comment_content"));
			// User ids are replaced by names from itapuser; an id not found gives an empty string,
			// which keeps the record width.
			datalist.add(itapuser.containsKey(tmpmap.get("idusercomment"))? itapuser.get(tmpmap.get("idusercomment")):""); //idusercomment
			//conclusion
			datalist.add(tmpmap.get("comment_conclusion"));
			datalist.add(itapuser.containsKey(tmpmap.get("iduserconclusion"))? itapuser.get(tmpmap.get("iduserconclusion")):""); //iduserconclusion
			//comment_reason
			if(!tmpmap.get("comment_reason").trim().isEmpty()) {
				// Reason ids joined by "|" are looked up in mapreason and rejoined with commas, so
				// "3|7" becomes the texts of reasons 3 and 7 separated by ","; an id missing from
				// mapreason is concatenated as the text "null".
				tmpstrarr = tmpmap.get("comment_reason").split("\\|");	
				tmpstr = "";
				for(int u=0; u<tmpstrarr.length; u++) {
					if(u!=0) {
						tmpstr += ",";
					}
					tmpstr += mapreason.get(tmpstrarr[u].trim());
				}
				datalist.add(tmpstr); 
			}else {
				datalist.add(""); //comment_reason
			}
		}else {

			// Other types take the record from the current SQL row: names, unit and line are
			// trimmed, while idword, idgroup and iduser are stored as read, so sorting() can parse
			// idword or idgroup and look up iduser.
			datalist.add(trs.getString("suttaname").trim()); //sutta
			datalist.add(trs.getString("sectionname").trim()); //section
			datalist.add(trs.getString("unitno").trim());
			datalist.add(trs.getString("lineno").trim());
			datalist.add(trs.getString("idword")); //idword
			datalist.add(trs.getString("idgroup")); //idgroup
			datalist.add(trs.getString("iduser")); //iduser
		}		
		map_index1.put(tmpcontent, datalist);

	}

	/**
	 * Counts non-overlapping matches by jumping past each hit, so "aaa" holds "aa" once and "^ ^"
	 * holds "^" twice. pattern must be non-empty, since a zero-length match would not advance i.
	 */
	private int  countStringOccurrences(String text, String pattern)
	{
		int count = 0;

		int i = 0;
		while ((i = text.indexOf(pattern, i)) != -1)
		{
			i += pattern.length();
			count++;
		}

		return count;
	}
	
	/**
	 * Handles "^" tokens in a word's text. Empty text or a lone "^" is returned as is. If the
	 * number of "^" characters equals the number of space-separated tokens the result is the
	 * single "^"; otherwise each token that is exactly "^" is dropped and the rest are rejoined,
	 * so "abc ^ def" gives "abc def". ttt is only scratch.
	 */
	private String  checkOmit(String a, String[] ttt)
	{
		int countomit = 0;
		if(a.isEmpty()){ return a; }
		if(a.trim().length()==1 && a.trim().equals("^")){ return a; }
		
		if(a.contains("^")){
			ttt = a.split(" ");
			
			//check count ^ == total length
			if(countStringOccurrences(a,"^")==ttt.length) {
				return "^";
			}
			
			//when text not only "^"
			a="";
			for(int i=0; i<ttt.length; i++) {
				
				if(ttt[i].equals("^")) {
					if(countomit==0){
						countomit = 1;
					}
				}else {
					// A space goes in only after something was already kept, so a leading "^"
					// leaves no leading space: "^ abc" gives "abc".
					if(i>0 && a.length()>0){ a+=" "; }
					a +=ttt[i];
				}
			}
			return a;
		}
		return a;
	}
	
	/**
	 * Files a word the same way as the Map-based overload, but a type 4 record is read from an
	 * ELBean search hit, and its footnote, comment and conclusion are base64-decoded and reduced
	 * to plain text by Jsoup. Blank fields are stored as "", so each record still has 10 entries.
	 */
	private void setMap_index(String tmpcontent, String tmpstr, String numstr, Map<String,String> map_index, SortingService sortservice, Map<String,String> maproman, ArrayList<String> arr_index, Map<String, ArrayList<String>> map_index1, Map<String, ArrayList<String>> map_index2, int type, ArrayList<String> datalist, ResultSet trs, ELBean tmpmap, Map<String,String> itapuser, Map<String,String> mapreason, String[] tmpstrarr)  throws SQLException, UnsupportedEncodingException {

		tmpstr = tmpcontent.substring(0,1);
		
		//consonant followed by h counts as one letter
		if(tmpcontent.length()>1 && tmpcontent.substring(1,2).equals("h")) {				
			if(sortservice.isCowithH(tmpstr)) { 
				tmpstr = tmpstr+"h";
			}
		}
		if(maproman.get(tmpstr)==null) {
			tmpstr=tmpcontent; numstr=tmpcontent;
		}else {
			numstr = maproman.get(tmpstr); 
		}	
		if(!map_index.containsKey(numstr)) {
			map_index.put(numstr, tmpstr);
			arr_index.add(numstr);
		}
		//-------------------------------------
		boolean repeat = false;
		//-------------------------------------
		if(map_index2.containsKey(tmpstr)){
			datalist = map_index2.get(tmpstr); 
		}else {
			datalist = new ArrayList<String>();
		}
		for(int i=0; i<datalist.size(); i++) {
			if(datalist.get(i).trim().equals(tmpcontent)) {
				repeat = true;
				break;
			}
		}
		if(!repeat){
			datalist.add(tmpcontent); 
		}
		map_index2.put(tmpstr,datalist);

		//-------------------------------------
		if(map_index1.containsKey(tmpcontent)){
			datalist = map_index1.get(tmpcontent); 
		}else {
			datalist = new ArrayList<String>();
		}
		if(type==4) {
			datalist.add(tmpmap.getSuttaname()); //sutta
			datalist.add(tmpmap.getSectionname()); //section
			datalist.add(tmpmap.getUnitno()); 
			datalist.add(tmpmap.getLineno());
			//footnote
			if(tmpmap.getFootnote().trim().isEmpty()) {
				datalist.add("");
			}else {	
				// The decoded bytes become a String in the platform default charset before Jsoup
				// strips the markup.
				datalist.add(Jsoup.parse(new String(DatatypeConverter.parseBase64Binary(tmpmap.getFootnote()))).text());
			}
			//comment
			if(tmpmap.getComment_content().trim().isEmpty()) {
				datalist.add("");
			}else {
				datalist.add(Jsoup.parse(new String(DatatypeConverter.parseBase64Binary(tmpmap.getComment_content().trim()))).text());
			} //comment content
			
			// The id is trimmed before the itapuser lookup because itapuser keys are trimmed fcrid
			// values.
			datalist.add(itapuser.containsKey(tmpmap.getIdusercomment().trim())? itapuser.get(tmpmap.getIdusercomment().trim()):""); //idusercomment
			//conclusion
			if(tmpmap.getComment_conclusion().trim().isEmpty()) {
				datalist.add("");
			}else {
				datalist.add(Jsoup.parse(new String(DatatypeConverter.parseBase64Binary(tmpmap.getComment_conclusion().trim()))).text());
			} //comment conclusion
			datalist.add(itapuser.containsKey(tmpmap.getIduserconclusion().trim())? itapuser.get(tmpmap.getIduserconclusion().trim()):""); //iduserconclusion
			//comment_reason
			if(!tmpmap.getComment_reason().trim().isEmpty()) {
				//ids separated by | are turned into reason texts separated by ,
				tmpstrarr = tmpmap.getComment_reason().trim().split("\\|");	
				tmpstr = "";
				for(int u=0; u<tmpstrarr.length; u++) {
					if(u!=0) {
						tmpstr += ",";
					}
					//get reason by id
					tmpstr += mapreason.get(tmpstrarr[u].trim());
				}
				datalist.add(tmpstr); 
			}else {
				datalist.add(""); //comment_reason
			}
		}else {

			datalist.add(trs.getString("suttaname").trim()); //sutta
			datalist.add(trs.getString("sectionname").trim()); //section
			datalist.add(trs.getString("unitno").trim());
			datalist.add(trs.getString("lineno").trim());
			datalist.add(trs.getString("idword")); //idword
			datalist.add(trs.getString("idgroup")); //idgroup
			// Unlike the Map-based overload, this branch stores the editor's name rather than the
			// raw iduser.
			datalist.add(itapuser.containsKey(trs.getString("iduser").trim())? itapuser.get(trs.getString("iduser").trim()):""); //iduser
		}		
		map_index1.put(tmpcontent, datalist);

	}



	//collect the words of a result set into the index maps
	private void analysisResult(
			ResultSet trs, 
			Map<String,String> map_index, 
			Map<String, ArrayList<String>> map_index1, 
			Map<String, ArrayList<String>> map_index2, 
			ArrayList<String> arr_index, 
			ArrayList<String> datalist, 
			String tmpcontent, String tmpstr, 
			boolean repeat, 
			SortingService sortservice, 
			Map<String,String> maproman, 
			String numstr,
			int type, 
			String[] tmparr, 
			Map<String,String[]> mapidword, 
			Map<String,String[]> mapidgroup,
			StringBuilder sbidword, 
			StringBuilder sbidgroup) throws SQLException, UnsupportedEncodingException{

		// The caller has already moved trs onto the first row; the do/while files that row first
		// and continues until next() returns false. tmpcontent, tmpstr and tmparr are scratch
		// only.
		int idword = 0;
		int idgroup = 0;
		do {
			idword = trs.getInt("idword");
			idgroup = trs.getInt("idgroup");
			if(idgroup !=0) {
				// A group row carries its text as parts separated by "|"; the split tolerates
				// spaces around each bar and the parts are rejoined with single spaces, so "a |
				// b|c" becomes "a b c".
				tmpcontent = trs.getString("content").trim();
				tmparr = tmpcontent.split("\\s*\\|\\s*");
				tmpcontent = "";
				for(int i=0; i<tmparr.length;i++) {
					tmpcontent += (tmpcontent.isEmpty()? "": " ")+tmparr[i].trim();
				}
				// Each group and word id read is appended to a comma list. getWordList later puts
				// these lists into IN clauses to fetch footnotes, comments and reasons, and an id
				// may appear more than once.
				if(sbidgroup.length()!=0){ sbidgroup.append(","); }
				sbidgroup.append(trs.getString("idgroup"));
			}else {
				// Types 1, 3 and 5 prefer the ebt text and fall back to abtcontent when it is
				// blank; type 2 files the pattern content selected as content.
				tmpcontent = (type==5 || type==1 || type==3)? trs.getString("ebt").trim():trs.getString("content").trim();
				if((type==5 || type==1 || type==3) && tmpcontent.trim().isEmpty()) { tmpcontent = trs.getString("abtcontent"); }
				if(sbidword.length()!=0){ sbidword.append(","); }
				sbidword.append(trs.getString("idword"));
				
			}
			System.out.println(idword+" Befor check ommit : "+tmpcontent);
			// checkOmit runs before filing, so a word whose text is only "^" tokens is indexed
			// under "^".
			tmpcontent = checkOmit(tmpcontent,tmparr);
			System.out.println(idword+" After check ommit : "+tmpcontent);
			// The Map-based overload is chosen here; for types other than 4 it reads the record
			// from trs, so trs must still be on the current row.
			setMap_index(tmpcontent, tmpstr, numstr, map_index, sortservice, maproman, arr_index, map_index1, map_index2,  type, datalist,trs, maproman,maproman,maproman,tmparr);
			
		}while(trs.next());

	}

	
	/**
	 * Merges footnote, comment or reason rows (flag 0, 1 or 2) into one 15-slot list per item,
	 * keyed by idword when idgroup is 0 and by idgroup otherwise, so all three kinds for the same
	 * item land in one list. It also registers an index key in map_index and arr_index for each
	 * new item. When exactly one of the three slots is filled, it appends an "S" or "G" marker
	 * with the id to map_index1 under that key.
	 */
	private void analysisFootnoe_Comment(
			int flag, 
			ResultSet trs, 
			Map<Integer,ArrayList<String>> mapidword, 
			Map<Integer,ArrayList<String>> mapidgroup, 
			ArrayList<String> tmpstrlist, 
			Map<String,String>map_index, 
			ArrayList<String> arr_index, 
			Map<String,String> maproman,
			String tmpstr,
			Map<String,String> mapreason,
			String tmpstrarr[],
			String nl, 
			StringBuilder s,
			Map<String, ArrayList<String>> map_index1,
			SortingService sotrservice) 
	throws SQLException, UnsupportedEncodingException{
		//When it combine footnote and comment together for word viewer
		String sb = "";
		String key = "";
		int tmpint = 0;
		do {
			//get arraylist
			if(trs.getInt("idgroup")==0) {
				if(mapidword.containsKey(trs.getInt("idword"))){
					tmpstrlist = mapidword.get(trs.getInt("idword"));
				}else {
					tmpstrlist = new ArrayList<String>();
				}
			}else {
				if(mapidgroup.containsKey(trs.getInt("idgroup"))){
					tmpstrlist = mapidgroup.get(trs.getInt("idgroup"));
				}else {
					tmpstrlist = new ArrayList<String>();
				}

			}

			//index 0== footnote 1 == comment 2 == reason 
			//initial index
			if(tmpstrlist.size()==0) {
				// Slots 0 to 2 start empty so the switch below can fill footnote, comment and
				// reason in any order; the remaining slots are filled once, from the first row
				// that mentions the item.
				tmpstrlist.add("");//index 0
				tmpstrlist.add("");//index 1
				tmpstrlist.add("");//index 2
				if(trs.getInt("idgroup")!=0) {
					// Group text uses the same "|" split and single-space rejoin as
					// analysisResult, so "a | b" becomes "a b".
					sb = trs.getString("contentgroup").trim();
					tmpstrarr = sb.split("\\s*\\|\\s*");
					sb = "";
					for(int i=0; i<tmpstrarr.length;i++) {
						sb += (sb.isEmpty()? "": " ")+tmpstrarr[i].trim();
					}
				}else {
					tmpstr = trs.getString("content").trim(); 
					sb = tmpstr;
				}

				//set map_index
				//index 3 === word or group word
				tmpstrlist.add(sb);

				//get key local search
				tmpstr = sb.substring(0,1);
				// Unlike setMap_index, only the first character is looked up here, with no
				// consonant-plus-"h" pairing; a character without a maproman entry makes the whole
				// text its own key.
				if(maproman.containsKey(tmpstr)) {
					key = maproman.get(tmpstr);
				}else {
					tmpstr =  (trs.getInt("idgroup")==0? sb:sb);
					key = sb;
				}
				if(!map_index.containsKey(key)) {
					map_index.put(key, tmpstr);
					arr_index.add(key);
				}

				//index 4 === suttaname
				tmpstrlist.add(trs.getString("suttaname"));

				//index 5 === section
				tmpstrlist.add(trs.getString("sectionname"));

				//index 6 == unitno
				tmpstrlist.add(trs.getString("unitno"));

				//index 7 == lineno
				tmpstrlist.add(trs.getString("lineno"));

				//-------------sorting------------

				//index 8 number sort
				tmpstrlist.add(trs.getString("seriesfnseq"));
				//index 9 number sort
				tmpstrlist.add(trs.getString("basetextfnseq"));
				//index 10 number sort
				tmpstrlist.add(trs.getString("suttafnseq"));
				//index 11 number sort
				tmpstrlist.add(trs.getString("sectionfnseq"));

				// Slot 12 concatenates the series, base text, sutta and section fnseq with unit,
				// line and word position, with no separator between them.
				s.setLength(0);
				s.append(trs.getString("seriesfnseq").trim());
				s.append(trs.getString("basetextfnseq").trim());
				s.append(trs.getString("suttafnseq").trim());
				s.append(trs.getString("sectionfnseq").trim());
				s.append(trs.getString("unitno").trim());
				s.append(trs.getString("lineno").trim());
				s.append(trs.getString("abtfnseq").trim());

				//index 12 === search number sort
				tmpstrlist.add(s.toString());

				// getNumberRomanString overwrites s with the mapped form of the item text sb, so
				// slot 12 must be taken from s before this call; slot 13 then holds the mapped
				// text, not the number string.
				getNumberRomanString(s,sb,tmpstrarr,tmpstr,sotrservice,maproman);
				//index 13 === search roman sort
				tmpstrlist.add(s.toString());

				//index 14 === search word sort
				tmpstrlist.add(trs.getString("abtfnseq").trim());
			}

			// Footnote rows always replace slot 0, while comment and reason fill their slot only
			// while it is still blank; getSqlCommand orders comment and reason rows newest first,
			// so the newest one is kept.
			switch (flag) {
			case 0: //footnote
				// <br> is turned into nl before Jsoup reduces the footnote HTML to text.
				sb = trs.getString("footnote").trim().replace("<br>", nl);
				tmpstrlist.set(flag, Jsoup.parse(sb).text());
				break;
			case 1: //comment
				if(tmpstrlist.get(flag).trim().isEmpty()) { 
					tmpstrlist.set(flag, trs.getString("comment").trim()); 
				}
				break;
			case 2: //reason
				if(tmpstrlist.get(flag).trim().isEmpty()) { 
					sb = trs.getString("reason").trim();
					// Reason parts separated by "|" are rejoined one per line with nl; s is reused
					// as a buffer and emptied afterwards.
					tmpstrarr = sb.split("\\s*\\|\\s*");
					s.setLength(0);
					for(int i=0; i<tmpstrarr.length;i++) {
						if(i>0){ s.append(nl); }
						s.append(tmpstrarr[i].trim());
					}
					tmpstrlist.set(flag, s.toString()); s.setLength(0);
				}
				break;
			}
			// The list is stored back even when it came from the map, which is what records a
			// newly created list.
			if(trs.getInt("idgroup")==0) {
				mapidword.put(trs.getInt("idword"), tmpstrlist);
			}else {
				mapidgroup.put(trs.getInt("idgroup"), tmpstrlist);
			}

			//check is 1 index
			tmpint = 0;
			// Counts the filled slots among footnote, comment and reason. Only when exactly one is
			// filled is the item added to map_index1, so an item gets its "S"/"G" entry when its
			// first kind of data arrives and not when a second kind fills in.
			if(!tmpstrlist.get(0).isEmpty()) { tmpint++; }
			if(!tmpstrlist.get(1).isEmpty()) { tmpint++; }
			if(!tmpstrlist.get(2).isEmpty()) { tmpint++; }
			if(tmpint==1) {
				if(map_index1.containsKey(key)){
					tmpstrlist = map_index1.get(key);
				}else {
					tmpstrlist = new ArrayList<String>();
				}
				if(trs.getInt("idgroup")==0) {
					// "S" marks a single word followed by its idword and "G" a group followed by
					// its idgroup; map_index1 holds these pairs back to back under the key.
					tmpstrlist.add("S");
					tmpstrlist.add(trs.getString("idword"));
				}else {
					tmpstrlist.add("G");
					tmpstrlist.add(trs.getString("idgroup"));
				}
				map_index1.put(key, tmpstrlist);
			}
		}while(trs.next());

	}

	/**
	 * Appends the undecided-word query, limited to the given idword and idgroup lists. At least
	 * one list must be non-empty, or the condition becomes an empty "AND ()"; getWordList returns
	 * before calling it when both are empty. It appends to sb without clearing it.
	 */
	private void getSqlCommand(StringBuilder sb, String suttalist, String sectionlist, String idword, String idgroup){

		sb.append("SELECT undecidedword.iduser,undecidedword.date_time,undecidedword.idword,undecidedword.idpattern, ");
		sb.append(" undecidedword.idgroup,undecidedword.status,abt.idh,abt.idgroup AS abtidgroup,header.idsutta, ");
		sb.append(" header.idsection,pattern.content,sutta.fcname AS suttaname,[section].fcname AS sectionname, ");
		sb.append(" abt.[lineno],abt.unitno,abt.content AS abtcontent,abt.ebt FROM undecidedword ");
		sb.append("INNER JOIN  abt ON  undecidedword.idword =  abt.idword ");
		sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
		sb.append("INNER JOIN  pattern ON  undecidedword.idpattern =  pattern.idpattern ");
		sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
		sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
		sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
		sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
		// Sutta and section filters are added only when their lists are non-empty, and the lists
		// are spliced into the SQL text as given.
		sb.append("WHERE undecidedword.status = 1 "+
				(suttalist.isEmpty()? "":"AND header.idsutta IN ("+suttalist+") "));
		sb.append((sectionlist.isEmpty()? "":"AND header.idsection IN ("+sectionlist+") "));
		sb.append(" AND (");
		// " OR " is written only when both lists are present, giving for example
		// "(undecidedword.idword in (4,12) OR undecidedword.idgroup in (7))".
		if(!idword.isEmpty()) {
			sb.append("undecidedword.idword in ("+idword+")");
			if(!idgroup.isEmpty()) {
				sb.append(" OR ");
			}
		}
		if(!idgroup.isEmpty()) {
			sb.append("undecidedword.idgroup in ("+idgroup+")");
		}
		sb.append(")");

		// Rows come back in text order (series, base text, sutta, section, unit, line), which is
		// the order in which analysisResult files occurrences.
		sb.append(" ORDER BY  series.fnseq ASC,basetext.fnseq ASC,sutta.fnseq ASC,[section].fnseq ASC, ");
		sb.append(" abt.unitno ASC,abt.[lineno] ASC");
	}

	/**
	 * Appends the word query for one report type: 1 undecided words, 2 emendations, 3 interesting
	 * words. Type 4 appends nothing, and getWordList maps type 5 to 1. Each query must supply
	 * content, suttaname, sectionname, unitno, lineno, idword, idgroup and iduser for
	 * analysisResult and setMap_index, and types 1 and 3 also need ebt and abtcontent. sb is
	 * appended to, not cleared.
	 */
	private void getSqlCommand(StringBuilder sb, int type, String suttalist, String sectionlist)
	{
		switch (type) {
		case 1: //undecideword

			// pattern.content is what analysisResult files for group rows; single words use ebt or
			// abtcontent.
			sb.append("SELECT undecidedword.iduser,undecidedword.date_time,undecidedword.idword,undecidedword.idpattern, ");
			sb.append(" undecidedword.idgroup,undecidedword.status,abt.idh,abt.idgroup AS abtidgroup,header.idsutta, ");
			sb.append(" header.idsection,pattern.content,sutta.fcname AS suttaname,[section].fcname AS sectionname, ");
			sb.append(" abt.[lineno],abt.unitno,abt.content AS abtcontent,abt.ebt FROM undecidedword ");
			sb.append("INNER JOIN  abt ON  undecidedword.idword =  abt.idword ");
			sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
			sb.append("INNER JOIN  pattern ON  undecidedword.idpattern =  pattern.idpattern ");
			sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
			sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("WHERE undecidedword.status = 1 "+
					(suttalist.isEmpty()? "":"AND header.idsutta IN ("+suttalist+") "));
			sb.append((sectionlist.isEmpty()? "":"AND header.idsection IN ("+sectionlist+") "));
			sb.append("ORDER BY  series.fnseq ASC,basetext.fnseq ASC,sutta.fnseq ASC,[section].fnseq ASC, ");
			sb.append(" abt.unitno ASC,abt.[lineno] ASC");
			break;
		case 2: //emendation
			// Emendations select no ebt or abtcontent, so analysisResult files the pattern content
			// for every emendation row.
			sb.append("SELECT emendation.iduser,  emendation.idword, emendation.idgroup, emendation.idpattern, pattern.content, abt.idh, ");
			sb.append(" abt.[lineno], abt.unitno, header.idsutta, header.idsection, sutta.fcname AS suttaname, ");
			sb.append(" [section].fcname AS sectionname FROM emendation ");
			sb.append("INNER JOIN  pattern ON  emendation.idpattern =  pattern.idpattern ");
			sb.append("INNER JOIN  abt ON  emendation.idword =  abt.idword ");
			sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
			sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
			sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("WHERE emendation.status = 1  ");
			if(!suttalist.isEmpty()) {
				sb.append(" and header.idsutta IN ("+suttalist+") ");
			}
			if(!sectionlist.isEmpty()) {
				sb.append(" and header.idsection IN ("+sectionlist+") ");
			}
			sb.append("ORDER BY series.fnseq ASC,basetext.fnseq ASC,sutta.fnseq ASC, ");
			sb.append(" [section].fnseq ASC,abt.unitno ASC,abt.[lineno] ASC ");
			break;
		case 3: //Interestingword
			// ISNULL prefers the groupword text for groups and falls back to the word's own abt
			// content.
			sb.append("SELECT interestingword.iduser,  ISNULL(groupword.content,abt.content) AS content,abt.idh,interestingword.idword,abt.unitno,abt.[lineno], ");
			sb.append(" header.idsutta,header.idsection,sutta.fcname AS suttaname,[section].fcname AS sectionname, ");
			sb.append(" interestingword.idgroup,abt.idgroup AS abtidgroup,abt.content AS abtcontent,abt.ebt ");
			sb.append("FROM interestingword ");
			//a group is stored with idword 0: its first word gives the place, groupword its text
			sb.append("INNER JOIN  abt ON  interestingword.idword =  abt.idword OR (interestingword.idword = 0 AND interestingword.idgroup = abt.idgroup AND abt.fnseqgrp = 1) ");
			sb.append("LEFT JOIN  groupword ON  interestingword.idgroup =  groupword.id ");
			sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
			sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
			sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("WHERE interestingword.status = 1  ");
			if(!suttalist.isEmpty()) {
				sb.append(" and header.idsutta IN ("+suttalist+") ");
			}
			if(!sectionlist.isEmpty()) {
				sb.append(" and header.idsection IN ("+sectionlist+") ");
			}
			sb.append("ORDER BY  series.fnseq ASC, basetext.fnseq ASC, sutta.fnseq ASC, ");
			sb.append("[section].fnseq ASC, abt.unitno ASC, abt.[lineno] ASC ");
			break;
		case 4: //footnote && comment
			// Type 4 gets its data from the search server, so no SQL is built for it.
			break;
		}
	}

	/**
	 * Builds the footnote (round 0), comment (round 1) or reason (round 2) query that feeds
	 * analysisFootnoe_Comment; each case clears sb first. All three select the fnseq aliases and
	 * contentgroup that fill that method's sort slots and group text.
	 */
	private void getSqlCommand(StringBuilder sb, int type, int round, String suttalist, String sectionlist)
	{
		switch (round) {
		//0 == footnote
		case 0:

			sb.setLength(0);
			sb.append("SELECT footnote.idgroup,footnote.footnote,abt.unitno,footnote.idword,abt.[lineno], ");
			sb.append("abt.fnseq as abtfnseq,abt.content,header.idsutta,header.idsection,sutta.fcname AS suttaname,[section].fcname AS sectionname, ");
			sb.append("groupword.content AS contentgroup,header.idseries, header.idbasetext,header.idsutta, header.idsection, ");
			sb.append(" series.fnseq as seriesfnseq, basetext.fnseq as basetextfnseq, ");
			sb.append("sutta.fnseq as suttafnseq, section.fnseq as sectionfnseq FROM footnote ");
			sb.append("INNER JOIN abt ON footnote.idword = abt.idword ");
			sb.append("INNER JOIN header ON abt.idh = header.idh ");
			sb.append("INNER JOIN sutta ON header.idsutta = sutta.id ");
			sb.append("INNER JOIN [section] ON header.idsection = [section].id ");
			sb.append("LEFT JOIN groupword ON footnote.idgroup = groupword.id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("WHERE footnote.status = 1 ");
			if(!suttalist.isEmpty()) {
				sb.append(" AND header.idsutta IN ("+suttalist+")");
			}
			if(!sectionlist.isEmpty()) {
				sb.append(" AND header.idsection IN ("+sectionlist+")");
			}
			// Footnotes are ordered only by unit and line; analysisFootnoe_Comment overwrites the
			// footnote slot on each row, so for one item the last row in this order wins.
			sb.append(" ORDER BY abt.unitno ASC,abt.[lineno] ASC ");
			break;

			//1 == comment
		case 1:
			sb.setLength(0);
			sb.append("SELECT  comment_content.comment,comment_content.comment_date,comment_content.idword, ");
			sb.append("comment_content.idgroup,comment_content.conclusion,abt.content,abt.[lineno], ");
			sb.append("abt.fnseq as abtfnseq,abt.unitno,header.idsutta,header.idsection,[section].fcname AS sectionname, ");
			sb.append("sutta.fcname AS suttaname,groupword.content AS contentgroup,header.idseries, header.idbasetext,header.idsutta, header.idsection, ");
			sb.append(" series.fnseq as seriesfnseq, basetext.fnseq as basetextfnseq, ");
			sb.append("sutta.fnseq as suttafnseq, section.fnseq as sectionfnseq FROM comment_content ");
			sb.append("INNER JOIN  abt ON  comment_content.idword =  abt.idword ");
			sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
			sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
			sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("LEFT JOIN  groupword ON  comment_content.idgroup =  groupword.id ");
			sb.append("WHERE comment_content.status = 1 ");
			if(!suttalist.isEmpty()) {
				sb.append(" AND header.idsutta IN ("+suttalist+")");
			}
			if(!sectionlist.isEmpty()) {
				sb.append(" AND header.idsection IN ("+sectionlist+")");
			}
			// Puts the newest comment first within each word and group, which
			// analysisFootnoe_Comment relies on to keep the newest comment.
			sb.append(" ORDER BY comment_content.idword ASC,comment_content.idgroup ASC,comment_content.comment_date DESC ");
			break;
			//2 == reason for comment
		case 2:
			sb.setLength(0);
			sb.append("SELECT comment_reason.idcomment,comment_reason.idword,comment_reason.idgroup, ");
			sb.append("abt.fnseq as abtfnseq,abt.[lineno],abt.content,abt.unitno,abt.idh,header.idsutta,header.idsection, ");
			sb.append("sutta.fcname AS suttaname,[section].fcname AS sectionname,groupword.content AS contentgroup, ");
			sb.append("comment_reason.datetime,header.idseries, header.idbasetext,header.idsutta, header.idsection, ");
			sb.append(" series.fnseq as seriesfnseq, basetext.fnseq as basetextfnseq, ");
			sb.append("sutta.fnseq as suttafnseq, section.fnseq as sectionfnseq FROM comment_reason ");
			sb.append("INNER JOIN  abt ON  comment_reason.idword =  abt.idword ");
			sb.append("INNER JOIN  header ON  abt.idh =  header.idh ");
			sb.append("INNER JOIN  sutta ON  header.idsutta =  sutta.id ");
			sb.append("INNER JOIN  [section] ON  header.idsection =  [section].id ");
			sb.append("INNER JOIN  series ON  header.idseries =  series.id ");
			sb.append("INNER JOIN  basetext ON  header.idbasetext =  basetext.id ");
			sb.append("LEFT JOIN  groupword ON  comment_reason.idgroup =  groupword.id ");
			// Reasons have no status filter, so WHERE is written only when a sutta or section list
			// is given, with "and" only between two present filters.
			if(!suttalist.isEmpty() || !sectionlist.isEmpty()) {
				sb.append(" where ");
				if(!suttalist.isEmpty()) {
					sb.append(" header.idsutta IN ("+suttalist+") ");
				}
				if(!suttalist.isEmpty() && !sectionlist.isEmpty()) {
					sb.append(" and ");
				}
				if(!sectionlist.isEmpty()) {
					sb.append(" header.idsection IN ("+sectionlist+")");
				}
			}
			sb.append(" ORDER BY comment_reason.idword ASC,comment_reason.idgroup ASC,comment_reason.datetime DESC ");

			break;
		}
	}


	/**
	 * Writes into sb the sort string of content. The text is split into single characters, a
	 * consonant accepted by isCowithH is joined with a following "h", and each unit found in
	 * maproman is replaced by its value while others are copied. "bhikkhu" is read as b+h, i, k,
	 * k+h, u when isCowithH accepts b and k. tmpstrarr and tmpstr are scratch.
	 */
	private void getNumberRomanString(StringBuilder sb, String content, String[] tmpstrarr, String tmpstr, SortingService sortservice, Map<String, String> maproman) {
		sb.setLength(0);
		tmpstrarr=content.split("");
		System.out.println(new Gson().toJson(tmpstrarr));
		for(int k=0; k<tmpstrarr.length; k++) {
			tmpstr=tmpstrarr[k];
			if(k+1<tmpstrarr.length && tmpstrarr[k+1].equals("h")) {				
				if(sortservice.isCowithH(tmpstrarr[k])) {
					tmpstr += "h";
					// k advances an extra step so the "h" already merged is not read again as a
					// letter.
					k++;
				}
			}
			if(maproman.containsKey(tmpstr)) {
				sb.append(maproman.get(tmpstr));
			}else {
				sb.append(tmpstr);
			}
		}
	}

	/**
	 * Builds the JSON body for the search server: documents with at least one character in
	 * footnote, comment_content, comment_conclusion or comment_reason, restricted to the listed
	 * suttas and sections, ordered by lineno then fnseq, up to 100000 hits.
	 */
	private void getQueryElastic_FtComment(String suttalist, String sectionlist, StringBuilder sb){
		String max = "100000";
		String[] arridsutta = suttalist.split(",");
		String[] arridsection = sectionlist.split(",");
		sb.append("{");
		sb.append("\"query\": {");
		sb.append("\"query_string\": {");
		sb.append("\"fields\": [\"footnote,comment_content,comment_conclusion,comment_reason,idsection,idsutta\"],");
		sb.append("\"query\": \"((footnote:*?*) OR (comment_content:*?*) OR (comment_conclusion:*?*) OR (comment_reason:*?*))");
		// An empty list splits to a single empty string, so its filter is left out; "3,5" adds "
		// AND (idsutta:3 OR idsutta:5)".
		if(arridsutta.length>0 && arridsutta[0].length()>0  ) {
			sb.append(" AND (");
			for(int i=0; i< arridsutta.length; i++) {
				if(i>0) { sb.append(" OR "); }
				sb.append("idsutta:"+arridsutta[i]);
			}
			sb.append(")");
		}
		if(arridsection.length>0 && arridsection[0].length()>0 ) {
			sb.append(" AND (");
			for(int i=0; i< arridsection.length; i++) {
				if(i>0) { sb.append(" OR "); }
				sb.append("idsection:"+arridsection[i]);
			}		
			sb.append(")");
		}
		// Closes the query string, whose opening quote was written together with the query text.
		sb.append("\"");
		sb.append("}");
		sb.append("},");
		sb.append("\"sort\":[{\"lineno\":{\"order\":\"asc\"}},{\"fnseq\":{\"order\":\"asc\"}}],");
		sb.append("\"size\":"+max);
		sb.append("}");
	}


	/**
	 * Longest footnote, comment or conclusion text that sorting() keeps; longer text is trimmed
	 * and then cut to this many characters.
	 */
	int excellength = 32766;
	/**
	 * Turns the shared index maps into ordered report rows. For each key in arr_index, map_index
	 * gives its letter and map_index2 that letter's distinct words, which are ordered by their
	 * getNumberRomanString form. Each word's flat record list in map_index1 is then read max
	 * entries at a time, giving one Report_WordBean per occurrence. For type 4 the lookup maps may
	 * be null, because that branch reads only datalist and itapuser.
	 */
	private void sorting(ArrayList<String> arr_index, ArrayList<Report_WordBean> list,
			ArrayList<String> datalist, Map<String, ArrayList<String>> map_index2, Map<String,String> map_index,
			ArrayList<String> tmpstrlist, Map<String,String> tmpmap, StringBuilder sb, String[] tmpstrarr, String tmpstr, 
			SortingService sortservice,
			Map<String,String> maproman, Map<String, ArrayList<String>> map_index1, int sum, int max, Report_WordBean bean, 
			int type, StringBuilder sbidword, StringBuilder sbidgroup, 
			Map<Integer,String> ftidword, 
			Map<Integer,String> ftidgroup,
			Map<Integer,String> cmtidword, //comment
			Map<Integer,String> cmtidgroup,
			Map<Integer,String> cmtidwordcon, //conclusion
			Map<Integer,String> cmtidgroupcon,
			Map<Integer,String> ridword, //reason
			Map<Integer,String> ridgroup,
			Map<String,String> itapuser
			)
	{
		// Collections.sort uses plain String order, so keys compare character by character.
		Collections.sort(arr_index);
		for(int i=0; i<arr_index.size(); i++) {			
			//sort data
			datalist = map_index2.get(map_index.get(arr_index.get(i)));
			tmpstrlist = new ArrayList<String>();
			tmpmap = new HashMap<String,String>();
			for(int j=0; j<datalist.size(); j++) {
				//set number roman to string

				getNumberRomanString(sb,datalist.get(j).trim(),tmpstrarr,tmpstr,sortservice,maproman);

				tmpstrlist.add(sb.toString());
				// tmpmap maps each sort string back to the word it came from, so the sorted
				// strings can be turned back into words.
				tmpmap.put(sb.toString(), datalist.get(j));
			}

			Collections.sort(tmpstrlist);

			for(int j=0; j<tmpstrlist.size(); j++) {
				sb.setLength(0);

				sb.append(tmpmap.get(tmpstrlist.get(j)));
				//write all case
				datalist = map_index1.get(sb.toString());
				// sum is the occurrence count: 21 entries with max 7 give 3, and k visits 0, 7 and
				// 14.
				sum = datalist.size()/max;
				for(int k=0; k<datalist.size(); k+=max) {

					bean = new Report_WordBean();
					// Only the first occurrence row shows the word and its count; the rest leave
					// both blank so the word heads its group once.
					if(k==0) {
						bean.setWord(sb.toString());
						bean.setSum(Integer.toString(sum));
					}else {
						bean.setWord("");
						bean.setSum("");
					}
					// Offsets 0 to 3 are sutta, section, unit and line for every type; the meaning
					// of offsets 4 to 9 depends on type.
					bean.setSutta(datalist.get(k+0));
					bean.setSection(datalist.get(k+1));
					bean.setUnit(datalist.get(k+2));
					bean.setLine(datalist.get(k+3));
					if(type==4) {
						bean.setFootnote(datalist.get(k+4));
						bean.setComment(datalist.get(k+5));
						bean.setComment_by(datalist.get(k+6));
						bean.setConclusion(datalist.get(k+7));
						bean.setConclusion_by(datalist.get(k+8));
						bean.setComment_reason(datalist.get(k+9));
					}else {
						bean.setFootnote("");
						bean.setComment("");
						bean.setComment_by("");
						bean.setConclusion("");
						bean.setConclusion_by("");
						bean.setComment_reason("");
						
						int tmpint = 0;
							
						// For the SQL-based types offset 5 holds idgroup. "0" means a single word
						// looked up by the idword at offset 4; anything else is a group looked up
						// by idgroup. A non-numeric id makes parseInt throw.
						if(datalist.get(k+5).trim().equals("0")) {
							tmpint = Integer.parseInt(datalist.get(k+4).trim());
							if(ftidword.containsKey(tmpint)) { 
								bean.setFootnote(ftidword.get(tmpint));
							}
							if(cmtidword.containsKey(tmpint)) { 
								// Comment and conclusion entries are stored as "text@ue@name";
								// splitting on "@ue@" gives the text and the commenter's name.
								tmpstrarr = cmtidword.get(tmpint).split("@ue@");
								bean.setComment(tmpstrarr[0]);
								bean.setComment_by(tmpstrarr[1]);
							}
							if(cmtidwordcon.containsKey(tmpint)) { 
								tmpstrarr = cmtidwordcon.get(tmpint).split("@ue@");
								bean.setConclusion(tmpstrarr[0]);
								bean.setConclusion_by(tmpstrarr[1]);
							}
							if(ridword.containsKey(tmpint)) { 
								bean.setComment_reason(ridword.get(tmpint));
							}
						}else {
							tmpint = Integer.parseInt(datalist.get(k+5).trim());
							if(ftidgroup.containsKey(tmpint)) { 
								bean.setFootnote(ftidgroup.get(tmpint));
							}
							if(cmtidgroup.containsKey(tmpint)) { 
								tmpstrarr = cmtidgroup.get(tmpint).split("@ue@");
								bean.setComment(tmpstrarr[0]);
								bean.setComment_by(tmpstrarr[1]);
							}
							if(cmtidgroupcon.containsKey(tmpint)) { 
								tmpstrarr = cmtidgroupcon.get(tmpint).split("@ue@");
								bean.setConclusion(tmpstrarr[0]);
								bean.setConclusion_by(tmpstrarr[1]);
							}
							if(ridgroup.containsKey(tmpint)) { 
								bean.setComment_reason(ridgroup.get(tmpint));
							}
						}
					}
					
					// The length is tested before trim but the cut is made after it, keeping the
					// first excellength characters.
					if(bean.getFootnote().length()>excellength) {
						bean.setFootnote(bean.getFootnote().trim().substring(0, excellength));
					}
					
					if(bean.getComment().length()>excellength) {
						bean.setComment(bean.getComment().trim().substring(0, excellength));
					}
					
					if(bean.getConclusion().length()>excellength) {
						bean.setConclusion(bean.getConclusion().trim().substring(0, excellength));
					}

					
					// For the SQL-based types offset 6 is iduser, turned into a name through
					// itapuser, or "" when unknown.
					bean.setEditor(itapuser.containsKey(datalist.get(k+6).trim())?itapuser.get(datalist.get(k+6).trim()):""); //iduser
					list.add(bean);
					bean = null;
				}

			}
			tmpstrlist = null;
			tmpmap = null;

		}
	}

	/**
	 * Blanks the first entry equal to str after trimming and leaves later equal entries alone;
	 * getWordList then skips blank entries when it rebuilds the id lists.
	 */
	private void chkRepeat(String[] tmparr, String str) {
		for(int i=0; i<tmparr.length;i++){
			if(tmparr[i].trim().equals(str)) { tmparr[i]=""; break; }
		}
	} 

	//keep only the characters of an id list (digits, commas, pipes, spaces) so it can be put into a query
	private String toIdList(String value) {
		// For example "12, 7;x" becomes "12, 7"; a null argument is returned as null.
		return value == null ? null : value.replaceAll("[^0-9,|\\s]", "");
	}

	
	//type == 1 == undecitedword , 2 == emendation, 3 = Interestingword, 4 = Comment&Footnote, 5 = undecitedword not yet saved
	public SelvaViaBean getWordList(Connection ep, Connection eph, Connection mp, String suttalist, String sectionlist, int type) {

		ResultSet rs = null;
		ResultSet rsh = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;

		List<MessageBean> messagelist = null;
		int idmessage = 0;
		Map<String,String> maproman = null;
		ArrayList<String> arrroman = null;
		SortingService sortservice = null;
		int tmpint = 0;
		ArrayList<Report_WordBean> list = null;
		Report_WordBean bean = null;

		Map<String,String> map_index = null;
		Map<String, ArrayList<String>> map_index1 = null;
		Map<String, ArrayList<String>> map_index2 = null; //collect all semmi vowel and other
		ArrayList<String> arr_index = null;
		@SuppressWarnings("unused")
		ArrayList<String> datalist = null;

		// max is the record width in map_index1: 10 entries per occurrence for type 4, filed from
		// search hits, and 7 for the SQL-based types. sorting() steps through each word's list by
		// this width.
		int max = type==4? 10:7;

		@SuppressWarnings("unused")
		ArrayList<String> tmpstrlist = null;
		String[] tmpstrarr = null;
		Map<String,String> tmpmap = null;

		boolean repeat = false;
		int sum = 0;
		@SuppressWarnings("unused")
		String tmpcontent = "";
		String numstr = "";

		Map<Integer,ArrayList<String>> mapidword = null;
		Map<Integer,ArrayList<String>> mapidgroup = null;
		Map<String,String> mapreason = null;
		String nl = "\n";
		StringBuilder sb1 = null;
		StringBuilder sb = null;
		String tmpstr = "";
		// Name of the server table row whose description holds the search server's base URL for
		// type 4.
		String name = "elasticsearch_ep";
		String urls = "";
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader br = null;
		JsonObject sourceobj = null;
		ELBean sourceobjdetail = null;
		ELALL[] sourcearr = null;

		Gson gson = null;

		Document document = null;
		Element link = null;

		StringBuilder sb2 = null;
		OutputStream os = null;

		Map<String,String> itapuser = null;
		ArrayList<Map<String,String>> arrmap = null;

		// The id lists are filtered before they reach either the SQL text or the search query.
		suttalist = toIdList(suttalist);
		sectionlist = toIdList(sectionlist);

		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 * 2. get words by type
			 *--------------------------------------------------------------------------*/


			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			sb2 = new StringBuilder();

			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}




			maproman = new HashMap<String,String>();
			sortservice  = new SortingService(); 
			arrroman = new ArrayList<String>();
			// Fills maproman, the letter-to-sort-string table that setMap_index and
			// getNumberRomanString use for index keys and sort order.
			sortservice.getRomanSorting_String(maproman,arrroman);

			// Shared state for this call: map_index maps an index key to its letter, map_index2 a
			// letter to its distinct words, map_index1 a word to its flat occurrence records, and
			// arr_index lists the keys in first-seen order.
			map_index = new HashMap<String,String>();
			map_index1 = new HashMap<String, ArrayList<String>>();
			map_index2 = new HashMap<String, ArrayList<String>>();
			arr_index = new ArrayList<String>();

			mapidword = new HashMap<Integer,ArrayList<String>>();
			mapidgroup = new HashMap<Integer,ArrayList<String>>();

			ITAPUserService itap = new ITAPUserService();
			
			// Lookup tables for the SQL-based types, keyed by idword or idgroup: footnote text,
			// newest comment and conclusion as "text@ue@name", and reason texts. sorting() reads
			// them for each occurrence.
			Map<Integer,String> cmtidgroup = new HashMap<Integer,String>();
			Map<Integer,String> cmtidword = new HashMap<Integer,String>();
			Map<Integer,String> cmtidgroupcon = new HashMap<Integer,String>();
			Map<Integer,String> cmtidwordcon = new HashMap<Integer,String>();
			Map<Integer,String> ridword = new HashMap<Integer,String>();
			Map<Integer,String> ridgroup = new HashMap<Integer,String>();
			Map<Integer,String> ftidword = new HashMap<Integer,String>();
			Map<Integer,String> ftidgroup = new HashMap<Integer,String>();
			
			//get itap user
			rs = itap.searchAll(mp, stmt);
			if(rs!=null){ rs.next(); }

			itapuser = new HashMap<String,String>();
			do {
				itapuser.put(rs.getString("fcrid").trim(), rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname").trim());
			}while(rs.next());
			itap=null;
			
			//get reason
			mapreason = new HashMap<String,String>();
			sb2.setLength(0);
			sb2.append("select id, reason from reasoncomment where status = 1 ");
			
			// mapreason turns reason ids into reason text for type 4 hits and for the
			// comment_reason lookups below; an empty reasoncomment table leaves it empty.
			rs = Excecute.query(sb2.toString(), stmt, ep);
			if(rs!=null && rs.next()) {

				do{ mapreason.put(rs.getString("id"), rs.getString("reason")); }while(rs.next());

			}

			//************************
			//Elasticsearch
			//************************

			if(type==4) {

				//get link server
				sb2.setLength(0);
				// Type 4 does not use SQL for its words: the JSON body goes to the search server
				// and the hits supply all record fields.
				getQueryElastic_FtComment(suttalist, sectionlist, sb2);
				System.out.println(sb2.toString());
				// When several active rows share the name, the last one read wins. With none, urls
				// stays empty and new URL("_search") throws MalformedURLException for lack of a
				// protocol, which ends in the error bean.
				rs = Excecute.query("select description from server where name ='"+name+"' and status =1", stmt, ep);
				if(rs!=null && rs.next()) {
					do{ urls = rs.getString("description"); }while(rs.next());

				}
				//get data
				url = new URL(urls+"_search");
				// POSTs the JSON body to the _search endpoint under the configured base URL.
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

				os = conn.getOutputStream();
				os.write(sb2.toString().getBytes());
				os.flush();

				//read data
				br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				sb2.setLength(0);
				while ((tmpstr = br.readLine()) != null) {
					sb2.append(tmpstr);
				}

				if (conn.getResponseCode() != 200) {
					throw new RuntimeException("Failed : HTTP error code : "+ conn.getResponseCode());
				}
				conn.disconnect();
				br=null;

				//set data

				int le,i;
				// Takes the text after the last occurrence of "hits". For a body ending in
				// "hits":[ ... ]}} that is ":[ ... ]}}, and substring(2, length-2) then cuts the
				// leading quote and colon and the two closing braces, leaving the JSON array of
				// hits. This relies on "hits" not appearing later in the body.
				le = sb2.toString().split("hits").length; 			
				tmpstr = sb2.toString().split("hits")[le-1];
				sb2.setLength(0);
				tmpstr = tmpstr.substring(2,tmpstr.length()-2);
				
				gson = new Gson(); 
				// Gson maps each hit to an ELALL whose getSource() gives the ELBean holding the
				// document fields.
				sourcearr = gson.fromJson(tmpstr,ELALL[].class);

				tmpstr=null;
				arrmap = new ArrayList<Map<String,String>>();
				int countgroup = 0;
				int countword = 0;
				int countcontinue = 0;
				// Hits of one group arrive once per word; only the first of a run with the same
				// idgroup is kept, and a word hit resets tmpint, so idgroup values 0, 5, 5, 0, 5
				// keep 0, 5, 0, 5.
				for(i=0; i<sourcearr.length; i++) {
					tmpmap = new HashMap<String,String>();
					//get source
					sourceobjdetail = sourcearr[i].getSource();

					//a group is taken only once, from its first word
					if(Integer.parseInt(sourceobjdetail.getIdgroup().trim())==0){
						tmpint = 0;
						countword++;
					}else {
						countgroup++;

						if(Integer.parseInt(sourceobjdetail.getIdgroup().trim())!=tmpint){
							tmpint = Integer.parseInt(sourceobjdetail.getIdgroup().trim()); 
						}else{
							countcontinue++;
							continue;
						}
					}


					//setting detail into hashmap
					tmpmap.put("textcode",sourceobjdetail.getTextcode());
					tmpmap.put("idh",sourceobjdetail.getIdh());
					tmpmap.put("idword",sourceobjdetail.getIdword());
					tmpmap.put("idgroup",sourceobjdetail.getIdgroup());
					tmpmap.put("fcrid",sourceobjdetail.getFcrid());
					tmpmap.put("fcgroupid",sourceobjdetail.getFcgroupid());
					tmpmap.put("unitno",sourceobjdetail.getUnitno());
					tmpmap.put("lineno",sourceobjdetail.getLineno());
					tmpmap.put("content",sourceobjdetail.getContent());
					tmpmap.put("ebt",sourceobjdetail.getEbt());
					// A blank ebt falls back to the word content; checkOmit then collapses "^"
					// tokens, and the result becomes the indexed word.
					if(tmpmap.get("ebt").trim().isEmpty()) { tmpmap.put("ebt",sourceobjdetail.getContent()); }
					//check omit;
					tmpmap.put("ebt",checkOmit(tmpmap.get("ebt"),tmpstrarr)); 
					tmpmap.put("footnote",sourceobjdetail.getFootnote());
					tmpmap.put("comment_id",sourceobjdetail.getComment_id());
					tmpmap.put("idusercomment",sourceobjdetail.getIdusercomment());
					tmpmap.put("comment_content",sourceobjdetail.getComment_content());
					tmpmap.put("comment_conclusion",sourceobjdetail.getComment_conclusion());
					tmpmap.put("iduserconclusion",sourceobjdetail.getIduserconclusion());
					tmpmap.put("conclusion",sourceobjdetail.getConclusion());
					tmpmap.put("comment_reason",sourceobjdetail.getComment_reason());
					tmpmap.put("fnseq",sourceobjdetail.getFnseq());
					tmpmap.put("idbasetext_content_detail",sourceobjdetail.getIdbasetext_content_detail());
					tmpmap.put("basetext_content_detail",sourceobjdetail.getBasetext_content_detail());
					tmpmap.put("basetext_content",sourceobjdetail.getBasetext_content());
					tmpmap.put("idbasetext_category_textcode",sourceobjdetail.getIdbasetext_category_textcode());
					tmpmap.put("basetext_category",sourceobjdetail.getBasetext_category());
					tmpmap.put("idbasetext_level",sourceobjdetail.getIdbasetext_level());
					tmpmap.put("basetext_level_detail",sourceobjdetail.getBasetext_level_detail());
					tmpmap.put("basetext_level",sourceobjdetail.getBasetext_level());
					tmpmap.put("idsection",sourceobjdetail.getIdsection());
					tmpmap.put("sectionname",sourceobjdetail.getSectionname());
					tmpmap.put("idsutta",sourceobjdetail.getIdsutta());
					tmpmap.put("suttaname",sourceobjdetail.getSuttaname());
					tmpmap.put("idbasetext",sourceobjdetail.getIdbasetext());
					tmpmap.put("basetextname",sourceobjdetail.getBasetextname());
					tmpmap.put("idseries",sourceobjdetail.getIdseries());
					tmpmap.put("seriesname",sourceobjdetail.getSeriesname());

					arrmap.add(tmpmap);
					// Files the hit through the ELBean overload; rs is passed as trs, but the type
					// 4 branch reads only the ELBean.
					setMap_index(tmpmap.get("ebt"), tmpstr, numstr, map_index, sortservice, maproman, arr_index, map_index1, map_index2,  type, datalist,rs, sourceobjdetail, itapuser,mapreason,tmpstrarr);
					tmpmap=null;
				}
				arrmap =null;

				//-------------------------------------
				//sorting
				//-------------------------------------

				list = new ArrayList<Report_WordBean>();
				// Type 4 records carry footnote, comment, conclusion and reason themselves, so the
				// per-id lookup maps are passed as null.
				sorting(arr_index,list,datalist,map_index2,map_index,tmpstrlist,tmpmap,sb2,tmpstrarr,tmpstr,sortservice,maproman,map_index1,sum,max,bean,type,null,null,null,null,null,null,null,null,null,null,itapuser);		

			}else {
				//************************
				//database
				//************************

				StringBuilder sbidword = new StringBuilder();
				StringBuilder sbidgroup = new StringBuilder();
				sb2.setLength(0);
				// Type 5 runs the type 1 query and is narrowed further below.
				getSqlCommand(sb2, type==5? 1:type, suttalist, sectionlist);
				rs=Excecute.query(sb2.toString(), stmt, ep);

				// rs.next() here positions on the first row, which analysisResult and the type 5
				// loop read before advancing; with no rows the maps stay empty and the report list
				// is empty.
				if(rs!=null && rs.next()) {
					if(type!=5) {
						analysisResult(rs,map_index,map_index1,map_index2,arr_index,datalist,tmpcontent,tmpstr,repeat,sortservice,maproman,numstr,type, tmpstrarr, null,null, sbidword,sbidgroup);
						if(rsh!=null && rsh.next()) {
							analysisResult(rsh,map_index,map_index1,map_index2,arr_index,datalist,tmpcontent,tmpstr,repeat,sortservice,maproman,numstr,type, tmpstrarr, null,null, sbidword,sbidgroup);
						}

					}else {

						// Type 5 first collects the ids: every word id, and each group id once per
						// run of rows with that group. tmpint holds the group of the previous row
						// and is 0 after a word.
						tmpint = 0;
						sbidword.setLength(0);
						sbidgroup.setLength(0);
						//type ==5 , check undecideword wait to editing (status 1)
						do {
							if(rs.getInt("idgroup")==0) {
								tmpint = 0;
								if(sbidword.length()>0){ sbidword.append(","); }
								sbidword.append(rs.getInt("idword"));
							}else {

								if(tmpint != rs.getInt("idgroup")) {
									if(sbidgroup.length()>0){ sbidgroup.append(","); }
									sbidgroup.append(rs.getInt("idgroup"));
									tmpint = rs.getInt("idgroup"); 
								}
							}
						}while(rs.next());

						// Ids whose undecidedword row has a saveword row with the same idword and
						// idgroup, dated no earlier than the undecided date_time, were saved after
						// being marked. They are removed from the lists with chkRepeat, so with
						// "4,9,12" and a saved 9 the list becomes "4,12".
						if(sbidword.length()>0 || sbidgroup.length()>0) {
							//check all count of word and group in table saveword

							rs=Excecute.query("SELECT undecidedword.date_time, undecidedword.idword, undecidedword.idgroup FROM undecidedword INNER JOIN saveword ON undecidedword.idgroup = saveword.idgroup AND undecidedword.idword = saveword.idword  WHERE undecidedword.status = 1 AND undecidedword.date_time <= saveword.date_time  and ("+ 

									(sbidword.length()==0? "":"undecidedword.idword in ("+sbidword.toString()+")")+(sbidword.length() >0 && sbidgroup.length()>0?" OR ":"")+ 

									(sbidgroup.length()==0? "":" undecidedword.idgroup in ("+sbidgroup.toString()+")")+

									")"

									, stmt, ep);

							//remove the ids already saved after they were marked undecided
							String[] tmparridword = sbidword.length()==0? null:sbidword.toString().split(",");
							String[] tmparridgroup = sbidgroup.length()==0? null:sbidgroup.toString().split(",");

							while(rs!=null && rs.next()) {
								if(rs.getInt("idgroup")==0) {
									if(tmparridword!=null){ chkRepeat(tmparridword, rs.getString("idword")); }
								}
								else{
									if(tmparridgroup!=null){ chkRepeat(tmparridgroup, rs.getString("idgroup")); }
								}
							}

							// Both builders are rebuilt from the arrays, skipping blanked entries.
							sbidword.setLength(0);
							sbidgroup.setLength(0);

							if(tmparridword!=null) {
								for(int i=0; i<tmparridword.length;i++){
									if(!tmparridword[i].isEmpty()){
										if(sbidword.length()>0){ sbidword.append(","); }
										sbidword.append(tmparridword[i]);
									}
								}
							}

							if(tmparridgroup!=null) {
								for(int i=0; i<tmparridgroup.length;i++){
									if(!tmparridgroup[i].isEmpty()){
										if(sbidgroup.length()>0){ sbidgroup.append(","); }
										sbidgroup.append(tmparridgroup[i]);
									}
								}
							}

							//out of undecided word after save
							if(sbidword.length() <=0 && sbidgroup.length()<=0) {
								// When nothing is left undecided, returns "true" with null in
								// place of the list.
								return ue.getSELVAVIAMessage("true",idmessage, null,"" , messagelist);
							}

							sb2.setLength(0);
							// Re-reads the undecided rows for the remaining ids only;
							// analysisResult then appends their ids to the same builders again, so
							// the lists may hold repeats, which the IN clauses below tolerate.
							getSqlCommand(sb2, suttalist, sectionlist, sbidword.toString(), sbidgroup.toString());
							//search UNDECIDED_WORD 
							rs=Excecute.query(sb2.toString(), stmt, ep);
							if(rs == null || !rs.next()) {
								return ue.getSELVAVIAMessage("true",idmessage, null,"" , messagelist);
							}

						}
						//UNDECIDEWORD 
						analysisResult(rs,map_index,map_index1,map_index2,arr_index,datalist,tmpcontent,tmpstr,repeat,sortservice,maproman,numstr,type, tmpstrarr, null,null, sbidword,sbidgroup);

					}
				}

				/////////////////////////////////////////////////////////
				//                   Footnote & comment                        //
				/////////////////////////////////////////////////////////
				if(type!=4) {
					//get footnote

					if(sbidword.length()>0) {
						//undecideword data
						rs=Excecute.query("SELECT idword, footnote FROM footnote WHERE footnote.idword IN ("+sbidword.toString()+") AND footnote.status = 1 AND footnote.idpage = 2  ", stmt, ep);

						// Footnote text is read as stored HTML and reduced to plain text; unlike
						// comments it is not base64-decoded. Only rows with idpage 2 and status 1
						// count, and a later footnote row for the same word replaces an earlier
						// one.
						if(rs!=null && rs.next()) {				
							do{ ftidword.put(rs.getInt("idword"),  Jsoup.parse( new String( ( rs.getString("footnote") ) )).text()); }while(rs.next()); 
						}

						rs=Excecute.query("SELECT comment_content.iduser, comment_content.comment_date,comment_content.comment,comment_content.conclusion, comment_content.idword FROM comment_content WHERE comment_content.status = 1 AND comment_content.idpage = 2 and comment_content.idword IN ("+sbidword+") ORDER BY comment_content.comment_date DESC  ", stmt, ep);

						if(rs!=null && rs.next()) {

							do {
								// Rows come newest first. cmtidword keeps the first, newest
								// comment, while cmtidwordcon is overwritten on each row flagged
								// conclusion 1 and ends with the last such row in that order.
								if(rs.getInt("conclusion")==1) {
									// An unknown user gives the name " " rather than "", because
									// split("@ue@") drops trailing empty strings and sorting()
									// needs both parts of "text@ue@name".
									tmpstr = Jsoup.parse( new String( DatatypeConverter.parseBase64Binary( rs.getString("comment") ) )).text()+"@ue@"+(( itapuser.containsKey( rs.getString("iduser") ) )? itapuser.get( rs.getString("iduser") ):" ");
									cmtidwordcon.put(rs.getInt("idword"), tmpstr);
								}
								if(!cmtidword.containsKey( rs.getInt("idword") )) { 
									tmpstr = Jsoup.parse( new String( DatatypeConverter.parseBase64Binary( rs.getString("comment") ) )).text()+"@ue@"+(( itapuser.containsKey( rs.getString("iduser") ) )? itapuser.get( rs.getString("iduser") ):" ");
									cmtidword.put(rs.getInt("idword"), tmpstr);
								}
							}while(rs.next()); 

						}


						//get reason for comment
						rs=Excecute.query("SELECT idword, comment_reason.datetime,comment_reason.idcomment,comment_reason.iduser FROM comment_reason WHERE comment_reason.idword IN ("+sbidword+") AND comment_reason.idpage = 2 ORDER BY comment_reason.datetime DESC", stmt, ep);
						if(rs!=null && rs.next()) {

							do {
								// idcomment holds reason ids separated by "|", turned into reason
								// texts joined by commas; putIfAbsent with the newest-first order
								// keeps each word's newest reason row.
								tmpstrarr = rs.getString("idcomment").trim().split("\\|");	
								tmpstr = "";
								for(int u=0; u<tmpstrarr.length; u++) {
									if(u!=0) {
										tmpstr += ",";
									}
									tmpstr += mapreason.get(tmpstrarr[u].trim());
								}
								ridword.putIfAbsent(rs.getInt("idword"), tmpstr);
							}while(rs.next());

						}

					}
					// Group ids get the same three lookups as word ids, keyed by idgroup into the
					// group maps.
					if(sbidgroup.length()>0) {
						//groupdword data
						rs=Excecute.query("SELECT idgroup, footnote FROM footnote WHERE footnote.idgroup IN ("+sbidgroup.toString()+") AND footnote.status = 1 AND footnote.idpage = 2  ", stmt, ep);

						if(rs!=null && rs.next()) {				
							do{ ftidgroup.put(rs.getInt("idgroup"),  Jsoup.parse( new String( ( rs.getString("footnote") ) )).text()); }while(rs.next()); 
						}

						rs=Excecute.query("SELECT comment_content.iduser, comment_content.comment_date,comment_content.comment,comment_content.conclusion, comment_content.idgroup FROM comment_content WHERE comment_content.status = 1 AND comment_content.idpage = 2 and comment_content.idgroup IN ("+sbidgroup+") ORDER BY comment_content.comment_date DESC  ", stmt, ep);

						if(rs!=null && rs.next()) {

							do {
								if(rs.getInt("conclusion")==1) {
									tmpstr = Jsoup.parse( new String( DatatypeConverter.parseBase64Binary( rs.getString("comment") ) )).text()+"@ue@"+(( itapuser.containsKey( rs.getString("iduser") ) )? itapuser.get( rs.getString("iduser") ):" ");
									cmtidgroupcon.put(rs.getInt("idgroup"), tmpstr);
								}
								if(!cmtidgroup.containsKey( rs.getInt("idgroup") )) { 
									tmpstr = Jsoup.parse( new String( DatatypeConverter.parseBase64Binary( rs.getString("comment") ) )).text()+"@ue@"+(( itapuser.containsKey( rs.getString("iduser") ) )? itapuser.get( rs.getString("iduser") ):" ");
									cmtidgroup.put(rs.getInt("idgroup"), tmpstr);
								}
							}while(rs.next()); 

						}


						//get reason for comment

						rs=Excecute.query("SELECT idgroup, comment_reason.datetime,comment_reason.idcomment,comment_reason.iduser FROM comment_reason WHERE comment_reason.idgroup IN ("+sbidgroup+") AND comment_reason.idpage = 2 ORDER BY comment_reason.datetime DESC", stmt, ep);
						if(rs!=null && rs.next()) {

							do {
								tmpstrarr = rs.getString("idcomment").trim().split("\\|");	
								tmpstr = "";
								for(int u=0; u<tmpstrarr.length; u++) {
									if(u!=0) {
										tmpstr += ",";
									}
									tmpstr += mapreason.get(tmpstrarr[u].trim());
								}
								ridgroup.putIfAbsent(rs.getInt("idgroup"), tmpstr);
							}while(rs.next());

						}

					}
				}

				//-------------------------------------
				//sorting
				//-------------------------------------

				list = new ArrayList<Report_WordBean>();
				// For the SQL-based types sorting reads idword or idgroup from each record to pick
				// the footnote, comment, conclusion and reason entries built above.
				sorting(arr_index,list,datalist,map_index2,map_index,tmpstrlist,tmpmap,sb2,tmpstrarr,tmpstr,sortservice,maproman,map_index1,sum,max,bean,type,sbidword,sbidgroup,ftidword,ftidgroup,cmtidword,cmtidgroup,cmtidwordcon,cmtidgroupcon,ridword, ridgroup,itapuser);		
			}
			// On success the payload is the ordered list of Report_WordBean rows.
			return ue.getSELVAVIAMessage("true",idmessage, list, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getSectionByIdsutta "+"" , 0,"" , messagelist,e);
		}finally {  
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null;
		}
	}

	
	/**
	 * Lists words saved after their unit was submitted, with the pattern history of each word or
	 * group. sutta and section are id lists, and unit is a list of idh|unitno pairs. Rows whose
	 * whole history holds only one pattern text are left out.
	 */
	public SelvaViaBean getHistoryEditing(Connection mp, Connection ep, String sutta, String section, String unit) {
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		StringBuilder sb = null;
		StringBuilder sb1 = null;
		boolean chk = false;
		int tmpint = 0;
		ArrayList<Report_History_Editing> list = null;
		ArrayList<Report_History_Editing> list1 = null;
		Report_History_Editing bean  = null;
		int unitno = 0;
		int lineno = 0;
		
		String tmpstr = null;
		Map<Integer,String> itapuser = null;
		ArrayList<String> rsarr = null;
		String[] tmpstrarr1 = null;
		String[] tmpstrarr2 = null;
		String unitlist = null;
		String idhlist = null;
		ArrayList<Integer> idharrlist = null;
		Map<Integer,Report_History_Editing> mapidword = null;
		Map<Integer,Report_History_Editing> mapidgroup = null;
		boolean tmpboolean = false; 

		sutta = toIdList(sutta);
		section = toIdList(section);
		unit = toIdList(unit);

		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 *--------------------------------------------------------------------------*/     

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			itapuser = new HashMap<Integer,String>();
			rs = new ITAPUserService().searchAll(mp,stmt);
			if(rs!=null || rs.next()) {
				while(rs.next()) {
					// Here itapuser is keyed by the numeric fcrid and matched against
					// wordhistory.iduser read as an int; getWordList uses string keys instead.
					itapuser.put(rs.getInt("fcrid"), rs.getString("fcfirstname").trim() +" "+rs.getString("fclastname"));
				}
			}else {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}


			//unit is a list of idh|unitno pairs separated by ,
			sb = new StringBuilder();
			if(!unit.isEmpty()) {
				unitlist = "";
				idhlist = "";
				idharrlist = new ArrayList<Integer>();
				// Splits the unit list into idh|unitno pairs: "15|2,15|3,20|1" gives the idh list
				// "15,20" and the unit list "2,3,1". Each piece needs both parts, or the j+1 read
				// goes past the array. The two lists are filtered separately, so any listed idh
				// matches any listed unitno.
				tmpstrarr1 = unit.split(",");
				System.out.println(new Gson().toJson(tmpstrarr1));
				for(int i=0; i<tmpstrarr1.length; i++) {
					tmpstrarr2 = tmpstrarr1[i].split("\\|");
					System.out.println(new Gson().toJson(tmpstrarr2));
					tmpint = 0;
					for(int j=0; j<tmpstrarr2.length; j+=2) {
						tmpint = Integer.parseInt(tmpstrarr2[j]);
						if(idharrlist.size()!=0) {
							chk = false;
							for(int e=0; e<idharrlist.size(); e++) {
								if(idharrlist.get(e) == tmpint) {
									chk = true;
									break;
								}
							}
							if(!chk) { idhlist += (idhlist.isEmpty()? "":",")+tmpstrarr2[j]; }
						}else {
							idharrlist.add(tmpint);
							idhlist += (idhlist.isEmpty()? "":",")+tmpstrarr2[j];
						}
						unitlist += (unitlist.isEmpty() ? "":",")+tmpstrarr2[j+1];
					}
				}
				sb.append("AND chkunit.idh IN ("+idhlist+") ");
				sb.append("AND chkunit.unitno IN ("+unitlist+")");
				tmpstrarr1 = null; tmpstrarr2 = null; unitlist = null; idhlist = null;
			}

			if(!sutta.isEmpty()) { sb.append("AND header.idsutta IN ("+sutta+") "); }
			if(!section.isEmpty()) { sb.append("AND header.idsection IN ("+section+") "); }
			// Words of submitted units (chkunit status 2) that have a saveword row on page 2 dated
			// after the unit's submission, in unit, line and word order.
			rs = Excecute.query(

					//history of save word after submit unit by datatime
					"SELECT chkunit.unitno,chkunit.status,chkunit.idh,submitunit.datetime AS submitunitdt,abt.content, abt.idword,abt.idgroup,saveword.date_time AS saveworddt,abt.[lineno],abt.fnseq,saveword.iduser "+
							"FROM header INNER JOIN chkunit ON header.idh = chkunit.idh INNER JOIN  submitunit ON  chkunit.idh =  submitunit.idh AND  chkunit.unitno =  submitunit.unitno "+
							"INNER JOIN  abt ON  chkunit.idh =  abt.idh AND  chkunit.unitno =  abt.unitno INNER JOIN  saveword ON  abt.idword =  saveword.idword AND  abt.idgroup =  saveword.idgroup "+
							"WHERE  chkunit.status = 2 AND  submitunit.idpage = 2 AND  saveword.idpage = 2 AND saveword.date_time > submitunit.datetime "+sb.toString()+
							" ORDER BY abt.unitno ASC, abt.[lineno] ASC, abt.fnseq ASC" 


					, stmt, ep);

			//1. saved words by idword and by idgroup
			//2. word history by idword and by idgroup
			if(rs==null && !rs.next()) {
				return ue.getSELVAVIAMessage("true",idmessage, list,"" , messagelist);
			}
			sb.setLength(0);
			sb1 = new StringBuilder();
			mapidword = new HashMap<Integer,Report_History_Editing>();
			mapidgroup = new HashMap<Integer,Report_History_Editing>();
			ArrayList<Report_History_Editing> list2 = new ArrayList<Report_History_Editing>();
			// Builds one bean per saved row, collecting word ids into sb and group ids into sb1
			// for the history queries. unitno and lineno are left blank when they repeat the
			// previous row's, so each unit and line is shown once. mapidword and mapidgroup keep
			// the last bean made for each id.
			while(rs.next()) {
				if(rs.getInt("idgroup")==0) {
					if(sb.length()!=0){ sb.append(","); }
					sb.append(rs.getString("idword"));
				}else {
					if(sb1.length()!=0){ sb1.append(","); }
					sb1.append(rs.getString("idgroup"));
				}

				//create object
				bean = new Report_History_Editing();
				bean.setIdgroup(rs.getInt("idgroup"));
				bean.setIdword(rs.getInt("idword"));
				if(unitno==rs.getInt("unitno")) {
					bean.setUnitno("");
				}else {
					bean.setUnitno(rs.getString("unitno").trim());
					unitno = rs.getInt("unitno");
				}
				if(lineno==rs.getInt("lineno")) {
					bean.setLineno("");
				}else {
					bean.setLineno(rs.getString("lineno").trim());
					lineno = rs.getInt("lineno");
				}
				bean.setSeq(rs.getString("fnseq").trim());
				bean.setPre("");
				bean.setArr(null);
				list2.add(bean);
				if(bean.getIdgroup()==0) {
					mapidword.put(bean.getIdword(), bean);
				}else {
					mapidgroup.put(bean.getIdgroup(), bean);
				}
				bean=null;

			}

			if(sb.length()>0) {
				tmpstr = sb.toString();
				//=========================================================
				//history of word viewer here
				//=========================================================
				sb.setLength(0);
				// History of each single word on page 2, newest first within each word, limited to
				// patterns with status 1.
				sb.append("SELECT abt.idgroup,abt.idh,abt.[lineno],abt.content,abt.fnseq,abt.unitno,abt.idword, ");
				sb.append(" wordhistory.status,wordhistory.idpattern,wordhistory.date_time,wordhistory.iduser,pattern.content AS contentpattern ");
				sb.append("FROM abt INNER JOIN  wordhistory ON  abt.idword =  wordhistory.idword INNER JOIN  pattern ON  wordhistory.idpattern =  pattern.idpattern ");
				sb.append("WHERE abt.idword in ("+tmpstr+") and abt.idgroup=0 ");
				sb.append("AND wordhistory.idpage = 2 AND pattern.status = 1 ORDER BY abt.unitno ASC, abt.[lineno] ASC, abt.fnseq ASC, wordhistory.date_time DESC");
				tmpstr = null;
			}

			if(sb1.length()>0) {
				tmpstr = sb1.toString();
				//=========================================================
				//history of word viewer here
				//=========================================================
				sb1.setLength(0);
				sb1.append("SELECT abt.idgroup,abt.idh,abt.[lineno],abt.content,abt.fnseq,abt.unitno,abt.idword, ");
				sb1.append(" wordhistory.status,wordhistory.idpattern,wordhistory.date_time,wordhistory.iduser,pattern.content AS contentpattern ");
				sb1.append("FROM abt INNER JOIN  wordhistory ON  abt.idword =  wordhistory.idword INNER JOIN  pattern ON  wordhistory.idpattern =  pattern.idpattern ");
				// Group history covers every word of each listed group through abt.idgroup.
				sb1.append("WHERE abt.idgroup in ("+tmpstr+") ");
				sb1.append("AND wordhistory.idpage = 2 AND pattern.status = 1 ORDER BY abt.unitno ASC, abt.[lineno] ASC, abt.fnseq ASC, wordhistory.date_time DESC");
				tmpstr = null;
			}



			//word history
			for(int u=0; u<2; u++) {
				if(u==0 && sb.length()>0) { rs = Excecute.query(sb.toString(), stmt, ep); }				
				if(u==1 && sb1.length()>0) { rs = Excecute.query(sb1.toString(), stmt, ep); }				

				if(rs!=null && rs.next()) {
					tmpstr = "";
					sb.setLength(0);
					unitno=0; 
					tmpint=0;
					do {

						// Consecutive rows with the same date_time count as one change, such as
						// several words of a group saved together, so only the first is used.
						if(tmpstr.equals(rs.getString("date_time"))) {
							continue; 
						}else {
							tmpstr = rs.getString("date_time");
						}

						if(u==0) {
							bean = mapidword.get(rs.getInt("idword"));
						}else {
							bean = mapidgroup.get(rs.getInt("idgroup"));
						}
						if(bean.getLineno().isEmpty()) { bean.setLineno(rs.getString("lineno")); }
						if(bean.getUnitno().isEmpty()) { bean.setUnitno(rs.getString("unitno")); }
						if(bean.getSeq().isEmpty()) { bean.setSeq(rs.getString("fnseq").trim()); }
						// The first kept row of an item is its newest change. It gives the
						// previous text (the word's content, or for a group the text built by
						// groupContent), the new pattern text, the editor's name and the date.
						if(bean.getPre().isEmpty()) { 
							bean.setPre(u==0? rs.getString("content"):groupContent(ep, rs.getInt("idgroup")));
							bean.setNewcontent(rs.getString("contentpattern").trim());
							bean.setName(( itapuser.containsKey( rs.getInt("iduser") ) )? itapuser.get( rs.getInt("iduser") ):""); 
							//date as dd-mm-yyyy
							sb.setLength(0);
							// date_time is read as year-month-day text: characters 8-9, 5-6 and
							// 0-3 give day, month and year, written as dd-mm-yyyy.
							sb.append(tmpstr.substring(8,10)).append("-");
							sb.append(tmpstr.substring(5,7)).append("-");
							sb.append(tmpstr.substring(0,4));
							bean.setDate(sb.toString());
							sb.setLength(0);
						}
						rsarr = bean.getArr();
						if(rsarr==null) {
							rsarr = new ArrayList<String>();
						}
						// arr collects every kept pattern text of the item, newest first,
						// including the newest.
						rsarr.add(rs.getString("contentpattern"));
						bean.setArr(rsarr);

						if(u==0) {
							mapidword.put(rs.getInt("idword"),bean);
						}else {
							mapidgroup.put(rs.getInt("idgroup"),bean);
						}

					}while(rs.next());

				}
			}

			// Replaces each row with its item's bean from the maps, so rows for the same id share
			// one bean.
			for(int i=0; i<list2.size(); i++) {
				sb.setLength(0);

				if(list2.get(i).getIdgroup()==0) {
					bean = mapidword.get(list2.get(i).getIdword());
				}else {
					bean = mapidgroup.get(list2.get(i).getIdgroup());
				}

				//Set old data to bean
				rsarr = bean.getArr();


				if(rsarr==null) {
					System.out.println("ttt");
				}

				tmpboolean = true;

				System.out.println(bean.getIdgroup()+" "+bean.getIdword());

				// An item whose every history entry equals its newest content is dropped;
				// otherwise old lists all history entries joined with commas. An item with no
				// history keeps its row, with its new content as old.
				if(rsarr!=null && rsarr.size() !=0) {
					for(int j=0; j<rsarr.size(); j++) {
						tmpboolean = rsarr.get(j).trim().equals(bean.getNewcontent().trim());
						if(!tmpboolean) { break; }
					}


					if(!tmpboolean) {

						for(int j=0; j<rsarr.size(); j++) {
							if(sb.length()!=0) { sb.append(","); }
							sb.append(rsarr.get(j));
						}

					}
				}else {
					sb.append(bean.getNewcontent());
					tmpboolean=false;
				}

				bean.setOld(sb.toString());
				//words whose history never changed are dropped
				list2.set(i, tmpboolean? null:bean);
				tmpboolean = false;
				bean = null;
			}

			// Copies the kept rows in their original order.
			list = new ArrayList<Report_History_Editing>();
			for(int i=0; i<list2.size(); i++) {
				if(list2.get(i)!=null) {
					list.add(list2.get(i));
				}
			}

			return ue.getSELVAVIAMessage("true",idmessage, list, "" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getHistoryEditingByUnit "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; ConnectionFactory.closeResultSet(rs2); rs2 = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			list=null; sb=null; chk=false; tmpint=0; bean=null; rs2=null; unitno=0; lineno=0;
			tmpstr=null; itapuser=null; rsarr=null; tmpstrarr1=null; tmpstrarr2=null; unitlist=null; idhlist=null; idharrlist=null;
			mapidword=null; mapidgroup=null; tmpboolean=false; sb1=null;
		}
	}	

	//words of a group in text order joined by a space, as getHistoryEditing_ builds them
	private String groupContent(Connection ep, int idgroup) throws SQLException {
		// The group id is bound as a parameter. The words come back in line and word order and are
		// joined with single spaces, giving "" for a group with no rows. try-with-resources closes
		// the statement, and with it its result set, on every exit.
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = ep.prepareStatement("SELECT abt.content FROM abt WHERE abt.idgroup = ? ORDER BY abt.[lineno] ASC,abt.fnseq ASC")) {
			ps.setInt(1, idgroup);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) { sb.append(sb.length()==0? "":" ").append(rs.getString("content").trim()); }
		}
		return sb.toString();
	}

	/**
	 * Lists, unit by unit, every word saved since its unit was submitted, with its previous text,
	 * word positions, newest pattern, editor, date and older patterns. Takes the same sutta,
	 * section and idh|unitno filters as getHistoryEditing and returns the rows it builds directly.
	 */
	public SelvaViaBean getHistoryEditing_(Connection mp, Connection ep, String sutta, String section, String unit) {
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		StringBuilder sb = null;
		boolean chk = false;
		int tmpint = 0;
		ArrayList<Report_History_Editing> list = null;
		Report_History_Editing bean  = null;
		int unitno = 0;
		int lineno = 0;
		
		String tmpstr = null;
		Map<Integer,String> itapuser = null;
		ArrayList<String> rsarr = null;
		String[] tmpstrarr1 = null;
		String[] tmpstrarr2 = null;
		String unitlist = null;
		String idhlist = null;
		ArrayList<Integer> idharrlist = null;

		sutta = toIdList(sutta);
		section = toIdList(section);
		unit = toIdList(unit);

		try {

			/*--------------------------------------------------------------------------
			 * 1. get message list
			 *--------------------------------------------------------------------------*/     

			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist==null) {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}

			itapuser = new HashMap<Integer,String>();
			rs = new ITAPUserService().searchAll(mp,stmt);
			if(rs!=null || rs.next()) {
				while(rs.next()) {
					itapuser.put(rs.getInt("fcrid"), rs.getString("fcfirstname").trim() +" "+rs.getString("fclastname"));
				}
			}else {
				return ue.getSELVAVIAMessage("false", idmessage, null,"" , messagelist);
			}


			//unit is a list of idh|unitno pairs separated by ,
			sb = new StringBuilder();
			if(!unit.isEmpty()) {
				unitlist = "";
				idhlist = "";
				idharrlist = new ArrayList<Integer>();
				tmpstrarr1 = unit.split(",");
				System.out.println(new Gson().toJson(tmpstrarr1));
				for(int i=0; i<tmpstrarr1.length; i++) {
					tmpstrarr2 = tmpstrarr1[i].split("\\|");
					System.out.println(new Gson().toJson(tmpstrarr2));
					tmpint = 0;
					for(int j=0; j<tmpstrarr2.length; j+=2) {
						tmpint = Integer.parseInt(tmpstrarr2[j]);
						if(idharrlist.size()!=0) {
							chk = false;
							for(int e=0; e<idharrlist.size(); e++) {
								if(idharrlist.get(e) == tmpint) {
									chk = true;
									break;
								}
							}
							if(!chk) { idhlist += (idhlist.isEmpty()? "":",")+tmpstrarr2[j]; }
						}else {
							idharrlist.add(tmpint);
							idhlist += (idhlist.isEmpty()? "":",")+tmpstrarr2[j];
						}
						unitlist += (unitlist.isEmpty() ? "":",")+tmpstrarr2[j+1];
					}
				}
				sb.append("AND chkunit.idh IN ("+idhlist+") ");
				sb.append("AND chkunit.unitno IN ("+unitlist+")");
				tmpstrarr1 = null; tmpstrarr2 = null; unitlist = null; idhlist = null;
			}

			if(!sutta.isEmpty()) { sb.append("AND header.idsutta IN ("+sutta+") "); }
			if(!section.isEmpty()) { sb.append("AND header.idsection IN ("+section+") "); }

			// Submitted units only: chkunit status 2 with a submission on page 2.
			rs = Excecute.query(
					//history of submit unit
					"SELECT header.idsection,chkunit.unitno,chkunit.status,chkunit.idh,submitunit.datetime "+
							"FROM header INNER JOIN chkunit ON header.idh = chkunit.idh INNER JOIN submitunit ON chkunit.idh = submitunit.idh AND chkunit.unitno = submitunit.unitno "+
							"WHERE chkunit.status = 2 AND submitunit.idpage = 2 "+sb.toString(), stmt, ep);
			if(rs==null && !rs.next()) {
				return ue.getSELVAVIAMessage("true",idmessage, list,"" , messagelist);
			}
			ArrayList<Report_History_Editing> list2 = new ArrayList<Report_History_Editing>();
			sb.setLength(0);
			ArrayList<String> rsarr1 = new ArrayList<String>();
			
			//submitted units as idh, unitno, datetime
			while(rs.next()) {
				// rsarr1 stores each unit as three consecutive strings, so the loop below steps by
				// scope 3 and reads i, i+1 and i+2.
				rsarr1.add(rs.getString("idh"));
				rsarr1.add(rs.getString("unitno"));
				rsarr1.add(rs.getString("datetime"));
			}
			int scope = 3;
			rs=null;
			// For each submitted unit, reads the words that have a saveword row on page 2 dated at
			// or after the submission, in line and word order. The comparison uses the datetime
			// text spliced into the query.
			for(int i=0; i<rsarr1.size(); i += scope) {
				
				//words saved since the unit was submitted
				rs = Excecute.query("SELECT abt.idword,abt.idh,abt.[lineno],abt.content,abt.fnseq,abt.fcgroupid,abt.unitno,abt.ebt,abt.idgroup,saveword.idpattern,saveword.date_time "+
							"FROM .abt INNER JOIN saveword ON abt.idword = saveword.idword AND abt.idgroup = saveword.idgroup "+
							"WHERE abt.idh ="+rsarr1.get(i).trim()+" AND abt.unitno ="+rsarr1.get(i+1).trim()+" AND saveword.idpage = 2 AND saveword.date_time >= '"+rsarr1.get(i+2).trim()+"'"+
							"ORDER BY abt.[lineno] ASC, abt.fnseq ASC", stmt, ep); 
			
				if(rs==null && !rs.next()) {
					continue;
				}

				//abt data
				while(rs.next()) {
					bean = new Report_History_Editing();
					// unitno and lineno carry over between units, so a unit or line equal to the
					// previous row's is shown blank.
					if(unitno==rs.getInt("unitno")) {
						bean.setUnitno("");
					}else {
						bean.setUnitno(rs.getString("unitno").trim());
						unitno = rs.getInt("unitno");
					}
					if(lineno==rs.getInt("lineno")) {
						bean.setLineno("");
					}else {
						bean.setLineno(rs.getString("lineno").trim());
						lineno = rs.getInt("lineno");
					}
					// A single word keeps its own position and content; for a group, the text of
					// all its words and their fnseq values are read from abt.
					if(rs.getInt("idgroup")==0) {
						bean.setSeq(rs.getString("fnseq").trim());
						bean.setPre(rs.getString("content").trim());
						
					}else {
						rs2 =Excecute.query("SELECT abt.idgroup,abt.content,abt.fnseq FROM abt where abt.idgroup="+rs.getInt("idgroup")+" ORDER BY abt.[lineno] ASC,abt.fnseq ASC", stmt, ep);
						if(rs2==null && !rs2.next()) {
							bean.setPre(rs.getString("content").trim());
						}else {
							sb.setLength(0);
							tmpstr = "";
							while(rs2.next()) {
								if(sb.length()!=0) {
									sb.append(" ");
									tmpstr +=","; 
								}
								// Group words are joined with spaces and their fnseq values with
								// commas, so a two-word group shows "a b" with a sequence such as
								// "3,4".
								sb.append(rs2.getString("content").trim());
								tmpstr += rs2.getString("fnseq");
							}
							bean.setPre(sb.toString());
							bean.setSeq(tmpstr);
							sb.setLength(0); tmpstr=null; rs2=null;
						}
						
					}
					// History rows are read newest first by idword.
					rs2 =Excecute.query("SELECT wordhistory.iduser,wordhistory.idword,wordhistory.date_time,wordhistory.idpattern,wordhistory.status,wordhistory.idpage,wordhistory.idgroup,pattern.content,pattern.choose,pattern.status AS patternstatus,pattern.em FROM wordhistory INNER JOIN pattern ON wordhistory.idpattern = pattern.idpattern WHERE "+(rs.getInt("idgroup")==0? "wordhistory.idword ="+rs.getInt("idword"):"wordhistory.idword ="+rs.getInt("idword"))+" ORDER BY wordhistory.date_time DESC", stmt, ep);
					// isBeforeFirst() is true only when the result has rows, so an item with no
					// history keeps its bean without new content, name or date.
					if(rs2==null || !rs2.isBeforeFirst()) {
					}else {
						tmpstr = ""; sb.setLength(0); unitno = 0;
						while(rs2.next()) {
							// Rows sharing the previous row's date_time count as one change and
							// are skipped.
							if(tmpstr.equals(rs2.getString("date_time"))){continue;}
							tmpstr = rs2.getString("date_time");
							// The newest change sets new content, editor and date, and "ue" in sb
							// marks that nothing older has been added yet. Older changes follow,
							// comma-separated, so newest-to-oldest contents A, B, C give new
							// content A and old "B, C".
							if(sb.length()==0) {
								//newest entry is the current content
								bean.setNewcontent(rs2.getString("content").trim());
								bean.setName(( itapuser.containsKey( rs2.getInt("iduser") ) )? itapuser.get( rs2.getInt("iduser") ):""); 
								bean.setDate(rs2.getString("date_time").trim());
								sb.append("ue");
							}else {
								if(sb.toString().equals("ue")) {sb.setLength(0); }else { sb.append(", "); }
								sb.append(rs2.getString("content").trim());
							}
						}
						bean.setOld(sb.toString()); sb.setLength(0); 
						tmpstr=bean.getDate();
						// The date is rewritten from year-month-day text to dd-mm-yyyy using the
						// same character positions as getHistoryEditing.
						sb.append(tmpstr.substring(8,10)).append("-");
						sb.append(tmpstr.substring(5,7)).append("-");
						sb.append(tmpstr.substring(0,4));
						bean.setDate(sb.toString());
						sb.setLength(0); tmpstr=null; rs2=null;
					}
					

					list2.add(bean);
					bean=null;
				}

			}
			// The payload is list2, with one row per saved word in unit, line and word order.
			return ue.getSELVAVIAMessage("true",idmessage, list2,"" , messagelist);

		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("Report_WordService", "getHistoryEditingByUnit "+"" , 0,"" , messagelist,e);
		}finally {
			ConnectionFactory.closeResultSet(rs); rs = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			if(messagelist!=null){ messagelist.clear(); messagelist = null;} 
			commonservice = null; rs = null; ue = null; list = null; ConnectionFactory.closeResultSet(rs2); rs2 = null;
			ConnectionFactory.closeStatement(stmt); stmt = null;
			list=null; sb=null; chk=false; tmpint=0; bean=null; rs2=null; unitno=0; lineno=0;  
			tmpstr=null; itapuser=null; rsarr=null; tmpstrarr1=null; tmpstrarr2=null; unitlist=null; idhlist=null; idharrlist=null;
		}
	}	

}
