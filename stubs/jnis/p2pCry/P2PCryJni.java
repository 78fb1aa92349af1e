/*
 * Stand-in for the camera device SDK (native library of the P2P camera, not available): a plain
 * Java stand-in with the members the app calls, so the project's code runs end to end on a machine
 * without the native library or a camera. It needs no native library and opens no network
 * connection but a device's calls to the cloud server on an upgrade: every camera the app
 * connects to is simulated in memory here.
 *
 * What the simulated camera does:
 * - connects (punched when a punch timeout is given, relayed otherwise) and accepts the default
 *   login admin / 88888888, then reports its user count;
 * - answers every command sent as message 8000 (payload: int command id, int arguments): setting
 *   commands change its settings, the status query 11 returns them, 3 reports an SD card and 6 a
 *   day of recordings on it, everything else is answered with success; on the upgrade command 1 it
 *   takes the newest firmware for its product from the cloud server the simulated cameras report
 *   to (camera.SimCamera) and reports the version it then runs, as a device does;
 * - on an A/V session sends frames with the header layout AVStreamItem reads (video about 12 fps,
 *   an I-frame every 15 frames, and 40 ms of G.711 A-law silence per audio frame); its "decoder"
 *   turns a video frame into a plain YUV 4:2:0 picture of the size in the frame header and an audio
 *   frame into silence;
 * - reports one LAN search hit per camera known to it and a port-restricted-cone NAT type;
 * - MP4* writes the frames given to it into the named file.
 * All numbers in payloads are little endian.
 */
package jnis.p2pCry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import arz.comone.p2pcry.BytesBuilder;
import arz.comone.p2pcry.DeviceCmdConst;
import camera.SimCamera;

public class P2PCryJni {

    // Message ids of frames delivered to readers (same numbers as the app's P2PCryConst).
    private static final int MSG_SCAN = 0x03;
    private static final int MSG_CONNECT = 0x04;
    private static final int MSG_LOGIN = 0x05;
    private static final int MSG_USER_COUNT = 0x06;
    private static final int MSG_NAT_TYPE = 0x07;
    private static final int MSG_STREAM = 0x10;
    private static final int MSG_CMD_COMONE = 8000;

    private static final int STATUS_CONNECT_FAILED = 0;
    private static final int STATUS_PUNCHING = 1;
    private static final int STATUS_PUNCH_SUCCESS = 2;
    private static final int STATUS_TRANSMITTING = 3;
    private static final int STATUS_TRANSMIT_SUCCESS = 4;

    private static final String DEFAULT_USER = "admin";
    private static final String DEFAULT_PASSWORD = "88888888";
    private static final int MAX_USER_COUNT = 4;
    /** Port-restricted cone. */
    private static final int NAT_TYPE = 3;

    private static final int SESSION_LIVE = 1;
    private static final int SESSION_SPEAK = 2;
    private static final int SESSION_REPLAY = 3;
    private static final int SESSION_AUDIO_FIRST = 4;

    private static final int FRAME_START = 0x7e7e;
    private static final int TICK_MS = 40;
    private static final int AUDIO_BYTES_PER_TICK = 320;
    private static final int READER_CAPACITY = 400;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();
    private static final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private static final AtomicLong receivedBytes = new AtomicLong();

    /** A camera on the local network that no client has connected to yet. */
    private static final String LAN_CAMERA_ID = "lan-camera-0001";

    static {
        cameras.put(LAN_CAMERA_ID, new Camera(LAN_CAMERA_ID));
    }

