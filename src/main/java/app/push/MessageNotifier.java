/*
 * Hands an observed entity to a listener's onNewMsg; entities that are not JSONObject throw
 * ClassCastException.
 */
package app.push;

import java.util.Observable;

import org.json.JSONObject;

public final class MessageNotifier {
    public static void deliver(MessageListener listener, Observable observable, Object entity) {
        listener.onNewMsg((JSONObject) entity);
    }
}
