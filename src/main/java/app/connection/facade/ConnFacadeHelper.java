/*
 * Static shortcuts over the InKeConnFacade singleton for opening and closing the connection,
 * subscribing, unsubscribing, syncing history, sending messages and registering observers.
 */
package app.connection.facade;

import android.text.TextUtils;

import conn.send.Msg;
import conn.send.SendCallback;

import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.uint.ULong;
import com.wellara.facade.InKeConnFacade;

import org.json.JSONObject;

public class ConnFacadeHelper {

    public static void connect(long uid) {
        // Wraps the raw uid in ULong before asking the launcher to open.
        InKeConnFacade.getInstance().getLauncher().open(ULong.of(uid));
    }

    public static void syncHistory(String subscribeId) {
        InKeConnFacade.getInstance().syncHistoryMsg(subscribeId);
    }

    public static void unsubscribe(String subscribeId) {
        // Null or empty ids are ignored without error; subscribe below returns false for them
        // instead of calling the facade.
        if (!TextUtils.isEmpty(subscribeId)) {
            InKeConnFacade.getInstance().unSubscribe(subscribeId);
        }
    }

    public static void disconnect() {
        InKeConnFacade.getInstance().getLauncher().close();
    }

    public static void sendMessage(JSONObject jsonObject, SendCallback callback) {
        Msg.MsgBuilder builder = Msg.builder(Commands.SEND_MSG, jsonObject);
        // Every message is sent with retry on: timeout 3, up to 5 retries and 1 between retries,
        // in whatever units the builder uses, with the given callback attached.
        builder.setRetry(true);
        builder.setTimeout(3);
        builder.setMaxRetry(5);
        builder.setRetryInterval(1);
        builder.setCallback(callback);
        InKeConnFacade.getInstance().send(builder.build());
    }

    public static void registerObserver(String ev, String tp, MsgObserver observer) {
        InKeConnFacade.getInstance().registerMsgObserver(ev, tp, observer);
    }

    public static void unregisterObserver(MsgObserver observer) {
        InKeConnFacade.getInstance().unRegisterMsgObserver(observer);
    }

    public static boolean subscribe(String subscribeId) {
        if (!TextUtils.isEmpty(subscribeId)) {
            return InKeConnFacade.getInstance().subscribe(subscribeId);
        }
        return false;
    }
}
