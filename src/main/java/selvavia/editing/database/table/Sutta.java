/*
 * Plain bean for one sutta row, with a getter and setter per field and no checks. It matches
 * Section without idsutta. SuttaCollection fills every field from a ResultSet row, passing fcname
 * through Interchange.U2U.
 */
package selvavia.editing.database.table;

import java.sql.Date;

public class Sutta {
	
	private String fcrid, fcedition, fcname;
	/**
	 * An int left unset or read from SQL NULL holds 0.
	 */
	private int fnseq, idseries,idbasetext,id ;
	private Date lastupd;
	private String fcbegcsnum, fcendcsnum;
	/**
	 * Kept as strings, so nothing here parses or checks them.
	 */
	private String fcbcsline, fcecsline;
	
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

	public int getIdseries() {
		return idseries;
	}

	public void setIdseries(int idseries) {
		this.idseries = idseries;
	}

	public int getIdbasetext() {
		return idbasetext;
	}

	public void setIdbasetext(int idbasetext) {
		this.idbasetext = idbasetext;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getLastupd() {
		return lastupd;
	}

	public void setLastupd(Date lastupd) {
		this.lastupd = lastupd;
	}

	public String getFcbegcsnum() {
		return fcbegcsnum;
	}

	public void setFcbegcsnum(String fcbegcsnum) {
		this.fcbegcsnum = fcbegcsnum;
	}

	public String getFcendcsnum() {
		return fcendcsnum;
	}

	public void setFcendcsnum(String fcendcsnum) {
		this.fcendcsnum = fcendcsnum;
	}

	public String getFcbcsline() {
		return fcbcsline;
	}

	public void setFcbcsline(String fcbcsline) {
		this.fcbcsline = fcbcsline;
	}

	public String getFcecsline() {
		return fcecsline;
	}

	public void setFcecsline(String fcecsline) {
		this.fcecsline = fcecsline;
	}
}
