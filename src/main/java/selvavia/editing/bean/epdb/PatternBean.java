/*
 * Plain mutable holder for one pattern entry, whose getters return and setters overwrite private
 * fields with no validation.
 */
package selvavia.editing.bean.epdb;

public class PatternBean {
	private int idword;// key_tlf abt
	private int idpattern;// nb pattern word
	private String content;// pattern character
	/**
	 * choose, status and em are bare ints with no range check; each starts at 0, so any meaning
	 * given to 0 is shared with the unset state.
	 */
	private int choose;
	private int status;
	private int em;
	private int idgroup;

	public int getIdword() {
		return idword;
	}

	public void setIdword(int idword) {
		this.idword = idword;
	}

	public int getIdpattern() {
		return idpattern;
	}

	public void setIdpattern(int idpattern) {
		this.idpattern = idpattern;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getChoose() {
		return choose;
	}

	public void setChoose(int choose) {
		this.choose = choose;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEm() {
		return em;
	}

	public void setEm(int em) {
		this.em = em;
	}

	public int getIdgroup() {
		return idgroup;
	}

	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}

}
