/*
 * Plain mutable holder: each private field has a getter that returns it and a setter that
 * overwrites it, with no validation and no link between fields. Two fields are java.sql.Timestamp
 * and the rest are String or int, so unset values read as null or 0.
 */
package selvavia.editing.bean.epdb;

import java.sql.Timestamp;

public class VariantmssedsBean {
	private int idword;//key_tlf
	private String fcrid;
	private String content;
	/**
	 * ucontent is a separate string from content; nothing here derives one from the other, so
	 * updating one leaves the other as it was.
	 */
	private String ucontent;
	/**
	 * getLastupd and getFinal_checking_datetime return the stored Timestamp itself, and the
	 * setters keep the caller's object; since Timestamp is mutable, calling setTime on either side
	 * changes the value the bean holds.
	 */
	private Timestamp lastupd;
	private String fcdcicode;
	private String fcpicture;
	/**
	 * ifccsline and ifcline are ints while CollectionBean keeps its line values as Strings, so
	 * moving data between them needs an explicit parse.
	 */
	private int ifccsline;
	private int ifcline;
	
	private int idpattern;
	private String final_checking;
	private Timestamp final_checking_datetime;
	
	private int infocard;
	private int idgroup;
	
	/**
	 * fcgroupid is a String kept beside the int idgroup with no conversion between them.
	 */
	private String fcgroupid;
	
	private int wordno;
	
	public int getWordno() {
		return wordno;
	}
	public void setWordno(int wordno) {
		this.wordno = wordno;
	}
	public int getIdgroup() {
		return idgroup;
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
	public String getFcrid() {
		return fcrid;
	}
	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Timestamp getLastupd() {
		return lastupd;
	}
	public void setLastupd(Timestamp lastupd) {
		this.lastupd = lastupd;
	}
	public String getFcdcicode() {
		return fcdcicode;
	}
	public void setFcdcicode(String fcdcicode) {
		this.fcdcicode = fcdcicode;
	}
	public String getFcpicture() {
		return fcpicture;
	}
	public void setFcpicture(String fcpicture) {
		this.fcpicture = fcpicture;
	}
	public int getIdpattern() {
		return idpattern;
	}
	public void setIdpattern(int idpattern) {
		this.idpattern = idpattern;
	}
	public String getFinal_checking() {
		return final_checking;
	}
	public void setFinal_checking(String final_checking) {
		this.final_checking = final_checking;
	}
	public Timestamp getFinal_checking_datetime() {
		return final_checking_datetime;
	}
	public void setFinal_checking_datetime(Timestamp final_checking_datetime) {
		this.final_checking_datetime = final_checking_datetime;
	}
	public int getInfocard() {
		return infocard;
	}
	public void setInfocard(int infocard) {
		this.infocard = infocard;
	}
	public int getIfccsline() {
		return ifccsline;
	}
	public void setIfccsline(int ifccsline) {
		this.ifccsline = ifccsline;
	}
	public int getIfcline() {
		return ifcline;
	}
	public void setIfcline(int ifcline) {
		this.ifcline = ifcline;
	}
	public String getUcontent() {
		return ucontent;
	}
	public void setUcontent(String ucontent) {
		this.ucontent = ucontent;
	}
	public String getFcgroupid() {
		return fcgroupid;
	}
	public void setFcgroupid(String fcgroupid) {
		this.fcgroupid = fcgroupid;
	}
	
}
