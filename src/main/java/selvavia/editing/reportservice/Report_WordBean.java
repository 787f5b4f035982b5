/*
 * Holds one word's report entry as plain mutable properties: where the word sits (sutta, section,
 * unit, line, footnote), an editor, a comment with its author and reason, and a conclusion with
 * its id, author and reason. Each setter stores its argument unchanged and each getter returns the
 * stored field, so there is no validation, no derived value and no required order of calls.
 */
package selvavia.editing.reportservice;

public class Report_WordBean {
	private String editor;
	private String word;
	private String sum;
	private String sutta;
	private String section;
	private String unit;
	private String line;
	private String footnote;
	private String comment;

	private String comment_by;
	private String comment_reason;
	/**
	 * An int, so it reads 0 until setIdconclusion is called, and the getter alone cannot tell that
	 * default from a stored 0.
	 */
	private int idconclusion;	
	private String conclusion;
	private String conclusion_by;
	private String reason;
	/**
	 * idword and idgroup are Strings, unlike idcomment and idconclusion, so they read null until
	 * set and keep whatever text is given, numeric or not.
	 */
	private String idword;

	private String idgroup;
    /**
     * Like idconclusion, a primitive that defaults to 0 rather than null.
     */
    private int idcomment;
	
	public String getComment_reason() {
		return comment_reason;
	}
	public void setComment_reason(String comment_reason) {
		this.comment_reason = comment_reason;
	}
	public String getComment_by() {
		return comment_by;
	}
	public void setComment_by(String comment_by) {
		this.comment_by = comment_by;
	}
	public int getIdcomment() {
		return idcomment;
	}
	public void setIdcomment(int idcomment) {
		this.idcomment = idcomment;
	}
	public int getIdconclusion() {
		return idconclusion;
	}
	public void setIdconclusion(int idconclusion) {
		this.idconclusion = idconclusion;
	}
	public String getConclusion() {
		return conclusion;
	}
	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}
	public String getConclusion_by() {
		return conclusion_by;
	}
	public void setConclusion_by(String conclusion_by) {
		this.conclusion_by = conclusion_by;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getSutta() {
		return sutta;
	}
	public void setSutta(String sutta) {
		this.sutta = sutta;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getLine() {
		return line;
	}
	public void setLine(String line) {
		this.line = line;
	}
	public String getFootnote() {
		return footnote;
	}
	public void setFootnote(String footnote) {
		this.footnote = footnote;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getIdword() {
		return idword;
	}
	public void setIdword(String idword) {
		this.idword = idword;
	}
	public String getIdgroup() {
		return idgroup;
	}
	public void setIdgroup(String idgroup) {
		this.idgroup = idgroup;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
}
