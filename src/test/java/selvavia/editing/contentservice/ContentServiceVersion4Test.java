/*
 * Runs ContentServiceVersion4.searchUnit against the MP and EP rows that
 * ContentServiceVersion5Test builds. It holds one instance of that class and calls its rows()
 * before each test, so every case starts from freshly cleared and reloaded tables. open() runs the
 * import and fails the test unless the bean's value is "true". The cases check how group G comes
 * out as labels and rows in three layouts: on one line, spread over two lines at the end of the
 * unit, and followed by a second group.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

/** First import of a unit through the older form, on the rows of ContentServiceVersion5Test. */
class ContentServiceVersion4Test {

	ContentServiceVersion5Test f = new ContentServiceVersion5Test();
	/**
	 * Opening tag of G's label with no style attribute; the first test counts how often it occurs.
	 */
	String g = "<label id='" + ContentServiceVersion5Test.G + "' >";

	@BeforeEach
	void rows() throws Exception {
		f.rows();
	}

	String open() throws Exception {
		SelvaViaBean b = new ContentServiceVersion4().searchUnit(f.mp, f.ep, "H4A", " ", "<br>", 1, 7);
		assertEquals("true", b.getValue(), b.getDescription());
		return (String) b.getObject();
	}

	@Test
	void searchUnitImportsGroupOnceAndWordAfterIt() throws Exception {
		String s = open();
		// With limit -1, split keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences of g even when the string ends right after one.
		assertEquals(1, s.split(g, -1).length - 1, s);
		assertTrue(s.endsWith(g + "ekam samayam</label> <label id='W3' >bhagava</label>"), s);
		assertEquals(5, f.count("select count(*) from abt"));
		assertEquals("ekam samayam", TestDb.col(f.ep, "select content from pattern where idgroup>0 and idword=0"));
		assertEquals(1, f.count("select count(*) from pattern p join abt a on a.idword=p.idword and a.idgroup=0 where a.fcrid='W3'"));
		assertEquals(1, f.count("select infocard from variantmsseds where fcrid='G1aA'"));
	}

	@Test
	void searchUnitFinishesGroupAcrossLinesThatEndsTheUnit() throws Exception {
		TestDb.exec(f.mp, "delete from basetext where FCRID='W3'", "delete from editiontext where FCBASEID='W3'",
				"update basetext set FCCSLINE='3' where FCRID='G1b'", "update editiontext set FCCSLINE='3' where FCBASEID='G1b'");
		String s = open();
		assertTrue(s.endsWith(g + "ekam</label><br>" + g + "samayam</label>"), s);
	}

	@Test
	void searchUnitLeavesWordAfterTwoGroupsOutOfThem() throws Exception {
		TestDb.exec(f.mp, "update basetext set FNSEQ=5 where FCRID='W3'");
		f.word("G2a", "tena", 2, 3, "G2", 1, null);
		f.word("G2b", "kho", 2, 4, "G2", 2, null);
		open();
		// count reads the first column of the first row, so this expects W3's idgroup to be 0, not
		// a row count.
		assertEquals(0, f.count("select idgroup from abt where fcrid='W3'"));
	}
}
