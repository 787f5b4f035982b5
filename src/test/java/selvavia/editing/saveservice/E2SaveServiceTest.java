/*
 * Tests E2SaveService.save and saveFootnote, plus two DAO writes, against unit 100/1 built by
 * unit(). Each test saves through the service and then reads the tables back with count. save may
 * record one reading, several readings or none, and each outcome leaves different saveword,
 * undecidedword and wordhistory rows. unit() is public and static so that E2SubmitServiceTest can
 * build the same rows.
 */
package selvavia.editing.saveservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.dao.SaveDAO;
import selvavia.exception.SelvaViaBean;
import standin.elasticsearch.ElasticsearchStandIn;

public class E2SaveServiceTest {

	Connection mp, ep;

	/** Unit 100/1: words W1, W2 on line 1 and group EP1 (words W3, W4, group 7) on line 2; user 7 has role R. */
	public static void unit() throws Exception {
		Connection ep = TestDb.ep();
		// Every table a save or submit can touch is emptied, so the row counts asserted below
		// start from zero.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "groupword", "role", "chkunit",
				"saveword", "wordhistory", "undecidedword", "recentwork", "commentword", "footnote", "submitunit", "emendation");
		TestDb.clear(TestDb.mp(), "itapuser");
		// fcrid '7' matches user 7 passed to every save call, and this user is the only one, so
		// user 8 is unknown.
		TestDb.exec(TestDb.mp(), "insert into itapuser(fcrid,fcusername,fcfirstname,fclastname,fkitaprole) values('7','ed1','Ann','Lee','R')");
		TestDb.exec(ep, "insert into series(id,fcrid,fcedition,fcname) values(1,'S1','S1','Sut')",
				"insert into basetext(id,fcrid,fcedition,fcname,idseries) values(1,'B1','DN','Digha',1)",
				"insert into sutta(id,fcrid,fcedition,fcname,idbasetext) values(14,'T14','DN','Brahma',1)",
				"insert into [section](id,fcrid,fcedition,fcname,idsutta) values(15,'C15','DN','Pari',14)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(100,1,1,14,15)",
				"insert into role(id,role,fccode) values(1,'Reader','R')",
				"insert into chkunit(idh,unitno,count,status) values(100,1,0,0)",
				"insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup,fcgroupid) values"
						+ "(1,100,'W1',1,1,1,'dhammo','',0,''),(2,100,'W2',1,2,1,'buddho','',0,''),"
						+ "(3,100,'W3',2,1,1,'ekam','',7,'EP1'),(4,100,'W4',2,2,1,'samayam','',7,'EP1')",
				"insert into pattern(idpattern,idword,idgroup,content,choose,status,em) values(51,1,0,'dhammo',0,1,0),"
						+ "(52,1,0,N'dhammā',0,1,0),(53,2,0,'buddho',0,1,0),(54,0,7,'ekam samayam',0,1,0),(55,0,7,N'ekaṃ samayaṃ',0,1,0)");
	}

	/**
	 * Returns the first column of the first row, whether that is a count or a plain value such as
	 * status. With no row, rs.next() returns false and getInt throws, failing the test.
	 */
	static int count(String sql) throws Exception {
		try (ResultSet rs = TestDb.ep().createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		unit();
	}

	/**
	 * Fixes the fifth argument at 0, user 7 and page 2; the readings are passed on as a String
	 * array.
	 */
	SelvaViaBean save(String fcrid, String comment, String... pattern) {
		return new E2SaveService().save(mp, ep, fcrid, pattern, 0, comment, 7, 2);
	}

	@Test
	void saveOneReadingConfirmsIt() throws Exception {
		SelvaViaBean b = save("W1", "", "dhammā");
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(45, b.getIdmessage());
		assertEquals(1, count("select count(*) from saveword where idword=1 and idpattern=52 and iduser=7 and idpage=2"));
		assertEquals(1, count("select count(*) from pattern where choose=1 and idpattern=52"));
		assertEquals(1, count("select count(*) from wordhistory where idword=1"));
		// One chosen reading writes saveword, sets choose=1 on pattern 52 and adds a single
		// history row with status 2.
		assertEquals(2, count("select status from wordhistory where idword=1"));
	}

	@Test
	void saveTwoReadingsLeavesWordUndecided() throws Exception {
		// Two readings write no saveword; instead the word is marked undecided and each reading
		// gets a history row with status 1.
		assertEquals(45, save("W1", "", "dhammo", "dhammā").getIdmessage());
		assertEquals(1, count("select count(*) from undecidedword where idword=1 and status=1"));
		assertEquals(2, count("select count(*) from wordhistory where idword=1 and status=1"));
		assertEquals(0, count("select count(*) from saveword"));
	}

	@Test
	void saveNoReadingClearsTheSavedOne() throws Exception {
		save("W1", "", "dhammā");
		// A null reading list removes the earlier saveword row and records a history row with
		// status 4.
		assertEquals(45, new E2SaveService().save(mp, ep, "W1", null, 0, "", 7, 2).getIdmessage());
		assertEquals(0, count("select count(*) from saveword"));
		assertEquals(1, count("select count(*) from wordhistory where idword=1 and status=4"));
	}

	@Test
	void saveGroupWithCommentIndexesAndKeepsFootnote() throws Exception {
		ElasticsearchStandIn es = TestDb.search();
		TestDb.exec(ep, "insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(7,4,'v.l.',1,2,7)");
		// The footnote is inserted before the unit is indexed, so the index holds it before the
		// group is saved.
		E2SubmitServiceTest.index();
		SelvaViaBean b = save("EP1", "check metre", "ekaṃ samayaṃ");
		// This save has a comment and the unit is in the index, and the service answers "trueload"
		// instead of "true".
		assertEquals("trueload", b.getValue(), b.getDescription());
		assertEquals(1, count("select count(*) from saveword where idgroup=7 and idpattern=55"));
		assertEquals(1, count("select count(*) from commentword where idgroup=7 and comment='check metre'"));
		assertEquals("\"" + Base64.getEncoder().encodeToString("v.l.".getBytes()) + "\"", E2SubmitServiceTest.doc(es, "W3").get("footnote").toString());
	}

	@Test
	void saveFootnoteReplacesItAndIndexesIt() throws Exception {
		ElasticsearchStandIn es = TestDb.search();
		E2SubmitServiceTest.index();
		E2SaveService s = new E2SaveService();
		s.saveFootnote(ep, "old", "EP1", 7);
		SelvaViaBean b = s.saveFootnote(ep, "abc def", "EP1", 7);
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(102, b.getIdmessage());
		assertEquals(1, count("select count(*) from footnote where idgroup=7 and status=1 and idpage=2 and footnote='abc def'"));
		// The first footnote is kept, and only the new text has status 1, so the group ends with
		// two rows.
		assertEquals(2, count("select count(*) from footnote where idgroup=7"));
		assertEquals("\"YWJjIGRlZg==\"", E2SubmitServiceTest.doc(es, "W3").get("footnote").toString());
		// Both words of group EP1, W3 and W4, carry the same new footnote in the index.
		assertEquals("\"YWJjIGRlZg==\"", E2SubmitServiceTest.doc(es, "W4").get("footnote").toString());
	}

	@Test
	void recentWorkKeepsDescriptionWithApostrophe() throws Exception {
		new RecentWorkDAO().addRecentWork(ep, null, 7, 100, "w", 1, new Timestamp(0), "Buddha's word");
		assertEquals("Buddha's word", TestDb.col(ep, "select description from recentwork"));
	}

	@Test
	void rearrangedContentWithApostropheIsSavedAndReplaced() throws Exception {
		TestDb.clear(ep, "saverearrange");
		// The second call uses the same idh, unit and user, and the single row left afterwards
		// holds only its values.
		new SaveDAO().addSaveRearrange(ep, null, 100, 1, 7, "Ananda's", 1, "t");
		new SaveDAO().addSaveRearrange(ep, null, 100, 1, 7, "Buddha's", 1, "t's");
		assertEquals("Buddha's/t's", TestDb.col(ep, "select concat(content, '/', tag) from saverearrange"));
	}

	@Test
	void unknownUserOrFcridIsRefused() throws Exception {
		// User 8 is not in itapuser, and fcrid W9 matches no word or group; the service refuses
		// these with 90 and 76, and no saveword row is written.
		assertEquals(90, new E2SaveService().save(mp, ep, "W1", new String[] { "dhammo" }, 0, "", 8, 2).getIdmessage());
		assertEquals(76, save("W9", "", "dhammo").getIdmessage());
		assertEquals(76, new E2SaveService().saveFootnote(ep, "x", "W9", 7).getIdmessage());
		assertEquals(0, count("select count(*) from saveword"));
	}
}
