/*
 * Write-result callback for id-tagged messages: any failure becomes -2, while success is only
 * logged because the outcome comes from the reply or the timeout.
 */
package conn.send;

import app.connection2.Connection;

import com.wellara.conn.core.util.ConnLog;

class SendResultListener implements Connection.Callback {
	final MsgSender sender;
	final Msg msg;

	SendResultListener(MsgSender sender, Msg msg) {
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
