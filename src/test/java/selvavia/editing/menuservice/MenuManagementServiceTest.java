/*
 * Checks the role permission service. It lists roles, marks which menus, pages and buttons a role
 * holds (status 1) or lacks (status 0), and saves a role's grants. In the fixture, role 1 holds
 * menu 1, page 1 and button 1, and role 2 holds nothing. Saves are checked by reading rolemenu,
 * rolepage and rolebutton back through the rows helper. Messages: 10 for an unknown role, 12 after
 * a save, 13 for an empty list.
 */
package selvavia.editing.menuservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import selvavia.TestDb;
import selvavia.editing.ui.table.ButtonBean;
import selvavia.editing.ui.table.MenuBean;
import selvavia.editing.ui.table.PageBean;
import selvavia.exception.SelvaViaBean;

class MenuManagementServiceTest {

	Connection ep;
	MenuManagementService s = new MenuManagementService();

	/** Role 1 may use menu 1, page 1 and button 1; role 2 has no rows yet. */
	@BeforeEach
	void rows() throws Exception {
		ep = TestDb.ep();
		TestDb.clear(ep, "role", "menu", "page", "button", "rolemenu", "rolepage", "rolebutton");
		TestDb.exec(ep, "insert into role(id,role,fccode,description) values(1,'Editor','ED','editor'),(2,'Reader','RD','reader')",
				"insert into menu(id,name,status,tag) values(1,'Edit',1,'edit'),(2,'Report',1,'report'),(3,'Old',0,'old')",
				"insert into page(id,page,description,idmenu,status) values(1,'e2','E2',1,1),(2,'e3','E3',1,1)",
				"insert into button(id,div,idpage,name,status,description) values(1,'btnSave',1,'Save',1,'save'),(2,'btnDel',1,'Delete',1,'delete')",
				"insert into rolemenu(idmenu,idrole,status) values(1,1,1)",
				"insert into rolepage(idpage,idrole,status) values(1,1,1)",
				"insert into rolebutton(idrole,idbutton,status) values(1,1,1)");
	}

	/**
	 * Joins the first two integer columns of each row as "a:b", separated by spaces. Returns ""
	 * when the query gives no rows.
	 */
	String rows(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = ep.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				sb.append(rs.getInt(1)).append(':').append(rs.getInt(2)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Returns a mutable list so tests can append more beans after the first.
	 */
	static <T> List<T> list(T t) {
		List<T> l = new ArrayList<>();
		l.add(t);
		return l;
	}

	/**
	 * Only the id and status are set; every other field keeps its default.
	 */
	static MenuBean menu(int id, int status) {
		MenuBean b = new MenuBean();
		b.setIdmenu(id);
		b.setStatus(status);
		return b;
	}

	static PageBean page(int id, int status) {
		PageBean b = new PageBean();
		b.setId(id);
		b.setStatus(status);
		return b;
	}

	static ButtonBean button(int id, int status) {
		ButtonBean b = new ButtonBean();
		b.setId(id);
		b.setStatus(status);
		return b;
	}

	@Test
	void searchAllRoleListsRoles() {
		SelvaViaBean b = s.searchAllRole(null, ep);
		assertEquals("true", b.getValue());
		// The expected JSON has no fccode, and the roles are listed in id order.
		assertEquals("[{\"id\":1,\"role\":\"Editor\",\"description\":\"editor\"},{\"id\":2,\"role\":\"Reader\",\"description\":\"reader\"}]",
				new Gson().toJson(b.getData()));
	}

	@Test
	void menusPagesAndButtonsOfRoleAreMarked() {
		List<?> m = s.searchMenuByIdRole(ep, 1).getData();
		// Two of the three menu rows come back. The first is role 1's granted menu 1 and the
		// second is an ungranted one.
		assertEquals(2, m.size());
		assertEquals(1, ((MenuBean) m.get(0)).getStatus());
		assertEquals(0, ((MenuBean) m.get(1)).getStatus());
		List<?> p = s.searchPageByIdRoleIdMenu(ep, 1, 1).getData();
		assertEquals(1, ((PageBean) p.get(0)).getStatus());
		assertEquals(0, ((PageBean) p.get(1)).getStatus());
		List<?> bt = s.searchButtonByIdRoleIdPage(ep, 1, 1).getData();
		assertEquals(1, ((ButtonBean) bt.get(0)).getStatus());
		assertEquals(0, ((ButtonBean) bt.get(1)).getStatus());
	}

	@Test
	void unknownRoleGivesMessage10() {
		// Role 9 has no rows at all, so the search fails with message 10.
		SelvaViaBean b = s.searchMenuByIdRole(ep, 9);
		assertEquals("false", b.getValue());
		assertEquals(10, b.getIdmessage());
	}

	@Test
	void saveUpdatesAndAddsRowsOfRole() throws Exception {
		List<MenuBean> l = list(menu(1, 0));
		l.add(menu(2, 1));
		// Menu 1 already has a row and is switched to 0. Menu 2 has none, so a row is added with
		// status 1.
		SelvaViaBean b = s.saveMenuByIdrole(ep, l, 1);
		assertEquals(12, b.getIdmessage());
		assertEquals("1:0 2:1", rows("select idmenu, status from rolemenu where idrole=1 order by idmenu"));
		assertEquals("true", s.savePageByIdRole(ep, 1, list(page(1, 0))).getValue());
		assertEquals("1:0", rows("select idpage, status from rolepage where idrole=1"));
		// Adds button 2 and leaves the existing grant for button 1 untouched.
		assertEquals("true", s.saveButtonByIdRole(ep, list(button(2, 1)), 1).getValue());
		assertEquals("1:1 2:1", rows("select idbutton, status from rolebutton where idrole=1 order by idbutton"));
	}

	@Test
	void saveAnswersFromAllRowsWritten() throws Exception {
		// Role 1 already holds rows for menus 2, 3 and 4, and menu 4 is not in the menu table.
		// Saving menus 1–3 must still succeed with message 12.
		TestDb.exec(ep, "insert into rolemenu(idmenu,idrole,status) values(2,1,1),(3,1,1),(4,1,1)");
		List<MenuBean> l = list(menu(1, 1));
		l.add(menu(2, 1));
		l.add(menu(3, 1));
		SelvaViaBean b = s.saveMenuByIdrole(ep, l, 1);
		assertEquals("true", b.getValue());
		assertEquals(12, b.getIdmessage());
	}

	@Test
	void roleWithNoRowsYetIsGranted() throws Exception {
		// Role 2 starts with no rows, so each save inserts rather than updates.
		assertEquals("true", s.saveMenuByIdrole(ep, list(menu(2, 1)), 2).getValue());
		assertEquals("true", s.savePageByIdRole(ep, 2, list(page(2, 1))).getValue());
		assertEquals("true", s.saveButtonByIdRole(ep, list(button(2, 1)), 2).getValue());
		assertEquals("2:1", rows("select idmenu, status from rolemenu where idrole=2"));
		assertEquals("2:1", rows("select idpage, status from rolepage where idrole=2"));
		assertEquals("2:1", rows("select idbutton, status from rolebutton where idrole=2"));
	}

	@Test
	void savingEmptyListGivesMessage13() {
		// An empty list writes nothing and gives message 13.
		SelvaViaBean b = s.saveMenuByIdrole(ep, new ArrayList<>(), 1);
		assertEquals("false", b.getValue());
		assertEquals(13, b.getIdmessage());
	}
}
