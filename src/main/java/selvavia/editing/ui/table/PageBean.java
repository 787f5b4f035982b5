/*
 * One page entry: its id, page, description, status and the id of its menu. id and status have
 * getters, while page, description and idmenu can only be set.
 */
package selvavia.editing.ui.table;

public class PageBean {
	private int id;
	private String page;
	private String description;
	private int status;
	private int idmenu;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIdmenu(int idmenu) {
		this.idmenu = idmenu;
	}

}
