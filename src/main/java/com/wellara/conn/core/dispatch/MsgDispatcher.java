/*
 * Keeps only business frames, parses each body once, gathers its event and its message types, and
 * calls every observer whose registered pair matches. register and unregister may run while
 * dispatch is looping, because the map is concurrent. An exception from one observer is logged,
 * and the other observers are still called.
 */
package com.wellara.conn.core.dispatch;

import android.text.TextUtils;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.util.ConnLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes the JSON body of business messages (SEND_MSG and SYNC_HISTORY frames) to observers by
 * event (body "b"."ev") and type (the "tp" of each "ms" item); "*" matches any. Observers run on
 * the thread that read the frame.
 */
public class MsgDispatcher {
    private static final MsgDispatcher INSTANCE = new MsgDispatcher();
    /**
     * Keyed by observer, so registering the same observer again replaces its filter. Each value is
     * {ev, tp}.
     */
    private final Map<MsgObserver, String[]> observers = new ConcurrentHashMap<>();

    public static MsgDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(String ev, String tp, MsgObserver observer) {
        if (observer == null) return;
        // A null ev or tp is stored as "*".
        observers.put(observer, new String[]{ev == null ? "*" : ev, tp == null ? "*" : tp});
    }

    public void unregister(MsgObserver observer) {
        if (observer == null) return;
        observers.remove(observer);
    }

    public void dispatch(Packet packet) {
        if (!Commands.SEND_MSG.equals(packet.cmd) && !Commands.SYNC_HISTORY.equals(packet.cmd)) return;
        // A body that is not a JSON object is ignored, and nothing is logged.
        if (packet.body == null || !packet.body.trim().startsWith("{")) return;
        JSONObject msg;
        try {
            msg = new JSONObject(packet.body);
        } catch (Exception e) {
            ConnLog.logError("MsgDispatcher", "bad message body: " + packet.body, e);
            return;
        }
        JSONObject b = msg.optJSONObject("b");
        // optString gives "" when "ev" is missing, so such a body matches only a "*" or empty
        // event filter.
        String ev = b == null ? "" : b.optString("ev");
        Set<String> types = new HashSet<>();
        JSONArray ms = msg.optJSONArray("ms");
        if (ms != null) {
            for (int i = 0; i < ms.length(); i++) {
                JSONObject item = ms.optJSONObject(i);
                // An item without "tp" adds "", and items that are not objects are skipped. With
                // no "ms" the set stays empty, and only a "*" type filter matches.
                if (item != null) types.add(item.optString("tp"));
            }
        }
        for (Map.Entry<MsgObserver, String[]> entry : observers.entrySet()) {
            String[] filter = entry.getValue();
            boolean evMatches = "*".equals(filter[0]) || TextUtils.equals(filter[0], ev);
            // The type filter matches when any one item has that type. For example, the filter
            // ("chat", "gift") takes a body whose b.ev is "chat" and whose items have types "text"
            // and "gift".
            boolean tpMatches = "*".equals(filter[1]) || types.contains(filter[1]);
            if (evMatches && tpMatches) {
                try {
                    entry.getKey().onNewMsg(msg);
                } catch (Exception e) {
                    ConnLog.logError("MsgDispatcher", "observer failed", e);
                }
            }
        }
    }
}
