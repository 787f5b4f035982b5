/*
 * Copies each row of a ResultSet into a new Basetext bean and appends it to a list that the caller
 * supplies.
 */
package selvavia.editing.database.table;

import java.sql.ResultSet;
import java.util.ArrayList;

import selvavia.editing.common.Interchange;
import selvavia.exception.SELVAVIAException;

public class BasetextCollection {

	public BasetextCollection(){
	}
	
	/**
	 * The do-while reads the current row before it calls rs.next(), so the caller must already
	 * have moved the cursor onto the first row. Any failure is rethrown as SELVAVIAException, and
	 * beans added before it stay in arr.
	 */
	public void getBasetext(ResultSet rs, ArrayList<Basetext> arr) throws SELVAVIAException {
		Basetext bean= null;
		try{
			do{
				bean = new Basetext();
				bean.setFcrid(rs.getString("fcrid"));
				bean.setFcedition(rs.getString("fcedition"));
				// Only fcname goes through Interchange.U2U. The other strings are stored as read.
				bean.setFcname(Interchange.U2U(rs.getString("fcname")));
				bean.setFnseq(rs.getInt("fnseq"));
				bean.setIdseries(rs.getInt("idseries"));
				bean.setId(rs.getInt("id"));
				bean.setLastupd(rs.getDate("lastupd"));
				bean.setFcbegcsnum(rs.getString("fcbegcsnum"));
				bean.setFcendcsnum(rs.getString("fcendcsnum"));
				bean.setFcbcsline(rs.getString("fcbcsline"));
				bean.setFcecsline(rs.getString("fcecsline"));
				 
				arr.add(bean);
			}while(rs.next());
		}catch (Exception e){
			throw new SELVAVIAException ("BasetextCollection", "getBasetext", e);
		}finally {
			bean = null;
		}
	}
}
