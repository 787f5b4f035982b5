/*
 * Plain bean for one series row, with a getter and setter per field and no checks.
 * SeriesCollection fills every field from a ResultSet row.
 */
package selvavia.editing.database.table;

import java.sql.Date;

public class Series {
	
	private int id ;
	private String fcrid;
	private String fcedition;
	private String fcname;
	private int fnseq;
	/**
	 * Null when the column is NULL or never set.
	 */
	private Date lastupd;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFcrid() {
		return fcrid;
	}

	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}
	
	public String getFcedition() {
		return fcedition;
	}

	public void setFcedition(String fcedition) {
		this.fcedition = fcedition;
	}

	public String getFcname() {
		return fcname;
	}

	public void setFcname(String fcname) {
		this.fcname = fcname;
	}
	
	public int getFnseq() {
		return fnseq;
	}

	public void setFnseq(int fnseq) {
		this.fnseq = fnseq;
	}

	public Date getLastupd() {
		return lastupd;
	}

	public void setLastupd(Date lastupd) {
		this.lastupd = lastupd;
	}
}
