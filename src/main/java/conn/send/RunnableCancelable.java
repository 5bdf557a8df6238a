/*
 * Cancelable that holds the Runnable given to Cancelable.create.
 */
package conn.send;

final class RunnableCancelable extends Cancelable {
	final Runnable task;
	RunnableCancelable(Runnable task) {
		this.task = task;
	}
}
