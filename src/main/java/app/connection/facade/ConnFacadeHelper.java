package app.connection.facade;

import android.text.TextUtils;

import conn.send.Msg;
import conn.send.SendCallback;

import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.uint.ULong;
import com.wellara.facade.InKeConnFacade;

import org.json.JSONObject;

/**
 * Static shortcuts onto the facade singleton.
 */
public class ConnFacadeHelper {

    public static void connect(long uid) {
        InKeConnFacade.getInstance().getLauncher().open(ULong.of(uid));
    }

    public static void syncHistory(String subscribeId) {
        InKeConnFacade.getInstance().syncHistoryMsg(subscribeId);
    }

    /**
     * Null or empty ids are ignored without calling the facade.
     */
    public static void unsubscribe(String newGroupId) {
        if (!TextUtils.isEmpty(newGroupId)) {
            InKeConnFacade.getInstance().unSubscribe(newGroupId);
        }
    }

    public static void disconnect() {
        InKeConnFacade.getInstance().getLauncher().close();
    }

    /**
     * Every send retries up to 5 times, 1 apart, with a per-attempt timeout of 3, in the units the
     * Msg builder uses.
     */
    public static void sendMessage(JSONObject jsonObject, SendCallback callback) {
        Msg.MsgBuilder builder = Msg.builder(Commands.SEND_MSG, jsonObject);
        builder.setRetry(true);
        builder.setTimeout(3);
        builder.setMaxRetry(5);
        builder.setRetryInterval(1);
        builder.setCallback(callback);
        Msg msg = builder.build();
        InKeConnFacade.getInstance().send(msg);
    }

    public static void registerObserver(String subscribeId, String packageId, MsgObserver observer) {
        InKeConnFacade.getInstance().registerMsgObserver(subscribeId, packageId, observer);
    }

    public static void unregisterObserver(MsgObserver observer) {
        InKeConnFacade.getInstance().unRegisterMsgObserver(observer);
    }

    /**
     * Null or empty ids return false without calling the facade.
     */
    public static boolean subscribe2(String newGroupId) {
        if (!TextUtils.isEmpty(newGroupId)) {
            return InKeConnFacade.getInstance().subscribe(newGroupId);
        }
        return false;
    }
}
