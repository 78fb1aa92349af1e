package arz.comone;

import cloudserver.CloudApi;
import cloudserver.CloudServer;

import arz.comone.dao.MemoryCache;

/**
 * The cloud-server replacement, started once per test JVM on a free port of 127.0.0.1; start() also
 * points the running app's base URL at it (the app itself reads it from web_context_url).
 */
public final class TestServer {
    private static CloudServer server;

    private TestServer() {
    }

    public static synchronized CloudApi start() {
        if (server == null) {
            server = new CloudServer(0);
            try {
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cloud server did not start", e);
            }
        }
        MemoryCache.setWebContextUrl("http://127.0.0.1:" + server.getPort());
        return server.api();
    }
}
