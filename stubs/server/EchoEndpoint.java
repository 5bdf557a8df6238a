// Stand-in back end (see ApiServer): "/echo" answers with what it received, for the generic HTTP
// calls of the inke_network channel.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class EchoEndpoint {

    private EchoEndpoint() {
    }

    static void addTo(ApiServer server) {
        server.addEndpoint("/echo", EchoEndpoint::echo);
    }

    /** {method, path, query: {name: value}, headers: {name: value}, body: text}. */
    static ApiServer.Reply echo(ApiServer.Request request) throws JSONException {
        JSONObject query = new JSONObject();
        for (Map.Entry<String, List<String>> e : request.query.entrySet()) {
            query.put(e.getKey(), e.getValue().get(0));
        }
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> e : request.headers.entrySet()) {
            headers.put(e.getKey(), e.getValue().get(0));
        }
        JSONObject reply = new JSONObject();
        reply.put("method", request.method);
        reply.put("path", request.path);
        reply.put("query", query);
        reply.put("headers", headers);
        reply.put("body", request.bodyText());
        return ApiServer.Reply.json(reply.toString());
    }
}
