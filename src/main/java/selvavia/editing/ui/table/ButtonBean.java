/*
 * One button: its id, the div it belongs to, a description, a name and a status. Only id and
 * status can be read back.
 */
package selvavia.editing.ui.table;

public class ButtonBean {
	private int id;
	private String div;
	private String description;
	private String name;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
