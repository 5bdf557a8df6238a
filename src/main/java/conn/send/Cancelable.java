/*
 * Handle returned for a pending send; create wraps a Runnable, and NONE stands for a send that
 * never started.
 */
package conn.send;

public abstract class Cancelable {
	static final Cancelable NONE = new NoneCancelable();
	private volatile boolean cancelled = false;

	public static Cancelable create(final Runnable task) {
		return new RunnableCancelable(task);
	}
}
