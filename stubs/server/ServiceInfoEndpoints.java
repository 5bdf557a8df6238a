// Stand-in back end (see ApiServer): the service-info list (URL key SERVICE_INFO_V2). Its data are the
// lists the app bundles (src/main/assets/public_host.json for use_type 0, public_host_nvwa.json for 1);
// the md5 it answers is that of the list it serves. "/serviceinfo/set?use_type=..&key=..&url=.." changes
// (or adds) one entry.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

final class ServiceInfoEndpoints {

    private final Map<String, Map<String, String>> lists = new LinkedHashMap<>();

    private ServiceInfoEndpoints() {
    }

    static void addTo(ApiServer server) throws IOException {
        ServiceInfoEndpoints info = new ServiceInfoEndpoints();
        info.lists.put("0", read("public_host.json"));
        info.lists.put("1", read("public_host_nvwa.json"));
        server.addEndpoint("/api/v2/base/serviceinfo/info", info::info);
        server.addEndpoint("/serviceinfo/set", info::set);
    }

    /** {dm_error, error_msg, data: {md5, servers: [{key, url}]}} of the list of use_type (none: 0). */
    private synchronized ApiServer.Reply info(ApiServer.Request request) throws Exception {
        Map<String, String> list = lists.get(request.param("use_type") == null ? "0" : request.param("use_type"));
        if (list == null) {
            return ApiServer.Reply.json("{\"dm_error\":1,\"error_msg\":\"unknown use_type\"}");
        }
        JSONArray servers = new JSONArray();
        for (Map.Entry<String, String> e : list.entrySet()) {
            servers.put(new JSONObject().put("key", e.getKey()).put("url", e.getValue()));
        }
        JSONObject data = new JSONObject().put("md5", md5(servers.toString())).put("servers", servers);
        return ApiServer.Reply.json(new JSONObject().put("dm_error", 0).put("error_msg", "").put("data", data).toString());
    }

    private synchronized ApiServer.Reply set(ApiServer.Request request) {
        Map<String, String> list = lists.get(request.param("use_type"));
        if (list == null || request.param("key") == null || request.param("url") == null) {
            return ApiServer.Reply.json("{\"dm_error\":1,\"error_msg\":\"use_type, key and url needed\"}");
        }
        list.put(request.param("key"), request.param("url"));
        return ApiServer.Reply.json("{\"dm_error\":0}");
    }

    private static Map<String, String> read(String asset) throws IOException {
        Map<String, String> list = new LinkedHashMap<>();
        try {
            String text = new String(Files.readAllBytes(new File("src/main/assets", asset).toPath()), StandardCharsets.UTF_8);
            JSONArray servers = new JSONObject(text).getJSONObject("data").getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                list.put(servers.getJSONObject(i).getString("key"), servers.getJSONObject(i).getString("url"));
            }
        } catch (JSONException e) {
            throw new IOException(asset, e);
        }
        return list;
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
