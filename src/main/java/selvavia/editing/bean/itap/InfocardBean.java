/*
 * Plain mutable holder of three strings and an int, each read and written through a getter and
 * setter with no checks.
 */
package selvavia.editing.bean.itap;

public class InfocardBean {
	private String dciCode;
	private String abbr;
	private String fctype;//indetitypecode
	/**
	 * freq starts at 0 and is never incremented here; callers set the whole count.
	 */
	private int freq;
	
	public int getFreq() {
		return freq;
	}
	public void setFreq(int freq) {
		this.freq = freq;
	}
	public String getDciCode() {
		return dciCode;
	}
	public void setDciCode(String dciCode) {
		this.dciCode = dciCode;
	}
	public String getAbbr() {
		return abbr;
	}
	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	public String getFctype() {
		return fctype;
	}
	public void setFctype(String fctype) {
		this.fctype = fctype;
	}
	
}
