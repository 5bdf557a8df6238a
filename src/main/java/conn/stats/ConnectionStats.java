/*
 * Connection listener that logs lifecycle events and keeps counts of connect attempts, successful
 * connects and received packets, printing them on shutdown. Every handler is synchronized on the
 * instance, so the plain fields change under one lock. The times come from ConnUtils.now, and the
 * logged costs are differences between those readings.
 */
package conn.stats;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

public class ConnectionStats implements ConnectionListener {
	private final String tag;
	/**
	 * Counts packets over the whole lifetime of the instance and is never reset across reconnects.
	 */
	private int receiveCount = 0;
	private int connectCount = 0;
	private int successCount = 0;
	/**
	 * Sum of the cost values passed to onConnectSuccess.
	 */
	private int totalConnectCost = 0;
	/**
	 * Zero until the first successful connect.
	 */
	private long connectedTime;
	private long lastActiveTime;
	/**
	 * -1 until the first connect attempt, so the first onConnectStart measures its logged gap from
	 * -1.
	 */
	private volatile long lastConnectStart = -1;

	public ConnectionStats(String tag) {
		this.tag = tag;
	}

	@Override
	public synchronized void onChannelActive() {
		ConnLog.debug(tag, "onChannelActive() called");
		lastActiveTime = ConnUtils.now();
	}

	@Override
	public synchronized void onChannelInActive() {
		ConnLog.debug(tag, "onChannelInActive() called");
		ConnLog.debug(tag, "active time: " + (ConnUtils.now() - lastActiveTime) + ", receiveMsgCount: " + receiveCount);
	}

	@Override
	public synchronized void onChannelRead(Packet msg) {
		// Since receiveCount is never reset, this branch runs only for the very first packet this
		// instance sees.
		if(++receiveCount == 1) {
			final long now = ConnUtils.now();
			final long costSinceConnected = now - connectedTime;
			final long costSinceLastActive = now - lastActiveTime;
			ConnLog.debug(tag, "receive first msg, cost since connected: " + costSinceConnected + ", cost since last active: " + costSinceLastActive);
		}

		// Every packet is counted whatever its result code; only the non-success ones are also
		// logged.
		if(!msg.resCode.equals(ResCode.SUCCESS)) {
			ConnLog.info(tag, "收到resCode不成功的消息: " + msg);
		}
	}

	@Override
	public synchronized void onConnectCanceled(ServerAddress addr, long cost) {
		ConnLog.debug(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
	}

	@Override
	public synchronized void onConnectFailed(Throwable cause, long cost) {
		ConnLog.debug(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
	}

	@Override
	public synchronized void onConnectStart() {
		ConnLog.debug(tag, "onConnectStart() called, cost since last connect: " + (ConnUtils.now() - lastConnectStart));
		// The old value is read before this overwrite so the log shows the gap since the previous
		// attempt.
		lastConnectStart = ConnUtils.now();
		connectCount++;
	}

	@Override
	public synchronized void onConnectSuccess(ServerAddress addr, long cost) {
		ConnLog.debug(tag, "onConnectSuccess，addr: " + addr + ", cost: " + cost);
		connectedTime = ConnUtils.now();
		successCount++;
		totalConnectCost += cost;
	}

	@Override
	public synchronized void onExceptionCaught(Throwable cause) {
		ConnLog.debug(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
	}

	@Override
	public synchronized void onShutdown() {
		ConnLog.debug(tag, "onShutdown() called");
		ConnLog.debug(tag, "stat: total receiveMsgCount: " + receiveCount +", totalConnectTimes: " + connectCount + ", successConnectTimes: " + successCount);
	}

	@Override
	public synchronized void onUserEvent(Object evt) {
		ConnLog.debug(tag, "onUserEvent() called with: evt = [" + evt + "]");
	}
}
