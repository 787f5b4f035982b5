/*
 * Fetches editing users and menu rights. User records come from the ITAP user service on the mp
 * connection, while role ids and role-menu rows come from DAOs on ep. Each method first loads the
 * system message list through CommonService, so that failures come back as message beans built by
 * SELVAVIAException with a message id; if the list cannot be loaded, the reply uses id 0. Replies
 * are SelvaViaBean objects with value "true" or "false" rather than thrown exceptions. The finally
 * blocks close the result set and statement and clear the message list.
 */
package selvavia.editing.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.commonbean.UserBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.RoleDAO;
import selvavia.editing.dao.RoleMenuDAO;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.ITAPUserService;

public class UserService {
    public UserService() {
    }
	

	/**
	 * Builds one UserBean from the first ITAP row for fcrid, then takes the id of the first role
	 * whose trimmed code equals the user's trimmed role code. Message 9 means no user row, 10 an
	 * empty role table and 11 a role code with no match. A non-numeric FCRID or a null column
	 * throws into the catch and becomes an exception reply.
	 */
	public SelvaViaBean searchUserByFcrid(Connection mp, Connection ep, String fcrid) {
		Statement stmt = null;
		ResultSet rs = null;
		SELVAVIAException ue = null;
		List<MessageBean> messagelist = null;

		try {
			int idmessage = 0;

			SelvaViaBean uebean = null;
			CommonService commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();

			if(messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			ITAPUserService itapuserservice = null;
			itapuserservice = new ITAPUserService();
			rs = itapuserservice.searchByFcrid(mp, stmt, fcrid);

			if(rs != null && rs.next()) {
				RoleDAO roledao = new RoleDAO();
				UserBean userbean = new UserBean();

				userbean.setFcrid(Integer.parseInt(rs.getString("FCRID").trim()));
				userbean.setUsername(rs.getString("FCUSERNAME").trim());
				userbean.setFirstname(rs.getString("FCFIRSTNAME").trim());
				userbean.setLastname(rs.getString("FCLASTNAME").trim());
				userbean.setIduser(userbean.getFcrid());
				// Starting at 0 lets the check after the loop tell that no role matched.
				userbean.setIdrole(0);
				userbean.setRolecode(rs.getString("FKITAPROLE"));

				// The user row is no longer needed, so rs is reused for the role query.
				rs = roledao.searchAll(ep, stmt);
				if(rs != null && rs.next()) {
					do {
						if(rs.getString("fccode").trim().equals(userbean.getRolecode().trim())) {
							userbean.setIdrole(rs.getInt("id"));
							break;
						}
					} while(rs.next());

					if(userbean.getIdrole() == 0) {
						idmessage = 11;
						return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
					}

					uebean = new SelvaViaBean();
					uebean.setValue("true");
					uebean.setObject(userbean);
					userbean = null;
				} else {
					idmessage = 10;
					return ue.getSELVAVIAMessage("false", idmessage, null, " role ", messagelist);
				}

				return uebean;
			} else {
				idmessage = 9;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
		} catch(Exception e) {
			e.printStackTrace();
				
			return ue.getSELVAVIAMessage("UserService", "searchUserByFcrid ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null) {
				messagelist.clear();
				messagelist = null;
			}
		}
	}


	/**
	 * Replies "true" when any role-menu row for idrole has the requested idmenu, stopping at the
	 * first match. Example: rows for menus 2 and 5 give "true" for 5 and "false" for 3. A role
	 * with no rows at all gets message 10 rather than a plain "false" bean.
	 */
	public SelvaViaBean checkMenuPermissionByIdRole(Connection mp, Connection ep, int idrole, int idmenu) {
		Statement stmt = null;
		ResultSet rs = null;
		SELVAVIAException ue = null;
		List<MessageBean> messagelist = null;

		try {
			int idmessage = 0;

			SelvaViaBean uebean = null;
			CommonService commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();

			if(messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			RoleMenuDAO rolemenudao = new RoleMenuDAO();

			rs = rolemenudao.searchByIdrole(ep, stmt, idrole);
			if(rs != null && rs.next()) {
				uebean = new SelvaViaBean();
				uebean.setValue("false");
				do {
					if(rs.getInt("idmenu") == idmenu) {
						uebean.setValue("true");
						break;
					}
				} while(rs.next());

				uebean.setDescription("");
				return uebean;
			} else {
				idmessage = 10;
				return ue.getSELVAVIAMessage("false", idmessage, null, " rolemenu ", messagelist);
			}
		} catch(Exception e) {
			e.printStackTrace();

			return ue.getSELVAVIAMessage("UserService", "checkMenuPermissionByIdRole ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null) {
				messagelist.clear();
				messagelist = null;
			}
		}
	}


	/**
	 * Collects every user first, then for each role row scans the whole list and sets the id on
	 * every user whose code matches. Users whose code matches no role keep idrole 0 and stay in
	 * the list, where the single-user lookup would reply with message 11. The list goes in through
	 * setData, not setObject. No users gives message 9; users with an empty role table give
	 * message 10.
	 */
	public SelvaViaBean searchAllUser(Connection mp, Connection ep) {
		Statement stmt = null;
		ResultSet rs = null;
		SELVAVIAException ue = null;
		List<MessageBean> messagelist = null;

		try {
			int idmessage = 0;

			SelvaViaBean uebean = null;
			CommonService commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();

			if(messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			ITAPUserService itapuserservice = null;
			itapuserservice = new ITAPUserService();
			rs = itapuserservice.searchAll(mp, stmt);

			if(rs != null && rs.next()) {
				RoleDAO roledao = new RoleDAO();
				UserBean userbean = null;
				List<UserBean> userlist = new ArrayList<UserBean>();

				do {
					userbean = new UserBean();

					userbean.setFcrid(Integer.parseInt(rs.getString("FCRID").trim()));
					userbean.setUsername(rs.getString("FCUSERNAME").trim());
					userbean.setFirstname(rs.getString("FCFIRSTNAME").trim());
					userbean.setLastname(rs.getString("FCLASTNAME").trim());
					userbean.setIduser(userbean.getFcrid());
					userbean.setIdrole(0);
					userbean.setRolecode(rs.getString("FKITAPROLE"));

					userlist.add(userbean);
					userbean = null;
				} while(rs.next());

				rs = roledao.searchAll(ep, stmt);
				if(rs != null && rs.next()) {
					do {
						for(int i=0; i<userlist.size(); i++) {
							if(rs.getString("fccode").trim().equals(userlist.get(i).getRolecode().trim())) {
								userlist.get(i).setIdrole(rs.getInt("id"));
							}
						}
					} while(rs.next());

					uebean = new SelvaViaBean();
					uebean.setValue("true");
					uebean.setData(userlist);
					userlist = null;
				} else {
					idmessage = 10;
					return ue.getSELVAVIAMessage("false", idmessage, null, " role ", messagelist);
				}

				return uebean;
			} else {
				idmessage = 9;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
		} catch(Exception e) {
			e.printStackTrace();

			return ue.getSELVAVIAMessage("UserService", "searchAllUser ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null) {
				messagelist.clear();
				messagelist = null;
			}
		}
	}

}
