/*
 * Wraps the caller's callback for retrying messages: each failure schedules another sendOnce until
 * maxRetry is used up, then the caller sees the last failure; successes pass straight through.
 */
package conn.send;

import app.connection.ConnectionManager;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class RetryCallback implements SendCallback {
	final MsgSender sender;
	final AtomicInteger attempts;
	final Msg msg;
	final List pending;
	final SendCallback delegate;

	RetryCallback(MsgSender sender, AtomicInteger attempts, Msg msg, List pending, SendCallback delegate) {
		this.sender = sender;
		this.attempts = attempts;
		this.msg = msg;
		this.pending = pending;
		this.delegate = delegate;
	}

	@Override
	public void onFail(int code, Throwable cause) {
		// The check reads the count before raising it: with maxRetry 3, failures at attempts 0, 1
		// and 2 resend and the fourth is reported, so there are at most four sends.
		if(attempts.getAndIncrement() < msg.maxRetry) {
			final ScheduledFuture future = ConnectionManager.getExecutor().schedule(() -> {
				sender.addCancelable(pending, sender.sendOnce(msg));
			}, msg.retryInterval, TimeUnit.SECONDS);

			sender.addCancelable(pending, Cancelable.create(() -> {
				if (!future.isDone()) {
					future.cancel(true);
				}
			}));

		} else {
			delegate.onFail(code, cause);
		}
	}

	@Override
	public void onSuccess(JSONObject msg) {
		delegate.onSuccess(msg);
	}
}
