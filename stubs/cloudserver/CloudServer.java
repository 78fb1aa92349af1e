/*
 * Replacement for the app's cloud REST server, which can't be had: the HTTP side. It listens on
 * 127.0.0.1, takes the app's POSTed UURequest JSON ({"token", "obj", "conditionList", paging}),
 * hands it to the handler table in CloudApi and answers with the UUResponse envelope
 * ({"errorCode", "errorMsg", "obj", "token"}). It also takes multipart image uploads and serves
 * the stored files (uploads, alarm pictures) back under files/<name>. Its other
 * requests that are not POSTs go to the cloud video storage (CloudStorage).
 * Start it with `java cloudserver.CloudServer [port]` (default 8090; with the simulated camera,
 * camera.SimCamera) or start(port)/stop() in a test.
 */
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import camera.SimCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int DEFAULT_PORT = 8090;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final CloudApi api;
    private final CloudStorage storage;
    private final int port;
    private HttpServer http;
    private ExecutorService executor;

    public CloudServer() {
        this(DEFAULT_PORT);
    }

    /** @param port the port start() uses; 0 picks a free one. */
    public CloudServer(int port) {
        this.port = port;
        this.api = new CloudApi(CloudApi.loadSeed());
        this.storage = new CloudStorage(api);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CloudServer server = new CloudServer(port);
        server.start();
        System.out.println("cloudserver listening on http://127.0.0.1:" + server.getPort() + "/");
        // the simulated camera: -Dcamera.id picks the factory device, -Dcamera.wired plugs it into the LAN
        SimCamera camera = new SimCamera(System.getProperty("camera.id", SimCamera.DEFAULT_ID), server.getPort()).start();
        if (Boolean.getBoolean("camera.wired")) {
            camera.plugIn();
        }
    }

    /** The state and handlers behind the server, for tests (mail outbox, device reports). */
    public CloudApi api() {
        return api;
    }

    /** The cloud video storage behind the server's non-POST requests, for tests. */
    public CloudStorage storage() {
        return storage;
    }

    public synchronized int start() throws IOException {
        return start(port);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the port in use. */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            return getPort();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return http == null ? port : http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = normalize(rawPath(ex.getRequestURI()));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            if (path.startsWith("files/") || path.contains("/files/")) {
                serveFile(ex, path.substring(path.lastIndexOf("files/") + 6));
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                storage.handle(ex, path);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                String url = upload(body, type, base);
                send(ex, url == null ? 400 : 200, "text/plain; charset=utf-8",
                        (url == null ? "no file part" : url).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject req = new JsonObject();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement parsed = new JsonParser().parse(text);
                if (parsed.isJsonObject()) {
                    req = parsed.getAsJsonObject();
                }
            }
            InetAddress remote = ex.getRemoteAddress().getAddress();
            JsonObject rsp = api.call(route(path), req, base, remote);
            if (rsp == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(rsp).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject rsp = new JsonObject();
            rsp.addProperty("errorCode", CloudApi.ERR_MSG_WRONG);
            rsp.addProperty("errorMsg", "bad request: " + e.getMessage());
            rsp.add("obj", null);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(rsp).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A request line "//system/..." (base URL with a doubled slash) parses as an authority. */
    private static String rawPath(URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        return uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() + "/" + path : path;
    }

    /** Decoded path without leading, doubled or trailing slashes and spaces. */
    private static String normalize(String rawPath) {
        String p;
        try {
            p = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            p = rawPath;
        }
        p = p.trim().replaceAll("/+", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.trim();
    }

    /** The last two segments ("system/Index!Login.action"), so any context prefix is ignored. */
    private static String route(String path) {
        int last = path.lastIndexOf('/');
        if (last <= 0) {
            return path;
        }
        int prev = path.lastIndexOf('/', last - 1);
        return path.substring(prev + 1);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        CloudApi.StoredFile file = api.file(name);
        if (file == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.contentType, file.bytes);
        }
    }

    /** Stores the first file part of a multipart body and returns its URL. */
    private String upload(byte[] body, String contentType, String base) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = latin.indexOf(delimiter);
        while (pos >= 0) {
            int headStart = pos + delimiter.length() + 2;
            int headEnd = latin.indexOf("\r\n\r\n", headStart);
            int next = latin.indexOf("\r\n" + delimiter, headEnd < 0 ? headStart : headEnd);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = latin.substring(headStart, headEnd);
            String lower = head.toLowerCase();
            if (lower.contains("filename=")) {
                String fileName = head.replaceAll("(?is).*filename=\"?([^\"\\r\\n;]*).*", "$1");
                String type = lower.contains("content-type:")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]*).*", "$1").trim()
                        : "application/octet-stream";
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                return base + "files/" + api.storeFile(fileName, type, data);
            }
            pos = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
