/*
 * Lets an object return its stored cause; CheckedException implements it.
 */
package selvavia.exception;

public interface RootCause {
	public Throwable getRootCause();
}
