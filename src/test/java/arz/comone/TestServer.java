package arz.comone;

import cloudserver.CloudApi;
import cloudserver.CloudServer;

/** The cloud-server replacement on the port that the app's web_context_url names, started once. */
public final class TestServer {
    private static CloudServer server;

    private TestServer() {
    }

    public static synchronized CloudApi start() {
        if (server == null) {
            server = new CloudServer(CloudServer.DEFAULT_PORT);
            try {
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cloud server did not start", e);
            }
        }
        return server.api();
    }
}
