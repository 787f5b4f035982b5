/*
 * One emendation history entry made of four strings, with we and wg kept as they stand. It has
 * setters only, and nothing reads the values back here.
 */
package selvavia.editing.bean.ep.E2History;

public class EmendationE2HistoryBean {
	private String username;
	private String we;
	private String date;
	private String wg;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWe(String we) {
		this.we = we;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWg(String wg) {
		this.wg = wg;
	}

}
