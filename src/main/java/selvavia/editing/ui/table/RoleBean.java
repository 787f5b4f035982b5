/*
 * One role: an int id, the role text and a description, all with setters only.
 */
package selvavia.editing.ui.table;

public class RoleBean {
	private int id;
	private String role;
	private String description;

	public void setId(int id) {
		this.id = id;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
