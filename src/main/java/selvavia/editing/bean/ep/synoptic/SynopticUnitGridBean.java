/*
 * One synoptic grid cell for a unit: the edition, header id, unit number and content. The fields
 * have setters only and are never read back here.
 */
package selvavia.editing.bean.ep.synoptic;

public class SynopticUnitGridBean {
	private String fcedition;
	private int idh;
	private int unitno;
	private String content;

	public void setFcedition(String fcedition) {
		this.fcedition = fcedition;
	}

	public void setIdh(int idh) {
		this.idh = idh;
	}

	public void setUnitno(int unitno) {
		this.unitno = unitno;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
