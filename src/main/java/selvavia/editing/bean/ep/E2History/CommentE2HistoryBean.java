/*
 * One comment history entry made of four strings: user name, wg, date and description. It has
 * setters only, so the date is already text when it arrives.
 */
package selvavia.editing.bean.ep.E2History;

public class CommentE2HistoryBean {
	private String username;
	private String wg;
	private String date;
	private String description;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWg(String wg) {
		this.wg = wg;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
