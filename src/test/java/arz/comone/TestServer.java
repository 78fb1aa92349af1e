package arz.comone;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import camera.SimCamera;
import cloudserver.CloudApi;
import cloudserver.CloudServer;
import cloudserver.CloudStorage;

import arz.comone.dao.MemoryCache;

/**
 * The cloud-server replacement on a free port of 127.0.0.1, fresh (seed data only) for each test:
 * start() also points the running app's base URL at it (the app itself reads web_context_url),
 * and starts the simulated camera (SimCamera.DEFAULT_ID) with it.
 */
public final class TestServer {
    private static CloudServer server;
    private static SimCamera camera;
    private static Application app;

    private TestServer() {
    }

    public static synchronized CloudApi start() {
        Application current = RuntimeEnvironment.getApplication();
        if (server == null || current != app) {
            if (server != null) {
                server.stop();
                camera.stop();
            }
            server = new CloudServer(0);
            try {
                server.start();
                camera = new SimCamera(SimCamera.DEFAULT_ID, server.getPort()).start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cloud server did not start", e);
            }
            app = current;
        }
        MemoryCache.setWebContextUrl("http://127.0.0.1:" + server.getPort());
        return server.api();
    }

    /** The simulated camera started with the server. */
    public static synchronized SimCamera camera() {
        return camera;
    }

    /** The cloud video storage of the server start() gave. */
    public static synchronized CloudStorage storage() {
        return server.storage();
    }
}
