package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
	void checkSingleOrGroupWordTellsByThePrefix() {
		assertEquals("true S", str(gs.checkSingleOrGroupWord("W1")));
		assertEquals("false G", str(gs.checkSingleOrGroupWord("EPT010001000001")));
	}

	static String str(SelvaViaBean b) {
		return b.getValue() + " " + b.getDescription();
	}
}
