/*
 * Checks SynopticServiceVersion3 against two editions: T09, edited in EP, and T9H, whose basetext
 * has status -3 and whose words live in EPH. load() writes the section and header rows for both
 * into EP and the header and basetext rows into both databases. text() then writes each edition's
 * base words and witness readings to MP and the unit-1 words to abt in the database that holds
 * that edition. Tests check the unit list, the per-edition witness sorting that the unit search
 * writes, the line grid, the synoptic label HTML, and the line and checked-text lookups.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class SynopticServiceVersion3Test {

	private final SynopticServiceVersion3 s = new SynopticServiceVersion3();
	// word, line, fnseq: lines 1-3 are unit 1, line 4 is unit 2
	private static final String[][] W = { { "evam", "1", "1" }, { "me", "1", "2" }, { "sutam", "2", "1" }, { "ekam", "3", "1" },
			{ "samayam", "4", "1" } };

	/** T09 (section H4A, idh 1) is edited in EP; T9H (section H4H, idh 2) is archived (status -3) in EPH. */
	@BeforeEach
	void load() throws SQLException {
		// EP and EPH both get the basetext and header rows, but only EP gets series, sutta and
		// section, so section lookups always go to EP.
		Connection ep = TestDb.ep(), eph = TestDb.eph(), mp = TestDb.mp();
		for (Connection c : new Connection[] { ep, eph }) {
			TestDb.clear(c, "series", "basetext", "sutta", "[section]", "header", "abt", "variantsorting");
			TestDb.exec(c, "insert into basetext(id,fcrid,fcedition,idseries,status) values(1,'B1','T09',1,0),(2,'B2','T9H',1,-3)",
					"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1),(2,1,2,2,2)");
		}
		TestDb.exec(ep, "insert into series(id,fcrid) values(1,'S1')", "insert into sutta(id,fcrid,idbasetext) values(1,'SU1',1),(2,'SU2',2)",
				"insert into [section](id,fcrid,fcedition,idseries,idbasetext,idsutta,fcbegcsnum,fcendcsnum) values"
						+ "(1,'H4A','T09',1,1,1,'1','2'),(2,'H4H','T9H',1,2,2,'1','2')");
		TestDb.clear(mp, "basetext", "editiontext", "editionresult", "infocard");
		// Checked text is looked up by picture name; these names match the pictures text() gives
		// witnesses A and B.
		TestDb.exec(mp, "insert into editionresult(FCPICTURE,FCCHKTEXT) values('pA.jpg','evama me'),('pB.jpg','evamb')");
		text(ep, mp, "T09", "W", 1);
		text(eph, mp, "T9H", "H", 2);
	}

	// Unit 1 in abt (content capitalised), unit 2 only in MP; witnesses A (MSS) and B (EDS) read word+"a"/word+"b".
	private static void text(Connection ep, Connection mp, String ed, String p, int idh) throws SQLException {
		// Each edition has its own A (MSS) and B (EDS) infocard rows, so the two editions never
		// share witnesses.
		TestDb.exec(mp, "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('A','A','MSS','" + ed + "'),('B','B','EDS','" + ed + "')");
		for (int i = 0; i < W.length; i++) {
			// The first four words (i < 4) form unit 1 and the fifth is unit 2; ids are the prefix
			// plus the position, e.g. W1 to W5 or H1 to H5.
			String id = p + (i + 1), w = W[i][0], line = W[i][1], seq = W[i][2], unit = i < 4 ? "1" : "2";
			TestDb.exec(mp, "insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCGROUPID,FNSEQGRP,FCTYPE,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT)"
					+ " values('" + id + "','" + ed + "','" + w + "','',0,'S','" + unit + "','" + line + "'," + seq + ",'Y','E')");
			for (String x : new String[] { "A", "B" }) {
				TestDb.exec(mp, "insert into editiontext(FCRID,FCBASEID,FCEDITION,FCDCICODE,FCPICTURE,FCWORD_ADJ,FCGROUPID,FNSEQGRP,FCTYPE,"
						+ "FCCSLINE,FNSEQ,FCBASEGRPID,FCLINE,FNORDER,FCACTIVE,FCAPPSTAT) values('" + id + x + "','" + id + "','" + ed + "','" + x
						+ "','p" + x + ".jpg','" + w + x.toLowerCase() + "','',0,'S','" + line + "'," + seq + ",'','" + line + "'," + seq + ",'Y','E')");
			}
			if (unit.equals("1")) {
				// idword is idh * 10 + i, so T09 words get 10 to 13 and T9H words get 20 to 23.
				// Content is upper-cased so output can be told apart from MP text.
				TestDb.exec(ep, "insert into abt(idword,idh,fcrid,[lineno],fctype,content,fnseq,fcgroupid,unitno,ebt,idgroup) values(" + (idh * 10 + i)
						+ "," + idh + ",'" + id + "'," + line + ",'S','" + w.toUpperCase() + "'," + seq + ",'',1,'',0)");
			}
		}
	}

	private static String sorting(Connection c, String ed) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = c.createStatement().executeQuery("select infocard,seq from variantsorting where fcedition='" + ed + "' order by seq,infocard")) {
			while (rs.next()) {
				// Each row becomes infocard followed by seq, e.g. "A1 B2", in seq order.
				sb.append(rs.getString(1)).append(rs.getInt(2)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private static String json(SelvaViaBean b) {
		assertEquals("true", b.getValue(), b.getDescription());
		return new Gson().toJson(b.getData());
	}

	@Test
	void searchAllUnitBySectionListsUnitsAndSortsWitnesses() throws SQLException {
		String j = json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4A"));
		// Unit 1 comes from abt, in upper case; unit 2 has no abt rows and shows MP's "samayam" in
		// lower case.
		assertEquals("[{\"fcedition\":\"T09\",\"idh\":1,\"unitno\":1,\"content\":\"EVAM ME\"},"
				+ "{\"fcedition\":\"T09\",\"idh\":1,\"unitno\":2,\"content\":\"samayam\"}]", j);
		assertEquals("A1 B2", sorting(TestDb.ep(), "T09"));
	}

	@Test
	void newWitnessesEachGetTheNextSeq() throws SQLException {
		// Z already holds seq 1, so new witnesses take the next free numbers in turn, 2 and 3.
		TestDb.exec(TestDb.ep(), "insert into variantsorting(fcedition,infocard,seq) values('T09','Z',1)");
		json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4A"));
		assertEquals("Z1 A2 B3", sorting(TestDb.ep(), "T09"));
	}

	@Test
	void searchLineGridBeanListsLinesOfUnit() throws SQLException {
		assertEquals("[{\"lineno\":\"1\",\"content\":\"EVAM ME\"},{\"lineno\":\"2\",\"content\":\"SUTAM\"},{\"lineno\":\"3\",\"content\":\"EKAM\"}]",
				json(s.searchLineGridBean(TestDb.ep(), TestDb.eph(), TestDb.mp(), "T09", 1)));
	}

	private static void assertGrid(SelvaViaBean b, String p) {
		String h = b.getDescription();
		assertEquals("true", b.getValue(), h);
		assertTrue(h.indexOf(">EVAM<") < h.indexOf(">ME<") && h.indexOf(">ME<") < h.indexOf(">SUTAM<") && h.indexOf(">SUTAM<") < h.indexOf(">EKAM<"), h);
		// In these labels, the fields after the picture are the word's line and seq. A's label for
		// word 1 must come after the EP word and before B's.
		int a = h.indexOf("mss|" + p + "1|pA.jpg|1|1| |\">evama</label>"), bb = h.indexOf("eds|" + p + "1|pB.jpg|1|1| |\">evamb</label>");
		assertTrue(h.indexOf(">EVAM<") < a && a < bb, h);
		assertTrue(h.contains("mss|" + p + "3|pA.jpg|2|1| |\">sutama</label>") && h.contains("eds|" + p + "4|pB.jpg|3|1| |\">ekamb</label>"), h);
	}

	@Test
	void searchSynopticLabelShowsLinesOneToThree() throws SQLException {
		json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4A"));
		assertGrid(s.searchSynopticLabel(TestDb.ep(), TestDb.eph(), TestDb.mp(), "<br>", " ", "T09", 1, 1, 1, 3), "W");
	}

	@Test
	void wordMissingInEpIsBlueAndLaterWordsKeepTheirOwnIds() throws SQLException {
		json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4A"));
		// W2 is deleted from abt after the unit search, so the grid must fill it from MP in blue
		// and lower case while W3 and W4 keep their own ids and order.
		TestDb.exec(TestDb.ep(), "delete from abt where fcrid='W2'");
		String h = s.searchSynopticLabel(TestDb.ep(), TestDb.eph(), TestDb.mp(), "<br>", " ", "T09", 1, 1, 1, 3).getDescription();
		assertTrue(h.contains("id=\"W1\" style=\"color: black\">EVAM<") && h.contains("id=\"W2\" style=\"color: blue\">me<") && h.contains("id=\"W3\" ") && h.contains("id=\"W4\" "), h);
		assertTrue(h.indexOf(">EVAM<") < h.indexOf("id=\"W2\" ") && h.indexOf("id=\"W2\" ") < h.indexOf(">SUTAM<") && h.indexOf(">SUTAM<") < h.indexOf(">EKAM<"), h);
	}

	@Test
	void paddedEpIdStillMatchesItsMpWord() throws SQLException {
		json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4A"));
		// A trailing space on the EP id must still match MP's "W1", so the word stays black with
		// its EP text.
		TestDb.exec(TestDb.ep(), "update abt set fcrid='W1 ' where fcrid='W1'");
		String h = s.searchSynopticLabel(TestDb.ep(), TestDb.eph(), TestDb.mp(), "<br>", " ", "T09", 1, 1, 1, 3).getDescription();
		assertTrue(h.contains("id=\"W1\" style=\"color: black\">EVAM<"), h);
	}

	@Test
	void compoundWithPaddedGroupIdIsListedOnce() throws SQLException {
		// W5 and the new W6 share padded group id 'G9 '; unit 2's single line must still be listed
		// once.
		TestDb.exec(TestDb.mp(), "update basetext set FCGROUPID='G9 ', FCTYPE='G' where FCRID='W5'",
				"insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCGROUPID,FNSEQGRP,FCTYPE,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT)"
						+ " values('W6','T09','gacchati','G9 ',2,'G','2','4',2,'Y','E')");
		assertEquals("[{\"lineno\":\"4\",\"content\":\"samayam\"}]", json(s.searchLineGridBean(TestDb.ep(), TestDb.eph(), TestDb.mp(), "T09", 2)));
	}

	@Test
	void archivedBaseTextIsReadFromEph() throws SQLException {
		// T9H's basetext has status -3, so its abt rows and its witness sorting are read from and
		// written to EPH.
		String j = json(s.searchAllUnitBySection(TestDb.ep(), TestDb.eph(), TestDb.mp(), "H4H"));
		assertTrue(j.startsWith("[{\"fcedition\":\"T9H\",\"idh\":2,\"unitno\":1,\"content\":\"EVAM ME\"}"), j);
		assertEquals("A1 B2", sorting(TestDb.eph(), "T9H"));
		assertTrue(json(s.searchLineGridBean(TestDb.ep(), TestDb.eph(), TestDb.mp(), "T9H", 1)).contains("{\"lineno\":\"2\",\"content\":\"SUTAM\"}"));
		assertGrid(s.searchSynopticLabel(TestDb.ep(), TestDb.eph(), TestDb.mp(), "<br>", " ", "T9H", 1, 1, 2, 3), "H");
	}

	@Test
	void searchLineGivesLineOfWord() throws SQLException {
		// Gives the EP line of the word as the description; an unknown word answers false.
		SelvaViaBean b = s.searchLine(TestDb.ep(), "W3");
		assertEquals("true", b.getValue());
		assertEquals("2", b.getDescription());
		assertEquals("false", s.searchLine(TestDb.ep(), "W9").getValue());
	}

	@Test
	void searchFinalTextGivesCheckedText() throws SQLException {
		// Gives the checked text stored in MP's editionresult for the picture.
		SelvaViaBean b = s.searchFinalText(TestDb.mp(), TestDb.ep(), "pA.jpg");
		assertEquals("true", b.getValue());
		assertEquals("evama me", b.getDescription());
	}
}
