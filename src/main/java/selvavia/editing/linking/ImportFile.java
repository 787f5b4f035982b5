/*
 * Builds the table of suttas under one MP level-2 header. It loads the EP system messages first,
 * then asks MP for the level-3 rows below the header and turns each row into a SectionBean with a
 * trimmed id and title and with line and number ranges. The result or any error comes back in a
 * SelvaViaBean, and the two connections are left open for the caller to close.
 */
package selvavia.editing.linking;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.SectionBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.MPCollectionService;

public class ImportFile {

	/**
	 * The level-3 rows (suttas) under the level-2 header fcridh2, in MP order, read like
	 * ContentService.editing_sectiontable reads sections. Message 5 without system messages,
	 * 4 when MP has no sutta; any exception becomes an error bean with code 0.
	 */
	public SelvaViaBean getSuttaTable(final Connection mp, final Connection ep, final String fcridh2) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = new SELVAVIAException();
		List<MessageBean> messageList = null;
		Map<String, List<CollectionBean>> suttaMap = null;
		List<CollectionBean> sutta = null;
		List<SectionBean> suttaBean_ls = null;
		SectionBean sb1 = null;
		SelvaViaBean ueBean = null;
		try {
			messageList = new CommonService().searchSystemMessage(ep, stmt, rs);
			// A null message list ends the method here, before MP is queried.
			if (messageList == null) {
				return ue.getSELVAVIAMessage("false", 5, null, "", messageList);
			}
			MPCollectionService mpCollectionService = new MPCollectionService();
			/* FCFNLEVEL=2 */
			rs = mpCollectionService.searchHeaderByFchFnlevel(mp, "2", fcridh2, stmt, "3");
			// A null result set or an empty one means the header has no suttas, which gives
			// message 4.
			if (rs == null || !rs.next()) {
				return ue.getSELVAVIAMessage("false", 4, null, "", messageList);
			}
			suttaMap = mpCollectionService.setCollectionBean(rs, 3, null);
			// The map is keyed by header id, so the list under fcridh2 holds this header's suttas.
			sutta = suttaMap.get(fcridh2);
			suttaBean_ls = new ArrayList<SectionBean>();
			for (int k = 0; k < sutta.size(); k++) {
				sb1 = new SectionBean();
				sb1.setId(sutta.get(k).getFcrid().trim());
				sb1.setTitle(sutta.get(k).getFcname().trim());
				sb1.setLine(sutta.get(k).getFcbcsline().trim() + "-" + sutta.get(k).getFcecsline().trim());
				sb1.setNumber(sutta.get(k).getFcbegcsnum().trim() + "-" + sutta.get(k).getFcendcsnum().trim());
				suttaBean_ls.add(sb1);
			}
			ueBean = new SelvaViaBean();
			ueBean.setValue("true");
			ueBean.setData(suttaBean_ls);
			return ueBean;
		} catch (Exception e) {
			e.printStackTrace();
			// messageList is still null here if searchSystemMessage itself threw.
			return ue.getSELVAVIAMessage("ImportFile", "getSuttaTable", 0, "", messageList, e);
		} finally {
			// Only the result set and statement are closed here; mp and ep stay open.
			ConnectionFactory.closeResultSet(rs);
			ConnectionFactory.closeStatement(stmt);
		}
	}
}
