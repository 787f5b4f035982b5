/*
 * Tests E2SubmitService.submit and searchLatestUser on unit 100/1 from E2SaveServiceTest.unit().
 * Before each test, unit 100/1 is also removed from the search index that TestDb.search() returns.
 * hits and doc query that index over HTTP, so a test can check what submit indexed as well as what
 * it wrote to the tables.
 */
package selvavia.editing.saveservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import selvavia.TestDb;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.exception.SelvaViaBean;
import standin.elasticsearch.ElasticsearchStandIn;

class E2SubmitServiceTest {

	Connection mp, ep;
	ElasticsearchStandIn es;

	/** Empties the index and indexes unit 100/1 as it stands. */
	static void index() throws Exception {
		// Deleting first means a later hit count only covers records put by this call.
		new ElasticSearch().deletebyidhunit(100, 1, null, TestDb.ep());
		assertTrue(new ElasticSearch().putRecordSubmit(100, 1, null, TestDb.ep()));
	}

	static JsonArray hits(ElasticsearchStandIn es, String q) throws Exception {
		// q is passed as a query string such as "fcrid:W3"; the result is the inner hits array of
		// the response.
		try (InputStreamReader r = new InputStreamReader(new URL(es.url("ep") + "_search?q=" + q).openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("hits").getAsJsonArray("hits");
		}
	}

	static JsonObject doc(ElasticsearchStandIn es, String fcrid) throws Exception {
		// Takes the _source of the first hit. With no hit, get(0) throws and the test fails.
		return hits(es, "fcrid:" + fcrid).get(0).getAsJsonObject().getAsJsonObject("_source");
	}

	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		es = TestDb.search();
		E2SaveServiceTest.unit();
		new ElasticSearch().deletebyidhunit(100, 1, null, ep);
	}

	SelvaViaBean save(String fcrid, String pattern) {
		return new E2SaveService().save(mp, ep, fcrid, new String[] { pattern }, 0, "", 7, 2);
	}

	SelvaViaBean submit() {
		// Submits header 100, unit 1 for user 7 on page 2.
		return new E2SubmitService().submit(ep, 100, 1, 7, 2);
	}

	@Test
	void submitCopiesSavedTextsMarksAndIndexesTheUnit() throws Exception {
		save("W1", "dhammā");
		save("W2", "buddho");
		save("EP1", "ekaṃ samayaṃ");
		SelvaViaBean b = submit();
		assertEquals("true", b.getValue(), b.getDescription());
		assertEquals(98, b.getIdmessage());
		assertEquals(1, E2SaveServiceTest.count("select count(*) from abt where idword=1 and ebt=N'dhammā'"));
		assertEquals(1, E2SaveServiceTest.count("select count(*) from abt where idword=2 and ebt='buddho'"));
		assertEquals(2, E2SaveServiceTest.count("select count(*) from abt where idgroup=7 and ebt=N'ekaṃ samayaṃ'"));
		assertEquals(2, E2SaveServiceTest.count("select status from chkunit where idh=100"));
		assertEquals(1, E2SaveServiceTest.count("select count(*) from submitunit where idh=100 and unitno=1 and iduser=7 and idpage=2"));
		// Submit copies each saved pattern into abt.ebt, the group pattern into both of its words,
		// sets chkunit to status 2, adds one submitunit row and indexes all four words.
		assertEquals(4, hits(es, "idh:100").size());
		assertEquals("\"ekaṃ samayaṃ\"", doc(es, "W4").get("ebt").toString());
		// A second submit of the already submitted unit answers 100 instead of 98.
		assertEquals(100, submit().getIdmessage());
	}

	@Test
	void submitWithWordUnsavedIsRefused() throws Exception {
		save("W1", "dhammā");
		save("EP1", "ekaṃ samayaṃ");
		SelvaViaBean b = submit();
		// W2 has no saved reading, so submit refuses with 97 and writes neither ebt texts nor a
		// submitunit row.
		assertEquals("false", b.getValue());
		assertEquals(97, b.getIdmessage());
		assertEquals(0, E2SaveServiceTest.count("select count(*) from abt where ebt<>''"));
		assertEquals(0, E2SaveServiceTest.count("select count(*) from submitunit"));
	}

	@Test
	void searchLatestUserNamesTheSubmitter() throws Exception {
		// Before any submit the description is empty; once chkunit has status 2 and a submitunit
		// row exists, it holds the submitter's first and last names.
		assertEquals("", new E2SubmitService().searchLatestUser(mp, ep, 100, 1).getDescription());
		TestDb.exec(ep, "update chkunit set status=2", "insert into submitunit(idh,unitno,datetime,iduser,idpage) values(100,1,'2024-01-01 10:00',7,2)");
		SelvaViaBean b = new E2SubmitService().searchLatestUser(mp, ep, 100, 1);
		assertEquals("true", b.getValue());
		assertEquals("Ann Lee", b.getDescription());
	}
}