    private static volatile int searchReader = 0;
    private static volatile int natReader = 0;
    private static volatile String localAddr = "";

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "P2PCryJni-stream-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Connection, login and command handling of the simulated cameras, one at a time in order. */
    private static final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "P2PCryJni-device");
            t.setDaemon(true);
            return t;
        }
    });

    private P2PCryJni() {
    }

    // ------------------------------------------------------------------ objects

    private static final class Frame {
        final int msg;
        final byte[] data;

        Frame(int msg, byte[] data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private static final class Reader {
        final ConcurrentLinkedQueue<Frame> queue = new ConcurrentLinkedQueue<>();
        final AtomicInteger size = new AtomicInteger();
    }

    private static final class Client {
        final int reader;
        volatile String id = "";
        volatile Camera camera;
        volatile boolean connected;
        volatile boolean loggedIn;
        volatile boolean closed;
        int generation;
        final List<Session> sessions = new ArrayList<>();

        Client(int reader) {
            this.reader = reader;
        }
    }

    private static final class Session {
        final Client client;
        final int channel;
        final int type;
        final int reader;
        volatile boolean running = true;
        ScheduledFuture<?> feeder;
        int tick;
        int frameIndex;
        int videoIndex;

        Session(Client client, int channel, int type, int reader) {
            this.client = client;
            this.channel = channel;
            this.type = type;
            this.reader = reader;
        }
    }

    private static final class Decoder {
        final int type;
        byte[] header = new byte[0];
        byte[] data = new byte[0];
        int dataLen;
        int colorY = 16;
        int colorU = 128;
        int colorV = 128;

        Decoder(int type) {
            this.type = type;
        }
    }

    /** One simulated camera, shared by every client connected to the same id. */
    private static final class Camera {
        final String id;
        /** Settings in the order of the status reply (DeviceStatusBean seq 2 onwards). */
        final int[] status = {
                0,          // orientation
                1,          // microphone
                1,          // SD card recording
                1,          // sound in the recording
                0,          // motion detection
                0, 0,       // motion detection period (minutes of the day)
                1,          // motion area supported
                25, 25, 75, 75, // motion area
                0,          // alarm beep
                0,          // alarm lighting
                0,          // time-lapse
                0, 0, 0,    // time-lapse period and loop flag
                0,          // face detection
                0,          // cloud recording
                2,          // night vision mode (auto)
                1,          // automatic night vision sensibility
                0,          // bulb state
                80,         // bulb brightness
                50,         // bulb colour temperature
                0,          // bulb off delay (seconds)
        };
        final List<Client> users = new ArrayList<>();
        int replayPosition;
        String wifiInfo = "";

        Camera(String id) {
            this.id = id;
        }
    }

    private static int register(Object o) {
        int h = nextHandle.getAndIncrement();
        if (h == 0) {
            h = nextHandle.getAndIncrement();
        }
        objects.put(h, o);
        return h;
    }

    private static <T> T get(int handle, Class<T> type) {
        Object o = objects.get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    private static void post(int readerHandle, int msg, byte[] data) {
        Reader reader = get(readerHandle, Reader.class);
        if (reader != null) {
            reader.queue.add(new Frame(msg, data));
            reader.size.incrementAndGet();
        }
    }

    private static int readerSize(int readerHandle) {
        Reader reader = get(readerHandle, Reader.class);
        return reader == null ? 0 : reader.size.get();
    }

    private static void schedule(Runnable r, long delayMs) {
        device.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ little-endian helpers

    private static final class Out {
        byte[] buf = new byte[64];
        int len;

        private void ensure(int more) {
            if (len + more > buf.length) {
                byte[] n = new byte[Math.max(buf.length * 2, len + more)];
                System.arraycopy(buf, 0, n, 0, len);
                buf = n;
            }
        }

        Out i16(int v) {
            ensure(2);
            buf[len++] = (byte) v;
            buf[len++] = (byte) (v >> 8);
            return this;
        }

        Out i32(int v) {
            ensure(4);
            buf[len++] = (byte) v;
            buf[len++] = (byte) (v >> 8);
            buf[len++] = (byte) (v >> 16);
            buf[len++] = (byte) (v >> 24);
            return this;
        }

        Out str(String s, int width) {
            ensure(width);
            byte[] b = s == null ? new byte[0] : s.getBytes(UTF_8);
            System.arraycopy(b, 0, buf, len, Math.min(b.length, width - 1));
            len += width;
            return this;
        }

        Out fill(int value, int count) {
            ensure(count);
            for (int i = 0; i < count; i++) {
                buf[len++] = (byte) value;
            }
            return this;
        }

        byte[] bytes() {
            byte[] b = new byte[len];
            System.arraycopy(buf, 0, b, 0, len);
            return b;
        }
    }

    private static int i32(byte[] b, int off) {
        return b == null || off + 4 > b.length ? 0 : BytesBuilder.bytesToInt(b, off);
    }

    private static int i16(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8));
    }

    // ------------------------------------------------------------------ library

    public static int InitP2P(String param) {
        return 0;
    }

    public static int DeInitP2P() {
        for (Object o : new ArrayList<>(objects.values())) {
            if (o instanceof Client) {
                disconnect((Client) o);
            }
        }
        return 0;
    }

    public static int InitFrameDecoderLib() {
        return 0;
    }

    public static int DeInitFrameDecoderLib() {
        return 0;
    }

    public static int P2PCreateReader() {
        return register(new Reader());
    }

    /** Frees a reader, client, session or frame given by its handle. */
    public static int P2PDeleteObject(int handle) {
        Object o = objects.remove(handle);
        if (o instanceof Session) {
            stopSession((Session) o);
        } else if (o instanceof Client) {
            disconnect((Client) o);
        } else if (o instanceof Reader) {
            ((Reader) o).queue.clear();
            ((Reader) o).size.set(0);
        }
        return 0;
    }

    public static int P2PReaderGetFrame(int hReader) {
        Reader reader = get(hReader, Reader.class);
        if (reader == null) {
            return 0;
        }
        Frame frame = reader.queue.poll();
        if (frame == null) {
            return 0;
        }
        reader.size.decrementAndGet();
        return register(frame);
    }

    public static int P2PReaderFreeFrame(int frame) {
        objects.remove(frame);
        return 0;
    }

    public static int P2PReaderGetSize(int hReader) {
        return readerSize(hReader);
    }

    public static int P2PFrameGetMsg(int frame) {
        Frame f = get(frame, Frame.class);
        return f == null ? 0 : f.msg;
    }

    public static int P2PFrameGetLength(int frame) {
        Frame f = get(frame, Frame.class);
        return f == null ? 0 : f.data.length;
    }

    /** Copies up to len bytes of the frame into buffer; returns the count copied. */
    public static int P2PFrameGetData(int frame, byte[] buffer, int len) {
        Frame f = get(frame, Frame.class);
        if (f == null || buffer == null) {
            return 0;
        }
        int n = Math.max(0, Math.min(len, Math.min(f.data.length, buffer.length)));
        System.arraycopy(f.data, 0, buffer, 0, n);
        return n;
    }

    private static long lastRateTime = System.currentTimeMillis();
    private static int lastRate = 0;

    /** Bytes per second received over the stream sessions, measured over about a second. */
    public static synchronized int P2PGetReceiveRate() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastRateTime;
        if (elapsed >= 1000) {
            lastRate = (int) (receivedBytes.getAndSet(0) * 1000 / elapsed);
            lastRateTime = now;
        }
        return lastRate;
    }

    // ------------------------------------------------------------------ local network, search, NAT

    public static int P2PSetLocalAddr(String addr, int port) {
        localAddr = addr == null ? "" : addr;
        return 0;
    }

    private static String localAddress() {
        String addr = localAddr;
        return addr.isEmpty() ? InetAddress.getLoopbackAddress().getHostAddress() : addr;
    }

    public static int P2PStartSearchClient(int hReader, int port) {
        searchReader = hReader;
        return 0;
    }

    public static int P2PStopSearchClient() {
        searchReader = 0;
        return 0;
    }

    /** Reports one hit per camera known here (ID in 64 bytes, then IP in 32 bytes). */
    public static int P2PClientScan() {
        final int reader = searchReader;
        if (reader == 0) {
            return -1;
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                for (Camera camera : cameras.values()) {
                    post(reader, MSG_SCAN, new Out().str(camera.id, 64).str(localAddress(), 32).bytes());
                }
            }
        }, 20);
        return 0;
    }

    public static int P2PNATClientStart(int hReader) {
        natReader = hReader;
        return 0;
    }

    public static int P2PNATClientEnd() {
        natReader = 0;
        return 0;
    }

    public static int P2PNATSetServerAddr(String server1, String server2, int port1, int port2) {
        return 0;
    }

    public static int P2PNATSetLocalAddr(String addr) {
        return 0;
    }

    public static int P2PNATSetDetectParam(int count, int timeoutMs) {
        return 0;
    }

    /** Reports the NAT type (one int) to the NAT client's reader shortly after. */
    public static int P2PNATDetect() {
        final int reader = natReader;
        if (reader == 0) {
            return -1;
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                post(reader, MSG_NAT_TYPE, new Out().i32(NAT_TYPE).bytes());
            }
        }, 20);
        return 0;
    }

    // ------------------------------------------------------------------ client: connect and login

    /** A connection to one camera; its results and replies are delivered to hReader. */
    public static int P2PCreateClient(int hReader) {
        return register(new Client(hReader));
    }

    /**
     * Connects to the camera strID. With a punch timeout above 0 the connection is punched
     * (statuses 1 then 2), otherwise relayed through strServerAddr (3 then 4). The result frame is
     * int status, then the local, remote and relay addresses in 32 bytes each; status 0 means the
     * camera was not found. Returns -1 for an unknown client.
     */
    public static int P2PClientConnect(int hClient, String strID, final String strServerAddr, int nPunchTimeout, int nRelayTimeout) {
        final Client client = get(hClient, Client.class);
        if (client == null) {
            return -1;
        }
        disconnect(client);
        final int generation;
        synchronized (client) {
            client.closed = false;
            client.id = strID == null ? "" : strID;
            generation = ++client.generation;
        }
        final boolean punch = nPunchTimeout > 0;
        post(client.reader, MSG_CONNECT, new Out().i32(punch ? STATUS_PUNCHING : STATUS_TRANSMITTING)
                .str("", 32).str("", 32).str("", 32).bytes());
        schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (client) {
                    if (client.closed || client.generation != generation) {
                        return;
                    }
                    if (client.id.isEmpty()) {
                        post(client.reader, MSG_CONNECT, new Out().i32(STATUS_CONNECT_FAILED)
                                .str("", 32).str("", 32).str("", 32).bytes());
                        return;
                    }
                    Camera camera = cameras.get(client.id);
                    if (camera == null) {
                        camera = new Camera(client.id);
                        cameras.put(client.id, camera);
                    }
                    client.camera = camera;
                    client.connected = true;
                    String local = localAddress() + ":" + (20000 + (client.id.hashCode() & 0x3ff));
                    String remote = punch ? InetAddress.getLoopbackAddress().getHostAddress() + ":" + (30000 + (client.id.hashCode() & 0x3ff)) : "";
                    String relay = punch ? "" : (strServerAddr == null ? "" : strServerAddr);
                    post(client.reader, MSG_CONNECT, new Out().i32(punch ? STATUS_PUNCH_SUCCESS : STATUS_TRANSMIT_SUCCESS)
                            .str(local, 32).str(remote, 32).str(relay, 32).bytes());
                }
            }
        }, punch ? 60 : 120);
        return 0;
    }

    /**
     * Logs in on a connected client. The result frame is one int, 0 for success and 1 for wrong
     * credentials; a success is followed by user-count frames (int count, int max) to every user
     * of the camera. Returns -1 when the client is not connected.
     */
    public static int P2PClientLogin(int hClient, final String user, final String password) {
        final Client client = get(hClient, Client.class);
        if (client == null || !client.connected) {
            return -1;
        }
        final int generation = client.generation;
        schedule(new Runnable() {
            @Override
            public void run() {
                Camera camera;
                synchronized (client) {
                    if (client.closed || client.generation != generation || !client.connected) {
                        return;
                    }
                    boolean ok = DEFAULT_USER.equals(user) && DEFAULT_PASSWORD.equals(password);
                    post(client.reader, MSG_LOGIN, new Out().i32(ok ? 0 : 1).bytes());
                    if (!ok) {
                        return;
                    }
                    client.loggedIn = true;
                    camera = client.camera;
                }
                synchronized (camera) {
                    if (!camera.users.contains(client)) {
                        camera.users.add(client);
                    }
                }
                postUserCount(camera);
            }
        }, 30);
        return 0;
    }

    private static void postUserCount(Camera camera) {
        synchronized (camera) {
            byte[] data = new Out().i32(camera.users.size()).i32(MAX_USER_COUNT).bytes();
            for (Client user : camera.users) {
                post(user.reader, MSG_USER_COUNT, data);
            }
        }
    }

    public static int P2PClientDisconnect(int hClient) {
        Client client = get(hClient, Client.class);
        if (client != null) {
            disconnect(client);
        }
        return 0;
    }

    private static void disconnect(Client client) {
        Camera camera;
        List<Session> sessions;
        synchronized (client) {
            client.closed = true;
            client.generation++;
            camera = client.camera;
            client.camera = null;
            client.connected = false;
            client.loggedIn = false;
            sessions = new ArrayList<>(client.sessions);
            client.sessions.clear();
        }
        for (Session session : sessions) {
            stopSession(session);
        }
        if (camera != null) {
            boolean removed;
            synchronized (camera) {
                removed = camera.users.remove(client);
            }
            if (removed) {
                postUserCount(camera);
            }
        }
    }

    // ------------------------------------------------------------------ commands

    /**
     * Sends a message to the logged-in camera. For message 8000 the payload is the command id and
     * its int arguments; the reply frame (message 8000) is the command id, a success flag (1
     * success, 0 failure) and the reply body. Replies leave in the order the messages came. A PTZ message (2048) is answered with message 2049. Returns -1 when the
     * client is not logged in.
     */
    public static int P2PClientSendMsg(int hClient, final int cmd, int requestID, byte[] data, int len) {
        final Client client = get(hClient, Client.class);
        if (client == null || !client.loggedIn || client.camera == null) {
            return -1;
        }
        final Camera camera = client.camera;
        final byte[] payload = new byte[Math.max(0, Math.min(len, data == null ? 0 : data.length))];
        if (payload.length > 0) {
            System.arraycopy(data, 0, payload, 0, payload.length);
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                if (!client.loggedIn) {
                    return;
                }
                if (cmd == MSG_CMD_COMONE) {
                    post(client.reader, MSG_CMD_COMONE, answer(camera, payload));
                } else {
                    post(client.reader, cmd + 1, new Out().i32(0).bytes());
                }
            }
        }, 15);
        return 0;
    }

    private static byte[] answer(Camera camera, byte[] payload) {
        int cmdId = i32(payload, 0);
        int arg1 = i32(payload, 4);
        int arg2 = i32(payload, 8);
        int arg3 = i32(payload, 12);
        int arg4 = i32(payload, 16);
        Out out = new Out().i32(cmdId);
        synchronized (camera) {
            int[] status = camera.status;
            switch (cmdId) {
                case DeviceCmdConst.GET_IPC_SD_CARD_SIZE: { // SD card: present, 30 GB, start of the oldest and end of the newest recording
                    int[] day = recordedDay();
                    out.i32(1).i32(1).i32(30436).i32(18210).i32(day[0]).i32(day[1]);
                    return out.bytes();
                }
                case DeviceCmdConst.GET_RECORD_VIDEO_LIST: { // a day of recordings: 20 minutes every half hour
                    int[] day = recordedDay();
                    List<int[]> list = new ArrayList<>();
                    for (int start = day[0]; start < day[1]; start += 1800) {
                        list.add(new int[]{start, Math.min(start + 1200, day[1])});
                    }
                    out.i32(1).i32(list.size());
                    for (int[] r : list) {
                        out.i32(r[0]).i32(r[1]);
                    }
                    return out.bytes();
                }
                case DeviceCmdConst.UPGRADE_IPC:
                    upgrade(camera.id);
                    break;
                case DeviceCmdConst.SET_REPLAY_VIDEO_POSITION:
                    camera.replayPosition = arg1;
                    break;
                case DeviceCmdConst.GET_IPC_STATUS:
                    out.i32(1);
                    for (int v : status) {
                        out.i32(v);
                    }
                    return out.bytes();
                case DeviceCmdConst.SET_IPC_ORIENTATION: status[0] = arg1; break;
                case DeviceCmdConst.SET_MIC_STATUS: status[1] = arg1; break;
                case DeviceCmdConst.SET_RECORD_VIDEO_STATUS: status[2] = arg1; break;
                case DeviceCmdConst.SET_RECORD_AUDIO_STATUS: status[3] = arg1; break;
                case DeviceCmdConst.SET_MOTION_DETECTION: status[4] = arg1; break;
                case DeviceCmdConst.SET_MOTION_DETECT_TIME: status[5] = arg1; status[6] = arg2; break;
                case DeviceCmdConst.SET_MOTION_DETECT_AREA: status[8] = arg1; status[9] = arg2; status[10] = arg3; status[11] = arg4; break;
                case DeviceCmdConst.ALARM_SOUND: status[12] = arg1; break;
                case DeviceCmdConst.ALARM_IRMODE_SWITCH: status[13] = arg1; break;
                case DeviceCmdConst.SET_GIF_BRINNO_STATUS: status[14] = arg1; break;
                case DeviceCmdConst.SET_GIF_BRINNO_TIME_ZONE: status[15] = arg1; status[16] = arg2; status[17] = arg3; break;
                case DeviceCmdConst.SET_FACE_DETECT_STATUS: status[18] = arg1; break;
                case DeviceCmdConst.SET_CLOUD_RECORD_STATUS: status[19] = arg1; break;
                case DeviceCmdConst.GET_CLOUD_RECORD_STATUS:
                    out.i32(1).i32(status[19]);
                    return out.bytes();
                case DeviceCmdConst.SET_NIGHT_VISION_MODE: status[20] = arg1; break;
                case DeviceCmdConst.SET_NIGHT_VISION_AUTO_SENSIBILITY: status[21] = arg1; break;
                case DeviceCmdConst.SET_BULB_STATE: status[22] = arg1; break;
                case DeviceCmdConst.SET_BULB_LIGHT: status[23] = arg1; break;
                case DeviceCmdConst.SET_BULB_COLOR_TEMP: status[24] = arg1; break;
                case DeviceCmdConst.SET_BULB_OFF_DELAY: status[25] = arg1; break;
                case DeviceCmdConst.SET_DEVICE_WIFI_INFO:
                    camera.wifiInfo = new String(payload, 4, Math.max(0, payload.length - 4), UTF_8);
                    break;
                default:
                    break;
            }
        }
        return out.i32(1).bytes();
    }

    /** The device side of an upgrade, by the camera's P2P id: the newest firmware, flashed, then its version reported. */
    private static void upgrade(final String id) {
        schedule(new Runnable() {
            @Override
            public void run() {
                JsonObject device = new JsonObject();
                device.addProperty("device_id", id);
                try {
                    JsonElement firmware = SimCamera.call("device/Device!GetLatestVersion.action", device);
                    if (firmware != null) {
                        device.add("version_name", firmware.getAsJsonObject().get("version_name"));
                        device.add("version_code", firmware.getAsJsonObject().get("version_code"));
                        SimCamera.call("device/Device!ReportVersion.action", device);
                    }
                } catch (IOException e) {
                    // no cloud server: the camera keeps its firmware
                }
            }
        }, 1000);
    }

    /** {start, end} in epoch seconds: the last 24 hours, starting on a whole half hour. */
    private static int[] recordedDay() {
        int now = (int) (System.currentTimeMillis() / 1000);
        int start = (now - 86400) / 1800 * 1800;
        return new int[]{start, now};
    }

    // ------------------------------------------------------------------ sessions

    /**
     * Opens a session on a logged-in client. channelSession holds the channel in its high 16 bits
     * and the session type in the low ones (1 live, 2 speak, 3 replay, 4 audio first). A/V
     * sessions deliver stream frames (message 0x10) into hReader. This camera keeps its sound in
     * the A/V session, so an audio-first session stays silent. Returns 0 on failure.
     */
    public static int P2PCreateSession(int hClient, int channelSession, int hReader, byte[] request, int len, int outBufK, int inBufK) {
        Client client = get(hClient, Client.class);
        if (client == null || !client.loggedIn) {
            return 0;
        }
        final Session session = new Session(client, channelSession >>> 16, channelSession & 0xffff, hReader);
        synchronized (client) {
            client.sessions.add(session);
        }
        int handle = register(session);
        if ((session.type == SESSION_LIVE || session.type == SESSION_REPLAY) && hReader != 0) {
            session.feeder = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    feed(session);
                }
            }, 0, TICK_MS, TimeUnit.MILLISECONDS);
        }
        return handle;
    }

    private static void stopSession(Session session) {
        session.running = false;
        if (session.feeder != null) {
            session.feeder.cancel(false);
        }
        synchronized (session.client) {
            session.client.sessions.remove(session);
        }
    }

    /** Talk data sent to the camera; the camera takes it whole. */
    public static int P2PSessionSend(int hSession, byte[] data, int len) {
        Session session = get(hSession, Session.class);
        if (session == null || session.type != SESSION_SPEAK || !session.client.loggedIn) {
            return -1;
        }
        return len;
    }

    private static int[] sizeOfChannel(int channel) {
        switch (channel) {
            case 1:
                return new int[]{1280, 720};
            case 2:
                return new int[]{320, 180};
            case 3:
                return new int[]{1920, 1080};
            default:
                return new int[]{640, 360};
        }
    }

    private static void feed(Session session) {
        if (!session.running || !session.client.loggedIn) {
            return;
        }
        if (readerSize(session.reader) >= READER_CAPACITY) {
            return; // the receiving queue is full: the frames of this tick are lost
        }
        int timestamp = session.tick * TICK_MS;
        int seq = session.frameIndex;
        // audio every tick
        byte[] audio = new Out().i16(FRAME_START).i16(2).i32(session.frameIndex++).i32(seq)
                .i16(0).i16(0).i32(timestamp).fill(0xD5, AUDIO_BYTES_PER_TICK).bytes();
        post(session.reader, MSG_STREAM, audio);
        receivedBytes.addAndGet(audio.length);
        // video every other tick
        if (session.tick % 2 == 0) {
            int[] size = sizeOfChannel(session.channel);
            boolean iFrame = session.videoIndex % 15 == 0;
            int y = session.type == SESSION_REPLAY ? 90 : 120 + 30 * (session.channel % 3);
            int u = 128 + 10 * session.channel;
            int v = session.type == SESSION_REPLAY ? 150 : 110;
            Out out = new Out().i16(FRAME_START).i16(1).i32(session.frameIndex++).i32(seq)
                    .i16(iFrame ? 1 : 2).i16(iFrame ? 1 : 2).i32(size[0]).i32(size[1]).i32(timestamp);
            out.fill(y, 1).fill(u, 1).fill(v, 1).fill(0, iFrame ? 4093 : 1021);
            byte[] video = out.bytes();
            post(session.reader, MSG_STREAM, video);
            session.videoIndex++;
            receivedBytes.addAndGet(video.length);
        }
        session.tick++;
    }

    // ------------------------------------------------------------------ decoders

    /** type 1 video, 10 audio. */
    public static int P2PCreateFrameDecoder(int type, int param, int bufferSize) {
        return register(new Decoder(type));
    }

    public static int P2PDeleteFrameDecoder(int hDecoder) {
        objects.remove(hDecoder);
        return 0;
    }

    public static int P2PSetYOffset(int hDecoder, int offset) {
        return 0;
    }

    /**
     * Decodes one stream frame. A video frame gives a plain YUV 4:2:0 picture of the size in its
     * header (colour from an I-frame, kept for the P-frames after it); an audio frame gives
     * silence, two PCM bytes per coded byte. Returns 1 on success, 0 otherwise.
     */
    public static int P2PFrameDecode(int hDecoder, int frame) {
        Decoder decoder = get(hDecoder, Decoder.class);
        Frame f = get(frame, Frame.class);
        if (decoder == null || f == null || f.data.length < 12) {
            return 0;
        }
        byte[] d = f.data;
        int frameType = i16(d, 2);
        int index = i32(d, 4);
        int seq = i32(d, 8);
        if (decoder.type == 1 && frameType == 1 && d.length >= 31) {
            int videoType = i16(d, 12);
            int width = i32(d, 16);
            int height = i32(d, 20);
            int timestamp = i32(d, 24);
            if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
                return 0;
            }
            if (videoType == 1) {
                decoder.colorY = d[28] & 0xff;
                decoder.colorU = d[29] & 0xff;
                decoder.colorV = d[30] & 0xff;
            }
            int ySize = width * height;
            int cSize = (width / 2) * (height / 2);
            int total = ySize + 2 * cSize;
            if (decoder.data.length < total) {
                decoder.data = new byte[total];
            }
            java.util.Arrays.fill(decoder.data, 0, ySize, (byte) decoder.colorY);
            java.util.Arrays.fill(decoder.data, ySize, ySize + cSize, (byte) decoder.colorU);
            java.util.Arrays.fill(decoder.data, ySize + cSize, total, (byte) decoder.colorV);
            decoder.dataLen = total;
            decoder.header = new Out().i16(FRAME_START).i16(1).i32(index).i32(seq).i32(timestamp)
                    .i32(width).i32(height).i32(total).bytes();
            return 1;
        }
        if (decoder.type == 10 && frameType == 2 && d.length >= 20) {
            int coded = d.length - 20;
            int total = coded * 2;
            if (decoder.data.length < total) {
                decoder.data = new byte[total];
            }
            java.util.Arrays.fill(decoder.data, 0, total, (byte) 0);
            decoder.dataLen = total;
            decoder.header = new Out().i16(FRAME_START).i16(2).i32(index).i32(seq).i16(1).i16(16).i32(total).bytes();
            return 1;
        }
        return 0;
    }

    public static int P2PGetResultHeaderLength(int hDecoder) {
        Decoder decoder = get(hDecoder, Decoder.class);
        return decoder == null ? -1 : decoder.header.length;
    }

    public static int P2PGetResultHeader(int hDecoder, byte[] buffer, int len) {
        Decoder decoder = get(hDecoder, Decoder.class);
        if (decoder == null || buffer == null) {
            return 0;
        }
        int n = Math.max(0, Math.min(len, Math.min(decoder.header.length, buffer.length)));
        System.arraycopy(decoder.header, 0, buffer, 0, n);
        return n;
    }

    public static int P2PGetResultByteData(int hDecoder, byte[] buffer, int len) {
        Decoder decoder = get(hDecoder, Decoder.class);
        if (decoder == null || buffer == null) {
            return 0;
        }
        int n = Math.max(0, Math.min(len, Math.min(decoder.dataLen, buffer.length)));
        System.arraycopy(decoder.data, 0, buffer, 0, n);
        return n;
    }

    public static int P2PReleaseResultData(int hDecoder) {
        Decoder decoder = get(hDecoder, Decoder.class);
        if (decoder != null) {
            decoder.dataLen = 0;
            decoder.header = new byte[0];
        }
        return 0;
    }

    /**
     * YUV 4:2:0 planar (Y, then U, then V) to ARGB, BT.601 video range.
     */
    public static int P2PYUV2RGB(byte[] yuv, int[] rgb, int width, int height) {
        if (yuv == null || rgb == null || width <= 0 || height <= 0) {
            return -1;
        }
        int ySize = width * height;
        int cw = width / 2;
        int cSize = cw * (height / 2);
        if (yuv.length < ySize + 2 * cSize || rgb.length < ySize) {
            return -1;
        }
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                int ci = Math.min(j / 2, height / 2 - 1) * cw + Math.min(i / 2, cw - 1);
                int u = (yuv[ySize + ci] & 0xff) - 128;
                int v = (yuv[ySize + cSize + ci] & 0xff) - 128;
                if (y < 0) {
                    y = 0;
                }
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                rgb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    // ------------------------------------------------------------------ recording

    /** Opens (creating or truncating) the file; returns 0 when it cannot be written. */
    public static int MP4Open(String path, int bufferSize, int type) {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            return register(new FileOutputStream(file));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int MP4SetFrameRate(int hFile, int frameRate) {
        return get(hFile, OutputStream.class) == null ? -1 : 0;
    }

    /** Appends the stream frame as it was received. */
    public static int MP4AddFrame(int hFile, int frame) {
        OutputStream file = get(hFile, OutputStream.class);
        Frame f = get(frame, Frame.class);
        if (file == null || f == null) {
            return -1;
        }
        synchronized (file) {
            try {
                file.write(f.data);
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    public static int MP4Close(int hFile) {
        Object o = objects.remove(hFile);
        if (o instanceof OutputStream) {
            synchronized (o) {
                try {
                    ((OutputStream) o).close();
                } catch (IOException e) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
