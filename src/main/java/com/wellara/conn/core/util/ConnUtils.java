/*
 * Static helpers for the connection code: time, state and argument checks, JSON walking, a
 * process-wide sequence counter and the client id.
 */
package com.wellara.conn.core.util;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.uint.UInt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnUtils {
    /**
     * Shared by every connection in the process, so sequence numbers never repeat across
     * connections until they wrap.
     */
    private static final AtomicLong SEQ = new AtomicLong(0);
    /** Tells this process's client apart from other clients of the same user. */
    private static final String CLIENT_TAG = UUID.randomUUID().toString().substring(0, 8);

    private ConnUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void checkState(boolean state) {
        if (!state) throw new IllegalStateException();
    }

    public static void checkState(boolean state, String message) {
        if (!state) throw new IllegalStateException(message);
    }

    public static void checkArgument(boolean argument) {
        if (!argument) throw new IllegalArgumentException();
    }

    public static byte[] toBytes(String text) {
        // Null gives an empty array instead of throwing.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isSuccess(Packet packet) {
        // False when resCode is null, because UInt16.equals checks instanceof.
        return ResCode.SUCCESS.equals(packet.resCode);
    }

    /**
     * Calls back with the body when it is a JSON object, or with each object of it when it is a
     * JSON array; anything else calls nothing.
     */
    public static void forEachJsonObject(String body, Consumer<JSONObject> callback) {
        if (body == null) return;
        String text = body.trim();
        try {
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    // Items that are not objects, such as numbers or nested arrays, are skipped.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) callback.accept(object);
                }
            } else if (text.startsWith("{")) {
                callback.accept(new JSONObject(text));
            }
        } catch (Exception e) {
            // A parse error is logged here. So is an exception thrown by the callback, which also
            // stops the remaining array items.
            ConnLog.logError("ConnUtils", "body is not json: " + body, e);
        }
    }

    public static <T> void forEach(List<T> list, Consumer<T> action) {
        for (T item : list) {
            action.accept(item);
        }
    }

    public static UInt nextSeq() {
        // The first call gives 1. After 4294967295, the UInt mask wraps the next value to 0, a seq
        // that UniqueMsgHandler does not check.
        return UInt.of(SEQ.incrementAndGet());
    }

    public static String clientId(long uid) {
        // uid is printed unsigned, so clientId(-1) starts with 18446744073709551615, followed by
        // "-" and the eight-character tag.
        return Long.toUnsignedString(uid) + "-" + CLIENT_TAG;
    }
}
