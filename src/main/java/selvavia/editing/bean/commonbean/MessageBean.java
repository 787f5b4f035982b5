package selvavia.editing.bean.commonbean;

/**
 * One row of the EP message table.
 */
public class MessageBean {

	private int id;
	private String message;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
