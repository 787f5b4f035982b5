/*
 * One unit history entry with a user, unit number, header id, wgu, description and date. iduser is
 * the only field with a getter, so it is the only value other code can read back from this bean.
 */
package selvavia.editing.bean.ep.E2History;

public class UnitE2HistoryBean {
	private int iduser;
	private String username;
	/**
	 * unit and idh are separate ints, and the bean does not tie them together.
	 */
	private int unit;
	private int idh;
	private String wgu;
	private String description;
	private String date;

	public int getIduser() {
		return iduser;
	}

	public void setIduser(int iduser) {
		this.iduser = iduser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public void setIdh(int idh) {
		this.idh = idh;
	}

	public void setWgu(String wgu) {
		this.wgu = wgu;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
