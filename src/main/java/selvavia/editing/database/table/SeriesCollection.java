/*
 * Copies ResultSet rows into Series beans appended to the caller's list.
 */
package selvavia.editing.database.table;

import java.sql.ResultSet;
import java.util.ArrayList;

import selvavia.editing.common.Interchange;
import selvavia.exception.SELVAVIAException;

public class SeriesCollection {
	
	public SeriesCollection(){
	}
	
	/**
	 * The loop reads the current row before rs.next(), so the caller must position the cursor on a
	 * row first. Errors become SELVAVIAException, and beans added before the error stay in series.
	 */
	public void getSeries(ResultSet rs, ArrayList<Series> series) throws SELVAVIAException {
		Series bean = null;
		try {
			do{
				bean = new Series();
				bean.setId(rs.getInt("id"));
				bean.setFcedition(rs.getString("fcedition"));
				// Only fcname goes through Interchange.U2U.
				bean.setFcname(Interchange.U2U(rs.getString("fcname")));
				bean.setFcrid(rs.getString("fcrid"));
				bean.setFnseq(rs.getInt("fnseq"));
				
				bean.setLastupd(rs.getDate("lastupd"));
				series.add(bean);
				bean = null;
			}while (rs.next());
		}catch (Exception e) {
			throw new SELVAVIAException ("SeriesCollection", "getSeries", e);
		}finally{
			bean = null;
		}		
	}
}
