/*
 * Describes one edition picture: file name and folder, eds, vp and line, a name, date and time as
 * text, a server and the final text. Only filename has a getter; every other field can only be
 * set.
 */
package selvavia.editing.ui.table;

public class EdsPictureBean {
	private String eds;
	private String filename;
	private String folder;
	private String vp;
	private String line;
	private String name;
	/**
	 * date and time are kept as two separate strings, and neither is checked for format.
	 */
	private String date;
	private String time;
	private String server;
	private String finaltext;

	public void setEds(String eds) {
		this.eds = eds;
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

	public void setVp(String vp) {
		this.vp = vp;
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
