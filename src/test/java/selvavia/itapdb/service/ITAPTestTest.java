/*
 * Tests ITAPTest, whose methods print query results as text. TestDb.printed captures the lines a
 * job writes, and the last line is parsed as a JSON array of row objects. ITAPTest reads from its
 * static mpcon, so open() sets that field before constructing one. Each test seeds MP tables and
 * checks row count, order and selected columns.
 */
package selvavia.itapdb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import selvavia.TestDb;

class ITAPTestTest {

	/** Runs job and returns the last line it printed, parsed as a JSON array. */
	private static JsonArray printed(TestDb.Job job) throws Exception {
		String[] lines = TestDb.printed(job);
		// Earlier printed lines are ignored. If nothing was printed, the index -1 throws and the
		// test fails.
		return JsonParser.parseString(lines[lines.length - 1]).getAsJsonArray();
	}

	/** Column names come back in the database's case. */
	private static String s(JsonArray a, int row, String column) {
		// A column absent from the row makes get() throw NoSuchElementException, failing the test
		// instead of returning null.
		return a.get(row).getAsJsonObject().entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(column)).findFirst().get().getValue().getAsString();
	}


	/**
	 * The static field is set before construction, so every ITAPTest built here reads the freshly
	 * seeded MP database.
	 */
	private static ITAPTest open() throws Exception {
		ITAPTest.mpcon = TestDb.mp();
		return new ITAPTest();
	}

	@Test
	void mainPrintsSubmitHistoryNewestFirst() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "submit_his", "itapuser");
		// Three submissions are seeded: DN02 times 1 and 2, and DN03 times 3. Only the two DN02
		// rows are expected, times 2 first, with the first name joined in from itapuser.
		TestDb.exec(mp, "insert into itapuser(FCRID,FCUSERNAME,FCPASSWORD,FCFIRSTNAME,FCLASTNAME,FKITAPROLE) values('317','ed1','pw','Somchai','K','ED')",
				"insert into submit_his(FCTEXTCODE,FNCSNUMBER,FNTIMES,FNSUBMIT_BY,FDLASTUPD) values('DN02',317,1,317,'2019-01-01 10:00:00')",
				"insert into submit_his(FCTEXTCODE,FNCSNUMBER,FNTIMES,FNSUBMIT_BY,FDLASTUPD) values('DN02',317,2,317,'2019-02-01 10:00:00')",
				"insert into submit_his(FCTEXTCODE,FNCSNUMBER,FNTIMES,FNSUBMIT_BY,FDLASTUPD) values('DN03',317,3,317,'2019-03-01 10:00:00')");
		JsonArray a = printed(() -> ITAPTest.main(new String[0]));
		assertEquals(2, a.size());
		assertEquals("2", s(a, 0, "FNTIMES"));
		assertEquals("1", s(a, 1, "FNTIMES"));
		assertEquals("Somchai", s(a, 0, "FCFIRSTNAME"));
	}

	@Test
	void testHeaderPrintsRowsUnderLevel3Header() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "collection");
		// There are two level-3 headers and one level-4 row whose FCH3 points at DN02000123. The
		// expected output is that header and its Paribbājaka row, while Sāmañña is left out.
		TestDb.exec(mp, "insert into collection(FCRID,FCH1,FCH2,FCH3,FCH4,FNLEVEL,FCEDITION,FCNAME,FNSEQ,FCBEGCSNUM) values"
				+ "('DN02000123','DN','DN02000002','DN02000123','',3,'DN02','Brahmajāla',1,'1'),"
				+ "('DN02000124','DN','DN02000002','DN02000123','DN02000124',4,'DN02','Paribbājaka',1,'2'),"
				+ "('DN02000200','DN','DN02000002','DN02000200','',3,'DN02','Sāmañña',2,'2')");
		ITAPTest tt = open();
		JsonArray a = printed(tt::testHeader);
		assertEquals(2, a.size());
		assertEquals("DN02000123", s(a, 0, "FCRID"));
		assertEquals("Paribbājaka", s(a, 1, "FCNAME"));
	}

	@Test
	void testBasetextPrintsActiveWordsOfNumber1InLineOrder() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "basetext");
		// Rows with number '1' and FCACTIVE 'Y' are expected. 'me' (line '9') must precede 'evaṃ'
		// (line '10'), an order that neither text comparison of FCCSLINE nor ascending FNSEQ
		// gives. The inactive sutaṃ and the number-2 ekaṃ are excluded.
		TestDb.exec(mp, "insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT) values"
				+ "('DN02019510022009','DN02','evaṃ','1','10',1,'Y','E'),"
				+ "('DN02019510022010','DN02','me','1','9',2,'Y','E'),"
				+ "('DN02019510022011','DN02','sutaṃ','1','9',3,'N','E'),"
				+ "('DN02029510022011','DN02','ekaṃ','2','1',1,'Y','E')");
		JsonArray a = printed(open()::testBasetext);
		assertEquals(2, a.size());
		assertEquals("me", s(a, 0, "FCWORD_ORG"));
		assertEquals("evaṃ", s(a, 1, "FCWORD_ORG"));
	}

	@Test
	void testEditiontextReadsPatternsOfBaseWord() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "editiontext");
		TestDb.exec(mp, "insert into editiontext(FCRID,FCBASEID,FCDCICODE,FCWORD_ADJ,FNSEQ,FCACTIVE,FCAPPSTAT) values"
				+ "('E1','DN02019510022009','C','evam',1,'Y','E'),"
				+ "('E2','DN02019510022009','B','eva',1,'Y','E'),"
				+ "('E3','DN02019510022010','B','me',1,'Y','E')");
		ITAPTest tt = open();
		// testEditiontext prints nothing checked here; it leaves its cursor in tt.rs. The test
		// expects only base word ...009, with DCI code B before C, and E3 absent.
		tt.testEditiontext();
		assertEquals(true, tt.rs.next());
		assertEquals("eva", tt.rs.getString("fcword_adj"));
		assertEquals(true, tt.rs.next());
		assertEquals("C", tt.rs.getString("fcdcicode"));
		assertEquals(false, tt.rs.next());
	}
}
