/*
 * Holds one block of base text: its string ids, type, line and number, edition and two int
 * sequence numbers. The class has setters only, so nothing in it reads the values back.
 */
package selvavia.editing.bean.ep;

public class BasetextBlockBean {
	private String fcrid;
	private String fcgroupid;
	private String fctype;
	private String fccsnumber;
	private String fccsline;
	private String fcwordorg;
	private String fcedition;
	/**
	 * fnseq and fnseqgrp are separate ints, and either one stays 0 until it is set.
	 */
	private int fnseq;
	private int fnseqgrp;

	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}

	public void setFcgroupid(String fcgroupid) {
		this.fcgroupid = fcgroupid;
	}

	public void setFctype(String fctype) {
		this.fctype = fctype;
	}

	public void setFccsnumber(String fccsnumber) {
		this.fccsnumber = fccsnumber;
	}

	public void setFccsline(String fccsline) {
		this.fccsline = fccsline;
	}

	public void setFcwordorg(String fcwordorg) {
		this.fcwordorg = fcwordorg;
	}

	public void setFcedition(String fcedition) {
		this.fcedition = fcedition;
	}

	public void setFnseq(int fnseq) {
		this.fnseq = fnseq;
	}

	public void setFnseqgrp(int fnseqgrp) {
		this.fnseqgrp = fnseqgrp;
	}

}
