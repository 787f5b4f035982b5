/*
 * One stored comment with its word, group and user ids, the author name, the text, the time and a
 * conclusion value. Only iduser, username and comment_date have getters.
 */
package selvavia.editing.bean.epdb;

import java.sql.Timestamp;

public class Comment_contentBean {
	private int id;
	private int idword;
	private int idgroup;
	private int iduser;
	private String username;
	private String comment;
	/**
	 * A java.sql.Timestamp, so it keeps the time of day as well as the date.
	 */
	private Timestamp comment_date;
	private int conclusion;

	public void setId(int id) {
		this.id = id;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Timestamp getComment_date() {
		return comment_date;
	}

	public void setComment_date(Timestamp comment_date) {
		this.comment_date = comment_date;
	}

	public void setConclusion(int conclusion) {
		this.conclusion = conclusion;
	}

}
