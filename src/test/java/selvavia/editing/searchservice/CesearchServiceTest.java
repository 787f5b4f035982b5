/*
 * Checks that CesearchService.getTexts2Search turns the rows of basetext_content and
 * basetext_level into a grid map keyed by row number, with each cell holding a prefixed id, a
 * description, a row and a column.
 */
package selvavia.editing.searchservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import selvavia.TestDb;
import selvavia.exception.SelvaViaBean;

class CesearchServiceTest {

	Connection ep;

	@BeforeEach
	void rows() throws Exception {
		ep = TestDb.ep();
		TestDb.clear(ep, "basetext_content", "basetext_level");
	}

	@Test
	void getTexts2SearchPutsContentsInColumns1To3AndLevelsIn4() throws Exception {
		TestDb.exec(ep, "insert into basetext_content(id,description,status,seq) values(1,'Digha',1,1),(2,'Majjhima',1,2),(3,'Samyutta',1,3),"
				+ "(4,'Anguttara',1,4),(5,'Old',0,5)",
				"insert into basetext_level(id,description,status) values(1,'Mula',1),(2,'Attha',1),(3,'Old',0)");
		SelvaViaBean b = new CesearchService().getTexts2Search(TestDb.mp(), ep);
		assertEquals("true", b.getValue());
		// Rows with status 0 are left out. Contents in seq order fill columns 1 to 3 with ids "C"
		// plus id, so Anguttara, the fourth content, opens row 2. Levels go in column 4, one per
		// row, with ids "L" plus id.
		assertEquals("{\"1\":[{\"id\":\"C1\",\"description\":\"Digha\",\"row\":1,\"column\":1},"
				+ "{\"id\":\"C2\",\"description\":\"Majjhima\",\"row\":1,\"column\":2},"
				+ "{\"id\":\"C3\",\"description\":\"Samyutta\",\"row\":1,\"column\":3},"
				+ "{\"id\":\"L1\",\"description\":\"Mula\",\"row\":1,\"column\":4}],"
				+ "\"2\":[{\"id\":\"C4\",\"description\":\"Anguttara\",\"row\":2,\"column\":1},"
				+ "{\"id\":\"L2\",\"description\":\"Attha\",\"row\":2,\"column\":4}]}", new Gson().toJson(b.getDatamap()));
	}

	@Test
	void noContentGivesEmptyGrid() {
		// With both tables empty the call still succeeds, but the map is null rather than empty,
		// even with a null first connection.
		SelvaViaBean b = new CesearchService().getTexts2Search(null, ep);
		assertEquals("true", b.getValue());
		assertNull(b.getDatamap());
	}
}
