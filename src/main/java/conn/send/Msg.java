/*
 * Outgoing message plus a builder that gives each message a sequential id and default timing. All
 * timing values are in seconds. With retry on, a failed or timed-out send is repeated up to
 * maxRetry times, retryInterval seconds apart. The callback stays mutable because MsgSender
 * replaces it with a retry wrapper before the first send.
 */
package conn.send;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Msg {
	public final JSONObject body;
	/**
	 * this is constant
	 */
	public final UInt16 cmd;
	/**
	 * this should NOT be final. this is volatile only used when msg is retriable
	 */
	public volatile SendCallback callback;
	/**
	 * An empty id turns off reply matching and the timeout in MsgSender; the builder always
	 * supplies a non-empty one.
	 */
	public final String id;
	/**
	 * Seconds to wait for a reply on each attempt; the builder default is 3.
	 */
	public final int timeout;
	public final boolean retry;
	public final int maxRetry;
	public final int retryInterval;

	Msg(UInt16 cmd, JSONObject body, SendCallback callback, String id, int timeout, boolean retriable, int maxRetry, int retryInterval) {
		this.body = body;
		this.cmd = cmd;
		this.callback = callback;
		this.id = id;
		this.timeout = timeout;
		this.retry = retriable;
		this.maxRetry = maxRetry;
		this.retryInterval = retryInterval;
	}

	public static MsgBuilder builder(UInt16 cmd, JSONObject body) {
		return new MsgBuilder(cmd, body);
	}

	public static class MsgBuilder {
		/**
		 * Shared by all builders, so ids are unique within the process until the int counter wraps
		 * past Integer.MAX_VALUE.
		 */
		private static final AtomicInteger COUNTER = new AtomicInteger(0);
		private boolean retry = false;
		/**
		 * 这个是每次发送的超时时间。即timeout时间后如果没有回复，再次重试
		 */
		private int timeout = 3;
		private int retryInterval = 1;
		private int maxRetry = 3;

		private final UInt16 cmd;
		private final JSONObject body;
		private String id;
		private SendCallback callback;

		MsgBuilder(UInt16 cmd, JSONObject body) {
			this.id = generateId();
			this.callback = SendCallback.EMPTY;
			this.cmd = cmd;
			this.body = body;
		}

		private String generateId() {
			return "conn-msg-" + COUNTER.getAndIncrement();
		}

		/**
		 * 如果为true。消息在可以重试的场景都会重试
		 *
		 * 可以重试指的是：发送失败或回调超时后，retryInterval(默认1s)后再次进行发送，最多maxRetry次
		 * @param retry boolean
		 * @return MsgBuilder
		 */
		public MsgBuilder setRetry(boolean retry) {
			this.retry = retry;
			return this;
		}

		/**
		 * max number of retry
		 */
		public MsgBuilder setMaxRetry(int maxRetry) {
			this.maxRetry = maxRetry;
			return this;
		}

		/**
		 * 这个是每次发送的超时时间。即timeout时间后如果没有回复，再次重试
		 * @param timeout int
		 * @return MsgBuilder
		 */
		public MsgBuilder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		/**
		 * send callback
		 * @param callback SendCallback
		 */
		public MsgBuilder setCallback(SendCallback callback) {
			// Null becomes the no-op callback, so senders can call msg.callback without a null
			// check.
			this.callback = callback != null ? callback : SendCallback.EMPTY;
			return this;
		}

		/**
		 * sendInterval when resend msg after error occurs
		 */
		public MsgBuilder setRetryInterval(int retryInterval) {
			this.retryInterval = retryInterval;
			return this;
		}

		public Msg build() {
			// The body reference is passed as is, and the matcher later writes the id into it.
			return new Msg(cmd, body, callback, id, timeout, retry, maxRetry, retryInterval);
		}
	}
}
