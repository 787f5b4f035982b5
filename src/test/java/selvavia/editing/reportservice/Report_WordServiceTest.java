/*
 * Tests Report_WordService against fixed rows that TestDb writes through two connections. The
 * picker methods list series, base texts, suttas, sections and units, each taking the id returned
 * by the one before. getWordList lists words for the report type given by its last argument, and
 * getHistoryEditing and getHistoryEditing_ list choices changed after a unit was submitted. rows()
 * clears and rebuilds header 100 before every test, and each test adds only the rows its report
 * needs. Results are flattened into pipe-joined strings by labels and words, so one assertEquals
 * compares a whole ordered list.
 */
package selvavia.editing.reportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.editing.contentservice.ContentService;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.exception.SelvaViaBean;

public class Report_WordServiceTest {

	/**
	 * Both are set again in rows() before each test. itapuser is written through mp and every text
	 * and editing table through ep, and most service calls take both.
	 */
	Connection mp, ep;
	/**
	 * JUnit Jupiter creates a new test instance per test method by default, so this service object
	 * is not carried from one test to the next.
	 */
	Report_WordService rw = new Report_WordService();

	/** Section 15 of sutta 14: unit 1 = dhammo buddho / ākāso, unit 2 = saṅgho, unit 3 = evaṃ (one line each). */
	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		TestDb.clear(mp, "itapuser");
		// Tables are emptied before the inserts so the fixed ids below never collide with rows
		// left by another test; [section] is written in brackets, as in the inserts.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "undecidedword", "emendation",
				"interestingword", "saveword", "wordhistory", "chkunit", "submitunit", "footnote", "comment_content", "comment_reason",
				"reasoncomment", "groupword");
		// fcrid '7' matches iduser 7 in every footnote, comment and editing row, which is why the
		// editor column of the reports reads "Ann Lee", the first and last names joined.
		TestDb.exec(mp, "insert into itapuser(fcrid,fcusername,fcfirstname,fclastname,fkitaprole) values('7','ed1','Ann','Lee','R')");
		// The comment body is stored as Base64 of HTML. The footnote below is stored with <i>
		// tags, yet the expected rows show plain "v.l.", so markup does not reach the report.
		String c = Base64.getEncoder().encodeToString("<p>metre</p>".getBytes("UTF-8"));
		// Sutta 16 is inserted before sutta 14, but the picker test expects 14 first, so the
		// listed order does not follow insertion order.
		TestDb.exec(ep, "insert into series(id,fcrid,fcname,fnseq) values(1,'S1','Suttanta',1)",
				"insert into basetext(id,idseries,fcrid,fcedition,fcname,fnseq) values(1,1,'B1','DN','Dīgha',1)",
				"insert into sutta(id,idbasetext,fcrid,fcedition,fcname,fnseq,fcbegcsnum) values(16,1,'T16','DN','Sāmañña',2,'2'),(14,1,'T14','DN','Brahmajāla',1,'1')",
				"insert into [section](id,idsutta,fcrid,fcedition,fcname,fnseq,fcbegcsnum) values(15,14,'C15','DN','Paribbājaka',1,'1')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(100,1,1,14,15)",
				"insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup,fcgroupid) values"
						+ "(1001,100,'W1001',1,1,1,'dhammo','',0,''),(1002,100,'W1002',1,2,1,'buddho','',0,''),(1003,100,'W1003',2,1,1,'ākāso','',0,''),"
						+ "(1004,100,'W1004',3,1,2,'saṅgho','',0,''),(1005,100,'W1005',4,1,3,'evaṃ','',0,'')",
				"insert into pattern(idpattern,idword,idgroup,content,status) values(501,1001,0,'dhammo',1),(502,1001,0,'dhammā',1),"
						+ "(503,1002,0,'buddhā',1),(504,1003,0,'ākāso',1)",
				"insert into footnote(iduser,date_time,idword,idgroup,footnote,status,idpage) values(7,'2024-01-01',1001,0,'<i>v.l.</i>',1,2)",
				"insert into comment_content(iduser,comment,comment_date,idword,idpage,idgroup,conclusion,status) values(7,'" + c
						+ "','2024-01-01',1001,2,0,1,1)",
				"insert into comment_reason(iduser,idcomment,datetime,idword,idpage,idgroup) values(7,'1','2024-01-01',1001,2,0)",
				"insert into reasoncomment(id,reason,status) values(1,'metre',1)");
	}

	/**
	 * Joins the named keys of each JSONObject in getJsonarray with "|"; for example, keys id and
	 * fcname on the series row give "1|Suttanta". A missing key appends the text "null".
	 */
	static List<String> labels(SelvaViaBean b, String... keys) {
		List<String> out = new ArrayList<>();
		for (Object o : (JSONArray) b.getJsonarray()) {
			StringBuilder s = new StringBuilder();
			for (String k : keys) {
				s.append(s.length() > 0 ? "|" : "").append(((JSONObject) o).get(k));
			}
			out.add(s.toString());
		}
		return out;
	}

	/** Each word row as word|sum|unit|line|footnote|comment|editor. */
	static List<String> words(SelvaViaBean b) {
		// The value is checked first, with the description as the failure message, so a failing
		// service reports its own reason instead of an empty list or a cast error.
		assertEquals("true", b.getValue(), b.getDescription());
		List<String> out = new ArrayList<>();
		for (Object o : b.getData()) {
			Report_WordBean w = (Report_WordBean) o;
			// The expected rows contain "||" where no footnote or comment exists, so these getters
			// return empty strings there; a null would print as "null".
			out.add(w.getWord() + "|" + w.getSum() + "|" + w.getUnit() + "|" + w.getLine() + "|" + w.getFootnote() + "|" + w.getComment()
					+ "|" + w.getEditor());
		}
		return out;
	}

	@Test
	void pickersListChildrenUpToTheLastUnit() {
		assertEquals(List.of("1|Suttanta"), labels(rw.getAllSeries(ep), "id", "fcname"));
		assertEquals(List.of("1|Dīgha"), labels(rw.getBastextByIdseries(ep, 1), "id", "fcname"));
		assertEquals(List.of("14|Brahmajāla", "16|Sāmañña"), labels(rw.getSuttaByIdbasetext(ep, 1), "id", "fcname"));
		assertEquals(List.of("15|Paribbājaka"), labels(rw.getSectionByIdsutta(ep, 14), "id", "fcname"));
		assertEquals(List.of("100|1|dhammo buddho", "100|2|saṅgho", "100|3|evaṃ"), labels(rw.getUnitByIdSection(ep, 15), "idh", "unitno", "content"));
	}

	@Test
	void pickerWithoutRowsGives10() {
		// Sutta 99 has no sections, and the service answers with idmessage 10 instead of an empty
		// list.
		assertEquals(10, rw.getSectionByIdsutta(ep, 99).getIdmessage());
	}

	@Test
	void undecidedWordsInPaliOrderWithFootnoteAndComment() throws Exception {
		TestDb.exec(ep, "insert into undecidedword(idword,iduser,idpattern,idgroup,date_time) values(1001,7,502,0,'2024-01-01'),(1003,7,504,0,'2024-01-01')");
		// The last argument selects the list; these tests use 1 for undecided, 2 for emendations,
		// 3 for interesting words, 4 for the index and 5 for still pending. ākāso comes before
		// dhammo because ā ranks 2 and d ranks 27 in the Pāli order. The word column shows the abt
		// text "dhammo", not the undecided pattern "dhammā".
		assertEquals(List.of("ākāso|1|1|2|||Ann Lee", "dhammo|1|1|1|v.l.|metre|Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "", 1)));
	}

	@Test
	void undecidedWordsOfEveryText() throws Exception {
		TestDb.exec(ep, "insert into undecidedword(idword,iduser,idpattern,idgroup,date_time) values(1003,7,504,0,'2024-01-01')");
		// An empty sutta id widens the list to every text, and only ākāso is undecided here.
		assertEquals(List.of("ākāso|1|1|2|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "", "", 1)));
	}

	@Test
	void emendationsAndInterestingWords() throws Exception {
		TestDb.exec(ep, "insert into emendation(idword,idpattern,idgroup,iduser,idpage,status) values(1002,503,0,7,2,1)",
				"insert into interestingword(iduser,idword,idgroup) values(7,1004,0)");
		assertEquals(List.of("buddhā|1|1|1|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "15", 2)));
		assertEquals(List.of("saṅgho|1|2|3|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "", 3)));
	}

	/** dhammo was saved after it was marked undecided; ākāso is still pending. */
	@Test
	void undecidedAndStillPending() throws Exception {
		TestDb.exec(ep, "insert into undecidedword(idword,iduser,idpattern,idgroup,date_time) values(1003,7,504,0,'2024-01-01')");
		assertEquals(List.of("ākāso|1|1|2|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "", 5)));
		TestDb.exec(ep, "insert into undecidedword(idword,iduser,idpattern,idgroup,date_time) values(1001,7,502,0,'2024-01-01')",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern,date_time) values(1001,0,7,2,502,'2024-01-02')");
		// dhammo stays out of the pending list because a saveword row is timestamped after its
		// undecided mark; ākāso has no saveword row and is still listed.
		assertEquals(List.of("ākāso|1|1|2|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "", 5)));
	}

	/** Unit 4, line 5: group 20 "sutvā ca" as the group services write it. */
	void group() throws Exception {
		TestDb.exec(ep, "insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup,fcgroupid,fnseqgrp) values"
				+ "(1006,100,'W1006',5,1,4,'sutvā','',20,'EP20',1),(1007,100,'W1007',5,2,4,'ca','',20,'EP20',2)",
				"insert into groupword(id,idh,unitno,content,fcgroupid) values(20,100,4,'sutvā|ca','EP20')",
				"insert into pattern(idpattern,idword,idgroup,content,status) values(505,0,20,'sutvā ca',1),(506,0,20,'sutvāna ca',1)");
	}

	/** Reasons saved twice for a word and for a group: the newest are shown. */
	@Test
	void undecidedWordsShowTheNewestReasons() throws Exception {
		group();
		// Reason 2 is saved with a later timestamp than reason 1, both for word 1001 and for group
		// 20, so only the newer "sandhi" should appear.
		TestDb.exec(ep, "insert into reasoncomment(id,reason,status) values(2,'sandhi',1)",
				"insert into comment_reason(iduser,idcomment,datetime,idword,idpage,idgroup) values(7,'2','2024-02-01',1001,2,0),"
						+ "(7,'1','2024-01-01',1007,2,20),(7,'2','2024-02-01',1007,2,20)",
				"insert into undecidedword(idword,iduser,idpattern,idgroup,date_time) values(1001,7,502,0,'2024-01-01'),(1007,7,506,20,'2024-01-01')");
		List<String> r = new ArrayList<>();
		for (Object o : rw.getWordList(ep, TestDb.eph(), mp, "14", "", 1).getData()) {
			r.add(((Report_WordBean) o).getWord() + "|" + ((Report_WordBean) o).getComment_reason());
		}
		// The group row shows its undecided pattern "sutvāna ca". It sorts after dhammo because s
		// ranks 39 and d ranks 27.
		assertEquals(List.of("dhammo|sandhi", "sutvāna ca|sandhi"), r);
	}

	/** A group marked interesting through the content service is listed with its text. */
	@Test
	void interestingGroupIsListed() throws Exception {
		group();
		TestDb.exec(ep, "insert into interestingword(iduser,idword,idgroup) values(7,1004,0)");
		assertEquals(31, new ContentService().saveInterestingWord(ep, "EP20", 7, 2).getIdmessage());
		assertEquals(List.of("saṅgho|1|2|3|||Ann Lee", "sutvā ca|1|4|5|||Ann Lee"), words(rw.getWordList(ep, TestDb.eph(), mp, "14", "", 3)));
	}

	@Test
	void wordsWithFootnoteOrCommentFromTheIndex() throws Exception {
		// TestDb.search() prepares the search index, and putRecordSubmit loads unit 100/1 into it.
		// Report type 4 reads from that index, which is why this row has no editor name.
		TestDb.search();
		assertEquals(true, new ElasticSearch().putRecordSubmit(100, 1, null, ep));
		List<String> w = words(rw.getWordList(ep, TestDb.eph(), mp, "14", "15", 4));
		// Only dhammo is listed, because it is the only word with a footnote or comment.
		assertEquals(List.of("dhammo|1|1|1|v.l.|metre|"), w);
	}

	@Test
	void choiceChangedAfterSubmit() throws Exception {
		// The unit is marked with status 2 and given a submit time. The saveword row is later than
		// that time, and the two history rows fall before and after it.
		TestDb.exec(ep, "insert into chkunit(idh,unitno,status) values(100,1,2)",
				"insert into submitunit(idh,unitno,datetime,iduser,idpage) values(100,1,'2024-01-01 10:00',7,2)",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern,date_time) values(1001,0,7,2,502,'2024-01-02')",
				"insert into wordhistory(idword,idgroup,iduser,idpage,idpattern,date_time,status) values(1001,0,7,2,501,'2023-12-31',2),"
						+ "(1001,0,7,2,502,'2024-01-02',2)");
		// The last argument is "idh|unitno" as one string.
		SelvaViaBean b = rw.getHistoryEditing(mp, ep, "14", "", "100|1");
		assertEquals(1, b.getData().size(), b.getDescription());
		Report_History_Editing h = (Report_History_Editing) b.getData().get(0);
		// pre is the abt text, new is the pattern saved after submit, and old lists the history
		// patterns newest first. The date is the saveword time, formatted as day-month-year with
		// dashes.
		assertEquals("dhammo|dhammā|dhammā,dhammo|Ann Lee|02-01-2024", h.getPre() + "|" + h.getNewcontent() + "|" + h.getOld() + "|" + h.getName() + "|" + h.getDate());
	}

	/** The same for group 20: "pre" is the whole group. */
	@Test
	void groupChangedAfterSubmit() throws Exception {
		group();
		TestDb.exec(ep, "insert into chkunit(idh,unitno,status) values(100,4,2)",
				"insert into submitunit(idh,unitno,datetime,iduser,idpage) values(100,4,'2024-01-01 10:00',7,2)",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern,date_time) values(1007,20,7,2,506,'2024-01-02')",
				"insert into wordhistory(idword,idgroup,iduser,idpage,idpattern,date_time,status) values(1007,20,7,2,505,'2023-12-31',2),"
						+ "(1007,20,7,2,506,'2024-01-02',2)");
		Report_History_Editing h = (Report_History_Editing) rw.getHistoryEditing(mp, ep, "14", "", "100|4").getData().get(0);
		// For a group, pre and the history patterns are the group texts, not the text of word 1007
		// alone.
		assertEquals("sutvā ca|sutvāna ca|sutvāna ca,sutvā ca", h.getPre() + "|" + h.getNewcontent() + "|" + h.getOld());
	}

	/** getHistoryEditing_: a word saved after submit without history rows is still listed. */
	@Test
	void savedWordWithoutHistoryAfterSubmit() throws Exception {
		TestDb.exec(ep, "insert into chkunit(idh,unitno,status) values(100,1,2)",
				"insert into submitunit(idh,unitno,datetime,iduser,idpage) values(100,1,'2024-01-01 10:00',7,2)",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern,date_time) values(1001,0,7,2,502,'2024-01-02')");
		// Only submitunit, chkunit and saveword rows exist, with no wordhistory, and
		// getHistoryEditing_ still returns the word with its abt text as pre.
		SelvaViaBean b = rw.getHistoryEditing_(mp, ep, "14", "", "100|1");
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals("dhammo", ((Report_History_Editing) b.getData().get(0)).getPre());
	}
}
