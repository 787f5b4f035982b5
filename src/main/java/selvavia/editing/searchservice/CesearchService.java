/*
 * Builds the layout for a search-text picker as a map from row number to the entries on that row.
 * Active content texts, ordered by seq, fill columns 1 to 3 left to right and wrap onto new rows.
 * Active level texts then take column 4 of rows 1, 2, 3 and onward. Content ids get the prefix "C"
 * and level ids the prefix "L", so the two sources stay apart. The map is returned inside a "true"
 * bean, and it is null when there are no active content texts, because the level query runs only
 * after at least one content row.
 */
package selvavia.editing.searchservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.search.Text2SearchBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class CesearchService {

	public SelvaViaBean getTexts2Search(Connection mp,
			Connection ep) {
		ResultSet rs = null;
		Statement stmt = null;
		SelvaViaBean ukitsdbean = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		int row = 1;
		int column = 0;
		// Column 4 is kept for level entries, so content wraps after column 3.
		int columnlayout = 4;//set layout
		Text2SearchBean bean = null;
		ArrayList<Text2SearchBean> list = null;
		Map<Integer,ArrayList<Text2SearchBean>> map = null;
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist == null){
				ukitsdbean = ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
				return ukitsdbean;
			}
		
	
			rs = Excecute.query("SELECT id,description from basetext_content where status=1 order by seq",stmt,ep);
			if(rs!=null&&rs.next()){
				map = new HashMap<Integer,ArrayList<Text2SearchBean>>();
				do{
					//Init row
					if(column<(columnlayout-1))
						column++;
					else{
						row++;
						column=1;
					}
					// Appends to the row's existing list when there is one. The put below
					// registers a list that was created new.
					if(map.containsKey(row))
						list = map.get(row);
					else
						list = new ArrayList<Text2SearchBean>();
					bean = new Text2SearchBean();
					bean.setId("C"+rs.getString("id"));
					bean.setDescription(rs.getString("description"));
					bean.setRow(row);
					bean.setColumn(column);
					list.add(bean);
					map.put(row, list);
				}while(rs.next());
				rs = Excecute.query("SELECT id,description from basetext_level where status=1 ",stmt,ep);
				if(rs!=null&&rs.next()){
					// Level rows restart at row 1. When there are more levels than content rows,
					// new lists are created that hold only the column-4 entry.
					row = 0;
					do{
						row++;
						if(map.containsKey(row))
							list = map.get(row);
						else
							list = new ArrayList<Text2SearchBean>();
						bean = new Text2SearchBean();
						bean.setId("L"+rs.getString("id"));
						bean.setDescription(rs.getString("description"));
						bean.setRow(row);
						bean.setColumn(columnlayout);
						list.add(bean);
						map.put(row, list);
					}while(rs.next());
				}
			}
			
			ukitsdbean = ue.getSELVAVIAMessage("true", idmessage,null,map,"",messagelist);
			return ukitsdbean;
		}catch (Exception e) {
			e.printStackTrace();
			ukitsdbean = ue.getSELVAVIAMessage("HeaderLabelService", "getHeaderH1toH4 ", 0, "", messagelist,e);
			return ukitsdbean;
		}finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist != null){
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ukitsdbean = null;
			ue = null;
		}
	}
}
