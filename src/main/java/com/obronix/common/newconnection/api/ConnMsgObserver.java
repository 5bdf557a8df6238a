/*
 * Its onMessage override takes event and JSON pairs. For each object in the payload's "ms" array,
 * it builds a MsgItemResEntity with Gson, stamps the top-level liveid, and passes it with the
 * event to each registered listener in registration order. Listeners live in a plain list that
 * rejects duplicates.
 */
package com.obronix.common.newconnection.api;

import android.util.Log;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnMsgObserver extends BaseMsgObserver {

    private static final String TAG = "LiveRoomMsgObserver";

    private Gson mGson;
    private List<ConnMsgListener> mLiveRoomMsgListener = new ArrayList<>();

    public ConnMsgObserver() {
        mGson = new Gson();
    }

    /**
     * Each ms entry yields its own entity, so an array of three items gives three callbacks per
     * listener. A missing "ms" means no callbacks, and a missing liveid becomes an empty string
     * through optString.
     */
    private void handlePubMsg(String event, JSONObject data) {
        try {
            JSONArray ms = data.optJSONArray("ms");
            if (ms != null) {
                for (int i = 0; i < ms.length(); i++) {
                    JSONObject bodyJson = (JSONObject) ms.get(i);
                    if (bodyJson != null) {
                        MsgItemResEntity body = mGson.fromJson(bodyJson.toString(), MsgItemResEntity.class);
                        body.liveid = data.optString("liveid");
                        Log.d(TAG, "mLiveRoomMsgListener listener count = " + mLiveRoomMsgListener.size());
                        // The list is iterated directly, so a listener that registers or
                        // unregisters during onHandleMessage triggers
                        // ConcurrentModificationException.
                        for (ConnMsgListener listener : mLiveRoomMsgListener) {
                            Log.d(TAG, "mLiveRoomMsgListener listener = " + listener);
                            listener.onHandleMessage(event, body);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearAllListener() {
        mLiveRoomMsgListener.clear();
    }

    @Override
    public void onMessage(String event, JSONObject data) {
        // Drops messages without an event name or payload before any parsing.
        if (StringUtils.isEmpty(event) || data == null) {
            return;
        }
        Log.d(TAG, "event: " + event + ", json: " + data);
        handlePubMsg(event, data);
    }

    public void registerListener(ConnMsgListener listener) {
        // contains compares with equals, so a listener registered twice is still called once per
        // item.
        if (mLiveRoomMsgListener.contains(listener)) {
            Log.d(TAG, "registerCarouselRoomMsgListener listener is existed..");
            return;
        }
        mLiveRoomMsgListener.add(listener);
    }

    public void unRegisterListener(ConnMsgListener listener) {
        mLiveRoomMsgListener.remove(listener);
    }
}
