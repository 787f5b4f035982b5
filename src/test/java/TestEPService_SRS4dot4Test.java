/*
 * Runs the program's entry point and its maintenance routines against the MP and EP test
 * databases, and checks both the rows they rewrite and the lines they print. Before each test the
 * static connections and the Gson instance of the class under test are reset, because its routines
 * use those fields. Most tests clear and refill only the tables they need, capture standard output
 * with TestDb.printed and read the last lines, where the routines put their result.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import selvavia.TestDb;

/** The program's job and its maintenance routines (the index routines are in TestEPServiceIndexTest). */
class TestEPService_SRS4dot4Test {

	TestEPService_SRS4dot4 t = new TestEPService_SRS4dot4();
	Connection ep;

	@BeforeEach
	void open() throws Exception {
		TestEPService_SRS4dot4.mpcon = TestDb.mp();
		TestEPService_SRS4dot4.epcon = ep = TestDb.ep();
		// gson is a static field too, so each test starts with a new instance.
		TestEPService_SRS4dot4.gson = new Gson();
	}

	@Test
	void mainPrintsSuttasOfLevel2HeaderAndDuration() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "collection");
		// Five collection rows: the level-2 header DN02000002, two level-3 rows under it, one
		// level-4 row below Brahmajāla, and a level-3 row under another header. Only the two
		// level-3 rows under DN02000002 are expected in the reply.
		TestDb.exec(mp, "insert into collection(FCRID,FCH1,FCH2,FCH3,FCH4,FNLEVEL,FCEDITION,FCNAME,FNSEQ,FCBEGCSNUM,FCBCSLINE,FCENDCSNUM,FCECSLINE) values"
				+ "('DN02000002','DN','DN02000002','','',2,'DN02','Sīlakkhandha',1,'1','1','13','1'),"
				+ "('DN02000200','DN','DN02000002','DN02000200','',3,'DN02','Sāmaññaphala',2,'2','1','2','90'),"
				+ "('DN02000123','DN','DN02000002','DN02000123','',3,'DN02','Brahmajāla',1,'1','1','1','40'),"
				+ "('DN02000124','DN','DN02000002','DN02000123','DN02000124',4,'DN02','Paribbājaka',1,'1','1','1','20'),"
				+ "('DN03000300','DN','DN03000003','DN03000300','',3,'DN03','Mahāpadāna',1,'14','1','14','50')");
		String[] out = TestDb.printed(() -> TestEPService_SRS4dot4.main(new String[0]));
		// The JSON reply is the second-to-last printed line, and the duration is the last.
		JsonArray suttas = JsonParser.parseString(out[out.length - 2]).getAsJsonObject().getAsJsonArray("data");
		assertEquals(2, suttas.size());
		// Brahmajāla has FNSEQ 1 and Sāmaññaphala has 2, so Brahmajāla comes first.
		assertEquals("DN02000123", suttas.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("Sāmaññaphala", suttas.get(1).getAsJsonObject().get("title").getAsString());
		// A quick run prints zero days, hours and minutes, while seconds and milliseconds vary.
		assertTrue(out[out.length - 1].matches("0 Days 0 Hours 0 Minutes \\d+ Seconds \\d+ Milliseconds"), out[out.length - 1]);
	}

	@Test
	void findQuestionmarkCountsDamagedWordsPerUser() throws Exception {
		TestDb.clear(ep, "abt", "saveword");
		// Words 1, 2 and 3 carry a question mark in ebt and word 4 does not. User 317 saved words
		// 1 and 2, and user 318 saved words 3 and 4, so the counts are 2 and 1.
		TestDb.exec(ep, "insert into abt(idword,idgroup,content,ebt) values(1,0,'evaṃ','eva?'),(2,0,'saṃ','sa?'),(3,0,'ṭhita','?hita'),(4,0,'me','me')",
				"insert into saveword(idword,idgroup,iduser,idpage) values(1,0,317,2),(2,0,317,2),(3,0,318,2),(4,0,318,2)");
		String[] out = TestDb.printed(t::findQuestionmark);
		// Only the last printed line is checked: the label followed by the JSON of counts by user
		// id.
		assertEquals("iduser {\"317\":2,\"318\":1}", out[out.length - 1]);
	}

	@Test
	void repairQuestionMarkWritesChosenPatternByWordAndByGroup() throws Exception {
		TestDb.clear(ep, "abt", "saveword", "pattern");
		// Word 1 is saved under its own idword with pattern 7, while group 24 is saved with idword
		// 0 and pattern 8, which covers both of its words. Pattern 6 is neither chosen nor saved.
		TestDb.exec(ep, "insert into abt(idword,idgroup,content,ebt) values(1,0,'evaṃ','eva?'),(2,24,'saṃ','sa? va??hāni'),"
				+ "(3,24,'vaḍḍhāni','sa? va??hāni'),(4,0,'me','me'),(5,0,'ṭhita','?hita')",
				"insert into saveword(idword,idgroup,iduser,idpage,idpattern) values(1,0,317,2,7),(0,24,317,2,8)",
				"insert into pattern(idpattern,idword,idgroup,content,choose,status) values(6,1,0,'eva',0,1),(7,1,0,'evaṃ',1,1),(8,0,24,'saṃ vaḍḍhāni',1,1)");
		t.repairQuestionMark();
		// Word 1 takes the text of pattern 7, the saved and chosen one, not the text of pattern 6.
		assertEquals("evaṃ", TestDb.col(ep, "select ebt from abt where idword=1"));
		// Both words of group 24 receive the whole group pattern text, so the count is 2.
		assertEquals("2", TestDb.col(ep, "select count(*) from abt where idgroup=24 and ebt='saṃ vaḍḍhāni'"));
		assertEquals("me", TestDb.col(ep, "select ebt from abt where idword=4"));
		// Word 5 has a question mark but no saved choice, so it keeps its text; word 4 has no
		// question mark and stays as it is.
		assertEquals("?hita", TestDb.col(ep, "select ebt from abt where idword=5"));
	}

	@Test
	void testChangeU2UJoinsMarksInHeaderNames() throws Exception {
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]");
		// Four names carry a separate combining macron, while Sāmaññaphala is stored with its
		// letters already joined.
		TestDb.exec(ep, "insert into series(id,fcrid,fcname) values(1,'DN','Di\u0304gha')",
				"insert into basetext(id,fcrid,fcname) values(1,'DN02','Si\u0304lakkhandha')",
				"insert into sutta(id,fcrid,fcname) values(1,'DN02000123','Brahmaja\u0304la'),(2,'DN02000200','Sāmaññaphala')",
				"insert into [section](id,fcrid,fcname) values(1,'DN02000124','Paribba\u0304jaka')");
		String[] out = TestDb.printed(t::testChangeU2U);
		// Each changed name prints one update line, and the already joined name prints none, so
		// four distinct lines result.
		assertEquals(4, Arrays.stream(out).filter(l -> l.startsWith("update")).distinct().count());
		assertEquals("Dīgha", TestDb.col(ep, "select fcname from series"));
		assertEquals("Sīlakkhandha", TestDb.col(ep, "select fcname from basetext"));
		assertEquals("Brahmajāla", TestDb.col(ep, "select fcname from sutta where id=1"));
		assertEquals("Paribbājaka", TestDb.col(ep, "select fcname from [section]"));
	}

	@Test
	void testCesearchServicePrintsContentsInRowsWithLevels() throws Exception {
		TestDb.clear(ep, "basetext_content", "basetext_level");
		// The content row and the level with status 0 are expected to be left out, and the content
		// rows are ordered by seq.
		TestDb.exec(ep, "insert into basetext_content(id,description,status,seq) values(1,'Dīgha',1,2),(2,'Majjhima',1,1),(3,'Old',0,3)",
				"insert into basetext_level(id,description,status) values(1,'Mūla',1),(2,'Aṭṭhakathā',0)");
		String[] out = TestDb.printed(t::testCesearchService);
		JsonArray row1 = JsonParser.parseString(out[out.length - 1]).getAsJsonObject().getAsJsonObject("datamap").getAsJsonArray("1");
		// Row 1 holds two content entries and one level: C2 first because its seq is 1, then C1,
		// then L1.
		assertEquals(3, row1.size());
		assertEquals("C2", row1.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("C1", row1.get(1).getAsJsonObject().get("id").getAsString());
		assertEquals("L1", row1.get(2).getAsJsonObject().get("id").getAsString());
	}

	/**
	 * The footnote stored for groups 24 and 25, written with escape codes; the job must replace it
	 * with one rebuilt from the manuscript readings.
	 */
	static final String FOOTNOTE = "<i>udake sa\u1e43va\u1e0d\u1e0dh\u0101ni</i> (B<sup>2.3.4.5</sup> C<sup>1.2.5</sup> B<sup>e</sup> S<sup>e</sup>); <i>udake sa\u1e43vaddh\u0101ni</i> (C<sup>3</sup> K<sup>2.3.4.5</sup> M C<sup>e</sup>); <i>udaka sa\u1e43vaddh\u0101ni</i> (T<sup>1.2.3.4</sup>); om. (B<sup>1</sup> T<sup>5</sup> E<sup>e</sup>); <i>udake sa\u1e43baddh\u0101ni</i> (K<sup>1</sup>); <i>udake sa\u1e43va\u1e6d\u1e6d\u0101ni</i> (C<sup>4</sup>)";

	@Test
	void testReport_WordServiceRebuildsMatchingFootnotesAndRecordsFile() throws Exception {
		Connection mp = TestDb.mp();
		TestDb.clear(mp, "infocard");
		// Two entries of type MSS and one of type EDS, all for DN02.
		TestDb.exec(mp, "insert into infocard(dciCode,abbr,FCTYPE,FCTEXTCODE) values('d1','B01','MSS','DN02'),('d2','B02','MSS','DN02'),('d3','Ee','EDS','DN02')");
		TestDb.clear(ep, "basetext", "header", "abt", "pattern", "variantmsseds", "footnote", "recentwork", "ctypattern", "emendation");
		// Groups 24 and 25 each have two words. In both groups B01 and Ee read saṃvaḍḍhāni and B02
		// reads saṃvaddhāni, and the chosen pattern is udake saṃvaḍḍhāni. Group 26 has a footnote
		// but no words or variant rows.
		TestDb.exec(ep, "insert into basetext(id,fcrid,fcedition,fcname,fnseq,idseries) values(1,'DN02','DN02','Sīlakkhandha',1,1)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1)",
				"insert into abt(idword,idh,fcrid,content,ebt,fcgroupid,idgroup,unitno,[lineno],fnseq) values"
						+ "(101,1,'W101','udake','udake','MPDN020001000001',24,1,1,1),(102,1,'W102','saṃvaḍḍhāni','saṃvaḍḍhāni','MPDN020001000001',24,1,1,2),"
						+ "(103,1,'W103','udake','udake','MPDN020001000002',25,2,1,1),(104,1,'W104','saṃvaḍḍhāni','saṃvaḍḍhāni','MPDN020001000002',25,2,1,2)",
				"insert into pattern(idpattern,idword,idgroup,content,choose,status,em) values(1,0,24,'udake saṃvaḍḍhāni',1,1,0),(2,0,24,'udake saṃvaddhāni',0,1,0),"
						+ "(3,0,25,'udake saṃvaḍḍhāni',1,1,0),(4,0,25,'udake saṃvaddhāni',0,1,0)",
				"insert into variantmsseds(idword,idgroup,fcdcicode,infocard,content,status) values"
						+ "(101,24,'B01',1,'udake',1),(102,24,'B01',1,'saṃvaḍḍhāni',1),(101,24,'B02',1,'udake',1),(102,24,'B02',1,'saṃvaddhāni',1),"
						+ "(101,24,'Ee',0,'udake',1),(102,24,'Ee',0,'saṃvaḍḍhāni',1),(103,25,'B01',1,'udake',1),(104,25,'B01',1,'saṃvaḍḍhāni',1),"
						+ "(103,25,'B02',1,'udake',1),(104,25,'B02',1,'saṃvaddhāni',1),(103,25,'Ee',0,'udake',1),(104,25,'Ee',0,'saṃvaḍḍhāni',1)",
				"insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(317,0,N'" + FOOTNOTE + "',1,2,24),(317,0,N'" + FOOTNOTE
						+ "',1,2,25),(317,0,'<i>other</i>',1,2,26)");
		// the index must exist for the footnote re-indexing to find it
		HttpURLConnection c = (HttpURLConnection) new URL(TestDb.search().url("ep") + "default/X").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.getOutputStream().write("{\"idgroup\":1}".getBytes());
		// A status below 300 shows the write succeeded before the job runs.
		assertTrue(c.getResponseCode() < 300);
		// The job reads ude.json and writes ude1.json at fixed desktop paths, so the test writes
		// the input file there first.
		Path in = Path.of("C:\\Users\\sampleuser\\Desktop\\ude.json"), out = Path.of("C:\\Users\\sampleuser\\Desktop\\ude1.json");
		// Two input records, for groups 24 and 26; group 25 is not listed, yet the assertions
		// expect its footnote to be rebuilt as well.
		Files.writeString(in, "{\"RECORDS\":[{\"fcgroupid\":\"MPDN020001000001\",\"idgroup\":24,\"idh\":1,\"date_time\":\"2019-01-01\","
				+ "\"groupcontent\":\"udake saṃvaḍḍhāni\",\"unitno\":1,\"linenumber\":1},{\"fcgroupid\":\"MPDN020001000026\",\"idgroup\":26,\"idh\":1,"
				+ "\"date_time\":\"2019-01-02\",\"groupcontent\":\"x\",\"unitno\":3,\"linenumber\":2}]}");
		TestDb.printed(t::testReport_WordService);
		// The chosen pattern's reading comes first with its witnesses, followed by the other
		// reading.
		String rebuilt = "<i>udake saṃvaḍḍhāni</i> (B<sup>1</sup> P<sup>e</sup>); <i>udake saṃvaddhāni</i> (B<sup>2</sup>)";
		// col joins several rows with a vertical bar, so 24|25 means both groups carry the rebuilt
		// footnote.
		assertEquals("24|25", TestDb.col(ep, "select idgroup from footnote where status=1 and footnote=N'" + rebuilt + "' order by idgroup"));
		// The old footnotes of groups 24 and 25 remain as rows with status 0.
		assertEquals("24|25", TestDb.col(ep, "select idgroup from footnote where status=0 order by idgroup"));
		// Group 26, which has no variant rows, keeps its footnote unchanged.
		assertEquals("<i>other</i>", TestDb.col(ep, "select footnote from footnote where idgroup=26 and status=1"));
		JsonArray records = JsonParser.parseString(Files.readString(out)).getAsJsonArray();
		// One output record per input record, in input order.
		assertEquals(2, records.size());
		JsonObject r = records.get(0).getAsJsonObject();
		// fcedition comes from the basetext row of header 1.
		assertEquals("DN02", r.get("fcedition").getAsString());
		assertEquals(rebuilt, r.get("footnote").getAsString());
		// footnotetxt is the rebuilt footnote with its tags removed.
		assertEquals("udake saṃvaḍḍhāni (B1 Pe); udake saṃvaddhāni (B2)", r.get("footnotetxt").getAsString());
		assertEquals("<i>other</i>", records.get(1).getAsJsonObject().get("footnote").getAsString());
	}

	/** A footnote whose markup holds quotes is written to the file as a JSON string. */
	@Test
	void testReport_WordServiceWritesAQuotedFootnote() throws Exception {
		TestDb.clear(ep, "basetext", "header", "footnote");
		TestDb.exec(ep, "insert into basetext(id,fcrid,fcedition,fcname,fnseq,idseries) values(1,'DN02','DN02','Sīlakkhandha',1,1)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1)",
				"insert into footnote(iduser,idword,footnote,status,idpage,idgroup) values(317,0,'<span class=\"v\">iti</span>',1,2,26)");
		Files.writeString(Path.of("C:\\Users\\sampleuser\\Desktop\\ude.json"), "{\"RECORDS\":[{\"fcgroupid\":\"MPDN020001000026\",\"idgroup\":26,"
				+ "\"idh\":1,\"date_time\":\"2019-01-02\",\"groupcontent\":\"x\",\"unitno\":3,\"linenumber\":2}]}");
		TestDb.printed(t::testReport_WordService);
		JsonArray records = JsonParser.parseString(Files.readString(Path.of("C:\\Users\\sampleuser\\Desktop\\ude1.json"))).getAsJsonArray();
		// The file parses and gives back the quotes, so they were escaped when it was written.
		assertEquals("<span class=\"v\">iti</span>", records.get(0).getAsJsonObject().get("footnote").getAsString());
	}
}
