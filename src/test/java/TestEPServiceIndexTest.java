/*
 * Exercises the index routines against a search server that is started once on port 9200 and
 * shared by every test in the class. Before each test, one submitted unit holding a two-word group
 * is rebuilt in EP and migrated into the index. The tests then check the lookup by word id, the
 * text written back to abt, and what the routines print. The static MP and EP connections of the
 * class under test are set up front, because its routines use those fields.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import standin.elasticsearch.ElasticsearchStandIn;

/** The index routines of TestEPService_SRS4dot4, which name http://localhost:9200/ep/ themselves. */
public class TestEPServiceIndexTest {

	static ElasticsearchStandIn es;
	/**
	 * JUnit creates a new test object for each method, so every test gets its own instance.
	 */
	TestEPService_SRS4dot4 t = new TestEPService_SRS4dot4();

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class and stopped in stop, so all tests share the same index.
		es = ElasticsearchStandIn.start(9200);
		TestEPService_SRS4dot4.mpcon = TestDb.mp();
		TestEPService_SRS4dot4.epcon = TestDb.ep();
	}

	@AfterAll
	static void stop() {
		es.stop();
	}

	/** Group 24 (W301, W302, saved as "ekam samayam") in submitted unit 133/132, migrated into the index. */
	@BeforeEach
	void rows() throws Exception {
		Connection ep = TestDb.ep();
		// Every related table is cleared first so that rows left by earlier tests are not migrated
		// as well.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "saveword", "footnote",
				"comment_content", "comment_reason", "chkunit");
		TestDb.clear(TestDb.mp(), "itapuser");
		// User 7 is the one whose saved choice for group 24 is inserted below.
		TestDb.exec(TestDb.mp(), "insert into itapuser(fcrid,fcusername,fcfirstname,fclastname) values('7','ed1','Ann','Lee')");
		// The server row named elasticsearch_ep is set to the url of the running index.
		TestDb.exec(ep, "update server set description='" + es.url("ep") + "' where name='elasticsearch_ep'",
				"insert into series(id,fcname) values(1,'Sut')", "insert into basetext(id,fcedition,fcname) values(1,'DN02','Digha')",
				"insert into sutta(id,fcname) values(14,'Brahma')", "insert into [section](id,fcname) values(15,'Pari')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(133,1,1,14,15)",
				"insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup,fcgroupid) values"
						+ "(301,133,'W301',1,1,132,'ekam','ekam',24,'EP24'),(302,133,'W302',1,2,132,'samayam','samayam',24,'EP24')",
				"insert into pattern(idpattern,idword,idgroup,content,choose,status) values(71,0,24,'ekam samayam',1,1)",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern) values(0,24,7,2,71)",
				"insert into chkunit(idh,unitno,count,status) values(133,132,0,2)");
		// Each test starts with group 24 already indexed.
		t.testMigrate(1);
	}

	@Test
	void testMigrateIndexesEachWordWithItsSavedText() throws Exception {
		// W302 gets one as its lookup result, and the migration wrote the saved pattern text into
		// ebt of both words, so the count is 2.
		assertEquals("one", t.connectEL("W302"));
		try (ResultSet rs = TestDb.ep().createStatement().executeQuery("select count(*) from abt where ebt='ekam samayam'")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void testMigrateIndexesACommentHoldingQuotes() throws Exception {
		TestDb.exec(TestDb.ep(), "insert into comment_content(iduser,comment,comment_date,idgroup,idpage,conclusion,status)"
				+ " values(7,'<p class=\"x\">c38</p>','2019-01-01 10:00:00',24,2,1,1)");
		// Migrated again so that the newly inserted comment, whose HTML holds double quotes,
		// reaches the index.
		t.testMigrate(1);
		// printed captures what the lookup writes to standard output, as lines.
		String doc = String.join("\n", TestDb.printed(() -> t.connectEL("W301")));
		// The comment text and its conclusion value 1 must both appear in the printed document.
		assertTrue(doc.contains("c38") && doc.contains("\"conclusion\":1"), doc);
	}

	/** A word opening a quotation is migrated with its quote mark. */
	@Test
	void testMigrateIndexesAQuotedWord() throws Exception {
		TestDb.exec(TestDb.ep(), "update abt set content='\"ekam' where idword=301");
		t.testMigrate(1);
		String doc = String.join("\n", TestDb.printed(() -> t.connectEL("W301")));
		// The expected text is in its JSON form, where the stored quote mark appears as a
		// backslash followed by a quote.
		assertTrue(doc.contains("\"content\":\"\\\"ekam\""), doc);
	}

	@Test
	void checkinELReportsEachSubmittedWord() throws Exception {
		// Standard output is swapped for a buffer and restored in finally, so a failure in
		// checkinEL does not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			t.checkinEL();
		} finally {
			System.setOut(out);
		}
		// Each submitted word is printed as its id, an arrow and the lookup result.
		assertTrue(buf.toString().contains("W301===========>one"), buf.toString());
		assertTrue(buf.toString().contains("W302===========>one"));
	}

	@Test
	void testElasticSearchDropsUnit133() throws Exception {
		t.testElasticSearch();
		// Once testElasticSearch has run, W301 is no longer found.
		assertEquals("not found", t.connectEL("W301"));
	}
}
