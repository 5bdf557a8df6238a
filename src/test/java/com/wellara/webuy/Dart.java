/*
 * Creates MainActivity through Robolectric and talks to its Flutter engine through the executor's
 * DartSide. It sends method calls and messages and subscribes to event channels. A listener
 * records every platform-to-Dart message in received. Each method sends its request, then spins
 * waitUntil, which idles the main looper in 10 ms steps and sleeps 10 ms of real time, until the
 * answer arrives or the deadline passes. toJson and fromJson convert between codec values and JSON
 * text for the printed lines and for harness scripts.
 */
package com.wellara.webuy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays the app's Dart side against the running app (MainActivity's engine), for the tests and the
 * start harness. Every reply, event and platform-to-Dart call is also written as a line to out.
 */
public final class Dart {

    /** A method call's reply: kind is success, error, notImplemented or none. */
    public static final class Reply {
        /**
         * Stays "none" until a result method runs; call() waits for that change, so a reply that
         * never comes returns with kind none after 15 s.
         */
        public String kind = "none";
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public String toString() {
            // Success prints its value as JSON, error prints code, message and details, and
            // notImplemented or none print just the kind.
            switch (kind) {
                case "success":
                    return "success " + toJson(value);
                case "error":
                    return "error " + code + " " + message + " " + toJson(details);
                default:
                    return kind;
            }
        }
    }

    public final MainActivity activity;
    public final DartSide side;
    /** Platform-to-Dart method calls and messages, as received. */
    public final List<Object[]> received = new CopyOnWriteArrayList<>();
    /**
     * Receives every line; the no-argument constructor discards them.
     */
    private final Consumer<String> out;

    public Dart(Consumer<String> out) {
        this.out = out;
        // setup() drives the activity through creation to resumed, so its engine exists before the
        // DartSide is taken.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        side = activity.getFlutterEngine().getDartExecutor().getDartSide();
        // Records the raw channel and message before printing; method calls print with JSON
        // arguments, other messages as their string.
        side.setListener((channel, message) -> {
            received.add(new Object[]{channel, message});
            if (message instanceof MethodCall) {
                MethodCall call = (MethodCall) message;
                out.accept("dart " + channel + " " + call.method + " " + toJson(call.arguments));
            } else {
                out.accept("dart " + channel + " " + message);
            }
        });
    }

    public Dart() {
        this(line -> { });
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        side.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                reply.kind = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.code = errorCode;
                reply.message = errorMessage;
                reply.details = errorDetails;
                reply.kind = "error";
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
            }
        });
        // The result of the wait is not checked; an unanswered call comes back with kind none.
        waitUntil(() -> !"none".equals(reply.kind), 15000);
        out.accept("reply " + channel + " " + method + " " + reply);
        return reply;
    }

    /** A BasicMessageChannel message; the platform's reply, or null. */
    public String send(String channel, String text) {
        // One-element arrays let the callback set values; done tells a null reply apart from one
        // that has not come yet.
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        side.send(channel, text, r -> {
            reply[0] = r;
            done[0] = true;
        });
        // Waits only 1 s; a null reply prints nothing and returns null.
        waitUntil(() -> done[0], 1000);
        if (reply[0] != null) {
            out.accept("reply " + channel + " " + reply[0]);
        }
        return (String) reply[0];
    }

    /** Subscribes to an event channel; events (and errors as Reply) are added to the list. */
    public List<Object> listen(String channel) {
        List<Object> events = new CopyOnWriteArrayList<>();
        side.listen(channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
                out.accept("event " + channel + " " + toJson(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Reply error = new Reply();
                error.kind = "error";
                error.code = errorCode;
                error.message = errorMessage;
                error.details = errorDetails;
                events.add(error);
                out.accept("event-error " + channel + " " + errorCode + " " + errorMessage + " " + toJson(errorDetails));
            }

            @Override
            public void endOfStream() {
            }
        });
        // Idles the main looper once so the listen request is handled before the list is returned.
        waitFor(0);
        return events;
    }

    /** Runs the main looper (its clock kept with real time) while other threads work. */
    public static void waitFor(long ms) {
        // The condition never holds, so this always runs to its deadline; with 0 ms it idles the
        // looper once and returns.
        waitUntil(() -> false, ms);
    }

    public static boolean waitUntil(BooleanSupplier done, long ms) {
        // Deadline in wall-clock time, so slow work on other threads counts against it.
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            // Runs main-looper work for 10 ms of its clock, then checks; a condition already true
            // returns after one idle without sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait ends and returns false, like a timeout.
                return false;
            }
        }
    }

    /** JSON text to the values Flutter's codec gives (Map -> HashMap, List -> ArrayList, ...). */
    public static Object fromJson(String text) {
        try {
            // Any parse failure, an empty text included, becomes IllegalArgumentException naming
            // the text.
            return fromJsonValue(new JSONTokener(text).nextValue());
        } catch (Exception e) {
            throw new IllegalArgumentException("not JSON: " + text, e);
        }
    }

    /**
     * Recurses through objects and arrays; JSONObject.NULL becomes Java null, and numbers stay as
     * the tokener gave them, e.g. Integer for 7 and Double for 1.5.
     */
    private static Object fromJsonValue(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJsonValue(o.get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJsonValue(a.get(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    public static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        // Strings are quoted directly, e.g. a becomes "a"; wrap handles maps, collections, arrays
        // and primitives, and anything it cannot wrap prints as its quoted toString.
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? JSONObject.quote(value.toString()) : wrapped.toString();
    }
}
