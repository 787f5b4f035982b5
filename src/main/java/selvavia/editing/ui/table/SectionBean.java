/*
 * One row of a section table. ImportFile fills id, title, line and number, using ranges such as
 * 1-40 for line and number, and leaves detail unset.
 */
package selvavia.editing.ui.table;

public class SectionBean {
	private String id;
	private String title;
	private String line;
	private String number;
	private String detail;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
