/*
 * Write-result callback for messages without an id: any failed write becomes -2, and success is
 * only logged because no reply is awaited.
 */
package conn.send;

import app.connection2.Connection;

import com.wellara.conn.core.util.ConnLog;

class SendResultHandler implements Connection.Callback {
	final MsgSender sender;
	final Msg msg;

	SendResultHandler(MsgSender sender, Msg msg) {
		this.sender = sender;
		this.msg = msg;
	}

	@Override
	public void onFail(final int code, final Throwable cause) {
		msg.callback.onFail(-2, cause);
	}

	@Override
	public void onSuccess() {
		ConnLog.info("SendEx", "发送成功, msg: " + msg.id);
	}
}
