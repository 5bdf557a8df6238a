// Stand-in back end (see ApiServer): "/api/conn/config" answers the connection config that the app's
// refresh polls: the long-connection server's address (server.conn.ConnServer) and the timeouts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnConfigEndpoint {
    private static volatile String address;

    private ConnConfigEndpoint() {
    }

    /** The "host:port" of the long-connection server that the config names; null: none. */
    public static void setAddress(String hostPort) {
        address = hostPort;
    }

    static void addTo(ApiServer server) {
        server.addEndpoint("/api/conn/config", ConnConfigEndpoint::config);
    }

    /** {single_ips: [address], single_backup_uri: [], timeouts in seconds}; needs the session parameter. */
    static ApiServer.Reply config(ApiServer.Request request) throws Exception {
        if (request.param("session") == null) {
            return ApiServer.Reply.json(400, "{\"dm_error\":400,\"error_msg\":\"no session\"}");
        }
        JSONArray ips = new JSONArray();
        if (address != null) {
            ips.put(address);
        }
        JSONObject reply = new JSONObject();
        reply.put("single_ips", ips);
        reply.put("single_backup_uri", new JSONArray());
        reply.put("connect_timeout", 10);
        reply.put("handshake_timeout", 10);
        reply.put("login_timeout", 10);
        reply.put("heartbeat_interval", 10);
        reply.put("subscribe_timeout", 10);
        reply.put("backup_connect_timeout", 5);
        reply.put("backup_read_timeout", 100);
        return ApiServer.Reply.json(reply.toString());
    }
}
