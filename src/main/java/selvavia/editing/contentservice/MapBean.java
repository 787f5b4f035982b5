/*
 * Holds one mapped value: an index, a count, the value text, a vposition and a seq. valinfo,
 * vposition and seq have getters, while index and valcount can be set but not read back.
 */
package selvavia.editing.contentservice;

public class MapBean {
	private int index;
	private int valcount;
	private String valinfo;
	private int vposition;
	private int seq;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setValcount(int valcount) {
		this.valcount = valcount;
	}

	public String getValinfo() {
		return valinfo;
	}

	public void setValinfo(String valinfo) {
		this.valinfo = valinfo;
	}

	public int getVposition() {
		return vposition;
	}

	public void setVposition(int vposition) {
		this.vposition = vposition;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
