// Stand-in back end (see ApiServer): uploads and tracking. "/upload/token" hands out a one-time PUT
// URL per requested file, "/upload/object" takes that PUT (checking the Content-MD5 it asked for)
// and serves the stored bytes, "/track" stores tracking events (GET lists them), and
// "/autotrack/config" answers the auto-track config.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class UploadEndpoints {

    /** A requested upload: its one-time token and the MD5 (Base64) that it must match. */
    private static final class Pending {
        final String token;
        final String md5;

        Pending(String token, String md5) {
            this.token = token;
            this.md5 = md5;
        }
    }

    private final ApiServer server;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final JSONArray events = new JSONArray();

    private UploadEndpoints(ApiServer server) {
        this.server = server;
    }

    static void addTo(ApiServer server) {
        UploadEndpoints endpoints = new UploadEndpoints(server);
        server.addEndpoint("/upload/token", endpoints::token);
        server.addEndpoint("/upload/object", endpoints::object);
        server.addEndpoint("/track", endpoints::track);
        server.addEndpoint("/autotrack/config", endpoints::autoTrackConfig);
    }

    /** POST {"resource":[{type, length, md5, task, opt}]} -> {"response":[{url, headers, effect_url}]}. */
    private ApiServer.Reply token(ApiServer.Request request) throws Exception {
        JSONArray resources = new JSONObject(request.bodyText()).optJSONArray("resource");
        if (resources == null || resources.length() == 0) {
            return ApiServer.Reply.json(400, "{\"error_msg\":\"no resource\"}");
        }
        JSONArray response = new JSONArray();
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            String md5 = resource.optString("md5");
            if (md5.isEmpty()) {
                return ApiServer.Reply.json(400, "{\"error_msg\":\"no md5\"}");
            }
            String key = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            pending.put(key, new Pending(token, md5));
            JSONObject headers = new JSONObject();
            headers.put("Content-Type", new JSONArray().put("application/octet-stream"));
            headers.put("Content-MD5", new JSONArray().put(md5));
            JSONObject entry = new JSONObject();
            entry.put("url", server.url("/upload/object?key=" + key + "&token=" + token));
            entry.put("headers", headers);
            entry.put("effect_url", server.url("/upload/object?key=" + key));
            response.put(entry);
        }
        return ApiServer.Reply.json(new JSONObject().put("response", response).toString());
    }

    /** PUT ?key&token (once, body MD5 = the Content-MD5 asked for) stores; GET ?key serves. */
    private ApiServer.Reply object(ApiServer.Request request) throws Exception {
        String key = request.param("key");
        if ("GET".equals(request.method)) {
            byte[] bytes = key == null ? null : stored.get(key);
            return bytes == null ? ApiServer.Reply.json(404, "{\"error_msg\":\"no such object\"}")
                    : new ApiServer.Reply(200, "application/octet-stream", bytes);
        }
        Pending p = key == null ? null : pending.get(key);
        if (!"PUT".equals(request.method) || p == null || !p.token.equals(request.param("token"))) {
            return ApiServer.Reply.json(403, "{\"error_msg\":\"no such upload\"}");
        }
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(request.body));
        if (!md5.equals(request.header("Content-MD5")) || !md5.equals(p.md5)) {
            return ApiServer.Reply.json(400, "{\"error_msg\":\"md5 mismatch\"}");
        }
        pending.remove(key);
        stored.put(key, request.body);
        return ApiServer.Reply.json("{}");
    }

    /** POST {"events":[...]} stores the events with the query's common fields; GET lists them all. */
    private ApiServer.Reply track(ApiServer.Request request) throws Exception {
        synchronized (events) {
            if ("POST".equals(request.method)) {
                JSONArray posted = new JSONObject(request.bodyText()).getJSONArray("events");
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject event = posted.getJSONObject(i);
                    event.put("uid", request.param("uid"));
                    events.put(event);
                }
                return ApiServer.Reply.json("{\"dm_error\":0}");
            }
            return ApiServer.Reply.json(new JSONObject().put("events", events).toString());
        }
    }

    /** The auto-track config of an app: on for any app id. */
    private ApiServer.Reply autoTrackConfig(ApiServer.Request request) throws Exception {
        String appid = request.param("appid");
        if (appid == null || appid.isEmpty()) {
            return ApiServer.Reply.json(400, "{\"error_msg\":\"no appid\"}");
        }
        return ApiServer.Reply.json(new JSONObject().put("appid", appid).put("enable", true).toString());
    }
}
