/*
 * Checks searchRecentWork, which gathers one user's recent work from an EP and an EPH connection
 * into a SelvaViaBean. unit() seeds each database with one series, basetext, sutta and section
 * chain joined by a header row, plus recentwork rows for user 317. The tests then read the bean's
 * value string and its list of RecentWorkGrid rows.
 */
package selvavia.editing.workloadservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.editing.ui.table.RecentWorkGrid;
import selvavia.exception.SelvaViaBean;

class WorkLoadServiceTest {

	Connection ep, eph;

	/**
	 * Each work item is spliced raw after iduser and idh in the VALUES list, so it must be action,
	 * datetime and unit written as SQL literals.
	 */
	static void unit(Connection con, String section, String... work) throws Exception {
		TestDb.clear(con, "series", "basetext", "sutta", "[section]", "header", "recentwork");
		TestDb.exec(con, "insert into series(id,fcrid,fcname) values(1,'DN',N'Dīgha')",
				"insert into basetext(id,fcrid,fcname,idseries) values(1,'B2','Silakkhandha',1)",
				"insert into sutta(id,fcrid,fcname,idbasetext) values(1,'T1','Brahmajala',1)",
				"insert into [section](id,fcrid,fcname,idsutta) values(1,'C1','" + section + "',1)",
				"insert into header(idh,idseries,idbasetext,idsutta,idsection) values(1,1,1,1,1)");
		for (String w : work) {
			TestDb.exec(con, "insert into recentwork(iduser,idh,[action],recent_datetime,unit,description) values(317,1," + w + ",'')");
		}
	}

	@BeforeEach
	void rows() throws Exception {
		ep = TestDb.ep();
		eph = TestDb.eph();
		// In the first test, actions 'c' and 'u' must come back as Editing and Submitted, the two
		// EP rows ahead of the one EPH row.
		unit(ep, "Paribbajaka", "'c','2019-01-01 10:00:00',1", "'u','2019-01-02 10:00:00',2");
		unit(eph, "Pubbe", "'w','2019-01-03 10:00:00',3");
	}

	@Test
	void searchRecentWorkReadsEpThenEph() {
		SelvaViaBean b = new WorkLoadService().searchRecentWork(317, ep, eph);
		assertEquals("true", b.getValue());
		@SuppressWarnings("unchecked")
		List<RecentWorkGrid> l = (List<RecentWorkGrid>) b.getData();
		assertEquals(3, l.size());
		assertEquals("Editing", l.get(0).getAction());
		assertEquals("Submitted", l.get(1).getAction());
		assertEquals("2", l.get(1).getUnit());
		assertEquals("Pubbe", l.get(2).getSection());
		assertEquals("Dīgha", l.get(2).getSeries());
	}

	@Test
	void moreThan100WorksGiveTheNewest100OldestFirst() throws Exception {
		String[] work = new String[101];
		for (int i = 0; i < work.length; i++) {
			work[i] = "'c',dateadd(minute," + i + ",'2019-01-01 10:00:00')," + i;
		}
		// Reseeding clears the rows seeded before each test and adds 101 rows with units 0 to 100,
		// one minute apart. Unit 0, the oldest, must be dropped, leaving 1 first and 100 last.
		unit(ep, "Paribbajaka", work);
		@SuppressWarnings("unchecked")
		List<RecentWorkGrid> l = (List<RecentWorkGrid>) new WorkLoadService().searchRecentWork(317, ep, eph).getData();
		assertEquals(100, l.size());
		assertEquals("1", l.get(0).getUnit());
		assertEquals("100", l.get(99).getUnit());
	}

	@Test
	void userWithoutWorkGetsFalse() {
		// User 999 has no rows in either database, so the value is "false" and no list is
		// attached.
		SelvaViaBean b = new WorkLoadService().searchRecentWork(999, ep, eph);
		assertEquals("false", b.getValue());
		assertNull(b.getData());
	}
}
