/*
 * Checked error whose constructors are open only to this package and to subclasses.
 */
package bralazo.profiler;

public class ProfilerException extends Exception {
	
	protected ProfilerException() {}
	
	protected ProfilerException(String msg) {
		super(msg);
	}
	
}
