/*
 * Observes every dispatched message. For the one whose id matches its Msg, it cancels the pending
 * timeout, delivers the reply through msg.callback and unregisters itself.
 */
package conn.send;

import com.wellara.conn.core.dispatch.MsgDispatcher;
import com.wellara.conn.core.observer.MsgObserver;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class ReplyListener implements MsgObserver {
	final MsgSender sender;
	final Msg msg;
	final AtomicReference timeoutFuture;
	final MsgDispatcher dispatcher;

	ReplyListener(MsgSender sender, Msg msg, AtomicReference timeoutFuture, MsgDispatcher dispatcher) {
		this.sender = sender;
		this.msg = msg;
		this.timeoutFuture = timeoutFuture;
		this.dispatcher = dispatcher;
	}

	@Override
	public void onNewMsg(JSONObject replyMsg) {
		if(sender.matcher.matchesId(msg, replyMsg)) {
			final ScheduledFuture future = (ScheduledFuture) timeoutFuture.get();
			if(future != null && !future.isDone()) {
				// Keeps the -3 timeout from firing after the reply is delivered.
				future.cancel(true);
			}
			msg.callback.onSuccess(replyMsg);
			dispatcher.unregister(this);
		}
	}
}
