/*
 * Stand-in for a camera (the device itself can't be had here): the provisioning and LAN side of one
 * factory device of cloudserver/seed.json, written from the app's senders in ui/config.
 * Waiting for Wi-Fi settings (start), it hears SmartConfiger's broadcast on UDP port 9000 (packet
 * lengths, see ConfigUtil.makeComOneData; the multicast channel stays unheard) and the sound wave,
 * which the modem stand-in jnis.voiceConfig.VoiceConfigJni hands over as hex digits on loopback UDP
 * port AIR_PORT in place of the air. Both carry ssid 7F password 7F random 7F zone 7F bind flag
 * and a CRC-8; once that matches it reports the MD5 of the five fields to the cloud server
 * (device/Device!ReportBind), as a provisioned device does.
 * Plugged into the LAN (plugIn) it takes the address 127.0.0.2 and asks the phone on this machine
 * (UDP 127.0.0.1:9527) to find it with "I AM KWIPC"; DeviceSearcher's "HELLO KWIPC" gets
 * "MY FINDID:<id>", and on TCP 9527 TCPLinker's "<zone>%&$^#!uui_<user_id>%&$^#!" makes it bind
 * itself to that user (device/Device!BindUser), answering "bind device successful", or "rebind
 * device" when another user holds it ("modify" gets "modify device successful"). A camera that
 * somebody holds when plugged in announces its id instead ("KWID" and the id in Base64) for the
 * app to bind by id. CloudServer.main and the tests' TestServer start one.
 */
