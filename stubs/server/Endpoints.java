// Stand-in back end (see ApiServer): the list of endpoint sets, one line per part of the app.
package server;

import java.io.IOException;

final class Endpoints {

    private Endpoints() {
    }

    static void addAll(ApiServer server) throws IOException {
        EchoEndpoint.addTo(server);
        ServiceInfoEndpoints.addTo(server);
        UserEndpoints.addTo(server);
        PushEndpoints.addTo(server);
        UploadEndpoints.addTo(server);
        ConnConfigEndpoint.addTo(server);
    }
}
