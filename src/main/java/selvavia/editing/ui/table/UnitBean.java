/*
 * One unit row: the header id, the unit, its status both as an int id and as text, and the content
 * and detail.
 */
package selvavia.editing.ui.table;

public class UnitBean {
	private int idh;
	private String unit;
	/**
	 * idstatus and status are set separately, and nothing keeps the two in step.
	 */
	private int idstatus;
	private String status;
	private String content;
	private String detail;

	public int getIdh() {
		return idh;
	}

	public void setIdh(int idh) {
		this.idh = idh;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getIdstatus() {
		return idstatus;
	}

	public void setIdstatus(int idstatus) {
		this.idstatus = idstatus;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
