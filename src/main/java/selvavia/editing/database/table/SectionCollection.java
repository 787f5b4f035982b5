/*
 * Copies ResultSet rows into Section beans appended to the caller's list.
 */
package selvavia.editing.database.table;

import java.sql.ResultSet;
import java.util.ArrayList;

import selvavia.editing.common.Interchange;
import selvavia.exception.SELVAVIAException;

public class SectionCollection {

	public SectionCollection(){
	}
	
	/**
	 * The cursor must already sit on the first row, because the loop reads before it calls
	 * rs.next(). Rows added before a failure remain in arr.
	 */
	public void getSection(ResultSet rs, ArrayList<Section> arr) throws SELVAVIAException {
		Section bean= null;
		try{
			do{
				bean = new Section();
				bean.setFcrid(rs.getString("fcrid"));
				bean.setFcedition(rs.getString("fcedition"));
				bean.setFcname(Interchange.U2U(rs.getString("fcname")));
				bean.setFnseq(rs.getInt("fnseq"));
				bean.setIdseries(rs.getInt("idseries"));
				// These two ints go beyond Basetext's columns, so the query must select idbasetext
				// and idsutta, or getInt throws.
				bean.setIdbasetext(rs.getInt("idbasetext"));
				bean.setIdsutta(rs.getInt("idsutta"));
				bean.setId(rs.getInt("id"));
				bean.setLastupd(rs.getDate("lastupd"));
				bean.setFcbegcsnum(rs.getString("fcbegcsnum"));
				bean.setFcendcsnum(rs.getString("fcendcsnum"));
				bean.setFcbcsline(rs.getString("fcbcsline"));
				bean.setFcecsline(rs.getString("fcecsline"));
				 
				arr.add(bean);
			}while(rs.next());
		}catch (Exception e){
			throw new SELVAVIAException ("SuttaCollection", "getSutta", e);
		}finally {
			bean = null;
		}
	}
}
