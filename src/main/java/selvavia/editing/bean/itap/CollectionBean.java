/*
 * Plain mutable holder of text and number fields, each with a matching getter and setter, no
 * validation and nothing computed.
 */
package selvavia.editing.bean.itap;

public class CollectionBean {
	/**
	 * fch1 to fch4 are four independent strings; nothing here enforces an order, or that a later
	 * one is set only when an earlier one is.
	 */
	private String fch1;
	private String fch2;
	private String fch3;
	private String fch4;
	private String fcrid;
	/**
	 * fnlevel and fnseq are ints with no range check and read 0 until set.
	 */
	private int fnlevel;
	private String fcedition;
	private String fcname;
	private int fnseq;
	/**
	 * The begin and end values are Strings, not numbers, so comparing them with compareTo is
	 * lexicographic: "10" sorts before "9", and ranges must be parsed before any numeric check.
	 */
	private String fcbegcsnum;
	private String fcbcsline;
	private String fcendcsnum;
	private String fcecsline;
	public String getFch1() {
		return fch1;
	}
	public void setFch1(String fch1) {
		this.fch1 = fch1;
	}
	public String getFch2() {
		return fch2;
	}
	public void setFch2(String fch2) {
		this.fch2 = fch2;
	}
	public String getFch3() {
		return fch3;
	}
	public void setFch3(String fch3) {
		this.fch3 = fch3;
	}
	public String getFch4() {
		return fch4;
	}
	public void setFch4(String fch4) {
		this.fch4 = fch4;
	}
	public String getFcrid() {
		return fcrid;
	}
	public void setFcrid(String fcrid) {
		this.fcrid = fcrid;
	}
	public int getFnlevel() {
		return fnlevel;
	}
	public void setFnlevel(int fnlevel) {
		this.fnlevel = fnlevel;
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
	public String getFcbegcsnum() {
		return fcbegcsnum;
	}
	public void setFcbegcsnum(String fcbegcsnum) {
		this.fcbegcsnum = fcbegcsnum;
	}
	public String getFcbcsline() {
		return fcbcsline;
	}
	public void setFcbcsline(String fcbcsline) {
		this.fcbcsline = fcbcsline;
	}
	public String getFcendcsnum() {
		return fcendcsnum;
	}
	public void setFcendcsnum(String fcendcsnum) {
		this.fcendcsnum = fcendcsnum;
	}
	public String getFcecsline() {
		return fcecsline;
	}
	public void setFcecsline(String fcecsline) {
		this.fcecsline = fcecsline;
	}

}
