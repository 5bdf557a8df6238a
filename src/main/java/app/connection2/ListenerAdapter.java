/*
 * Connection listener tied to one session that forwards each read packet to the shared
 * MsgDispatcher. Every other event falls through to the ConnectionListener default.
 */
package app.connection2;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.dispatch.MsgDispatcher;

class ListenerAdapter implements ConnectionListener {
    final Connection session;

    ListenerAdapter(Connection session) {
        this.session = session;
    }

    /**
     * MsgDispatcher is a process-wide singleton, so packets from every session using this adapter
     * reach the same dispatcher.
     */
    @Override
    public void onChannelRead(Packet response) {
        // Reads are handed to the dispatcher; the session has already told its listeners.
        MsgDispatcher.getInstance().dispatch(response);
    }

    /**
     * This and the remaining overrides only call the ConnectionListener defaults, so they behave
     * as if they were not overridden.
     */
    @Override
    public void onChannelActive() {
        ConnectionListener.super.onChannelActive();
    }

    @Override
    public void onChannelInActive() {
        ConnectionListener.super.onChannelInActive();
    }

    @Override
    public void onConnectCanceled(ServerAddress address, long costInMillis) {
        ConnectionListener.super.onConnectCanceled(address, costInMillis);
    }

    @Override
    public void onConnectFailed(Throwable thr, long costInMillis) {
        ConnectionListener.super.onConnectFailed(thr, costInMillis);
    }

    @Override
    public void onConnectStart() {
        ConnectionListener.super.onConnectStart();
    }

    @Override
    public void onConnectSuccess(ServerAddress address, long costInMillis) {
        ConnectionListener.super.onConnectSuccess(address, costInMillis);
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
}
