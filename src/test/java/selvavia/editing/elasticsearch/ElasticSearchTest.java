/*
 * Checks that the ElasticSearch indexer turns database rows into search documents. Before every
 * test, rows seeds one header/unit in the ep database. Each test then calls an indexing method and
 * reads the document back through the index's `_search` endpoint. The helper hits parses the JSON
 * reply with Gson. The helper doc also asserts that exactly one document carries the requested
 * fcrid. Footnotes are compared in their Base64 form, because that is how the tests expect the
 * index to hold them.
 */
package selvavia.editing.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import selvavia.TestDb;

public class ElasticSearchTest {

	/**
	 * The ep database connection, fetched again by rows before every test.
	 */
	Connection ep;
	ElasticSearch es = new ElasticSearch();

	/** Unit 200/1 of base text DN02: word W201 (saved as dhammo) on line 1, group EP9 (W202, W203) on line 2. */
	@BeforeEach
	void rows() throws Exception {
		ep = TestDb.ep();
		// Called only for what it does. Its return value is used later by hits, to build the index
		// URL.
		TestDb.search();
		// Emptying these tables first lets the inserts below reuse fixed ids on every run.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt", "pattern", "saveword", "footnote",
				"comment_content", "comment_reason");
		// Word 201 is linked through saveword to pattern 61 ("dhammo"), so its saved reading
		// differs from its abt text. The comment_content row has conclusion 1 by user 7, which is
		// where the expected iduserconclusion 7 comes from.
		TestDb.exec(ep, "insert into series(id,fcname) values(1,'Sut')", "insert into basetext(id,fcedition,fcname) values(1,'DN02','Digha')",
				"insert into sutta(id,fcname) values(14,'Brahma')", "insert into [section](id,fcname) values(15,'Pari')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(200,1,1,14,15)",
				"insert into abt(idword,idh,fcrid,[lineno],fnseq,unitno,content,ebt,idgroup,fcgroupid) values"
						+ "(201,200,'W201',1,1,1,'dhamma','dhamma',0,''),(202,200,'W202',2,1,1,'ekam','ekam',9,'EP9'),"
						+ "(203,200,'W203',2,2,1,'samayam','samayam',9,'EP9')",
				"insert into pattern(idpattern,idword,idgroup,content,choose,status) values(61,201,0,'dhammo',1,1)",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern) values(201,0,7,2,61)",
				"insert into footnote(iduser,date_time,idword,footnote,status,idpage,idgroup) values(7,'2024-01-01',201,'<i>fn</i>',1,2,0)",
				"insert into comment_content(iduser,comment,comment_date,idword,idpage,idgroup,conclusion,status)"
						+ " values(7,'<p>c</p>','2024-01-01',201,2,0,1,1)",
				"insert into comment_reason(iduser,idcomment,datetime,idword,idpage,idgroup) values(7,'1|2','2024-01-01',201,2,0)");
	}

	/**
	 * Appends q to the URL without encoding, so callers pass plain field:value terms. Returns the
	 * inner hits array, which is empty when nothing matches.
	 */
	static JsonArray hits(String q) throws Exception {
		try (InputStream in = new URL(TestDb.search().url("ep") + "_search?q=" + q).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonObject("hits").getAsJsonArray("hits");
		}
	}

	/**
	 * The fcrid is the assertion message, so a missing or duplicated document names the word that
	 * failed.
	 */
	static JsonObject doc(String fcrid) throws Exception {
		JsonArray h = hits("fcrid:" + fcrid);
		assertEquals(1, h.size(), fcrid);
		return h.get(0).getAsJsonObject().getAsJsonObject("_source");
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void setNewElasticIndexesTheSavedReading() throws Exception {
		// Besides the indexed fields, the assertions below check that the abt row itself had its
		// ebt rewritten to the saved reading.
		es.setNewElastic(201, ep, null, null);
		JsonObject d = doc("W201");
		assertEquals("dhammo", d.get("ebt").getAsString());
		assertEquals("Pari", d.get("sectionname").getAsString());
		assertEquals(b64("<i>fn</i>"), d.get("footnote").getAsString());
		assertEquals(7, d.get("iduserconclusion").getAsInt());
		assertEquals("1|2", d.get("comment_reason").getAsString());
		try (ResultSet rs = ep.createStatement().executeQuery("select ebt from abt where idword=201")) {
			rs.next();
			assertEquals("dhammo", rs.getString(1));
		}
	}

	/** A word opening a quotation keeps its quote mark in the document. */
	@Test
	void setNewElasticIndexesAQuotedWord() throws Exception {
		TestDb.exec(ep, "update abt set content='\"dhamma' where idword=201");
		es.setNewElastic(201, ep, null, null);
		assertEquals("\"dhamma", doc("W201").get("content").getAsString());
	}

	@Test
	void putRecordSubmitIndexesAQuotedWord() throws Exception {
		TestDb.exec(ep, "update abt set content='\"ekam', ebt='\"ekam' where idword=202");
		// Unit 1 of header 200 is indexed here, so the quoted ebt must survive the unit path as
		// well as the single-word one.
		assertTrue(es.putRecordSubmit(200, 1, null, ep));
		assertEquals("\"ekam", doc("W202").get("ebt").getAsString());
	}

	@Test
	void putRecordSubmitIndexesEveryWordOfTheUnit() throws Exception {
		assertTrue(es.putRecordSubmit(200, 1, null, ep));
		// W202 and W203 share group 9, so both get a document.
		assertEquals(2, hits("idgroup:9").size());
		JsonObject d = doc("W201");
		assertEquals("DN02", d.get("textcode").getAsString());
		assertEquals("<p>c</p>", d.get("comment_conclusion").getAsString());
	}

	@Test
	void getDataByIdGWChangesOneField() throws Exception {
		// Indexes the unit first, so the calls below have a document to change.
		es.putRecordSubmit(200, 1, null, ep);
		assertTrue(es.getDataByIdGW(null, null, ep, 201, 0, 0, "<b>new</b>", ""));
		assertEquals(b64("<b>new</b>"), doc("W201").get("footnote").getAsString());
		// Each case is {flag, value, field}. The cases run in order and share one document. Flag 7
		// with an empty value is expected to leave ebt equal to the content set by flag 3
		// ("dhammam"), not the "dhamme" written by flag 4.
		String[][] cases = { { "1", "3|4", "comment_reason" }, { "3", "dhammam", "content" }, { "4", "dhamme", "ebt" },
				{ "5", "4", "lineno" }, { "6", "3", "fnseq" }, { "7", "", "ebt" } };
		for (String[] c : cases) {
			assertTrue(es.getDataByIdGW(null, null, ep, 201, 0, Integer.parseInt(c[0]), c[1], ""));
			assertEquals(c[0].equals("7") ? "dhammam" : c[1], doc("W201").get(c[2]).getAsString(), "flag " + c[0]);
		}
		// For a grouped word the change reaches the other member too: editing 202 of group 9
		// updates W203.
		assertTrue(es.getDataByIdGW(null, null, ep, 202, 9, 3, "ekaṃ", ""));
		assertEquals("ekaṃ", doc("W203").get("content").getAsString());
		// Word 299 has no rows, so the call reports false.
		assertFalse(es.getDataByIdGW(null, null, ep, 299, 0, 0, "x", ""));
	}

	@Test
	void getDataByIdGWFlag2DropsAWithdrawnConclusion() throws Exception {
		es.putRecordSubmit(200, 1, null, ep);
		// Withdraws user 7's conclusion and adds a newer comment by user 8 that has no conclusion.
		TestDb.exec(ep, "update comment_content set conclusion=0",
				"insert into comment_content(iduser,comment,comment_date,idword,idpage,idgroup,conclusion,status)"
						+ " values(8,'<p>d</p>','2024-02-01',201,2,0,0,1)");
		// With flag 2 and the extra "add" argument, the document should take the newest comment
		// and reset both conclusion fields to 0.
		assertTrue(es.getDataByIdGW(null, null, ep, 201, 0, 2, "", "", "add"));
		JsonObject d = doc("W201");
		assertEquals("<p>d</p>", d.get("comment_content").getAsString());
		assertEquals(8, d.get("idusercomment").getAsInt());
		assertEquals(0, d.get("conclusion").getAsInt());
		assertEquals(0, d.get("iduserconclusion").getAsInt());
	}

	@Test
	void deletebyidhunitDropsTheUnit() throws Exception {
		es.putRecordSubmit(200, 1, null, ep);
		assertTrue(es.deletebyidhunit(200, 1, null, ep));
		// A query by idh covers every word of the header, so zero hits means the whole unit is
		// gone.
		assertEquals(0, hits("idh:200").size());
	}
}
