/*
 * Calls GroupServiceVersion3 on the unit that DifferentialContentTest.open() loads and imports.
 * The tests cover four things: the check that selected words are adjacent, grouping (flag 1),
 * ungrouping by group id (flag 2), and telling a single word from a group by its id. Results come
 * back as SelvaViaBean values, descriptions and message ids, plus EP rows read with q().
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static selvavia.editing.contentservice.DifferentialContentTest.q;

import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class GroupServiceVersion3Test {

	GroupServiceVersion3 gs = new GroupServiceVersion3();

	@Test
	void checkContinueIdAcceptsOnlyAdjacentWords() throws Exception {
		DifferentialContentTest.open();
		assertEquals("true", gs.checkContinueId(TestDb.ep(), new String[] { "W1", "W2" }).getValue());
		SelvaViaBean b = gs.checkContinueId(TestDb.ep(), new String[] { "W1", "W3" });
		assertEquals("false", b.getValue());
		assertEquals(89, b.getIdmessage());
	}

	@Test
	void groupWritesTheWordHistoryWithStatus4() throws Exception {
		DifferentialContentTest.open();
		SelvaViaBean b = gs.groupungroup(new String[] { "W1", "W2" }, TestDb.ep(), TestDb.mp(), 7, 1, TestDb.ep(), " ", "<br>");
		assertEquals("true", b.getValue(), b.getDescription());
		// Grouping writes word history for the grouped words; the highest status recorded for
		// idword 2 (W2) must be 4.
		assertEquals("4", q(TestDb.ep(), "select max(status) from wordhistory where idword=2"));
	}

	@Test
	void groupsWhenAWitnessHasNoReadingForTheWords() throws Exception {
		DifferentialContentTest.open();
		// Witness C has no editiontext rows at all, yet grouping must still succeed.
		TestDb.exec(TestDb.mp(), "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('C','C','MSS','T01')");
		SelvaViaBean b = gs.groupungroup(new String[] { "W1", "W2" }, TestDb.ep(), TestDb.mp(), 7, 1, TestDb.ep(), " ", "<br>");
		assertEquals("true", b.getValue(), b.getDescription());
	}

	@Test
	void ungroupsAGroupGivenByItsId() throws Exception {
		DifferentialContentTest.open();
		// Flag 2 with a group id ungroups it and answers message 94; afterwards neither member has
		// a group.
		SelvaViaBean b = gs.groupungroup(new String[] { DifferentialContentTest.G1 }, TestDb.ep(), TestDb.mp(), 7, 2, TestDb.ep(), " ", "<br>");
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(94, b.getIdmessage());
		assertEquals("0", q(TestDb.ep(), "select count(*) from abt where idgroup<>0 and fcrid in ('G1a','G1b')"));
	}

	@Test
	void checkSingleOrGroupWordTellsByThePrefix() {
		assertEquals("true S", str(gs.checkSingleOrGroupWord("W1")));
		// Per the test name, the prefix decides: "W1" answers true with type S, and an id starting
		// "EPT" answers false with type G.
		assertEquals("false G", str(gs.checkSingleOrGroupWord("EPT010001000001")));
	}

	static String str(SelvaViaBean b) {
		return b.getValue() + " " + b.getDescription();
	}
}
