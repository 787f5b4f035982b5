/*
 * Checks ReportService's word-list reports for a basetext: undecided words, emendations, and
 * interesting words by text or by one user. Unit 100/1 is seeded with eight words, including two
 * unsaved groups with the same words. Reports come back as rows that the words helper flattens to
 * "word|sum". A heading row per first letter carries "Sum", and then come the words with their
 * counts. Letters and words follow Pali order, where vowels (a ā i ī u ū e o) precede consonants
 * and d precedes b. Some expected lists also contain a row with empty word and sum.
 */
package selvavia.editing.reportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import selvavia.TestDb;
import selvavia.editing.saveservice.E2SaveService;
import selvavia.exception.SelvaViaBean;

public class ReportServiceTest {

	Connection mp, ep;
	ReportService rs = new ReportService();

	/** Unit 100/1: dhammo buddho / ākāso dhammo / group 9 "evaṃ me" / group 10 "evaṃ me" (ebt empty). */
	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		TestDb.clear(mp, "itapuser");
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "undecidedword", "emendation",
				"interestingword", "footnote", "commentword", "role", "wordhistory", "recentwork");
		// User 7's role code R matches role 1's fccode, and the name fields feed the emendation
		// report's name column.
		TestDb.exec(mp, "insert into itapuser(fcrid,fcusername,fcfirstname,fclastname,fkitaprole) values('7','ed1','Ann','Lee','R')");
		TestDb.exec(ep, "insert into role(id,role,fccode) values(1,'Reader','R')",
				"insert into series(id,fcname) values(1,'Suttanta')", "insert into basetext(id,idseries,fcedition,fcname) values(1,1,'DN','Dīgha')",
				"insert into sutta(id,fcname) values(14,'Brahmajāla')", "insert into [section](id,fcname) values(15,'Paribbājaka')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(100,1,1,14,15)",
				"insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup) values(1001,100,'W1001',1,1,1,'dhammo','',0),"
						+ "(1002,100,'W1002',1,2,1,'buddho','',0),(1003,100,'W1003',2,1,1,'ākāso','',0),(1004,100,'W1004',2,2,1,'dhammo','',0),"
						+ "(1005,100,'W1005',3,1,1,'evaṃ','',9),(1006,100,'W1006',3,2,1,'me','',9),"
						+ "(1007,100,'W1007',4,1,1,'evaṃ','',10),(1008,100,'W1008',4,2,1,'me','',10)",
				"insert into pattern(idpattern,idword,idgroup,content,status) values(501,1001,0,'dhammo',1),(502,1002,0,'buddho',1),"
						+ "(503,1003,0,'ākāso',1),(504,1004,0,'dhammo',1)",
				"insert into footnote(iduser,idword,idgroup,footnote,status,idpage) values(7,1001,0,'<i>v.l.</i>',1,2)",
				"insert into commentword(iduser,idword,idgroup,comment,status,idpage,comment_date) values(7,1001,0,'check',1,2,'2024-01-01')");
	}

	/** Each row as word|sum (heading rows carry the letter and "Sum"). */
	static List<String> words(SelvaViaBean b) {
		assertEquals("true", b.getValue(), b.getDescription());
		List<String> out = new ArrayList<>();
		for (JsonElement e : new Gson().toJsonTree(b.getData()).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			// A row with no sumstr is shown as "-", so a missing count fails visibly.
			out.add(o.get("word").getAsString() + "|" + (o.has("sumstr") ? o.get("sumstr").getAsString() : "-"));
		}
		return out;
	}

	static JsonObject row(SelvaViaBean b, int i) {
		return new Gson().toJsonTree(b.getData()).getAsJsonArray().get(i).getAsJsonObject();
	}

	@Test
	void undecidedWordsInPaliOrderWithCountsAndPlace() throws Exception {
		// Words 1001 and 1004 are both "dhammo", so that word counts 2. ākāso comes first because
		// ā is a vowel.
		TestDb.exec(ep, "insert into undecidedword(idword,iduser,idpattern,idgroup) values(1001,7,501,0),(1002,7,502,0),(1003,7,503,0),(1004,7,504,0)");
		SelvaViaBean b = rs.reportListofUndecidedWord(ep, TestDb.eph(), 1, 1);
		assertEquals(List.of("ā|Sum", "ākāso|1", "d|Sum", "dhammo|2", "|", "b|Sum", "buddho|1"), words(b));
		JsonObject d = row(b, 3);
		assertEquals("Brahmajāla|Paribbājaka|1|1|<i>v.l.</i>|check", d.get("h3").getAsString() + "|" + d.get("h4").getAsString() + "|"
				+ d.get("unit").getAsString() + "|" + d.get("line").getAsString() + "|" + d.get("ft").getAsString() + "|" + d.get("comment").getAsString());
	}

	/** Group 9 saved with two readings through the save service: listed as the group, under e. */
	@Test
	void undecidedGroupShowsAsTheGroup() throws Exception {
		// Prepares group 9 for a save: a group id, per-word group sequence and two group patterns.
		// Buddho (1002) is also marked undecided.
		TestDb.exec(ep, "update abt set fcgroupid='EP9', fnseqgrp=fnseq where idgroup=9",
				"insert into pattern(idpattern,idword,idgroup,content,status) values(505,0,9,'evaṃ me',1),(506,0,9,'evam me',1)",
				"insert into undecidedword(idword,iduser,idpattern,idgroup) values(1002,7,502,0)");
		assertEquals(45, new E2SaveService().save(mp, ep, "EP9", new String[] { "evaṃ me", "evam me" }, 0, "", 7, 2).getIdmessage());
		// After a save with two readings, the group is listed once under e by its first reading,
		// ahead of b.
		assertEquals(List.of("e|Sum", "evaṃ me|1", "b|Sum", "buddho|1"), words(rs.reportListofUndecidedWord(ep, TestDb.eph(), 1, 1)));
	}

	/** Words of one letter in Pali order, whatever their lengths and repeats. */
	@Test
	void wordsOfOneLetterInPaliOrder() throws Exception {
		TestDb.exec(ep, "insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup) values(1011,100,'W1011',5,1,1,'buddho','',0),"
				+ "(1012,100,'W1012',5,2,1,'bodhi','',0),(1013,100,'W1013',6,1,1,'sukho','',0),(1014,100,'W1014',6,2,1,'sukhaṃ','',0),(1015,100,'W1015',6,3,1,'sīla','',0)",
				"insert into interestingword(iduser,idword,idgroup) values(7,1002,0),(7,1011,0),(7,1012,0),(7,1013,0),(7,1014,0),(7,1015,0)");
		// Buddho is marked by both 1002 and 1011, so it counts 2. It sorts before bodhi because u
		// precedes o in Pali order.
		assertEquals(List.of("b|Sum", "buddho|2", "|", "bodhi|1", "s|Sum", "sīla|1", "sukhaṃ|1", "sukho|1"),
				words(rs.reportListofIntegerestingWordByBasetext(mp, ep, TestDb.eph(), 1, 1)));
	}

	@Test
	void emendationsCarryTheEditor() throws Exception {
		// The report adds each editor's username from mp and joins the first and last name.
		TestDb.exec(ep, "insert into emendation(idword,idpattern,idgroup,iduser,idpage,status) values(1002,502,0,7,2,1),(1003,503,0,7,2,1)");
		SelvaViaBean b = rs.reportListofEmendationWord(mp, ep, TestDb.eph(), 1, 1);
		assertEquals(List.of("ā|Sum", "ākāso|1", "b|Sum", "buddho|1"), words(b));
		assertEquals("ed1|Ann Lee", row(b, 3).get("username").getAsString() + "|" + row(b, 3).get("name").getAsString());
	}

	/** Two unsaved groups with the same words: each keeps its first word, and the tie runs past the space. */
	@Test
	void interestingWordsByTextJoinGroups() throws Exception {
		// Groups 9 and 10 are entered with idword 0 and read "evaṃ me" alike, so they merge into
		// one entry counted 2.
		TestDb.exec(ep, "insert into interestingword(iduser,idword,idgroup) values(7,1001,0),(7,1003,0),(7,0,9),(7,0,10)");
		assertEquals(List.of("ā|Sum", "ākāso|1", "e|Sum", "evaṃ me|2", "|", "d|Sum", "dhammo|1"),
				words(rs.reportListofIntegerestingWordByBasetext(mp, ep, TestDb.eph(), 1, 1)));
	}

	@Test
	void interestingWordsOfOneUserJoinGroups() throws Exception {
		// User 8's entry for 1003 must not appear in user 7's list.
		TestDb.exec(ep, "insert into interestingword(iduser,idword,idgroup) values(7,1002,0),(7,0,9),(8,1003,0)");
		assertEquals(List.of("e|Sum", "evaṃ me|1", "b|Sum", "buddho|1"),
				words(rs.reportListofIntegerestingWordByBasetextIdUser(mp, ep, TestDb.eph(), 1, 1, 7)));
	}

	@Test
	void noWordsGives114() throws Exception {
		// With no undecided rows, the report answers with message 114.
		assertEquals(114, rs.reportListofUndecidedWord(ep, TestDb.eph(), 1, 1).getIdmessage());
	}

	@Test
	void menuLists() {
		assertEquals(List.of("List of undecided word", "List of emendation", "Word List(By Text)", "Word List(By Username)"),
				rs.getReportEditingMaster().getData());
		// The summary menu has two entries.
		assertEquals(2, rs.getReportSummaryMaster().getData().size());
	}
}
