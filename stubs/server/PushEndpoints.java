// Stand-in back end (see ApiServer): push registration. "/push/register" stores the tokens of a uid
// by push_type (a request without "meta" unregisters the uid), "/push/device_register" those of a
// device_id; "/push/tokens?uid=..|device_id=..." answers {"tokens": {push_type: token}}.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PushEndpoints {

    private final Map<String, Map<String, String>> byUid = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> byDevice = new ConcurrentHashMap<>();

    private PushEndpoints() {
    }

    static void addTo(ApiServer server) {
        PushEndpoints push = new PushEndpoints();
        server.addEndpoint("/push/register", push::register);
        server.addEndpoint("/push/device_register", push::deviceRegister);
        server.addEndpoint("/push/tokens", push::tokens);
    }

    private ApiServer.Reply register(ApiServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String uid = body.optString("id");
        if (uid.isEmpty()) {
            return error("id missing");
        }
        if (!body.has("meta")) {
            byUid.remove(uid);
            return ok();
        }
        return store(byUid, uid, body);
    }

    private ApiServer.Reply deviceRegister(ApiServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String device = body.optString("device_id");
        if (device.isEmpty() || !body.has("meta")) {
            return error("device_id or meta missing");
        }
        return store(byDevice, device, body);
    }

    private ApiServer.Reply tokens(ApiServer.Request request) throws Exception {
        String uid = request.param("uid");
        Map<String, String> tokens = uid != null ? byUid.get(uid) : byDevice.get(String.valueOf(request.param("device_id")));
        JSONObject reply = new JSONObject();
        reply.put("dm_error", 0);
        reply.put("tokens", new JSONObject(tokens == null ? Map.of() : tokens));
        return ApiServer.Reply.json(reply.toString());
    }

    private static ApiServer.Reply store(Map<String, Map<String, String>> store, String key, JSONObject body) throws Exception {
        JSONArray meta = body.getJSONArray("meta");
        Map<String, String> tokens = store.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
        for (int i = 0; i < meta.length(); i++) {
            JSONObject entry = meta.getJSONObject(i);
            tokens.put(String.valueOf(entry.getInt("push_type")), entry.getString("token"));
        }
        return ok();
    }

    private static ApiServer.Reply ok() {
        return ApiServer.Reply.json("{\"dm_error\":0,\"error_msg\":\"\"}");
    }

    private static ApiServer.Reply error(String message) {
        return ApiServer.Reply.json(400, "{\"dm_error\":400,\"error_msg\":\"" + message + "\"}");
    }
}
