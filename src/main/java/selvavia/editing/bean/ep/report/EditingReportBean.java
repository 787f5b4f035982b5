/*
 * One report row: a word with its counts, ids, its place in the text (line, unit, h3, h4), user
 * data, footnote and comment. Only word, count, sum, idh, idword and iduser can be read back; the
 * rest have setters only.
 */
package selvavia.editing.bean.ep.report;

public class EditingReportBean {
	private String word;
	private int count;
	/**
	 * sum and sumstr are stored independently, so setting sum does not fill sumstr, and a caller
	 * that needs both must set both.
	 */
	private int sum;
	private String sumstr;
	private int idh;
	private int idword;
	private int idgroup;
	private int iduser;
	private String line;
	private String unit;
	/**
	 * h3 and h4 are strings, while idh is an int; nothing here converts one to the other.
	 */
	private String h3;
	private String h4;
	private String username;
	private String name;
	private String ft;
	private String comment;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public void setSumstr(String sumstr) {
		this.sumstr = sumstr;
	}

	public int getIdh() {
		return idh;
	}

	public void setIdh(int idh) {
		this.idh = idh;
	}

	public int getIdword() {
		return idword;
	}

	public void setIdword(int idword) {
		this.idword = idword;
	}

	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}

	public int getIduser() {
		return iduser;
	}

	public void setIduser(int iduser) {
		this.iduser = iduser;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setH3(String h3) {
		this.h3 = h3;
	}

	public void setH4(String h4) {
		this.h4 = h4;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFt(String ft) {
		this.ft = ft;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
