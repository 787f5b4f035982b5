/*
 * Row object for a recent-work list, holding thirteen private fields behind plain getters and
 * setters. searchRecentWork in WorkLoadService fills one per database row, setting idh, action,
 * series, basetext, sutta, section and unit.
 */
package selvavia.editing.ui.table;

public class RecentWorkGrid {
	/**
	 * In searchRecentWork this holds the description matched from the status list, or an empty
	 * string when no status code matches.
	 */
	private String action;
	private int idh;
	/**
	 * searchRecentWork sets neither datetime nor any id field other than idh, so on those rows
	 * they keep their defaults: null for datetime, 0 for the ints.
	 */
	private String datetime;
	private int idseries;
	private String series;
	private String basetext;
	private int idbasetext;
	private String sutta;
	private int idsutta;
	private int idsection;
	private String section;
	private int idunit;
	private String unit;
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getIdh() {
		return idh;
	}
	public void setIdh(int idh) {
		this.idh = idh;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public int getIdseries() {
		return idseries;
	}
	public void setIdseries(int idseries) {
		this.idseries = idseries;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getBasetext() {
		return basetext;
	}
	public void setBasetext(String basetext) {
		this.basetext = basetext;
	}
	public int getIdbasetext() {
		return idbasetext;
	}
	public void setIdbasetext(int idbasetext) {
		this.idbasetext = idbasetext;
	}
	public String getSutta() {
		return sutta;
	}
	public void setSutta(String sutta) {
		this.sutta = sutta;
	}
	public int getIdsutta() {
		return idsutta;
	}
	public void setIdsutta(int idsutta) {
		this.idsutta = idsutta;
	}
	public int getIdsection() {
		return idsection;
	}
	public void setIdsection(int idsection) {
		this.idsection = idsection;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public int getIdunit() {
		return idunit;
	}
	public void setIdunit(int idunit) {
		this.idunit = idunit;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
}
