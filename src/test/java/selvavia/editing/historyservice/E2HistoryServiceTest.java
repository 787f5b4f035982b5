/*
 * Checks the history pane searches of E2HistoryService: footnotes, emendations, comments and unit
 * saves. Each search returns a SelvaViaBean. Its data is serialized with Gson the way the GUI
 * receives it, and the assertions look for fragments of that JSON. The "<br>" and " " arguments
 * show up as separators inside the built descriptions. Setup builds on the unit rows from
 * E2SaveServiceTest.unit(), adding manuscript variants, an mp infocard and a group EP1.
 */
package selvavia.editing.historyservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.GsonBuilder;

import selvavia.TestDb;
import selvavia.editing.saveservice.E2SaveService;
import selvavia.editing.saveservice.E2SaveServiceTest;
import selvavia.exception.SelvaViaBean;

class E2HistoryServiceTest {

	Connection mp, ep;
	E2HistoryService h = new E2HistoryService();

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		// Reuses the unit seeded by E2SaveServiceTest. The rows inserted below only add to it.
		E2SaveServiceTest.unit();
		TestDb.clear(ep, "variantmsseds", "reasoncomment");
		TestDb.clear(mp, "infocard");
		// The variant rows below point at dciCode B1, so this infocard must exist in mp.
		TestDb.exec(mp, "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('B1','B1','MSS','DN')");
		// The group row is inserted before the updates, because max(id) must pick up its generated
		// id. The updates then replace the placeholder idgroup 7 in abt, pattern and
		// variantmsseds, so all three point at the same group.
		TestDb.exec(ep, "insert into variantmsseds(idword,idgroup,idpattern,content,fcdcicode,infocard,status,fcgroupid) values"
				+ "(1,0,52,N'dhammā','B1',1,1,''),(3,7,55,N'ekaṃ samayaṃ','B1',1,1,'EP1')",
				"insert into groupword(idh,unitno,content,fcgroupid,idword) values(100,1,'ekam samayam','EP1','3,4')",
				"update abt set idgroup=(select max(id) from groupword) where idgroup=7",
				"update pattern set idgroup=(select max(id) from groupword) where idgroup=7",
				"update variantmsseds set idgroup=(select max(id) from groupword) where idgroup=7");
	}

	/** The pane's entries as the GUI gets them (Gson). */
	static String json(SelvaViaBean b) {
		assertEquals("true", b.getValue(), b.getDescription());
		// HTML escaping is off so that "<br>" and "<b>" stay literal in the JSON the assertions
		// search.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(b.getData());
	}

	@Test
	void searchFootnoteListsFootnoteWithUserDateAndWord() throws Exception {
		// Before any footnote exists, the search answers with message 90 instead of data.
		assertEquals(90, h.searchFootnote(mp, ep, 100, 1, 7, "<br>", " ").getIdmessage());
		TestDb.exec(ep, "insert into footnote(iduser,date_time,idword,footnote,status,idpage,idgroup) values(7,'2024-01-03 09:00',1,'<i>v.l.</i>',1,2,0)");
		String j = json(h.searchFootnote(mp, ep, 100, 1, 7, "<br>", " "));
		assertTrue(j.contains("\"username\":\"ed1\"") && j.contains("2024-01-03") && j.contains("\"wg\":\"dhammo\""), j);
		// Each listed entry also carries the word's variant readings, here ending with "dhammā;".
		assertTrue(j.contains("<b>Footnote : </b> <i>v.l.</i>") && j.contains("dhammā;"), j);
	}

	@Test
	void searchEmendationListsEmendedReading() throws Exception {
		TestDb.exec(ep, "insert into emendation(idword,idpattern,idgroup,iduser,emen_datetime,idpage,status) values(1,52,0,7,'2024-01-02 10:00',2,1)");
		String j = json(h.searchEmendation(mp, ep, 100, 1, 7, "<br>", " "));
		assertTrue(j.contains("\"username\":\"ed1\"") && j.contains("\"we\":\"dhammā\"") && j.contains("2024-01-02"), j);
	}

	@Test
	void searchCommentListsCommentTextAndReason() throws Exception {
		TestDb.exec(ep, "insert into reasoncomment(id,idgroup,reason,status,seq) values(1,1,'metre',1,1)",
				"insert into commentword(iduser,idcomment,comment_date,status,idword,comment,idpage,idgroup) values(7,'1','2024-01-04 08:00',1,1,'check metre',2,0)");
		String j = json(h.searchComment(mp, ep, 100, 1, 7, "<br>", " "));
		// The commentword idcomment '1' resolves to reasoncomment 1 ("metre"). That reason is
		// followed by the separator and the comment text.
		assertTrue(j.contains("\"username\":\"ed1\"") && j.contains("2024-01-04") && j.contains("metre<br><b>Content : </b>check metre"), j);
	}

	/** The Choose line lists every chosen reading, and nothing when none is chosen. */
	@Test
	void searchCommentChooseLineListsChosenReadings() throws Exception {
		TestDb.exec(ep, "insert into reasoncomment(id,idgroup,reason,status,seq) values(1,1,'metre',1,1)",
				"insert into commentword(iduser,idcomment,comment_date,status,idword,comment,idpage,idgroup) values(7,'','2024-01-04 08:00',1,1,'x',2,0)");
		// With no pattern chosen, the Choose line is empty and the closing quote follows it
		// directly.
		assertTrue(json(h.searchComment(mp, ep, 100, 1, 7, "<br>", " ")).contains("<b>Choose : </b> \""));
		TestDb.exec(ep, "update pattern set choose=1 where idword=1");
		String j = json(h.searchComment(mp, ep, 100, 1, 7, "<br>", " "));
		// After choose=1, every pattern of word 1 is listed, separated by spaces.
		assertTrue(j.contains("<b>Choose : </b> dhammo dhammā\""), j);
	}

	@Test
	void searchEmendationChooseLineListsChosenReadings() throws Exception {
		TestDb.exec(ep, "update pattern set choose=1 where idword=1",
				"insert into emendation(idword,idpattern,idgroup,iduser,emen_datetime,idpage,status) values(1,52,0,7,'2024-01-02 10:00',2,1)");
		String j = json(h.searchEmendation(mp, ep, 100, 1, 7, "<br>", " "));
		assertTrue(j.contains("<b>Choose : </b> dhammo dhammā\""), j);
	}

	@Test
	void searchUnitListsSubmitWordAndGroupSaves() throws Exception {
		E2SaveService s = new E2SaveService();
		s.save(mp, ep, "W1", new String[] { "dhammā" }, 0, "", 7, 2);
		s.save(mp, ep, "EP1", new String[] { "ekaṃ samayaṃ" }, 0, "", 7, 2);
		// One word save, one group save and one submitunit row give the three entries counted
		// below.
		TestDb.exec(ep, "insert into submitunit(idh,unitno,datetime,iduser,idpage) values(100,1,'2024-01-05 10:00',7,2)");
		SelvaViaBean b = h.searchUnit(mp, ep, 7, 100, 1, "<br>", " ");
		String j = json(b);
		assertEquals(3, ((List<?>) b.getData()).size(), j);
		assertTrue(j.contains("\"unit\":1,\"idh\":100,\"wgu\":\"Unit\""), j);
		assertTrue(j.contains("\"wgu\":\"Save Word\",\"description\":\"ABT=dhammo<br><b>Chosen Variant</b>=dhammā<br>Variant : dhammo, dhammā\""), j);
		assertTrue(j.contains("\"wgu\":\"Save Group\",\"description\":\"ABT=ekam samayam<br>"), j);
	}

	/** Group EP1 saved twice, then word W2 whose idword equals the group's id (2). */
	@Test
	void searchUnitListsEachGroupSaveWithItsReadings() throws Exception {
		// Forces the group id to 2, the same number as W2's idword. The test then checks that
		// group saves are not mixed up with that word's saves.
		TestDb.exec(ep, "update groupword set id=2", "update abt set fnseqgrp=1 where fcrid='W3'", "update abt set idgroup=2 where idgroup<>0",
				"update pattern set idgroup=2 where idgroup<>0", "update variantmsseds set idgroup=2 where idgroup<>0");
		E2SaveService s = new E2SaveService();
		s.save(mp, ep, "EP1", new String[] { "ekam samayam" }, 0, "", 7, 2);
		// The group is saved twice, each time with a different chosen reading. Each save must then
		// list its own Chosen Variant, as asserted below.
		s.save(mp, ep, "EP1", new String[] { "ekaṃ samayaṃ" }, 0, "", 7, 2);
		s.save(mp, ep, "W2", new String[] { "buddho" }, 0, "", 7, 2);
		String j = json(h.searchUnit(mp, ep, 7, 100, 1, "<br>", " "));
		assertTrue(j.contains("ABT=ekam samayam<br><b>Chosen Variant</b>=ekaṃ samayaṃ<br>Variant : ekam samayam, ekaṃ samayaṃ\""), j);
		assertTrue(j.contains("ABT=ekam samayam<br><b>Chosen Variant</b>=ekam samayam<br>Variant : ekam samayam, ekaṃ samayaṃ\""), j);
	}
}
