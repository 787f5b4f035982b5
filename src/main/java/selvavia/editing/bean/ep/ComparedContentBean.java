/*
 * Holds one compared entry: base ids, its own id, two sequence numbers, the matching and editing
 * text and an int dif. Only fcrid, matching, editing and dif have getters, so the other fields can
 * be set but not read through this class.
 */
package selvavia.editing.bean.ep;

public class ComparedContentBean {
	private String fcbasegroupid;
	private String fcbaseid;
	private String fcrid;
	private int fnseq;
	private int fnseqgrp;
	private String matching;
	private String editing;
	/**
	 * A plain int that stays 0 if it is never set.
	 */
	private int dif;
	private String msseds;

	public void setFcbasegroupid(String fcbasegroupid) {
		this.fcbasegroupid = fcbasegroupid;
	}

	public void setFcbaseid(String fcbaseid) {
		this.fcbaseid = fcbaseid;
	}

	public String getFcrid() {
		return fcrid;
	}

	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}

	public void setFnseq(int fnseq) {
		this.fnseq = fnseq;
	}

	public void setFnseqgrp(int fnseqgrp) {
		this.fnseqgrp = fnseqgrp;
	}

	public String getMatching() {
		return matching;
	}

	public void setMatching(String matching) {
		this.matching = matching;
	}

	public String getEditing() {
		return editing;
	}

	public void setEditing(String editing) {
		this.editing = editing;
	}

	public int getDif() {
		return dif;
	}

	public void setDif(int dif) {
		this.dif = dif;
	}

	public void setMsseds(String msseds) {
		this.msseds = msseds;
	}

}
