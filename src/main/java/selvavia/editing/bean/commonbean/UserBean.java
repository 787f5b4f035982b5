/*
 * Plain data holder in which each private field has one getter and one setter and nothing else. No
 * value is checked, so an unset int field reads 0 and an unset String reads null.
 */
package selvavia.editing.bean.commonbean;

/**
 * An ITAP user with the id of its EP role.
 */
public class UserBean {

	/**
	 * Held as an int here, while the EP beans in this document keep their fcrid as a String.
	 */
	private int fcrid;
	private int iduser;
	/**
	 * The role id and rolecode are set separately, and changing one leaves the other as it was.
	 */
	private int idrole;
	private String username;
	private String firstname;
	private String lastname;
	private String rolecode;

	public int getFcrid() {
		return fcrid;
	}

	public void setFcrid(int fcrid) {
		this.fcrid = fcrid;
	}

	public int getIduser() {
		return iduser;
	}

	public void setIduser(int iduser) {
		this.iduser = iduser;
	}

	public int getIdrole() {
		return idrole;
	}

	public void setIdrole(int idrole) {
		this.idrole = idrole;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getRolecode() {
		return rolecode;
	}

	public void setRolecode(String rolecode) {
		this.rolecode = rolecode;
	}

}