package camera;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import arz.comone.ui.config.ConfigUtil;
import arz.comone.utils.StrUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class SimCamera {
    /** The factory device the camera started with the cloud server is. */
    public static final String DEFAULT_ID = "UUSH00A0B0C0D0E0F004";
    /** Loopback UDP port standing in for the air between the phone's speaker and the camera. */
    public static final int AIR_PORT = 9001;
    private static final String LAN_ADDRESS = "127.0.0.2";
    private static final InetSocketAddress PHONE = new InetSocketAddress("127.0.0.1", 9527);
    private static final String SEP = "%&$^#!";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** The cloud server the cameras report to (also P2PCryJni's cameras, on an upgrade). */
    public static volatile String cloud;

    private final String id;
    private final List<Closeable> sockets = new CopyOnWriteArrayList<>();
    private String reported = "";

    public SimCamera(String deviceId, int cloudPort) {
        id = deviceId;
        cloud = "http://127.0.0.1:" + cloudPort + "/";
    }

    /** Waits for Wi-Fi settings: smart config on UDP 9000, the sound wave on AIR_PORT. */
    public SimCamera start() throws IOException {
        DatagramSocket smart = udp(null, 9000);
        DatagramSocket air = udp(null, AIR_PORT);
        run(() -> hearSmartConfig(smart));
        run(() -> hearSound(air));
        return this;
    }

    /** On the LAN: asks the phone to find it, or announces its id when somebody holds it. */
    public SimCamera plugIn() throws IOException {
        DatagramSocket udp = udp(LAN_ADDRESS, 9527);
        ServerSocket tcp = new ServerSocket();
        sockets.add(tcp);
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(LAN_ADDRESS, 9527));
        JsonElement holder = call("device/Device!BindUser.action", "user_id", "");
        String hello = holder != null && holder.getAsString().isEmpty() ? "I AM KWIPC"
                : "KWID" + Base64.getEncoder().encodeToString(id.getBytes(UTF_8));
        run(() -> beacon(udp, hello));
        run(() -> link(tcp));
        return this;
    }

    public void stop() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void hearSmartConfig(DatagramSocket s) {
        byte[] frame = new byte[257];
        int k = -1; // the next nibble of the frame (length, CRC, data), -1 until a pass starts
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                s.receive(p);
                int v = p.getLength() - 64;
                if (v < 0) {
                    k = 0; // a guide length: the frame follows the guide
                } else if (k >= 0 && v / 16 == k % 32) {
                    frame[k / 2] = (byte) (k % 2 == 0 ? v % 16 << 4 : frame[k / 2] | v % 16);
                    if (++k > 3 && k == 2 * ((frame[0] & 0xFF) + 2)) {
                        provisioned(Arrays.copyOfRange(frame, 2, k / 2), frame[1] & 0xFF);
                        k = -1;
                    }
                } else {
                    k = -1; // a length went missing: wait for the next pass
                }
            } catch (IOException e) {
                // closed, or the report failed: the next pass tries again
            }
        }
    }

    private void hearSound(DatagramSocket s) {
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                s.receive(p);
                String hex = new String(p.getData(), 0, p.getLength(), UTF_8);
                byte[] b = new byte[hex.length() / 2];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                int n = 0; // the bind flag follows the fourth separator, then a separator and the CRC
                for (int seps = 0; n < b.length && seps < 4; n++) {
                    seps += b[n] == 0x7F ? 1 : 0;
                }
                if (n + 2 < b.length) {
                    provisioned(Arrays.copyOf(b, n + 1), b[n + 2] & 0xFF);
                }
            } catch (IOException | RuntimeException e) {
                // closed, garbled or the report failed
            }
        }
    }

    /** The settings ssid 7F password 7F random 7F zone 7F bind flag: reported once their CRC-8 matches. */
    private void provisioned(byte[] p, int crc) throws IOException {
        String[] f = new String(p, 0, Math.max(0, p.length - 2), UTF_8).split("\u007f", -1);
        if (f.length != 4 || p[p.length - 2] != 0x7F || ConfigUtil.makeCRC84Voice(f[0], f[1], f[2], f[3], p[p.length - 1]) != crc) {
            return;
        }
        String md5 = StrUtil.md5L32(f[0] + f[1] + f[2] + f[3] + p[p.length - 1]);
        if (!md5.equals(reported)) {
            call("device/Device!ReportBind.action", "md5", md5);
            reported = md5;
            System.out.println("camera " + id + ": Wi-Fi settings for \"" + f[0] + "\" heard, reported to the cloud");
        }
    }

    private void beacon(DatagramSocket s, String hello) throws IOException {
        s.setSoTimeout(500);
        boolean found = false;
        while (!s.isClosed()) {
            try {
                if (!found) {
                    send(s, hello, PHONE);
                }
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                s.receive(p);
                if ("HELLO KWIPC".equals(new String(p.getData(), 0, p.getLength(), UTF_8))) {
                    found = true;
                    send(s, "MY FINDID:" + id, p.getSocketAddress());
                }
            } catch (IOException e) {
                // nothing heard for a while, or closed
            }
        }
    }

    private void link(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[256];
                String text = "";
                for (int n; text.length() - text.replace(SEP, "").length() < 2 * SEP.length() && (n = in.read(buf)) > 0; ) {
                    text += new String(buf, 0, n, UTF_8);
                }
                String[] m = text.split(Pattern.quote(SEP)); // zone, uui_<user_id> or modify
                String answer = "modify device successful";
                if (m.length > 1 && m[1].startsWith("uui_")) {
                    String user = m[1].substring(4);
                    JsonElement holder = call("device/Device!BindUser.action", "user_id", user);
                    answer = holder != null && user.equals(holder.getAsString()) ? "bind device successful" : "rebind device";
                }
                s.getOutputStream().write((answer + "\0").getBytes(UTF_8));
            } catch (IOException e) {
                // closed, or the link broke off
            }
        }
    }

    private JsonElement call(String path, String key, String value) throws IOException {
        JsonObject obj = new JsonObject();
        obj.addProperty("device_id", id);
        obj.addProperty(key, value);
        return call(path, obj);
    }

    /** A device-side call of the cloud server with obj; its reply's obj, or null for an error code. */
    public static JsonElement call(String path, JsonObject obj) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud + path).openConnection();
        c.setDoOutput(true);
        JsonObject req = new JsonObject();
        req.add("obj", obj);
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toString().getBytes(UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), UTF_8)) {
            JsonObject rsp = new JsonParser().parse(in).getAsJsonObject();
            return rsp.get("errorCode").getAsInt() == 0 ? rsp.get("obj") : null;
        }
    }

    private DatagramSocket udp(String host, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        sockets.add(s);
        s.setReuseAddress(true);
        s.bind(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
        return s;
    }

    private static void send(DatagramSocket s, String text, SocketAddress to) throws IOException {
        byte[] b = text.getBytes(UTF_8);
        s.send(new DatagramPacket(b, b.length, to));
    }

    private interface Body {
        void run() throws IOException;
    }

    /** The body on a daemon thread; it ends when its socket is closed. */
    private static void run(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException e) {
                // closed
            }
        }, "camera");
        t.setDaemon(true);
        t.start();
    }
}
