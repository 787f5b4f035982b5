/*
 * Checks ContentService against two databases: EP holds the editing rows (series, basetext, sutta,
 * section, header) and MP holds the collection and its basetext words. Each test starts from the
 * rows that rows() writes after emptying those tables, so ids and counts are fixed. The
 * section-table test checks both the JSON it gets back and that EP's section and header rows for
 * T1 now match MP's collection. The other two tests cover a header that matches nothing and the
 * lookup of a section's basetext status.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class ContentServiceSectionTableTest {

	/**
	 * Set again before each test, but TestDb caches its connections, so every test in the run
	 * shares the same two.
	 */
	Connection mp, ep;

	/** EP sutta T1 (id 3, basetext DN02 id 2) holds section C1 (id 1) under an old name; MP has C1 and C2 under T1. */
	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		// The brackets quote the table name section for the SQL dialect in use.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header");
		TestDb.clear(mp, "collection", "basetext");
		TestDb.exec(ep, "insert into series(id,fcrid,fcname) values(1,'DN','Digha')",
				"insert into basetext(id,fcrid,fcedition,fcname,idseries,status) values(2,'B2','DN02','Silakkhandha',1,-3)",
				"insert into sutta(id,fcrid,fcedition,fcname,idseries,idbasetext) values(3,'T1','DN02','Brahmajala',1,2)",
				"insert into [section](id,fcrid,fcedition,fcname,idseries,idbasetext,idsutta) values(1,'C1','DN02','Old',1,2,3)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,2,3,1)");
		TestDb.exec(mp, "insert into collection(FCRID,FCH1,FCH2,FCH3,FCH4,FNLEVEL,FCEDITION,FCNAME,FNSEQ,FCBEGCSNUM,FCBCSLINE,FCENDCSNUM,FCECSLINE) values"
				+ "('C1','DN','B2','T1','C1',4,'DN02','Paribbajaka',1,'1','1','1','2'),"
				+ "('C2','DN','B2','T1','C2',4,'DN02','Cula',2,'2','1','2','1')",
				"insert into basetext(FCRID,FCEDITION,FCWORD_ORG,FCCSNUMBER,FCCSLINE,FNSEQ,FCACTIVE,FCAPPSTAT) values"
						+ "('W1','DN02','evam','1','1',1,'Y','E'),('W2','DN02','me','1','1',2,'Y','E'),('W3','DN02','sutam','1','2',1,'Y','E'),"
						+ "('W4','DN02','ekam','2','1',1,'Y','E')");
	}

	@Test
	void editingSectiontableListsAndSyncsSections() throws Exception {
		SelvaViaBean b = new ContentService().editing_sectiontable(mp, ep, "\n", "T1", " ");
		assertEquals("true", b.getValue(), b.getDescription());
		// For C1, "line" is FCBCSLINE-FCECSLINE (1-2) and "number" is FCBEGCSNUM-FCENDCSNUM (1-1).
		// Its detail starts with the csnum, then gives each line's words joined by the " "
		// argument and ended by the "\n" argument.
		assertEquals("[{\"id\":\"C1\",\"title\":\"Paribbajaka\",\"line\":\"1-2\",\"number\":\"1-1\",\"detail\":\"1.evam me \\nsutam \\n\\n\"},"
				+ "{\"id\":\"C2\",\"title\":\"Cula\",\"line\":\"1-1\",\"number\":\"2-2\",\"detail\":\"2.ekam \\nekam \\n\\n\"}]",
				new Gson().toJson(b.getData()));
		// After the call, C1 keeps header idh 1 but takes MP's name in place of "Old", and C2 is
		// new under header idh 2.
		try (ResultSet rs = ep.createStatement().executeQuery("select s.fcrid, s.fcname, h.idh from [section] s"
				+ " join header h on h.idsection=s.id and h.idsutta=3 and h.idbasetext=2 and h.idseries=1 order by s.fcrid")) {
			rs.next();
			assertEquals("C1 Paribbajaka 1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
			rs.next();
			assertEquals("C2 Cula 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
		}
	}

	@Test
	void editingSectiontableUnknownHeaderGivesMessage4() {
		// No sutta has fcrid T9, so the call ends with message id 4.
		assertEquals(4, new ContentService().editing_sectiontable(mp, ep, "\n", "T9", " ").getIdmessage());
	}

	@Test
	void checkBasetextStatusReadsStatusOfSectionsBasetext() {
		// C1 at level 4 leads to basetext B2, and its status -3 comes back as the description. C9
		// matches no section, so the result is false with message 10.
		SelvaViaBean b = new ContentService().checkBasetextStatus(ep, "C1", 4);
		assertEquals("true", b.getValue());
		assertEquals("-3", b.getDescription());
		b = new ContentService().checkBasetextStatus(ep, "C9", 4);
		assertEquals("false", b.getValue());
		assertEquals(10, b.getIdmessage());
	}
}
