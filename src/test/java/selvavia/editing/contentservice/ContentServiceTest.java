package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static selvavia.TestDb.clear;
import static selvavia.TestDb.ep;
import static selvavia.TestDb.exec;
import static selvavia.TestDb.mp;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.GsonBuilder;

import selvavia.TestDb;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.EditiontextService;

/** The word panel of ContentService on a unit with word W1 and group G (W2 W3), witnesses K01 K02 (MSS) and P1 P2 (eds). */
class ContentServiceTest {

	/**
	 * The group's fcrid. The EP rows of W2 and W3 carry idgroup 5 for it, and group-wide pattern,
	 * footnote and comment rows use idword 0 with idgroup 5.
	 */
	static final String G = "EPT01G1";
	/**
	 * JUnit makes a new instance for each test method by default, so each test gets a fresh
	 * service.
	 */
	final ContentService cs = new ContentService();

	@BeforeEach
	void load() throws Exception {
		TestDb.search();
		clear(ep(), "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "variantmsseds", "footnote",
				"cty", "ctypattern", "emendation", "commentword", "comment_reason", "comment_content", "reasoncomment",
				"reasoncommentgroup", "interestingword", "recentwork", "chkunit", "resetunit", "pictureserver");
		// W1 is type 'S' with idgroup 0. W2 and W3 are type 'G' with fcgroupid G. Pattern choose=1
		// marks the chosen reading: evam for W1, "me sutam" for the group. Each variantmsseds row
		// ties a word and a witness siglum to a pattern id.
		exec(ep(), "insert into series(id,fcrid,fcedition,fcname) values(1,'S1','T01','Series')",
				"insert into basetext(id,fcrid,fcedition,fcname,idseries,status) values(1,'B1','T01','Text',1,0)",
				"insert into sutta(id,fcrid,fcedition,fcname,idseries,idbasetext) values(1,'SU1','T01','Sutta',1,1)",
				"insert into [section](id,fcrid,fcedition,fcname,idseries,idbasetext,idsutta,fcbegcsnum,fcendcsnum) values(1,'H4A','T01','Section',1,1,1,'1','1')",
				"insert into header values(1,1,1,1,1)",
				"insert into abt(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq,fcgroupid,unitno,ebt,status,idgroup) values"
						+ "(1,1,'W1',1,'S',0,'evam',1,'',1,'evam',1,0),(2,1,'W2',1,'G',1,'me',2,'" + G + "',1,'me',1,5),"
						+ "(3,1,'W3',2,'G',2,'sutam',1,'" + G + "',1,'sutam',1,5)",
				"insert into pattern(idpattern,idword,content,choose,status,idgroup,em) values(1,1,'evam',1,1,0,0),(2,1,'eva',0,1,0,0),"
						+ "(3,0,'me sutam',1,1,5,0),(4,0,'me sutan',0,1,5,0)",
				"insert into variantmsseds(idword,fcrid,content,fcdcicode,fcpicture,ifcline,idpattern,final_checking,final_checking_datetime,infocard,idgroup,status,wordno) values"
						+ "(1,'W1a','evam','K01','K01-pictures-0001.jpg',1,1,'Ann','2020-01-02 03:04:05',1,0,1,1),"
						+ "(1,'W1b','eva','K02','K02-pictures-0001.jpg',1,2,'Bob','2020-01-02 03:04:05',1,0,1,1),"
						+ "(1,'W1c','evam','P1','P1vol.12.34.jpg',1,1,'Ann','2020-01-02 03:04:05',2,0,1,1),"
						+ "(1,'W1d','evam','P2','P2vol.12.35.jpg',1,1,'Ann','2020-01-02 03:04:05',2,0,1,1),"
						+ "(2,'W2a','me','K01','K01-pictures-0002.jpg',1,3,'Ann','2020-01-02 03:04:05',1,5,1,2),"
						+ "(3,'W3a','sutam','K01','K01-pictures-0003.jpg',2,3,'Cy','2020-01-03 03:04:05',1,5,1,1),"
						+ "(2,'W2b','me','K02','',1,4,'Bob','2020-01-02 03:04:05',1,5,1,2),(3,'W3b','sutan','K02','',2,4,'Bob','2020-01-02 03:04:05',1,5,1,1),"
						+ "(2,'W2c','me','P1','P1vol.20.01.jpg',1,3,'Ann','2020-01-02 03:04:05',2,5,1,2),(3,'W3c','sutam','P1','',2,3,'Ann','2020-01-02 03:04:05',2,5,1,1),"
						+ "(2,'W2d','me','P2','',1,3,'Ann','2020-01-02 03:04:05',2,5,1,2),(3,'W3d','sutam','P2','',2,3,'Ann','2020-01-02 03:04:05',2,5,1,1)",
				"insert into cty values(1,'conj',1,'Conjecture'),(2,'gloss',1,'Gloss')",
				"insert into ctypattern values(1,1,7,1)",
				"insert into reasoncommentgroup values(1,'Sense',1)",
				"insert into reasoncomment values(1,1,'Late',1,1),(2,1,'Missing',1,2)",
				"insert into pictureserver values('http://pics/',1)");
		// MP's infocards make K01 and K02 MSS witnesses and P1 and P2 EDS witnesses of edition
		// T01. editionresult gives the checked text for the picture K01-pictures-0001.jpg.
		clear(mp(), "basetext", "infocard", "itapuser", "editionresult");
		exec(mp(), "insert into infocard values('K01','K01','MSS','T01'),('K02','K02','MSS','T01'),('P1','P1','EDS','T01'),('P2','P2','EDS','T01')",
				"insert into itapuser(fcrid,fcusername,fcfirstname,fclastname) values('7','ann','Ann','Lee')",
				"insert into editionresult(fcpicture,fcchktext) values('K01-pictures-0001.jpg','evam me')",
				"insert into basetext(fcrid,fcedition,fcword_org,fcgroupid,fnseqgrp,fctype,fccsnumber,fccsline,fnseq,fcactive,fcappstat) values"
						+ "('W1','T01','evam','',0,'S','1','1',1,'Y','E'),('W2','T01','me','" + G + "',1,'G','1','1',2,'Y','E'),"
						+ "('W3','T01','sutam','" + G + "',2,'G','1','2',1,'Y','E')");
		new ElasticSearch().putRecordSubmit(1, 1, null, ep());
	}

