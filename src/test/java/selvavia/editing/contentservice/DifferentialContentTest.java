/*
 * Loads a seven-word unit into MP, opens it into EP with ContentServiceVersion5, and then tests
 * DifferentialContent against the EP rows. The differential methods compare EP with MP after MP
 * changes: getBasetext colours words whose witness reading changed, getTable lists old and new
 * readings, and resetAllBlock brings a word or group back in line with MP. open(), witness(), q()
 * and table() are static so the group and reset test classes can reuse the same setup. Each test
 * changes an MP reading after the import and then inspects the EP rows.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class DifferentialContentTest {

	static final String G1 = "MPT010001000001", G2 = "MPT010001000002";

	Connection mp, ep;
	DifferentialContent dc = new DifferentialContent();

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		open();
	}

	/** Loads unit 1 of section H4A in MP (line 1: W1 W2 W3, line 2: groups G1 and G2) and opens it into EP. */
	static void open() throws Exception {
		Connection mp = TestDb.mp(), ep = TestDb.ep();
		TestDb.search();
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "nlpattern", "variantmsseds", "variantmsseds_history",
				"groupword", "grouphistory", "grouppk", "saveword", "wordhistory", "footnote", "resetblock", "ctypattern", "submitunit");
		TestDb.clear(mp, "basetext", "editiontext", "editionresult", "infocard");
		TestDb.exec(ep, "insert into series(id,fcrid,fcname) values(1,'S1','s')",
				"insert into basetext(id,fcrid,fcedition,fcname,idseries,status) values(1,'B1','T01','b',1,0)",
				"insert into sutta(id,fcrid,fcname,idbasetext) values(1,'SU1','su',1)",
				"insert into [section](id,fcrid,fcname,fcedition,idseries,idbasetext,idsutta,fcbegcsnum) values(1,'H4A','h','T01',1,1,1,'1')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1)");
		TestDb.exec(mp, "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('A','A','MSS','T01'),('B','B','EDS','T01')");
		String[][] w = { { "W1", "evam", "1", "" }, { "W2", "me", "1", "" }, { "W3", "sutam", "1", "" }, { "G1a", "ekam", "2", G1 },
				{ "G1b", "samayam", "2", G1 }, { "G2a", "bhagava", "2", G2 }, { "G2b", "viharati", "2", G2 } };
		for (int i = 0; i < w.length; i++) {
			// Each group has two members in list order, so 2 - i % 2 gives group seq 1 for i=3 and
			// i=5 and seq 2 for i=4 and i=6. Single words get 0.
			String t = w[i][3].isEmpty() ? "S" : "G", gs = w[i][3].isEmpty() ? "0" : Integer.toString(2 - i % 2);
			TestDb.exec(mp, "insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCGROUPID,FNSEQGRP,FCTYPE,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT) values('"
					+ w[i][0] + "','T01','" + w[i][1] + "','" + w[i][3] + "'," + gs + ",'" + t + "','1','" + w[i][2] + "'," + (i < 3 ? i + 1 : i - 2) + ",'Y','E')");
			for (String c : new String[] { "A", "B" }) {
				// Only W1 has a differing reading: B reads "evaṃ", so W1 starts with two patterns
				// in EP.
				witness(w[i][0] + c, w[i][0], c, c.equals("B") && i == 0 ? "evaṃ" : w[i][1], w[i][3], gs, t, w[i][2]);
			}
		}
		// Every test starts from a unit that imported without problems; a "check" or "admin"
		// answer fails the setup.
		assertEquals("true", new ContentServiceVersion5().searchUnit(mp, ep, "H4A", " ", "<br>", 1, 7).getValue());
	}

	static void witness(String rid, String base, String c, String word, String grp, String gs, String t, String line) throws Exception {
		// Uses a connection from TestDb.mp() rather than a field, so static callers can use it.
		// Every witness row gets FNSEQ and FNORDER 1 no matter where the word sits.
		TestDb.exec(TestDb.mp(), "insert into editiontext(FCRID,FCBASEID,FCEDITION,FCDCICODE,FCPICTURE,FCWORD_ADJ,FCGROUPID,FNSEQGRP,FCTYPE,FCCSLINE,FNSEQ,"
				+ "FCBASEGRPID,FCLINE,FNORDER,FCACTIVE,FCAPPSTAT) values('" + rid + "','" + base + "','T01','" + c + "','p" + rid + "',N'" + word + "','"
				+ grp + "'," + gs + ",'" + t + "','" + line + "',1,'" + grp + "','" + line + "',1,'Y','E')");
	}

	/** First column of the first row. */
	static String q(Connection con, String sql) throws Exception {
		try (ResultSet rs = con.createStatement().executeQuery(sql)) {
			// Returns null when the query yields no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Status of the pattern a witness row of EP points at. */
	String live(String fcrid) throws Exception {
		// Only the active witness row (status 1) is followed; null means no such row or no
		// matching pattern.
		return q(ep, "select p.status from variantmsseds v join pattern p on p.idpattern=v.idpattern where v.status=1 and v.fcrid='" + fcrid + "'");
	}

	@Test
	void getBasetextMarksTheWordWhoseItapReadingChanged() throws Exception {
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi' where FCRID='W2B'");
		// The first data element is the label HTML with the changed word coloured orange; the next
		// three are the word id, the edition and "1".
		List<?> d = dc.getBasetext(mp, ep, "H4A", 0, 7, " ", "<br>").getData();
		assertEquals("<label id='W1' >evam</label> <label id='W2' style='color:orange;'>me</label> <label id='W3' >sutam</label>"
				+ "<br><label id='" + G1 + "' >ekam samayam</label> <label id='" + G2 + "' >bhagava viharati</label>", d.get(0));
		assertEquals(List.of("W2", "T01", "1"), d.subList(1, 4));
	}

	@Test
	void getBasetextClosesADifferingGroupAfterAGroupOnce() throws Exception {
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='vihari' where FCRID='G2bB'");
		// Passing 1 instead of 0 in the second argument changes element 1 to the changed group id
		// followed by "|".
		List<?> d = dc.getBasetext(mp, ep, "H4A", 1, 7, " ", "<br>").getData();
		assertEquals("<label id='W1' >evam</label> <label id='W2' >me</label> <label id='W3' >sutam</label><br><label id='" + G1
				+ "' >ekam samayam</label> <label id='" + G2 + "' style='color:orange;'>bhagava viharati</label>", d.get(0));
		// One entry for G2, so the group is listed once.
		assertEquals(G2 + "|", d.get(1));
	}

	@Test
	void getTableShowsOldAndNewReadings() throws Exception {
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi' where FCRID='W2B'");
		// W2's current EP pattern is "me"; B's MP reading "mi" is listed as differing, and the
		// letter where the EP text differs is wrapped in mark.
		JsonObject t = table(dc.getTable(mp, ep, "W2"));
		assertEquals("me", t.get("nowpattern").getAsString());
		assertEquals("{\"fcbasegroupid\":\"\",\"fcbaseid\":\"W2\",\"fcrid\":\"W2B\",\"fnseq\":1,\"fnseqgrp\":0,\"matching\":\"mi\","
				+ "\"editing\":\"m<mark>e</mark>\",\"dif\":0,\"msseds\":\"B\"}", t.getAsJsonArray("difvariant").get(0).toString());
		assertEquals("W2A", t.getAsJsonArray("samevariant").get(0).getAsJsonObject().get("fcrid").getAsString());
	}

	/** The comparison table as the GUI receives it (Gson). */
	static JsonObject table(SelvaViaBean b) {
		assertEquals("true", b.getValue(), b.getDescription());
		return new Gson().toJsonTree(b.getObject()).getAsJsonObject();
	}

	@Test
	void getTableFallsBackToTheOriginalReading() throws Exception {
		// With FCWORD_ADJ empty, the comparison takes FCWORD_ORG ("mo") as the MP reading.
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='', FCWORD_ORG='mo' where FCRID='W2B'");
		JsonObject d = table(dc.getTable(mp, ep, "W2")).getAsJsonArray("difvariant").get(0).getAsJsonObject();
		assertEquals("mo", d.get("matching").getAsString());
	}

	@Test
	void resetAllBlockBringsTheWordInLineAndLeavesOtherCtypatterns() throws Exception {
		// Marks every pattern of idwords 1 and 2 (W1 and W2, the first two words imported) as
		// active for user 7, so the test can check which of them the reset withdraws.
		TestDb.exec(ep, "insert into ctypattern(idcty,idpattern,iduser,status) select 1,idpattern,7,1 from pattern where idword in (1,2)");
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi' where FCRID='W2B'");
		assertEquals("true", dc.resetAllBlock(mp, ep, "W2", 7, "W2", "T01").getValue());
		assertEquals("mi", q(ep, "select content from variantmsseds where status=1 and fcrid='W2B'"));
		assertEquals("1", live("W2B"));
		// W1 keeps both of its active rows, while W2's are no longer active, so the reset touches
		// only the word it was given.
		assertEquals("2", q(ep, "select count(*) from ctypattern c join pattern p on p.idpattern=c.idpattern where c.status=1 and p.idword=1"));
		assertEquals("0", q(ep, "select count(*) from ctypattern c join pattern p on p.idpattern=c.idpattern where c.status=1 and p.idword=2"));
		// resetblock keeps the EP content from before the reset.
		assertEquals("me", q(ep, "select content from resetblock where fcrid='W2'"));
		// With W2 back in line, getBasetext has no changed word left to name.
		assertEquals("", dc.getBasetext(mp, ep, "H4A", 1, 7, " ", "<br>").getData().get(1));
	}

	@Test
	void resetAllBlockPointsEveryGroupWitnessAtItsNewPattern() throws Exception {
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='vihari' where FCRID='G2bB'");
		// A group is given by its id, and the fourth argument is that id prefixed with "|".
		assertEquals("true", dc.resetAllBlock(mp, ep, G2, 7, "|" + G2, "T01").getValue());
		assertEquals("1", live("G2bA"));
		// A's reading did not change, yet its row now points at a new group pattern whose content
		// joins both members.
		assertEquals("bhagava viharati", q(ep, "select p.content from variantmsseds v join pattern p on p.idpattern=v.idpattern where v.fcrid='G2bA'"));
	}

	@Test
	void resetAllBlockKeepsWitnessesInStepPastAnItapOnlyWitness() throws Exception {
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi' where FCRID='W2B'");
		// W2A0 exists only in MP, with a code that has no infocard row, so it was never imported;
		// the remaining witnesses must still be paired correctly.
		witness("W2A0", "W2", "A0", "me", "", "0", "S", "1");
		assertEquals("true", dc.resetAllBlock(mp, ep, "W2", 7, "W2", "T01").getValue());
		assertEquals("mi", q(ep, "select content from variantmsseds where status=1 and fcrid='W2B'"));
		assertEquals("1", live("W2B"));
	}

	@Test
	void resetAllBlockTakesAPaddedEditionWord() throws Exception {
		// A trailing space in the MP reading must not stop the new pattern from being taken up.
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi ' where FCRID='W2B'");
		assertEquals("true", dc.resetAllBlock(mp, ep, "W2", 7, "W2", "T01").getValue());
		assertEquals("1", live("W2B"));
	}

	@Test
	void resetAllBlockJoinsAGroupWhoseWitnessCodesArePadded() throws Exception {
		// Padded witness codes on both group members must still join G2aB and G2bB into one
		// reading, "bhagava vihari".
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='vihari', FCDCICODE='B ' where FCRID='G2bB'", "update editiontext set FCDCICODE='B ' where FCRID='G2aB'");
		assertEquals("true", dc.resetAllBlock(mp, ep, G2, 7, "|" + G2, "T01").getValue());
		assertEquals("bhagava vihari", q(ep, "select p.content from variantmsseds v join pattern p on p.idpattern=v.idpattern where v.status=1 and v.fcrid='G2bB'"));
	}
}
