/*
 * One footnote history entry: user, wg, date and ft as strings, plus int ids for group, word and
 * page. It has setters only, and any id that is never set stays 0.
 */
package selvavia.editing.bean.ep.E2History;

public class FootnoteE2HistoryBean {
	private String username;
	private String wg;
	private String date;
	private String ft;
	private int idgroup;
	private int idword;
	private int idpage;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWg(String wg) {
		this.wg = wg;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFt(String ft) {
		this.ft = ft;
	}

	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}

	public void setIdword(int idword) {
		this.idword = idword;
	}

	public void setIdpage(int idpage) {
		this.idpage = idpage;
	}

}
