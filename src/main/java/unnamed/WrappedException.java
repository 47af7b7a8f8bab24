/*
 * Unchecked exception keeping only the wrapped exception's message, not its cause; run does
 * nothing.
 */
package unnamed;

public final class WrappedException extends RuntimeException implements Runnable {
	public WrappedException(Exception x) {
		super(x.getMessage());
	}

	public void run() {
	}
}
