/*
 * Describes one infocard picture, keyed by abbr where the edition picture uses eds and vp. abbr
 * and filename have getters; the other fields have setters only.
 */
package selvavia.editing.ui.table;

public class InfocardPictureBean {
	private String abbr;
	private String filename;
	private String folder;
	private String line;
	private String name;
	/**
	 * date and time are two separate strings, and nothing here checks their format.
	 */
	private String date;
	private String time;
	private String server;
	private String finaltext;

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setFinaltext(String finaltext) {
		this.finaltext = finaltext;
	}

}
