/*
 * Loads a small series, basetext, sutta, section and header tree plus five abt words into EP, then
 * calls HeaderLabelService. The service builds the header path as names joined by ">", lists the
 * entries one level below a parent, and lists the first line of each unit. Expected output is
 * compared after Gson serialisation, so field order and values must match exactly.
 */
package selvavia.editing.contentservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class HeaderLabelServiceTest {

	Connection ep;
	HeaderLabelService s = new HeaderLabelService();

	/** Series DN > basetexts B2, B3; B2 > sutta T1 > sections C2 (number 3), C1 (number 1); header 1 = C1 with units 1 and 2. */
	@BeforeEach
	void rows() throws Exception {
		ep = TestDb.ep();
		// Only EP is used; MP plays no part in these lookups.
		TestDb.clear(ep, "series", "basetext", "sutta", "[section]", "header", "abt");
		TestDb.exec(ep, "insert into series(id,fcrid,fcname) values(1,'DN','Digha')",
				"insert into basetext(id,fcrid,fcname,idseries) values(1,'B2','Silakkhandha',1),(2,'B3','Mahavagga',1)",
				"insert into sutta(id,fcrid,fcname,idbasetext) values(1,'T1','Brahmajala',1)",
				"insert into [section](id,fcrid,fcname,idsutta,fcbegcsnum) values(1,'C2','Cula',1,'3'),(2,'C1','Paribbajaka',1,'1')",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,2)",
				"insert into abt(idword,idh,[lineno],fnseq,unitno,content,ebt) values(1,1,1,1,1,'evam',N'evaṃ'),(2,1,1,2,1,'me',''),"
						+ "(3,1,2,1,1,'sutam',''),(4,1,5,1,2,'ekam',''),(5,1,5,2,2,'samayam','')");
	}

	@Test
	void getHeaderH1toH4JoinsNames() {
		// With unit "2" the path runs from series to section and ends with the unit number. With
		// unit "0" it starts at the basetext and ends at the section. An unknown section gives an
		// empty description.
		assertEquals("Digha>Silakkhandha>Brahmajala>Paribbajaka>2", s.getHeaderH1toH4("DN", "B2", "T1", "C1", "2", ep).getDescription());
		assertEquals("Silakkhandha>Brahmajala>Paribbajaka", s.getHeaderH1toH4("DN", "B2", "T1", "C1", "0", ep).getDescription());
		assertEquals("", s.getHeaderH1toH4("DN", "B2", "T1", "C9", "0", ep).getDescription());
	}

	@Test
	void getTableH1toH4ListsOneLevel() {
		// Level 2 with id 1 lists series 1's basetexts by id.
		assertEquals("[{\"idh\":1,\"idstatus\":0,\"content\":\"Silakkhandha\"},{\"idh\":2,\"idstatus\":0,\"content\":\"Mahavagga\"}]",
				new Gson().toJson(s.getTableH1toH4(ep, 2, 1).getData()));
		// Level 4 lists the sutta's sections by fcbegcsnum, so C1 ('1') comes before C2 ('3') even
		// though its id is larger; idh carries the section id.
		assertEquals("[{\"idh\":2,\"idstatus\":0,\"content\":\"Paribbajaka\"},{\"idh\":1,\"idstatus\":0,\"content\":\"Cula\"}]",
				new Gson().toJson(s.getTableH1toH4(ep, 4, 1).getData()));
		// Basetext 9 does not exist, so level 3 has nothing to list and answers false with message
		// 111.
		SelvaViaBean b = s.getTableH1toH4(ep, 3, 9);
		assertEquals("false", b.getValue());
		assertEquals(111, b.getIdmessage());
	}

	@Test
	void getUnitGivesFirstLineOfEachUnit() {
		assertEquals("[{\"idh\":1,\"idstatus\":0,\"content\":\"evaṃ me\"},{\"idh\":2,\"idstatus\":0,\"content\":\"ekam samayam\"}]",
				new Gson().toJson(s.getUnit(ep, 1, 1, 1, 2, " ").getData()));
		// Raising the last numeric argument from 2 to 9 changes the answer to message 10.
		assertEquals(10, s.getUnit(ep, 1, 1, 1, 9, " ").getIdmessage());
	}
}
