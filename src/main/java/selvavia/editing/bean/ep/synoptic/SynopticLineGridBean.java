/*
 * One synoptic grid line: a line number kept as text and its content, both with setters only.
 */
package selvavia.editing.bean.ep.synoptic;

public class SynopticLineGridBean {
	private String lineno;
	private String content;

	public void setLineno(String lineno) {
		this.lineno = lineno;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
