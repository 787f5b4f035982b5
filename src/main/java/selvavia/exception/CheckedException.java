/*
 * Checked exception that records the class and method it came from, plus an optional cause kept
 * both as a Throwable and as its string form. It implements RootCause through getRootCause;
 * getMessage returns the superclass message on both of its branches.
 */
package selvavia.exception;

public class CheckedException extends Exception implements RootCause {

	private static final long serialVersionUID = -44852756835543441L;

	private String method;
	private String classname;
	private String root;
	private Throwable rootCause;

	public CheckedException(String message) { super(message); }
	public CheckedException() { super(); }

	public CheckedException(String message, Throwable rootCause, String method, String classname) {

		super(message);
		this.rootCause = rootCause;
		this.method = method;
		this.classname = classname;
	}

	/**
	 * No message goes to the superclass here, so getMessage returns null, and getRootCause returns
	 * null.
	 */
	public CheckedException(String classnameIn, String methodIn, Exception rootCause) { 

		this.method = methodIn;
		this.classname = classnameIn; 
		this.root = String.valueOf(rootCause);
	}

	public CheckedException(String message, Throwable rootCause, String method, String classname, Exception root) {

		super(message);
		this.rootCause = rootCause;
		this.method = method;
		this.classname = classname;
		this.root = String.valueOf(root);
	}

	public Throwable getRootCause() { return this.rootCause; }
	public String getMethod() { return this.method; }
	public String getClassName() { return this.classname; }

	public String getMessage() {
		if (rootCause == null)
			return super.getMessage();
		else {
			return super.getMessage();
		}
	}
}
