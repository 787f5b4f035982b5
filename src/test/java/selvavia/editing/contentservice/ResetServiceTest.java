/*
 * Calls ResetService on the unit that DifferentialContentTest.open() loads and imports into EP.
 * Each test first changes MP or EP so a word differs from or lacks its witness rows. The tests
 * check getTable, searchFcrid and resetBlock. resetBlock rewrites the EP base word and witness
 * rows from MP, keeps the old reading in variantmsseds_history, and logs the block in resetblock.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static selvavia.editing.contentservice.DifferentialContentTest.G1;
import static selvavia.editing.contentservice.DifferentialContentTest.q;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class ResetServiceTest {

	Connection mp, ep;
	ResetService rs = new ResetService();

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		DifferentialContentTest.open();
	}

	@Test
	void getTableShowsOldAndNewReadings() throws Exception {
		// An empty adjusted reading makes FCWORD_ORG "mi" the MP reading. The new pattern lists
		// both readings, "me; mi", because A still reads "me".
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='', FCWORD_ORG='mi' where FCRID='W2B'");
		String t = DifferentialContentTest.table(rs.getTable(mp, ep, "W2")).toString();
		assertEquals(true, t.contains("\"nowpattern\":\"me\",\"newpattern\":\"me; mi\""), t);
		assertEquals(true, t.contains("\"matching\":\"mi\",\"editing\":\"m<mark>e</mark>\""), t);
	}

	@Test
	void searchFcridGivesTheWordOrItsGroup() throws Exception {
		assertEquals("W1", rs.searchFcrid(mp, ep, 7, "W1").getDescription());
		// A group member resolves to its group id, G1; an unknown id answers message 28.
		assertEquals(G1, rs.searchFcrid(mp, ep, 7, "G1b").getDescription());
		assertEquals(28, rs.searchFcrid(mp, ep, 7, "W9").getIdmessage());
	}

	@Test
	void resetBlockBringsTheWordInLineWithItap() throws Exception {
		// Both the MP base word and B's reading change, so the reset must update abt and the
		// witness row independently.
		TestDb.exec(mp, "update editiontext set FCWORD_ADJ='mi' where FCRID='W2B'", "update basetext set FCWORD_ORG='mme' where FCRID='W2'");
		SelvaViaBean b = rs.resetBlock(mp, ep, 7, "W2", " ", "<br>");
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals("mme", q(ep, "select content from abt where fcrid='W2'"));
		assertEquals("mi", q(ep, "select content from variantmsseds where status=1 and fcrid='W2B'"));
		// The replaced witness reading goes to history, and resetblock keeps the old base content.
		assertEquals("me", q(ep, "select content from variantmsseds_history where fcrid='W2B'"));
		assertEquals("me", q(ep, "select content from resetblock where fcrid='W2'"));
	}

	@Test
	void resetBlockTakesAWordWithOneWitness() throws Exception {
		// W3 is left with only witness A on both sides, and A's picture changes, so the reset must
		// accept one witness and copy the new picture.
		TestDb.exec(mp, "delete from editiontext where FCRID='W3B'", "update editiontext set FCPICTURE='x' where FCRID='W3A'");
		TestDb.exec(ep, "delete from variantmsseds where fcrid='W3B'");
		assertEquals("true", rs.resetBlock(mp, ep, 7, "W3", " ", "<br>").getValue());
		assertEquals("x", q(ep, "select fcpicture from variantmsseds where fcrid='W3A'"));
	}

	@Test
	void resetBlockRefusesAWordWithMissingWitnesses() throws Exception {
		// Only EP loses W2B while MP still has both witnesses; the reset refuses and names the
		// expected count and the word.
		TestDb.exec(ep, "delete from variantmsseds where fcrid='W2B'");
		SelvaViaBean b = rs.resetBlock(mp, ep, 7, "W2", " ", "<br>");
		assertEquals("false", b.getValue());
		assertEquals(true, b.getDescription().endsWith("There should be 2 witnesses.<br>(Base Text ID : W2)"), b.getDescription());
	}

	@Test
	void resetBlockOfAGroupMemberResetsEachMemberFromItsOwnRow() throws Exception {
		// Only G1b's base word changes, yet resetting G1a must rewrite G1b from its own MP row.
		// The group is dissolved (idgroup 0), with one resetblock row per member.
		TestDb.exec(mp, "update basetext set FCWORD_ORG='ekam' where FCRID='G1b'");
		assertEquals("true", rs.resetBlock(mp, ep, 7, "G1a", " ", "<br>").getValue());
		assertEquals("ekam", q(ep, "select content from abt where fcrid='G1b'"));
		assertEquals("0", q(ep, "select idgroup from abt where fcrid='G1b'"));
		assertEquals("2", q(ep, "select count(*) from resetblock where fcgroupid='" + G1 + "'"));
	}
}
