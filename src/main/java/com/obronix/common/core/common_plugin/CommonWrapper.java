/*
 * Bridges native code to Flutter over the common channel. NvwaCommonPlugin calls attach once the
 * engine is up. From then on, any thread may call invokeMethod or onNewMessage, and the call runs
 * on the main looper. Calls made before attach are still posted, but they are dropped because the
 * channel is null.
 */
package com.obronix.common.core.common_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the common channel and the app context. Calls to Flutter come from connection and HTTP
 * threads, so they are posted to the main thread.
 */
public class CommonWrapper {
    private static final CommonWrapper INSTANCE = new CommonWrapper();

    public Context mContext;
    private volatile MethodChannel mChannel;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CommonWrapper() {
    }

    public static CommonWrapper getInstance() {
        return INSTANCE;
    }

    void attach(Context context, MethodChannel channel) {
        mContext = context;
        mChannel = channel;
    }

    public void invokeMethod(final String method, final Map<String, Object> args) {
        // Flutter expects MethodChannel calls on the platform thread, so the call is always posted
        // to the main looper, even from the main thread itself.
        mMainHandler.post(() -> {
            // Read once into a local, so the null check and the call see the same channel.
            MethodChannel channel = mChannel;
            if (channel != null) {
                channel.invokeMethod(method, args);
            }
        });
    }

    /**
     * Every connection message, as a map, to Flutter's "onNewMessage".
     */
    public void onNewMessage(JSONObject message) {
        // Round-trips through a JSON string because the channel's standard codec encodes a Map but
        // not a JSONObject.
        invokeMethod("onNewMessage", NwGson.get().fromJson(message.toString(), HashMap.class));
    }
}
