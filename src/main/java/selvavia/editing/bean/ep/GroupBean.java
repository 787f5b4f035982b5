/*
 * Holds one word group: its string ids, its text and the int ids of the group and the word.
 * fcgroupid, content, fcrid and idword have getters, while fnseq, fnseqgrp and idgroup can only be
 * set.
 */
package selvavia.editing.bean.ep;

public class GroupBean {
	private String fcgroupid;
	private String content;
	private String fcrid;
	private int fnseq;
	private int fnseqgrp;
	/**
	 * The int idgroup sits beside the string fcgroupid, and nothing here keeps the two in step.
	 */
	private int idgroup;
	private int idword;

	public String getFcgroupid() {
		return fcgroupid;
	}

	public void setFcgroupid(String fcgroupid) {
		this.fcgroupid = fcgroupid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}

	public int getIdword() {
		return idword;
	}

	public void setIdword(int idword) {
		this.idword = idword;
	}

}
