/*
 * Tests UserService lookups. Users come from itapuser through mp, and their role codes ED and RD
 * are resolved through role.fccode on ep to role ids 1 and 2. Menu permission is read from
 * rolemenu, where only role 1 has rows, for menus 1 and 2.
 */
package selvavia.editing.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selvavia.TestDb;
import selvavia.editing.bean.commonbean.UserBean;
import selvavia.exception.SelvaViaBean;

class UserServiceTest {

	Connection mp, ep;
	UserService s = new UserService();

	/** Users 317 (role ED = 1) and 318 (role RD = 2); role 1 may open menus 1 and 2. */
	@BeforeEach
	void rows() throws Exception {
		mp = TestDb.mp();
		ep = TestDb.ep();
		TestDb.clear(mp, "itapuser");
		TestDb.clear(ep, "role", "rolemenu");
		TestDb.exec(mp, "insert into itapuser(FCRID,FCUSERNAME,FCPASSWORD,FCFIRSTNAME,FCLASTNAME,FKITAPROLE) values"
				+ "('317','ed1','pw','Somchai','K','ED'),('318','rd1','pw','Mali','S','RD')");
		TestDb.exec(ep, "insert into role(id,role,fccode,description) values(1,'Editor','ED','editor'),(2,'Reader','RD','reader')",
				"insert into rolemenu(idmenu,idrole,status) values(1,1,1),(2,1,1)");
	}

	@Test
	void searchUserByFcridResolvesRole() {
		SelvaViaBean b = s.searchUserByFcrid(mp, ep, "318");
		assertEquals("true", b.getValue());
		UserBean u = (UserBean) b.getObject();
		// The string fcrid '318' comes back as the integer iduser 318, and code RD as role id 2.
		assertEquals(318, u.getIduser());
		assertEquals("Mali", u.getFirstname());
		assertEquals(2, u.getIdrole());
	}

	@Test
	void unknownUserGivesMessage9() {
		// An fcrid with no itapuser row gives value "false" with idmessage 9.
		SelvaViaBean b = s.searchUserByFcrid(mp, ep, "999");
		assertEquals("false", b.getValue());
		assertEquals(9, b.getIdmessage());
	}

	@Test
	void searchAllUserListsUsersWithRoles() {
		List<?> l = s.searchAllUser(mp, ep).getData();
		assertEquals(2, l.size());
		// The users are listed 317 then 318, each with its resolved role id.
		assertEquals(1, ((UserBean) l.get(0)).getIdrole());
		assertEquals(2, ((UserBean) l.get(1)).getIdrole());
	}

	@Test
	void checkMenuPermissionByIdRole() {
		// The arguments after the connections are the role id and then the menu id. Role 1 has
		// menu 2 but not menu 3, and role 2 has no rolemenu rows at all, which gives idmessage 10.
		assertEquals("true", s.checkMenuPermissionByIdRole(mp, ep, 1, 2).getValue());
		assertEquals("false", s.checkMenuPermissionByIdRole(mp, ep, 1, 3).getValue());
		assertEquals(10, s.checkMenuPermissionByIdRole(mp, ep, 2, 1).getIdmessage());
	}
}
