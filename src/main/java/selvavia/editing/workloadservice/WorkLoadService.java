/*
 * Builds one user's recent-work list: loads system messages and a status-to-description table,
 * queries ep then eph for the user's rows, and turns each row into a RecentWorkGrid. The list is
 * returned in a SelvaViaBean with value "true", or with "false" and null data when no rows came
 * back; any exception becomes an error bean from SELVAVIAException.
 */
package selvavia.editing.workloadservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.RecentWorkGrid;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class WorkLoadService {

	public SelvaViaBean searchRecentWork(int iduser, Connection ep, Connection eph) {

		List<MessageBean> messagelist = null;
		SELVAVIAException ue = null;
		SelvaViaBean uebean = null;
		List<RecentWorkGrid> uelist = null;
		RecentWorkGrid bean = null;
		RecentWorkDAO recentdao = null;
		ResultSet rs = null;
		Statement stmt = null;
		CommonService commonservice = null;
		ArrayList<String> status = null;
		ArrayList<String> description = null;
		int max = 100;
		
		try {
			uelist = new ArrayList<RecentWorkGrid>();
			ue = new SELVAVIAException();
			uebean = new SelvaViaBean();
			recentdao = new RecentWorkDAO();
			commonservice = new CommonService();
			status = new ArrayList<String>();
			description = new ArrayList<String>();
			
			// Loaded first so the catch block can pass it on; if this call throws, messagelist is
			// still null.
			messagelist = commonservice.searchSystemMessage( ep , stmt , rs);
			// Fills status and description as parallel lists, so description.get(j) is the label
			// for status.get(j).
			commonservice.getStatus(status,description,1,null);
			
			// Queries ep, then eph, and appends rows from each pass. The second pass runs only
			// when fewer than 10 rows were collected.
			for(int i=0; i<2;i++) {			
				rs = recentdao.searchRecentWorkByIdUser(i == 0 ? ep : eph, stmt, iduser+"", max);
				if (rs != null && rs.next()) {		
					do {
						bean = new RecentWorkGrid();
						bean.setIdh(rs.getInt("idh"));
						// action
						bean.setAction("");
						for(int j=0; j < status.size(); j++) {
							// Both sides are trimmed before comparing; the first equal code wins
							// and the loop breaks.
							if(rs.getString("action").trim().equals(status.get(j).trim())) {
								bean.setAction(description.get(j));
								break;
							}
						}
						bean.setSeries(Interchange.U2U(rs.getString("series")));
						bean.setBasetext(Interchange.U2U(rs.getString("basetext")));
						bean.setSutta(Interchange.U2U(rs.getString("sutta")));
						bean.setSection(Interchange.U2U(rs.getString("section")));
						bean.setUnit(rs.getString("unit"));
						uelist.add(bean);
						bean = null;
					} while (rs.next());
				}
				rs = null;
				// Checked after each pass: for example, 7 rows from ep let the eph pass run too,
				// while 12 rows skip it.
				if(uelist.size()>=10) {
					break;
				}
			}

			uebean.setValue( ((uelist == null || uelist.size() == 0) ?  "false" : "true"));
			uebean.setData( ((uelist == null || uelist.size() == 0) ? null : uelist));	
			return uebean;

		} catch (Exception ex) {
			ex.printStackTrace();
			return ue.getSELVAVIAMessage("WorkLoadService", "searchRecentWork ", 0,"", messagelist, ex);
		}
	
	}
}
