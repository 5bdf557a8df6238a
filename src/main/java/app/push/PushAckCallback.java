/*
 * Reports the result of sending a push ack to the push manager's ack listener, with result 1 on
 * failure and 0 on success.
 */
package app.push;

import app.connection2.Connection;

import com.wellara.conn.core.util.ConnLog;

import java.util.List;

class PushAckCallback implements Connection.Callback {
    final PushManager owner;
    final List<String> taskIds;

    PushAckCallback(PushManager pushManager, List<String> list) {
        this.owner = pushManager;
        this.taskIds = list;
    }

    @Override
    public void onFail(int code, Throwable cause) {
        ConnLog.error(PushManager.TAG, "推送ACK消息发送失败，code: " + code, cause);
        // A failed ack drops the held pushes for these task ids, so they are never dispatched.
        for (String taskId : this.taskIds) {
            this.owner.pendingPushes.remove(taskId);
        }
        if (this.owner.ackListener != null) {
            this.owner.ackListener.onSendSynResult(this.owner.connection.getUserInfo().uid, this.taskIds, 1, cause);
        }
    }

    @Override
    public void onSuccess() {
        ConnLog.info(PushManager.TAG, "推送ACK消息发送完成");
        // On success the pushes stay held until the ack response packet dispatches them.
        if (this.owner.ackListener != null) {
            this.owner.ackListener.onSendSynResult(this.owner.connection.getUserInfo().uid, this.taskIds, 0, null);
        }
    }
}
