/*
 * One search hit: its id and description as text, plus the int row and column where it sits. All
 * four fields have setters only.
 */
package selvavia.editing.bean.search;

public class Text2SearchBean {
	private String id;
	private String description;
	private int row;
	private int column;

	public void setId(String id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

}
