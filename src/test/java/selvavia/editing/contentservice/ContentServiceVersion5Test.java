/*
 * Builds one unit of section H4A in MP and calls ContentServiceVersion5.searchUnit on it. The
 * first call imports the unit into EP; a later call renders the unit from EP and compares it with
 * MP. rows() clears both databases and inserts the series, basetext, sutta, section and header
 * chain, the two witnesses and five words. word() writes one MP base word with a reading for each
 * of witnesses A and B. Each test changes MP or EP between calls and checks the returned value
 * ("true", "check" or "admin"), the label HTML and the EP rows.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class ContentServiceVersion5Test {

	static final String G = "MPT010001000001";
	// line 1: evam me; line 2: group ekam|samayam, then bhagava. Witness B reads evam differently.
	static final String LABELS = "<label id='W1' style='color:blue;'>evam</label> <label id='W2' >me</label>"
			+ "<br><label id='" + G + "' >ekam samayam</label> <label id='W3' >bhagava</label>";

	/**
	 * Fresh MP and EP connections are taken in rows() before each test; ContentServiceVersion4Test
	 * and the other helpers reach them through this instance.
	 */
	Connection mp, ep;

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		TestDb.search();
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "nlpattern", "variantmsseds",
				"variantmsseds_history", "groupword", "grouphistory", "saveword", "wordhistory", "footnote", "emendation");
		TestDb.clear(mp, "basetext", "editiontext", "editionresult", "infocard");
		TestDb.exec(ep, "insert into series(id,fcrid,fcname) values(1,'S1','s')",
				"insert into basetext(id,fcrid,fcedition,fcname,idseries,status) values(1,'B1','T01','b',1,0)",
				"insert into sutta(id,fcrid,fcname,idbasetext) values(1,'SU1','su',1)",
				"insert into [section](id,fcrid,fcname,fcedition,idseries,idbasetext,idsutta) values(1,'H4A','h','T01',1,1,1)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1)");
		// A (type MSS) and B (type EDS) are the only witnesses of edition T01, so each word gets
		// exactly two editiontext rows and the import is expected to produce two variantmsseds
		// rows per word.
		TestDb.exec(mp, "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('A','A','MSS','T01'),('B','B','EDS','T01')");
		word("W1", "evam", 1, 1, "", 0, "evaṃ");
		word("W2", "me", 1, 2, "", 0, null);
		word("G1a", "ekam", 2, 1, G, 1, null);
		word("G1b", "samayam", 2, 2, G, 2, null);
		word("W3", "bhagava", 2, 3, "", 0, null);
	}

	/** One MP base word with readings of witnesses A and B (B reads b when given). */
	void word(String rid, String w, int line, int seq, String grp, int seqgrp, String b) throws Exception {
		// Words without a group are stored as type 'S', group members as 'G', and the same type
		// goes on both the base row and the witness rows.
		String t = grp.isEmpty() ? "S" : "G";
		// Values are spliced into the SQL text, so no argument may contain a single quote.
		TestDb.exec(mp, "insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCGROUPID,FNSEQGRP,FCTYPE,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT)"
				+ " values('" + rid + "','T01','" + w + "','" + grp + "'," + seqgrp + ",'" + t + "','1','" + line + "'," + seq + ",'Y','E')");
		for (String c : new String[] { "A", "B" }) {
			TestDb.exec(mp, "insert into editiontext(FCRID,FCBASEID,FCEDITION,FCDCICODE,FCPICTURE,FCWORD_ADJ,FCGROUPID,FNSEQGRP,FCTYPE,FCCSLINE,FNSEQ,"
					+ "FCBASEGRPID,FCLINE,FNORDER,FCACTIVE,FCAPPSTAT) values('" + rid + c + "','" + rid + "','T01','" + c + "','p" + rid + c + "',N'"
					+ (c.equals("B") && b != null ? b : w) + "','" + grp + "'," + seqgrp + ",'" + t + "','" + line + "'," + seq + ",'" + grp + "','" + line
					+ "'," + seq + ",'Y','E')");
		}
	}

	SelvaViaBean open() throws Exception {
		return new ContentServiceVersion5().searchUnit(mp, ep, "H4A", " ", "<br>", 1, 7);
	}

	/**
	 * Runs sql on EP and returns the first column of the first row as an int. The query must
	 * return at least one row, because next() is not checked.
	 */
	int count(String sql) throws Exception {
		try (ResultSet rs = ep.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void searchUnitImportsThenRendersFromEp() throws Exception {
		// A fractional FNORDER checks that the order value reaches variantmsseds.wordno unrounded,
		// as "2.5".
		TestDb.exec(mp, "update editiontext set FNORDER=2.5 where FCRID='G1bA'");
		SelvaViaBean first = open();
		assertEquals("true", first.getValue(), first.getDescription());
		assertEquals(LABELS, first.getObject());
		assertEquals(5, count("select count(*) from abt where idh=1 and unitno=1"));
		// Five words times two witnesses gives 10 witness rows.
		assertEquals(10, count("select count(*) from variantmsseds"));
		assertEquals(1, count("select count(*) from groupword where fcgroupid='" + G + "'"));
		// W1 gets two patterns because B reads "evaṃ" while A reads "evam".
		assertEquals(2, count("select count(*) from pattern where idword=(select idword from abt where fcrid='W1')"));
		// Queries the EP search index for W3, to show that the import also indexes the words.
		String hit = new String(new URL(TestDb.search().url("ep") + "_search?q=fcrid:W3").openStream().readAllBytes(), "UTF-8");
		assertTrue(hit.contains("bhagava"), hit);
		assertEquals("2.5", TestDb.col(ep, "select wordno from variantmsseds where fcrid='G1bA'"));
		// The second call must render the same labels from EP and must not write witness history,
		// since nothing changed.
		SelvaViaBean again = open();
		assertEquals("true", again.getValue(), again.getDescription());
		assertEquals(LABELS, again.getObject());
		assertEquals(0, count("select count(*) from variantmsseds_history"));
	}

	@Test
	void searchUnitAsksForCheckWhenEpBaseWordDiffers() throws Exception {
		open();
		// Editing the EP base word after the import makes it differ from MP, so the next call
		// reports "check" and names W2 in the description table.
		TestDb.exec(ep, "update abt set content='mi' where fcrid='W2'");
		SelvaViaBean b = open();
		assertEquals("check", b.getValue());
		assertTrue(b.getDescription().contains("<td><label style='color:#645BEB'>W2</label><br><label style='color:#645BEB'>Base text word differs from ITAP</label>"),
				b.getDescription());
	}

	@Test
	void searchUnitReopensGroupWhoseLastMembersShareALine() throws Exception {
		TestDb.exec(mp, "update basetext set FCCSLINE='3', FNSEQ=1 where FCRID='G1b'", "update editiontext set FCCSLINE='3' where FCBASEID='G1b'",
				"update basetext set FCCSLINE='3' where FCRID='W3'", "update editiontext set FCCSLINE='3' where FCBASEID='W3'");
		// G1c's B reading differs, which is why the expected group label carries the blue style.
		word("G1c", "buddho", 3, 2, G, 3, "buddhō");
		String g = "<label id='" + G + "' style='color:blue;'>";
		String labels = "<br>" + g + "ekam</label><br>" + g + "samayam buddho</label> <label id='W3' >bhagava</label>";
		SelvaViaBean first = open();
		assertTrue(((String) first.getObject()).endsWith(labels), (String) first.getObject());
		SelvaViaBean again = open();
		assertEquals("true", again.getValue(), again.getDescription());
		assertEquals(first.getObject(), again.getObject());
	}

	@Test
	void searchUnitReopensPlaceholderGroupAcrossLinesWithItsLines() throws Exception {
		TestDb.exec(mp, "update basetext set FCCSLINE='3', FNSEQ=1 where FCRID='G1b'", "update editiontext set FCCSLINE='3' where FCBASEID='G1b'",
				"update basetext set FCCSLINE='3' where FCRID='W3'", "update editiontext set FCCSLINE='3' where FCBASEID='W3'",
				"update basetext set FCWORD_ORG='*' where FCGROUPID='" + G + "'", "update editiontext set FCWORD_ADJ=N'samayaṃ' where FCRID='G1bB'");
		open();
		SelvaViaBean again = open();
		assertTrue(((String) again.getObject()).contains(">ekam</label><br><label id='" + G + "'"), (String) again.getObject());
	}

	@Test
	void searchUnitListsWitnessMissingOnOneSideForAdmin() throws Exception {
		open();
		// Removing one EP witness row after the import leaves W3 with a witness in MP but none in
		// EP, which the second call reports as "admin".
		TestDb.exec(ep, "delete from variantmsseds where fcrid='W3B'");
		SelvaViaBean b = open();
		assertEquals("admin", b.getValue());
		assertTrue(b.getDescription().contains("<td>Witness reading missing in EP</td><td>W3B</td>"), b.getDescription());
	}

	@Test
	void searchUnitListsWordWithoutWitnessForAdmin() throws Exception {
		// Removed before the first import, so W2 never has any witness reading to import.
		TestDb.exec(mp, "delete from editiontext where FCBASEID='W2'");
		SelvaViaBean b = open();
		assertEquals("admin", b.getValue(), b.getDescription());
		assertTrue(b.getDescription().contains("<td>W2</td><td>Word has no witness reading in ITAP editiontext</td>"), b.getDescription());
	}

	@Test
	void resetContentReturnsTheUnit() throws Exception {
		// The first call imports and the second renders from EP; both must give LABELS, and the
		// abt count afterwards shows the second call added no rows.
		for (int i = 0; i < 2; i++) { // imports, then renders from EP
			SelvaViaBean b = new ContentServiceVersion5().resetContent(mp, ep, "H4A", " ", "<br>", 1, 7, "W1");
			assertEquals("true", b.getValue(), b.getDescription());
			assertEquals(LABELS, b.getObject());
		}
		assertEquals(5, count("select count(*) from abt"));
	}
}