	static String json(SelvaViaBean b) {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(b.getData());
	}

	/**
	 * Returns column 1 of the first row, so it is only for single-value queries. The result of
	 * rs.next() is not checked, so an empty result makes getInt throw.
	 */
	static int count(String sql) throws Exception {
		try (ResultSet rs = ep().createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void searchUnitBySectionGivesEachUnitsFirstLine() throws Exception {
		// Here 7 is the user id used throughout, matching the iduser=7 rows.
		SelvaViaBean b = cs.searchUnitBySection(mp(), ep(), "H4A", " ", "<br>", 0, 7);
		assertEquals("true", b.getValue(), b.getDescription());
		// "content" is the unit's first line: W1 and W2 both have lineno 1, joined with " ".
		assertEquals("[{\"idh\":1,\"unit\":\"1\",\"idstatus\":0,\"status\":\"Editing\",\"content\":\"evam me\",\"detail\":\"\"}]", json(b));
		// The call also records the unit in chkunit, with [all]=3 for its three words.
		assertEquals(1, count("select count(*) from chkunit where idh=1 and unitno=1 and [all]=3"));
		// An unknown section gives message id 8.
		assertEquals(8, cs.searchUnitBySection(mp(), ep(), "H4X", " ", "<br>", 0, 7).getIdmessage());
	}

	@Test
	void searchUnitBySectionNamesALinkedUnit() throws Exception {
		// Adds a chkunit row for the unit in advance. Its status 4 is reported as idstatus 4,
		// "Link".
		exec(ep(), "insert into chkunit values(1,1,0,4,3)");
		assertTrue(json(cs.searchUnitBySection(mp(), ep(), "H4A", " ", "<br>", 0, 7)).contains("\"idstatus\":4,\"status\":\"Link\""));
	}

	@Test
	void resetUnitClearsTheUnitAndItsEpGroups() throws Exception {
		exec(ep(), "insert into chkunit values(1,1,3,2,3)");
		// With a preset chkunit row, a reset succeeds with message 79. It empties abt, writes one
		// resetunit row per word (3), sets chkunit status to 1 and makes all three MP words type
		// 'S' with an empty group id.
		SelvaViaBean b = cs.resetUnit(mp(), ep(), "H4A", 1, 7);
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(79, b.getIdmessage());
		assertEquals(0, count("select count(*) from abt"));
		assertEquals(3, count("select count(*) from resetunit"));
		assertEquals(1, count("select status from chkunit"));
		try (ResultSet rs = mp().createStatement().executeQuery("select count(*) from basetext where fctype='S' and fcgroupid=''")) {
			rs.next();
			assertEquals(3, rs.getInt(1));
		}
		// Once the basetext status is 3, the same reset is refused with message 67.
		exec(ep(), "update basetext set status=3");
		assertEquals(67, cs.resetUnit(mp(), ep(), "H4A", 1, 7).getIdmessage());
	}

	@Test
	void resetUnitEndsWithAnErrorWhenTheSearchServerIsDown() throws Exception {
		// Nothing listens on port 1. The 30-second preemptive timeout makes the test fail if
		// resetUnit hangs rather than returning false.
		exec(ep(), "update server set description='http://127.0.0.1:1/' where name='elasticsearch_ep'");
		SelvaViaBean b = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> cs.resetUnit(mp(), ep(), "H4A", 1, 7));
		assertEquals("false", b.getValue());
	}

	@Test
	void setVariantTableListsWitnessesPerReading() throws Exception {
		// Row 0 holds the headers. Each later row is one reading: its choose flag, the reading,
		// the K sigla that read it, the MSS column, then the Eds sigla joined with ".". For
		// example, eva has only K02 and so an empty Eds cell.
		List<?> t = cs.setVariantTable(mp(), ep(), "W1").getData();
		assertArrayEquals(new String[] { "", "Variant", "K", "MSS", "Eds", "Comm." }, (String[]) t.get(0));
		String[] evam = (String[]) t.get(1);
		assertEquals("1|evam|K01|1|P1.P2", String.join("|", List.of(evam).subList(0, 5)));
		assertEquals("0|eva|K02|1|", String.join("|", List.of((String[]) t.get(2)).subList(0, 5)));
		// For the group, the chosen reading is pattern 3, "me sutam", read by K01 and by both
		// editions.
		assertEquals("1|me sutam|K01|1|P1.P2", String.join("|", List.of((String[]) cs.setVariantTable(mp(), ep(), G).getData().get(1)).subList(0, 5)));
		// An unknown word gives message id 76.
		assertEquals(76, cs.setVariantTable(mp(), ep(), "W9").getIdmessage());
	}

	@Test
	void anEmendedReadingShowsNoCommentary() throws Exception {
		// em=2 on pattern 2 turns its commentary cell (index 5) into a button with an empty value.
		// The expected string shows "!" and "@" in place of the tag brackets.
		exec(ep(), "update pattern set em=2 where idpattern=2");
		assertEquals("!input type=\"button\" value=\"\" onclick='getCommentary(this)'@", ((String[]) cs.setVariantTable(mp(), ep(), "W1").getData().get(2))[5]);
	}

	@Test
	void groupTableSkipsAWitnessWithoutReadingsAndTrimsSigla() throws Exception {
		// K03 has no variantmsseds rows and K02's abbr gets a trailing space, yet the expected row
		// still shows "K02" with no space and no K03 entry.
		exec(mp(), "insert into infocard values('K03','K03','MSS','T01')", "update infocard set abbr='K02 ' where abbr='K02'");
		List<?> t = cs.setVariantTable(mp(), ep(), G).getData();
		assertEquals("0|me sutan|K02|1|", String.join("|", List.of((String[]) t.get(2)).subList(0, 5)));
	}

	@Test
	void showFootnoteSavesTheFootnoteThatSearchFootnoteReads() throws Exception {
		// The footnote lists each reading in italics followed by its sigla. showFootnote returns
		// it HTML-escaped, while searchFootnoteByFcrid returns the stored text as it is. The
		// arguments 7 and 2 match the iduser and idpage of footnote rows.
		String ft = "<i>evam</i> (K<sup>1</sup> P<sup>e</sup>); <i>eva</i> (K<sup>2</sup>)";
		SelvaViaBean b = cs.showFootnote(mp(), ep(), "W1", 7, 2);
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(ft.replace("<", "&lt;").replace(">", "&gt;"), b.getDescription());
		SelvaViaBean s = cs.searchFootnoteByFcrid(ep(), "W1", 7, 2);
		assertEquals("true", s.getValue());
		assertEquals(ft, s.getDescription());
		// Saving a footnote also logs one recentwork row with action 'f'.
		assertEquals(1, count("select count(*) from recentwork where [action]='f'"));
		assertEquals("true", cs.showFootnote(mp(), ep(), G, 7, 2).getValue());
		assertEquals("<i>me sutam</i> (K<sup>1</sup> P<sup>e</sup>); <i>me sutan</i> (K<sup>2</sup>)",
				cs.searchFootnoteByFcrid(ep(), G, 7, 2).getDescription());
	}

	@Test
	void edsSiglaAreListedOnceEach() throws Exception {
		// a text's infocard may list a siglum twice (the code keeps one copy of each)
		exec(mp(), "insert into infocard values('P2b','P2','EDS','T01')");
		// With P2 listed twice, "P<sup>e</sup>" still appears once in the group footnote.
		assertEquals("true", cs.showFootnote(mp(), ep(), G, 7, 2).getValue());
		assertTrue(cs.searchFootnoteByFcrid(ep(), G, 7, 2).getDescription().startsWith("<i>me sutam</i> (K<sup>1</sup> P<sup>e</sup>);"));
		// a reading that is part of a siglum
		exec(ep(), "update variantmsseds set content='P' where fcrid in ('W1c','W1d')", "insert into pattern values(5,1,'P',0,1,0,0)");
		// Both editions now read "P", which is added as pattern 5, and the Eds cell of row 3 still
		// gives exactly "P1.P2".
		assertEquals("P1.P2", ((String[]) cs.setVariantTable(mp(), ep(), "W1").getData().get(3))[4]);
	}

	@Test
	void aGroupMembersFootnoteKeepsItsWordId() throws Exception {
		// Gives W2 a pattern of its own (idword 2, idgroup 0). The saved footnote keeps idword 2
		// and also carries the group's idgroup 5.
		exec(ep(), "insert into pattern(idpattern,idword,content,choose,status,idgroup,em) values(6,2,'me',1,1,0,0)");
		assertEquals("true", cs.showFootnote(mp(), ep(), "W2", 7, 2).getValue());
		assertEquals(1, count("select count(*) from footnote where idword=2 and idgroup=5 and status=1"));
	}

	@Test
	void deleteFootnoteHidesTheFootnote() throws Exception {
		exec(ep(), "insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(7,1,'x',1,2,0)");
		SelvaViaBean b = cs.deleteFootnote(mp(), ep(), "W1", 7, 2);
		assertEquals("true", b.getValue(), b.getDescription());
		// The expected description ends with a space.
		assertEquals("Footnote deleted ", b.getDescription());
		assertEquals("false", cs.searchFootnoteByFcrid(ep(), "W1", 7, 2).getValue());
		// A group footnote is keyed by idword 0 and idgroup 5, the same form that
		// searchFootnoteByFcrid(G) finds and deleteFootnote(G) removes.
		exec(ep(), "insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(7,0,'x',1,2,5)");
		assertEquals("true", cs.searchFootnoteByFcrid(ep(), G, 7, 2).getValue());
		assertEquals("true", cs.deleteFootnote(mp(), ep(), G, 7, 2).getValue());
		assertEquals("false", cs.searchFootnoteByFcrid(ep(), G, 7, 2).getValue());
		assertEquals(76, cs.deleteFootnote(mp(), ep(), "W9", 7, 2).getIdmessage());
	}

	@Test
	void commentsAreSavedChangedAndDeleted() throws Exception {
		SelvaViaBean b = cs.saveComment(ep(), "W1", 7, 2, "fine", 1);
		assertEquals("true", b.getValue(), b.getDescription());
		// Takes the new comment's id to be every digit in the description joined together.
		int id = Integer.parseInt(b.getDescription().replaceAll("\\D", ""));
		SelvaViaBean s = cs.searchComment(mp(), ep(), "W1");
		assertTrue(json(s).contains("\"comment\":\"fine\"") && json(s).contains("\"username\":\"Ann Lee\""), json(s));
		assertTrue(s.getDescription().startsWith("Comments <") && s.getDescription().contains("id='body" + id + "'"));
		// The argument after 0 is 1 to edit and 2 to delete, as these calls show. User 8 is
		// refused the edit with message 115, while user 7 may edit and then delete.
		assertEquals(115, cs.manageComment(ep(), "W1", 8, 2, "mine", 0, 1, id).getIdmessage());
		assertEquals("true", cs.manageComment(ep(), "W1", 7, 2, "better", 0, 1, id).getValue());
		assertTrue(json(cs.searchComment(mp(), ep(), "W1")).contains("\"comment\":\"better\""));
		assertEquals("true", cs.manageComment(ep(), "W1", 7, 2, "", 0, 2, id).getValue());
		assertEquals("[]", json(cs.searchComment(mp(), ep(), "W1")));
		assertEquals("true", cs.saveComment(ep(), G, 7, 2, "group", 0).getValue());
		assertTrue(json(cs.searchComment(mp(), ep(), G)).contains("\"comment\":\"group\""));
	}

	@Test
	void aGroupMembersCommentsAreListed() throws Exception {
		// A comment saved on the member W2 is listed when W2 is searched.
		assertEquals("true", cs.saveComment(ep(), "W2", 7, 2, "member", 0).getValue());
		assertTrue(json(cs.searchComment(mp(), ep(), "W2")).contains("\"comment\":\"member\""));
	}

	@Test
	void reasonsAreOfferedSavedAndShownChecked() throws Exception {
		// No reason is checked before a save. After reason "2" is saved, its checkbox with id 2 is
		// shown checked.
		String menu = cs.showReasonCommentChoice(ep(), "W1", 7, 2, "<br>").getDescription();
		assertTrue(menu.contains("<ul class='dropdown-menu' style='width:700px'>"), menu);
		assertFalse(menu.contains("checked"));
		SelvaViaBean b = cs.saveReasonComment(ep(), "W1", 7, 2, "2");
		assertEquals("true", b.getValue(), b.getDescription());
		assertTrue(cs.showReasonCommentChoice(ep(), "W1", 7, 2, "<br>").getDescription().contains("id='2' checked"));
		assertEquals("true", cs.saveReasonComment(ep(), G, 7, 2, "1").getValue());
		assertTrue(cs.showReasonCommentChoice(ep(), G, 7, 2, "<br>").getDescription().contains("id='1' checked"));
	}

	@Test
	void latestCommentShowsItsReasons() throws Exception {
		// idcomment '1|2' names the reasons Late and Missing. The result gives the comment text,
		// the reason names joined by the "<br>" argument, the raw ids, and a read-only checkbox
		// table.
		exec(ep(), "insert into commentword(iduser,idcomment,comment_date,status,idword,comment,idpage,idgroup) values(7,'1|2','2020-01-02',1,1,'old',2,0)");
		SelvaViaBean b = cs.searchLatestCommentByFcrid(ep(), "W1", 7, 2, "<br>");
		assertEquals("true", b.getValue(), b.getDescription());
		String[] a = b.getDataarr();
		exec(ep(), "insert into commentword(iduser,idcomment,comment_date,status,idword,comment,idpage,idgroup) values(7,'2','2020-01-02',1,0,'grp',2,5)");
		assertEquals("grp", cs.searchLatestCommentByFcrid(ep(), G, 7, 2, "<br>").getDataarr()[0]);
		assertEquals("old|Late<br>Missing|1|2", a[0] + "|" + a[1] + "|" + a[3]);
		assertTrue(a[4].startsWith("<fieldset><legend>Missing</legend><br><table border=0><tr><td><input type='checkbox' disabled name='reason' value='late' id='1' checked >Late</td>"), a[4]);
		// With no reasoncomment rows left, the latest comment is still found.
		clear(ep(), "reasoncomment");
		assertEquals("true", cs.searchLatestCommentByFcrid(ep(), "W1", 7, 2, "<br>").getValue());
	}

	@Test
	void interestingWordIsSavedOnce() throws Exception {
		// The first save gives message 31. A second save of the same word succeeds without adding
		// a row, leaving one.
		assertEquals(31, cs.saveInterestingWord(ep(), "W1", 7, 2).getIdmessage());
		assertEquals("true", cs.saveInterestingWord(ep(), "W1", 7, 2).getValue());
		assertEquals(1, count("select count(*) from interestingword where iduser=7 and idword=1"));
		assertEquals("true", cs.saveInterestingWord(ep(), G, 7, 2).getValue());
		assertEquals(1, count("select count(*) from interestingword where iduser=7 and idword=0 and idgroup=5"));
	}

	@Test
	void picturesOfAReading() throws Exception {
		SelvaViaBean b = cs.getInfocardPicture("W1", "evam", "K", ep(), mp());
		assertEquals("true", b.getValue(), b.getDescription());
		// From K01-pictures-0001.jpg, the filename drops ".jpg" and the folder is
		// "K01-pictures-00". The date and time of final_checking_datetime are split, the server
		// comes from pictureserver, and finaltext is editionresult's text for that picture.
		assertEquals("[{\"abbr\":\"K01\",\"filename\":\"K01-pictures-0001\",\"folder\":\"K01-pictures-00\",\"line\":\"Line: <b>1</b> Word no: <b>1</b>\","
				+ "\"name\":\" Final Checked: Ann\",\"date\":\" on 2020-01-02\",\"time\":\"03:04:05.0\",\"server\":\"http://pics/\",\"finaltext\":\"evam me\"}]", json(b));
		String eds = json(cs.getEdsPicture("W1", "evam", ep(), mp()));
		// The vp "12.35" is taken from P2vol.12.35.jpg. For the group reading, P1vol.20.01.jpg
		// gives "20.01".
		assertTrue(eds.contains("\"eds\":\"P1\"") && eds.contains("\"vp\":\"12.35\""), eds);
		assertTrue(json(cs.getEdsPicture(G, "me sutam", ep(), mp())).contains("\"vp\":\"20.01\""));
		String grp = json(cs.getInfocardPicture(G, "me sutam", "K", ep(), mp()));
		assertTrue(grp.contains("\"filename\":\"K01-pictures-0003\",\"folder\":\"K01-pictures-00\",\"line\":\"Line: <b>2</b> Word no: <b>1</b>\",\"name\":\" Final Checked: Cy\""), grp);
		// An unknown word gives message id 72.
		assertEquals(72, cs.getEdsPicture("W9", "evam", ep(), mp()).getIdmessage());
	}

	@Test
	void commentaryChoiceIsSavedAndShown() throws Exception {
		// ctypattern starts with cty 1 (conj) checked for W1's evam.
		String html = cs.showCommentaryChoice("W1", "evam", "<br>", " ", ep(), mp()).getDescription();
		assertTrue(html.contains("id='1' checked >conj") && !html.contains("id='2' checked"), html);
		// Saving {2} returns 82 and leaves gloss as the only checked choice. A reading with no
		// pattern gives 77, and an empty array gives 81.
		SelvaViaBean b = cs.saveCommentary("W1", "evam", new int[] { 2 }, 7, ep(), mp());
		assertEquals(82, b.getIdmessage(), b.getDescription());
		html = cs.showCommentaryChoice("W1", "evam", "<br>", " ", ep(), mp()).getDescription();
		assertTrue(html.contains("id='2' checked >gloss") && !html.contains("id='1' checked"), html);
		assertEquals(82, cs.saveCommentary(G, "me sutam", new int[] { 1 }, 7, ep(), mp()).getIdmessage());
		assertTrue(cs.showCommentaryChoice(G, "me sutam", "<br>", " ", ep(), mp()).getDescription().contains("id='1' checked"));
		assertEquals(77, cs.showCommentaryChoice("W1", "evan", "<br>", " ", ep(), mp()).getIdmessage());
		assertEquals(81, cs.saveCommentary("W1", "evam", new int[0], 7, ep(), mp()).getIdmessage());
	}

	@Test
	void emendationBecomesAReadingOfTheTable() throws Exception {
		// An emendation returns 84, is stored with status 1 and appears in the variant table as an
		// unchosen reading (choose 0).
		SelvaViaBean b = cs.saveEmendation("W1", 7, "evan", ep(), 2, mp());
		assertEquals(84, b.getIdmessage(), b.getDescription());
		assertTrue(json(cs.setVariantTable(mp(), ep(), "W1")).contains("[\"0\",\"evan\""));
		assertEquals(1, count("select count(*) from emendation where idword=1 and status=1"));
		assertEquals(84, cs.saveEmendation(G, 7, "me sutta", ep(), 2, mp()).getIdmessage());
		assertTrue(json(cs.setVariantTable(mp(), ep(), G)).contains("[\"0\",\"me sutta\""));
	}

	@Test
	void aNewWordsLabelEncodesItsReading() throws Exception {
		// The editiontext row for W4 holds the already-escaped "a&lt;b", while getStyleString gets
		// the raw "a<b". Element 1 of its result must be the label showing the escaped text.
		exec(mp(), "delete from editiontext where fcbaseid='W4'", "insert into editiontext(fcrid,fcbaseid,fcedition,fcdcicode,fcpicture,fcword_adj,"
				+ "fccsline,fcline,fnseq,fnorder,fcactive,fcappstat) values('W4a','W4','T01','K01','','a&lt;b','1','1',1,1,'Y','E')");
		InfocardBean k = new InfocardBean();
		k.setAbbr("K01");
		k.setFctype("MSS");
		ArrayList<InfocardBean> cards = new ArrayList<>(List.of(k));
		assertEquals("<label id='W4' >a&lt;b</label>", cs.getStyleString(mp(), ep(), null, null, " ", "<br>", 1, "W4", "a<b", 0, 4, cards, new EditiontextService(), 7, null)[1]);
	}

	@Test
	void patternLabelShowsTheChosenReading() throws Exception {
		assertEquals("<label id='W1' >evam</label>", cs.searchPatternLabel(ep(), "W1").getDescription());
		// With a group footnote present and no pattern chosen, the label is underlined in blue and
		// still shows "me sutam". An unknown word gives 90.
		exec(ep(), "insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(7,0,'x',1,2,5)", "update pattern set choose=0 where idgroup=5");
		assertEquals("<label id='" + G + "' style='text-decoration:underline;color:blue;'>me sutam</label>", cs.searchPatternLabel(ep(), G).getDescription());
		assertEquals(90, cs.searchPatternLabel(ep(), "W9").getIdmessage());
	}
}
