/*
 * Checks MenuService.getMenuTree. It reads the mp collection hierarchy (level 1 series, 2
 * basetext, 3 sutta, 4 section, linked through FCH1–FCH4) and returns it as XML of nested item
 * elements in the bean description. The same call also fills the ep series, basetext, sutta,
 * section and header tables. Several tests change mp and call the tree again, to check that ep
 * follows: new sections, changed ranges, apostrophes, and no duplicate rows. The ids helper reads
 * back how ep links each row.
 */
package selvavia.editing.menuservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class MenuServiceTest {

	Connection mp, ep;

	/** Series DN; basetexts B2 (sutta T1: sections C1, C2) and B3 (sutta T2: section C3). */
	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header");
		TestDb.clear(mp, "collection");
		TestDb.exec(mp, "insert into collection(FCRID,FCH1,FCH2,FCH3,FCH4,FNLEVEL,FCEDITION,FCNAME,FNSEQ,FCBEGCSNUM,FCBCSLINE,FCENDCSNUM,FCECSLINE) values"
				+ "('DN','DN','','','',1,'DN',N'Dīgha',1,'1','1','34','1'),"
				+ "('B2','DN','B2','','',2,'DN02','Silakkhandha',1,'1','1','13','1'),"
				+ "('B3','DN','B3','','',2,'DN03','Mahavagga',2,'14','1','23','1'),"
				+ "('T1','DN','B2','T1','',3,'DN02','Brahmajala',1,'1','1','3','40'),"
				+ "('T2','DN','B3','T2','',3,'DN03','Mahapadana',1,'14','1','14','9'),"
				+ "('C1','DN','B2','T1','C1',4,'DN02','Paribbajaka',1,'1','1','2','9'),"
				+ "('C2','DN','B2','T1','C2',4,'DN02','Cula',2,'3','1','3','40'),"
				+ "('C3','DN','B3','T2','C3',4,'DN03','Pubbe',1,'14','1','14','9')");
	}

	/**
	 * Fails with the description as the message when the call did not succeed. Otherwise it parses
	 * the description as UTF-8 XML.
	 */
	static Document xml(SelvaViaBean b) throws Exception {
		assertEquals("true", b.getValue(), b.getDescription());
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(b.getDescription().getBytes(StandardCharsets.UTF_8)));
	}

	/** "idseries idbasetext idsutta" of the sutta or section fcrid, and its header row when it is a section. */
	String ids(String table, String fcrid) throws Exception {
		// A sutta gets a constant 0 as its fourth number. A section gets the count of header rows
		// matching all four of its ids. So "1 2 2 1" reads as series 1, basetext 2, sutta 2, one
		// header.
		String sql = "select s.idseries, s.idbasetext, " + (table.equals("sutta") ? "s.id, 0" : "s.idsutta, (select count(*) from header h"
				+ " where h.idsection=s.id and h.idsutta=s.idsutta and h.idbasetext=s.idbasetext and h.idseries=s.idseries)")
				+ " from " + table + " s where s.fcrid='" + fcrid + "'";
		try (ResultSet rs = ep.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4);
		}
	}

	@Test
	void getMenuTreeBuildsTreeAndSyncsEp() throws Exception {
		// There is one item per collection row (eight), in document order, so C3 of the second
		// basetext comes last.
		Document d = xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		assertEquals(8, d.getElementsByTagName("item").getLength());
		assertEquals("C3", ((Element) d.getElementsByTagName("item").item(7)).getAttribute("id"));
		// T2 belongs to B3, which is expected to get basetext id 2 after B2.
		assertEquals("1 2 2 0", ids("sutta", "T2"));
		// every section, the bulk-inserted ones too, is linked to its sutta and has a header row
		assertEquals("1 1 1 1", ids("[section]", "C1"));
		assertEquals("1 1 1 1", ids("[section]", "C2"));
		assertEquals("1 2 2 1", ids("[section]", "C3"));
	}

	@Test
	void newSectionOfKnownSuttaGetsSuttaId() throws Exception {
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		// C4 is added under T2 only after a first sync, so the second call must attach it to the
		// existing sutta 2.
		TestDb.exec(mp, "insert into collection(FCRID,FCH1,FCH2,FCH3,FCH4,FNLEVEL,FCEDITION,FCNAME,FNSEQ,FCBEGCSNUM,FCBCSLINE,FCENDCSNUM,FCECSLINE)"
				+ " values('C4','DN','B3','T2','C4',4,'DN03','Pacchime',2,'15','1','15','9')");
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		assertEquals("1 2 2 1", ids("[section]", "C4"));
		try (ResultSet rs = ep.createStatement().executeQuery("select (select count(*) from [section]), (select count(*) from header)")) {
			rs.next();
			// Four sections and four headers after two runs show that the rerun added C4 without
			// duplicating C1–C3.
			assertEquals("4 4", rs.getInt(1) + " " + rs.getInt(2));
		}
	}

	@Test
	void changedSectionRangeReachesEpOnce() throws Exception {
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		// Only the end of C1's range changes in mp.
		TestDb.exec(mp, "update collection set FCENDCSNUM='3', FCECSLINE='20' where FCRID='C1'");
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		assertEquals("3/20", TestDb.col(ep, "select concat(fcendcsnum, '/', fcecsline) from [section] where fcrid='C1'"));
		// equal after trimming, so no update is sent and the stored spacing stays
		TestDb.exec(ep, "update [section] set fcname='Paribbajaka ' where fcrid='C1'");
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		// The '.' makes the trailing space visible in the stored name.
		assertEquals("Paribbajaka .", TestDb.col(ep, "select concat(fcname, '.') from [section] where fcrid='C1'"));
	}

	@Test
	void sectionNameWithApostropheReachesEp() throws Exception {
		// The apostrophe is doubled in the SQL literal. The first run inserts the name and the
		// second, after the rename, updates it, so both paths must carry the quote.
		TestDb.exec(mp, "update collection set FCNAME='Ananda''s' where FCRID='C1'");
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		TestDb.exec(mp, "update collection set FCNAME='Buddha''s' where FCRID='C1'");
		xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		assertEquals("Buddha's", TestDb.col(ep, "select fcname from [section] where fcrid='C1'"));
	}

	@Test
	void suttaWithoutSectionsStaysInDepth4Tree() throws Exception {
		// Removing both sections of T1 leaves DN, B2, B3, T1, T2 and C3: six items.
		TestDb.exec(mp, "delete from collection where FCRID in ('C1','C2')");
		Document d = xml(new MenuService().getMenuTree(mp, ep, "\n", 4, 4));
		assertEquals(6, d.getElementsByTagName("item").getLength());
		Element t1 = (Element) d.getElementsByTagName("item").item(2);
		assertEquals("T1", t1.getAttribute("id"));
		assertEquals(0, t1.getElementsByTagName("item").getLength());
		assertEquals("1 2 2 1", ids("[section]", "C3"));
	}

	@Test
	void twoBasetextsAtDepth2GiveWellFormedTree() throws Exception {
		// At depth 2 the tree is DN with its two basetexts nested inside, three items in all.
		Document d = xml(new MenuService().getMenuTree(mp, ep, "\n", 2, 2));
		assertEquals(3, d.getElementsByTagName("item").getLength());
		assertEquals(2, ((Element) d.getElementsByTagName("item").item(0)).getElementsByTagName("item").getLength());
	}

	@Test
	void noLevel1HeaderGivesMessage1() throws Exception {
		// With an empty collection there is no level-1 row, and the call fails with message 1.
		TestDb.clear(mp, "collection");
		SelvaViaBean b = new MenuService().getMenuTree(mp, ep, "\n", 4, 4);
		assertEquals("false", b.getValue());
		assertEquals(1, b.getIdmessage());
	}
}
