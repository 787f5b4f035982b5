/*
 * Wraps one ELBean in _source and exposes it through getSource.
 */
package selvavia.editing.reportservice;

public class ELALL {
	private ELBean _source;

	public ELBean getSource() {
		return _source;
	}

}
