/*
 * Handles push and push-ack packets from the connection and routes pushed JSON objects to
 * PushDispatcher. Pushes that do not ask for an ack are dispatched as they arrive. Pushes that do
 * are held in pendingPushes by task id and acked back, and each is dispatched only when an ack
 * response packet names its task id. PushAckCallback drops held pushes whose ack could not be
 * sent, and a new connect attempt clears them all. setConnection must be called before any
 * ack-bearing traffic, since the ack path and the listener reports use the connection.
 */
package app.push;

import android.text.TextUtils;

import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.protocol.ProtocolVersions;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.ConnLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager implements ConnectionListener {
    static final String TAG = "Push";
    private static PushManager instance = new PushManager();
    Connection connection;
    /**
     * Read on every packet; when null, the arrival, ack-send and ack-response reports are skipped.
     */
    volatile OnPushAckStatusChangedListener ackListener;
    // pushes that need an ack are held here until the ack response arrives
    Map<String, JSONObject> pendingPushes = new ConcurrentHashMap<>();

    public interface OnPushAckStatusChangedListener {
        void onPushArrive(long uid, List<String> taskIds);

        void onRevAckResult(long uid, List<String> taskIds);

        void onSendSynResult(long uid, List<String> taskIds, int result, Throwable cause);
    }

    private PushManager() {
    }

    @Override
    public void onChannelRead(final Packet packet) {
        if (Commands.PUSH.equals(packet.cmd)) {
            ConnLog.debug(TAG, "收到推送消息~");
            // Packets without the ack protocol version are dispatched object by object with no
            // bookkeeping.
            if (!ProtocolVersions.WITH_ACK.equals(packet.version)) {
                ConnUtils.forEachJsonObject(packet.body, object -> PushDispatcher.getInstance().dispatch(object));
                return;
            }
            final List<String> taskIds = new ArrayList<>();
            ConnUtils.forEachJsonObject(packet.body, object -> {
                // Within an ack-version packet each object decides for itself; needack defaults to
                // false, so objects lacking the field are dispatched at once.
                if (!object.optBoolean("needack", false)) {
                    PushDispatcher.getInstance().dispatch(object);
                    return;
                }
                String taskId = object.optString("taskid");
                // An object that asks for an ack but has no task id is neither dispatched nor
                // acked, since nothing could later match it.
                if (TextUtils.isEmpty(taskId)) {
                    return;
                }
                taskIds.add(taskId);
                // A repeated task id overwrites the held object but appears twice in taskIds.
                PushManager.this.pendingPushes.put(taskId, object);
            });
            if (!taskIds.isEmpty()) {
                ConnLog.debug(TAG, "needAckList = " + taskIds.toString());
                if (this.ackListener != null) {
                    this.ackListener.onPushArrive(this.connection.getUserInfo().uid, taskIds);
                }
                String body = buildAckBody(taskIds);
                Packet ackPacket = this.connection.createPacket(Commands.PUSH_ACK);
                ackPacket.version = ProtocolVersions.WITH_ACK;
                // The ack carries the seq of the push packet it answers.
                ackPacket.seq = packet.seq;
                ackPacket.payload = ConnUtils.toBytes(body);
                this.connection.sendPacket(ackPacket, new PushAckCallback(this, taskIds));
            }
        } else if (Commands.PUSH_ACK_RESPONSE.equals(packet.cmd)) {
            final List<String> taskIds = new ArrayList<>();
            ConnUtils.forEachJsonObject(packet.body, entity -> {
                String taskId = entity.optString("taskid");
                if (TextUtils.isEmpty(taskId)) {
                    return;
                }
                taskIds.add(taskId);
                // Only held task ids dispatch, and the removal makes each one dispatch once; ids
                // already dropped or never held are still reported to the listener.
                if (PushManager.this.pendingPushes.containsKey(taskId)) {
                    JSONObject pending = PushManager.this.pendingPushes.remove(taskId);
                    PushDispatcher.getInstance().dispatch(pending);
                }
            });
            ConnLog.debug(TAG, "收到推送ACK响应，taskList = " + taskIds.toString());
            if (this.ackListener != null) {
                this.ackListener.onRevAckResult(this.connection.getUserInfo().uid, taskIds);
            }
        }
    }

    @Override
    public void onChannelActive() {
        ConnectionListener.super.onChannelActive();
    }

    @Override
    public void onChannelInActive() {
        ConnectionListener.super.onChannelInActive();
    }

    @Override
    public void onConnectCanceled(ServerAddress address, long time) {
        ConnectionListener.super.onConnectCanceled(address, time);
    }

    @Override
    public void onConnectFailed(Throwable cause, long time) {
        ConnectionListener.super.onConnectFailed(cause, time);
    }

    @Override
    public void onConnectStart() {
        // Pushes held from the previous connection are discarded, so none of them is dispatched
        // after a reconnect.
        this.pendingPushes.clear();
    }

    @Override
    public void onConnectSuccess(ServerAddress address, long time) {
        ConnectionListener.super.onConnectSuccess(address, time);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnectionListener.super.onExceptionCaught(cause);
    }

    @Override
    public void onShutdown() {
        ConnectionListener.super.onShutdown();
    }

    @Override
    public void onUserEvent(Object event) {
        ConnectionListener.super.onUserEvent(event);
    }

    public static PushManager getInstance() {
        return instance;
    }

    public PushManager setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public void setAckListener(OnPushAckStatusChangedListener listener) {
        this.ackListener = listener;
    }

    /**
     * Builds a JSON array with one taskid object per id, in order, e.g. ids a and b give
     * [{"taskid":"a"},{"taskid":"b"}], and lets the connection wrap it as the ack body.
     */
    private String buildAckBody(Iterable<String> taskIds) {
        JSONArray array = new JSONArray();
        for (String taskId : taskIds) {
            try {
                JSONObject task = new JSONObject();
                task.put("taskid", taskId);
                array.put(task);
            } catch (JSONException e) {
                // JSONObject.put throws only for a null name or a non-finite number, neither
                // possible here, so the checked exception is rethrown unchecked.
                throw new RuntimeException("impossible", e);
            }
        }
        return this.connection.buildArrayPacket(array);
    }
}
