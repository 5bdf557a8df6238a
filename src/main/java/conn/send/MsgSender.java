/*
 * Sends a Msg over the current connection and reports the outcome through msg.callback. It reports
 * -1 when there is no connection, -2 when the write fails, -3 when no matching reply arrives
 * within msg.timeout seconds, and onSuccess with the reply. Messages with an id register a
 * ReplyListener and a timer. Retrying messages first get their callback wrapped in a
 * RetryCallback, which calls sendOnce again. Each send returns a Cancelable for the pending work.
 */
package conn.send;

import android.text.TextUtils;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.dispatch.MsgDispatcher;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.facade.InKeConnFacade;

import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class MsgSender {
	final MsgMatcher matcher;

	public MsgSender() {
		this(DefaultMsgMatcher.INSTANCE);
	}

	private Cancelable sendWithRetry(Msg msg) {
		// Retries are driven by failures, and sendOnce only schedules a timeout when timeout is
		// positive, so a zero timeout would leave a missing reply unreported.
		ConnUtils.checkState(msg.timeout > 0);
		ConnUtils.checkArgument(msg.retryInterval > 0);
		ConnUtils.checkArgument(msg.maxRetry > 0);

		final AtomicInteger attempts = new AtomicInteger(0);
		final ArrayList pending = new ArrayList();
		final SendCallback delegate = msg.callback;

		// The callback is swapped before the first send so every failure, including the
		// synchronous -1 path, goes through the retry logic; all resends share the attempts
		// counter and the pending list.
		msg.callback = new RetryCallback(this, attempts, msg, pending, delegate);
		addCancelable(pending, sendOnce(msg));
		return new SendCancelable(this, pending);
	}

	final Cancelable sendOnce(Msg msg) {
		/* 1. check hasConnect */
		Connection conn = InKeConnFacade.getInstance().getLauncher().getConnection();
		if(conn == null) {
			// Reported synchronously, before send returns.
			msg.callback.onFail(-1, null);
			return Cancelable.NONE;
		}

		if(TextUtils.isEmpty(msg.id)) {
			ConnLog.info("SendEx", "send msg without Id, but with callback. callback.onSuccess never will call");
			final Future future = conn.sendMessage(msg.cmd, msg.body, new SendResultHandler(this, msg));
			return Cancelable.create(() -> {
				if (future != null && !future.isDone()) {
					future.cancel(true);
				}
			});
		} else {
			matcher.attachId(msg, msg.id);
			final Future future = conn.sendMessage(msg.cmd, msg.body, new SendResultListener(this, msg));
			if(future == null) {
				return Cancelable.NONE;
			}

			final AtomicReference timeoutFuture = new AtomicReference(null);
			final MsgDispatcher dispatcher = MsgDispatcher.getInstance();
			final MsgObserver replyMsg = new ReplyListener(this, msg, timeoutFuture, dispatcher);
			// The listener receives every dispatched message and filters by id itself.
			dispatcher.register("*", "*", replyMsg);

			if(msg.timeout > 0) {
				timeoutFuture.set(ConnectionManager.getExecutor().schedule(() -> {
					// msg timeout
					if(!future.isDone() || future.isSuccess()) {
						future.cancel(true);
						msg.callback.onFail(-3, null);
					}

					dispatcher.unregister(replyMsg);
				}, msg.timeout, TimeUnit.SECONDS));
			}

			return Cancelable.create(() -> {
				// cancel sending
				if(!future.isDone()) {
					future.cancel(true);
				}

				dispatcher.unregister(replyMsg);

				// cancel timeout
				final ScheduledFuture timing = (ScheduledFuture) timeoutFuture.get();
				if(timing != null && !timing.isDone()) {
					timing.cancel(true);
				}
			});
		}
	}

	public MsgSender(MsgMatcher matcher) {
		this.matcher = matcher;
	}

	public Cancelable send(Msg msg) {
		if(msg.retry) {
			return sendWithRetry(msg);
		} else {
			return sendOnce(msg);
		}
	}

	final void addCancelable(List<Cancelable> pending, Cancelable cancelable) {
		synchronized (this) {
			pending.add(cancelable);
		}
	}
}
