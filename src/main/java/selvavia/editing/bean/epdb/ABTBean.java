/*
 * Mutable record of one entry's values: every property is a private field whose getter returns it
 * and whose setter overwrites it, with no checks, defaults or derived values. Int fields read 0
 * and String fields read null until set, so a caller cannot tell an unset int from a stored 0.
 */
package selvavia.editing.bean.epdb;

public class ABTBean {
	private int idword;//key_tlf
	private int idh;//นับจำนวน abt ของ apw	

	private String fcrid;
	private int lineno;
	private String fctype;
	private int fnseqgrp;
	private String content;
	
	private int fnseq;
	private String fcgroupid;
	private int unitno;
	private String ebt;
	private String dtp;
	
	/**
	 * status, newunit, new_idh and idgroup are independent of unitno and idh; no setter here
	 * copies or compares one to another, so a caller wanting them in step must set each one.
	 */
	private int status;
	private int newunit;
	private int new_idh;
	/**
	 * The idword and idgroup pair also appears, with the same int type, on PatternBean and
	 * VariantmssedsBean.
	 */
	private int idgroup;
	
	public int getIdword() {
		return idword;
	}
	public void setIdword(int idword) {
		this.idword = idword;
	}
	public int getIdh() {
		return idh;
	}
	public void setIdh(int idh) {
		this.idh = idh;
	}
	public String getFcrid() {
		return fcrid;
	}
	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}
	public int getLineno() {
		return lineno;
	}
	public void setLineno(int lineno) {
		this.lineno = lineno;
	}
	public String getFctype() {
		return fctype;
	}
	public void setFctype(String fctype) {
		this.fctype = fctype;
	}
	public int getFnseqgrp() {
		return fnseqgrp;
	}
	public void setFnseqgrp(int fnseqgrp) {
		this.fnseqgrp = fnseqgrp;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getFnseq() {
		return fnseq;
	}
	public void setFnseq(int fnseq) {
		this.fnseq = fnseq;
	}
	public String getFcgroupid() {
		return fcgroupid;
	}
	public void setFcgroupid(String fcgroupid) {
		this.fcgroupid = fcgroupid;
	}
	public int getUnitno() {
		return unitno;
	}
	public void setUnitno(int unitno) {
		this.unitno = unitno;
	}
	public String getEbt() {
		return ebt;
	}
	public void setEbt(String ebt) {
		this.ebt = ebt;
	}
	public String getDtp() {
		return dtp;
	}
	public void setDtp(String dtp) {
		this.dtp = dtp;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getNewunit() {
		return newunit;
	}
	public void setNewunit(int newunit) {
		this.newunit = newunit;
	}
	public int getNew_idh() {
		return new_idh;
	}
	public void setNew_idh(int new_idh) {
		this.new_idh = new_idh;
	}
	public int getIdgroup() {
		return idgroup;
	}
	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}

}
