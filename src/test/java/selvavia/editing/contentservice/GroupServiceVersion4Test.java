/*
 * Calls GroupServiceVersion4 on the unit imported by DifferentialContentTest.open() and checks the
 * rows that grouping and ungrouping leave in EP and MP. run() passes the word or group ids with
 * user 7 and the flag: 1 groups and 2 ungrouping. A grouping call answers "trueload" with the
 * group's text in the description. The new group id is the first one generated, since open()
 * clears groupword and grouppk.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static selvavia.editing.contentservice.DifferentialContentTest.q;

import java.net.URL;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.editing.dao.GrouppkDAO;
import selvavia.exception.SelvaViaBean;

class GroupServiceVersion4Test {

	Connection mp, ep;
	GroupServiceVersion4 gs = new GroupServiceVersion4();

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		DifferentialContentTest.open();
	}

	SelvaViaBean run(int flag, String... fcrid) {
		// EP is passed twice because the signature takes it in two places.
		return gs.groupungroup(fcrid, ep, mp, 7, flag, ep, " ", "<br>");
	}

	@Test
	void groupsTwoAdjacentWordsAndUngroupsThem() throws Exception {
		SelvaViaBean b = run(1, "W1", "W2");
		assertEquals("trueload", b.getValue(), b.getDescription());
		assertEquals("\nevam me ", b.getDescription());
		String g = q(ep, "select fcgroupid from abt where fcrid='W1'");
		// The first group made after open() gets this id.
		assertEquals("EPT010001000001", g);
		assertEquals("1", q(ep, "select count(distinct idgroup) from abt where fcgroupid='" + g + "'"));
		// Both EP words point at the same groupword row, and MP gets two base rows of type 'G'
		// under the new id.
		assertEquals("2", q(ep, "select count(*) from abt a join groupword w on w.id=a.idgroup where w.fcgroupid='" + g + "'"));
		assertEquals("2", q(mp, "select count(*) from basetext where FCTYPE='G' and FCGROUPID='" + g + "'"));
		assertEquals("4", q(ep, "select max(status) from wordhistory where idword=2"));
		b = run(2, g);
		assertEquals("trueload", b.getValue(), b.getDescription());
		assertEquals("0", q(ep, "select count(*) from abt where idgroup<>0 and fcrid in ('W1','W2')"));
		assertEquals("0", q(ep, "select count(*) from groupword where fcgroupid='" + g + "'"));
		assertEquals("0", q(mp, "select count(*) from basetext where FCTYPE='G' and FCRID in ('W1','W2')"));
		// After ungrouping, each of the two words again has its two active witness rows with
		// idgroup 0: 2 × 2 = 4.
		assertEquals("4", q(ep, "select count(*) from variantmsseds where status=1 and idgroup=0 and idword in (1,2)"));
	}

	@Test
	void variantCounterAnswersItsValueAfterTheUpdate() throws Exception {
		// Two calls with the same arguments answer 2 and then 4, so each call returns the
		// counter's value after its update rather than before.
		assertEquals(2, new GrouppkDAO().getGroupBTPKByTextcodeUnitnoAbbr(ep, null, null, 9, 1, "A", 1, 2));
		assertEquals(4, new GrouppkDAO().getGroupBTPKByTextcodeUnitnoAbbr(ep, null, null, 9, 1, "A", 1, 2));
	}

	@Test
	void refusesAPairThatIsNotAdjacent() throws Exception {
		SelvaViaBean b = run(1, "W1", "W3");
		assertEquals("false", b.getValue());
		assertEquals(89, b.getIdmessage());
		// Nothing is grouped when the words are not adjacent; the description text and message 89
		// come back unchanged.
		assertEquals("No words to group ", b.getDescription());
		assertEquals("0", q(ep, "select count(*) from abt where idgroup<>0 and fcrid in ('W1','W2','W3')"));
	}

	@Test
	void groupsWordsAcrossLinesBreakingOnlyWhereTheLineChanges() throws Exception {
		TestDb.exec(ep, "update abt set [lineno]=0 where fcrid='W1'");
		SelvaViaBean b = run(1, "W1", "W2", "W3");
		assertEquals("\nevam<br>me sutam ", b.getDescription());
		// nlpattern keeps one line-broken text per witness reading: A's "evam" and B's "evaṃ".
		assertEquals("evam<br>me sutam|evaṃ<br>me sutam", TestDb.col(ep, "select content from nlpattern order by content"));
		String hit = new String(new URL(TestDb.search().url("ep") + "_search?q=fcgroupid:EPT010001000001").openStream().readAllBytes(), "UTF-8");
		assertTrue(hit.contains("\"fcrid\":\"W1\"") && hit.contains("\"fcrid\":\"W2\"") && hit.contains("\"fcrid\":\"W3\""), hit);
	}
}
