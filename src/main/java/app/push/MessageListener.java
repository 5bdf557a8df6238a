/*
 * Callback that receives pushed JSON messages, registered as an Observer.
 */
package app.push;

import java.util.Observer;

import org.json.JSONObject;

public interface MessageListener extends Observer {
    void onNewMsg(JSONObject message);
}
