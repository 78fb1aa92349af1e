package arz.comone.p2pcry;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.meye.camerasdk.BufferIn;
import arz.comone.p2pcry.meye.camerasdk.SpeakItem;
import arz.comone.p2pcry.meye.camerasdk.StreamItem;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.p2pcry.model.SDCardInfoModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.p2pcry.msg.beans.MsgConnectResult;
import arz.comone.p2pcry.msg.beans.MsgLoginResult;
import arz.comone.p2pcry.msg.beans.MsgUserCountResult;
import arz.comone.utils.Llog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jnis.p2pCry.P2PCryJni;

/**
 * One camera of the user's device list (created by CameraManager). It owns the P2P client of the
 * device: connects (punched first, relayed when punching is not possible or fails), logs in with
 * the device's credentials, keeps the connection status and posts connect, login and user-count
 * results to the shared message handler as NetworkMsg messages 1, 2 and 3. Commands go out through
 * the client and each reply is delivered, as a DeviceRspModel, to the Handler given with the
 * command. The live / replay streams, talkback and recording of the device hang off this item.
 * A worker thread reads the client's reader for results and replies.
 */
public class CameraItem implements Runnable {

    /** A reply not received within this time is delivered as a failure. */
    private static final long CMD_REPLY_TIMEOUT = 10000;
    private static final int MAX_MSG_SIZE = 64 * 1024;

    private final ViewDeviceJson viewDeviceJson;
    private final Handler msgHandler;

    private int hReader = 0;
    private int hClient = 0;
    private final BufferIn bufferIn = new BufferIn(MAX_MSG_SIZE);

    private Thread thread;
    private volatile boolean isEnded = true;
    private volatile boolean isRunning = false;

    /** A DeviceStatusEnum type. */
    private volatile int deviceStatus = DeviceStatusEnum.DEFAULT_OFF_LINE.getStatusType();
    /** A P2PCryConst.CAMERA_STATUS_* value, 0 while not connected. */
    private volatile int connectStatus = 0;
    private volatile int currentUserCount = 0;
    private volatile int maxUserCount = 0;

    /** Punch timeout of the connection attempt in progress; 0 when relaying. */
    private volatile int punchTimeout = P2PCryConst.TIME_OUT_PUNCH;
    private volatile boolean isConnecting = false;
    private volatile long attemptDeadline = 0;

    private String serverAddr;
    private volatile String localNATAddr = "";
    private volatile String remoteNATAddr = "";
    private volatile String relayNATAddr = "";

    private final List<PendingCmd> pendingCmds = new ArrayList<>();

    /** Used when a stream is started before any observer was set, so nobody watches it. */
    private static final StreamObserver NO_OBSERVER = new StreamObserver() {
        @Override
        public void OnYUVData(Object sender, byte[] yuv, int width, int height, int userID) {
        }

        @Override
        public void OnAudioData(Object sender, byte[] data, int len, int userID) {
        }
    };

    private final StreamItem streamItem = new StreamItem();
    /** Created on the first startReplayStream. */
    private StreamItem replayStreamItem;
    private boolean isLiveStreaming = false;
    private int liveChannel = -1;
    private boolean isReplayStreaming = false;

    /** Talk session of the device; CameraManager hands it to the audio capture. */
    public SpeakItem speakItem = new SpeakItem();

    private static final class PendingCmd {
        final int cmd;
        final int cmdCode;
        final Handler handler;
        final long deadline;

        PendingCmd(int cmd, int cmdCode, Handler handler, long deadline) {
            this.cmd = cmd;
            this.cmdCode = cmdCode;
            this.handler = handler;
            this.deadline = deadline;
        }
    }

    public CameraItem(ViewDeviceJson viewDeviceJson, Handler msgHandler) {
        this.viewDeviceJson = viewDeviceJson;
        this.msgHandler = msgHandler;
        this.serverAddr = serverAddrOf(viewDeviceJson);

        streamItem.Create(viewDeviceJson);
        speakItem.Create();

        hReader = P2PCryJni.P2PCreateReader();
        hClient = P2PCryJni.P2PCreateClient(hReader);

        isRunning = true;
        isEnded = false;
        thread = new Thread(this, "CameraItem-" + getDeviceID4P2PCry());
        thread.start();

        connect(P2PCryConst.TIME_OUT_PUNCH);
    }

    private static String serverAddrOf(ViewDeviceJson deviceJson) {
        String ip = deviceJson.getP2p_server_ip();
        return TextUtils.isEmpty(ip) ? P2PCryConst.DEFAULT_P2P_SERVER_IP_1 : ip;
    }

    // ************************************************ identity and status

    public String getDeviceID() {
        return viewDeviceJson.getDevice_id();
    }

    public String getDeviceID4P2PCry() {
        return viewDeviceJson.getDeviceP2PCryID();
    }

    /** A DeviceStatusEnum type. */
    public int getDevice_status() {
        return deviceStatus;
    }

    public boolean isOnline() {
        int status = deviceStatus;
        return status == DeviceStatusEnum.PUNCHED_LOGIN.getStatusType()
                || status == DeviceStatusEnum.TRANSMITTED_LOGIN.getStatusType();
    }

    /** P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS (2) or CAMERA_STATUS_TRANSMIT_SUCCESS (4) once connected. */
    public int getDeviceConnectStatus() {
        return connectStatus;
    }

    public int getCurrentUserCount() {
        return currentUserCount;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    private void setDeviceStatus(DeviceStatusEnum status) {
        deviceStatus = status.getStatusType();
        viewDeviceJson.setDevice_status(deviceStatus);
    }

    // ************************************************ connection

    /**
     * Starts a connection attempt. A punch timeout above 0 punches first and falls back to the
     * relay when punching fails or times out; 0 relays at once.
     */
    private synchronized void connect(int punchTimeoutMs) {
        punchTimeout = Math.max(0, punchTimeoutMs);
        isConnecting = true;
        connectStatus = 0;
        attemptDeadline = System.currentTimeMillis() + (punchTimeout > 0 ? punchTimeout : P2PCryConst.TIME_OUT_RELAY);
        setDeviceStatus(punchTimeout > 0 ? DeviceStatusEnum.PUNCHING : DeviceStatusEnum.TRANSMITTING);
        int res = P2PCryJni.P2PClientConnect(hClient, getDeviceID4P2PCry(), serverAddr, punchTimeout, P2PCryConst.TIME_OUT_RELAY);
        Llog.debug("CameraItem connect " + getDeviceID4P2PCry() + " punchTimeout:" + punchTimeout + " res:" + res);
        if (res != 0) {
            connectFailed();
        }
    }

    private synchronized void connectFailed() {
        if (punchTimeout > 0) {
            Llog.debug("CameraItem " + getDeviceID4P2PCry() + " punch failed, relaying");
            connect(0);
        } else {
            isConnecting = false;
            connectStatus = 0;
            attemptDeadline = 0;
            setDeviceStatus(DeviceStatusEnum.DEFAULT_OFF_LINE);
            postNetworkMsg(NetworkMsg.MSG_CONNECT, connectResult(0));
        }
    }

    /**
     * Drops the connection (and the streams riding on it) and connects again with the given punch
     * timeout in milliseconds; 0 connects through the relay.
     */
    public void reconnectDevice(int punchTimeoutMs) {
        stopAllSessions();
        P2PCryJni.P2PClientDisconnect(hClient);
        failAllPending(DeviceRspModel.ERROR_CODE_OFFLINE);
        currentUserCount = 0;
        connect(punchTimeoutMs);
    }

    /**
     * Reconnects when the device is neither online nor being connected. canPunch tells whether the
     * phone's network allows punching; otherwise the relay is used.
     */
    public void reconnectDeviceIfNeed(boolean canPunch) {
        if (!isOnline() && !isConnecting) {
            reconnectDevice(canPunch ? P2PCryConst.TIME_OUT_PUNCH : 0);
        }
    }

    /**
     * Takes a new P2P server address from the server's device list and reconnects when it changed.
     */
    public void updateP2PServerAddrIfNeed(ViewDeviceJson deviceJson) {
        String newAddr = serverAddrOf(deviceJson);
        if (!newAddr.equals(serverAddr)) {
            Llog.debug("CameraItem " + getDeviceID4P2PCry() + " server address changed: " + serverAddr + " -> " + newAddr);
            serverAddr = newAddr;
            reconnectDevice(punchTimeout > 0 ? P2PCryConst.TIME_OUT_PUNCH : 0);
        }
    }

    public String getRelayNATAddr() {
        return relayNATAddr;
    }

    public String getLocalNATAddr() {
        return localNATAddr;
    }

    public String getRemoteNATAddr() {
        return remoteNATAddr;
    }

    public void setNATAddrInfo(String strLocalNATAddr, String strRemoteNATAddr, String strRelayNATAddr) {
        localNATAddr = strLocalNATAddr != null ? strLocalNATAddr : "";
        remoteNATAddr = strRemoteNATAddr != null ? strRemoteNATAddr : "";
        relayNATAddr = strRelayNATAddr != null ? strRelayNATAddr : "";
    }

    // ************************************************ worker thread

    @Override
    public void run() {
        while (!isEnded) {
            boolean handled = handleFrame();
            checkTimeouts();
            if (!handled) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        isRunning = false;
    }

    private boolean handleFrame() {
        int frame = P2PCryJni.P2PReaderGetFrame(hReader);
        if (frame == 0) {
            return false;
        }
        int msg = P2PCryJni.P2PFrameGetMsg(frame);
        int length = P2PCryJni.P2PFrameGetLength(frame);
        if (length >= 0 && length <= MAX_MSG_SIZE) {
            bufferIn.Reset();
            P2PCryJni.P2PFrameGetData(frame, bufferIn.m_pBuffer, length);
            switch (msg) {
                case P2PCryConst.MSG_CMD_SYS_CONNECT:
                    if (length >= 4) {
                        onConnectResult(length);
                    }
                    break;
                case P2PCryConst.MSG_CMD_SYS_LOGIN:
                    if (length >= 4) {
                        onLoginResult(bufferIn.GetIntFromByteBuffer());
                    }
                    break;
                case P2PCryConst.MSG_CMD_SYS_USER_COUNT:
                    if (length >= 8) {
                        onUserCount(bufferIn.GetIntFromByteBuffer(), bufferIn.GetIntFromByteBuffer());
                    }
                    break;
                default:
                    onCmdReply(msg, Arrays.copyOf(bufferIn.m_pBuffer, length));
                    break;
            }
        }
        P2PCryJni.P2PReaderFreeFrame(frame);
        return true;
    }

    private void onConnectResult(int length) {
        int status = bufferIn.GetIntFromByteBuffer();
        if (length >= 4 + 3 * 32) {
            String local = bufferIn.GetStringFromByteBuffer(32);
            String remote = bufferIn.GetStringFromByteBuffer(32);
            String relay = bufferIn.GetStringFromByteBuffer(32);
            if (status == P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS || status == P2PCryConst.CAMERA_STATUS_TRANSMIT_SUCCESS) {
                setNATAddrInfo(local, remote, relay);
            }
        }
        Llog.debug("CameraItem " + getDeviceID4P2PCry() + " connect status:" + status);
        viewDeviceJson.cameraConnectStatus = status;
        switch (status) {
            case P2PCryConst.CAMERA_STATUS_PUNCHING:
                setDeviceStatus(DeviceStatusEnum.PUNCHING);
                postNetworkMsg(NetworkMsg.MSG_CONNECT, connectResult(status));
                break;
            case P2PCryConst.CAMERA_STATUS_TRANSMITTING:
                setDeviceStatus(DeviceStatusEnum.TRANSMITTING);
                postNetworkMsg(NetworkMsg.MSG_CONNECT, connectResult(status));
                break;
            case P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS:
            case P2PCryConst.CAMERA_STATUS_TRANSMIT_SUCCESS:
                synchronized (this) {
                    connectStatus = status;
                    setDeviceStatus(status == P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS
                            ? DeviceStatusEnum.PUNCHED_UN_LOGIN : DeviceStatusEnum.TRANSMITTED_UN_LOGIN);
                    attemptDeadline = System.currentTimeMillis() + P2PCryConst.TIME_OUT_RELAY;
                }
                postNetworkMsg(NetworkMsg.MSG_CONNECT, connectResult(status));
                login();
                break;
            default:
                connectFailed();
                break;
        }
    }

    private void login() {
        int res = P2PCryJni.P2PClientLogin(hClient, viewDeviceJson.cameraUserName, viewDeviceJson.cameraPassword);
        if (res != 0) {
            onLoginResult(P2PCryConst.CAMERA_LOGIN_STATUS_FAILED);
        }
    }

    private void onLoginResult(int result) {
        boolean punched = connectStatus == P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS;
        synchronized (this) {
            isConnecting = false;
            attemptDeadline = 0;
            if (result == P2PCryConst.CAMERA_LOGIN_STATUS_SUCCESS) {
                setDeviceStatus(punched ? DeviceStatusEnum.PUNCHED_LOGIN : DeviceStatusEnum.TRANSMITTED_LOGIN);
            } else {
                setDeviceStatus(punched ? DeviceStatusEnum.PUNCHED_PSW_ERROR : DeviceStatusEnum.TRANSMITTED_PSW_ERROR);
            }
        }
        viewDeviceJson.cameraLoginStatus = result;
        Llog.debug("CameraItem " + getDeviceID4P2PCry() + " login result:" + result);
        MsgLoginResult loginResult = new MsgLoginResult();
        loginResult.strID = getDeviceID4P2PCry();
        loginResult.nStatus = result;
        postNetworkMsg(NetworkMsg.MSG_LOGIN, loginResult);
    }

    private void onUserCount(int count, int max) {
        currentUserCount = count;
        maxUserCount = max;
        viewDeviceJson.currentUserCount = count;
        viewDeviceJson.maxUserCount = max;
        MsgUserCountResult result = new MsgUserCountResult();
        result.strID = getDeviceID4P2PCry();
        result.nUserCount = count;
        result.nMaxUserCount = max;
        postNetworkMsg(NetworkMsg.MSG_USER_COUNT, result);
    }

    private MsgConnectResult connectResult(int status) {
        MsgConnectResult result = new MsgConnectResult();
        result.strID = getDeviceID4P2PCry();
        result.nStatus = status;
        return result;
    }

    private void postNetworkMsg(int what, Object obj) {
        if (msgHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            msgHandler.sendMessage(message);
        }
    }

    /**
     * A punch that takes longer than its timeout falls back to the relay; a relay connection or a
     * login that takes too long leaves the device offline. Replies not received in time are
     * delivered as failures.
     */
    private void checkTimeouts() {
        long now = System.currentTimeMillis();
        long deadline = attemptDeadline;
        if (isConnecting && deadline != 0 && now > deadline) {
            Llog.debug("CameraItem " + getDeviceID4P2PCry() + " connect attempt timed out");
            P2PCryJni.P2PClientDisconnect(hClient);
            if (connectStatus != 0) {
                // connected but no login answer
                punchTimeout = 0;
            }
            connectFailed();
        }

        List<PendingCmd> expired = null;
        synchronized (pendingCmds) {
            Iterator<PendingCmd> it = pendingCmds.iterator();
            while (it.hasNext()) {
                PendingCmd pending = it.next();
                if (now > pending.deadline) {
                    it.remove();
                    if (expired == null) {
                        expired = new ArrayList<>();
                    }
                    expired.add(pending);
                }
            }
        }
        if (expired != null) {
            for (PendingCmd pending : expired) {
                deliver(pending.handler, new DeviceRspModel(pending.cmdCode, DeviceRspModel.ERROR_CODE_TIMEOUT, null));
            }
        }
    }

    // ************************************************ commands

    /**
     * Sends a command to the device. For cmd 8000 (P2PCryConst.MSG_CMD_COMONE) data starts with the
     * DeviceCmdConst id followed by its int arguments; the reply is delivered to handler as a
     * Message whose what is that id and whose obj is a DeviceRspModel (with the parsed body for
     * queries 11, 3 and 6). When the device is not online, or does not answer in time, handler
     * gets a failed DeviceRspModel. A null handler sends without waiting for a reply.
     */
    public void sendCMD2Device(int cmd, int requestID, byte[] data, int len, Handler handler) {
        int cmdCode = cmd == P2PCryConst.MSG_CMD_COMONE && data != null && data.length >= 4
                ? BytesBuilder.bytesToInt(data, 0) : cmd;
        if (!isOnline()) {
            Llog.waring("CameraItem " + getDeviceID4P2PCry() + " not online, command " + cmdCode + " not sent");
            deliver(handler, new DeviceRspModel(cmdCode, DeviceRspModel.ERROR_CODE_OFFLINE, null));
            return;
        }
        PendingCmd pending = null;
        if (handler != null) {
            pending = new PendingCmd(cmd, cmdCode, handler, System.currentTimeMillis() + CMD_REPLY_TIMEOUT);
            synchronized (pendingCmds) {
                pendingCmds.add(pending);
            }
        }
        int res = P2PCryJni.P2PClientSendMsg(hClient, cmd, requestID, data, len);
        if (res != 0 && pending != null) {
            boolean removed;
            synchronized (pendingCmds) {
                removed = pendingCmds.remove(pending);
            }
            if (removed) {
                deliver(handler, new DeviceRspModel(cmdCode, DeviceRspModel.ERROR_CODE_OFFLINE, null));
            }
        }
    }

    private void onCmdReply(int msg, byte[] reply) {
        int cmdCode;
        if (msg == P2PCryConst.MSG_CMD_COMONE) {
            if (reply.length < 4) {
                return;
            }
            cmdCode = BytesBuilder.bytesToInt(reply, 0);
        } else {
            cmdCode = msg;
        }

        PendingCmd pending = null;
        synchronized (pendingCmds) {
            for (PendingCmd p : pendingCmds) {
                boolean matches = msg == P2PCryConst.MSG_CMD_COMONE
                        ? (p.cmd == msg && p.cmdCode == cmdCode)
                        : (p.cmd == msg || p.cmd + 1 == msg);
                if (matches) {
                    pending = p;
                    break;
                }
            }
            if (pending != null) {
                pendingCmds.remove(pending);
            }
        }
        if (pending == null) {
            return;
        }

        DeviceRspModel rsp;
        if (msg == P2PCryConst.MSG_CMD_COMONE) {
            rsp = parseReply(reply);
        } else {
            int result = reply.length >= 4 ? BytesBuilder.bytesToInt(reply, 0) : DeviceRspModel.ERROR_CODE_BAD_REPLY;
            rsp = new DeviceRspModel(pending.cmdCode, result, null);
        }
        Llog.debug("CameraItem " + getDeviceID4P2PCry() + " reply: " + rsp);
        deliver(pending.handler, rsp);
    }

    /**
     * Reads a device reply of at least 4 bytes into a DeviceRspModel. Reply layout: int command id,
     * int success flag (1 success, 0 failure), then the body. The beans of 11 (DeviceStatusBean)
     * and 3 (SDCardInfoModel) are read from the flag on (the flag is their isSuccess field); the
     * body of 6 is the count and count recordings (VideoListModel). Also used by
     * P2PMsgReturnCallBackImpl.
     */
    static DeviceRspModel parseReply(byte[] reply) {
        int cmdCode = BytesBuilder.bytesToInt(reply, 0);
        int errorCode;
        if (reply.length < 8) {
            errorCode = DeviceRspModel.ERROR_CODE_BAD_REPLY;
        } else {
            errorCode = BytesBuilder.bytesToInt(reply, 4) == 1 ? 0 : DeviceRspModel.ERROR_CODE_FAILED;
        }
        Object obj = null;
        if (errorCode == 0) {
            try {
                switch (cmdCode) {
                    case DeviceCmdConst.GET_IPC_STATUS:
                        obj = parseBean(reply, 4, DeviceStatusBean.class);
                        break;
                    case DeviceCmdConst.GET_IPC_SD_CARD_SIZE:
                        obj = parseBean(reply, 4, SDCardInfoModel.class);
                        break;
                    case DeviceCmdConst.GET_RECORD_VIDEO_LIST:
                        obj = parseVideoList(reply, 8);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Llog.error("CameraItem reply " + cmdCode + " could not be read: " + e);
                errorCode = DeviceRspModel.ERROR_CODE_BAD_REPLY;
                obj = null;
            }
        }
        return new DeviceRspModel(cmdCode, errorCode, obj);
    }

    private static VideoListModel parseVideoList(byte[] reply, int offset) throws Exception {
        VideoListModel model = new VideoListModel();
        List<VideoDataModel> list = new ArrayList<>();
        if (reply.length >= offset + 4) {
            int count = BytesBuilder.bytesToInt(reply, offset);
            int pos = offset + 4;
            int entrySize = protocolLength(VideoDataModel.class);
            for (int i = 0; i < count && pos + entrySize <= reply.length; i++) {
                list.add(parseBean(reply, pos, VideoDataModel.class));
                pos += entrySize;
            }
        }
        model.setVideoList(list);
        return model;
    }

    private static List<Field> protocolFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getAnnotation(P2PMsgProtocolAnnotation.class) != null) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field f1, Field f2) {
                int s1 = f1.getAnnotation(P2PMsgProtocolAnnotation.class).seq();
                int s2 = f2.getAnnotation(P2PMsgProtocolAnnotation.class).seq();
                return s1 < s2 ? -1 : (s1 == s2 ? 0 : 1);
            }
        });
        return fields;
    }

    private static int protocolLength(Class<?> type) {
        int length = 0;
        for (Field field : protocolFields(type)) {
            length += field.getAnnotation(P2PMsgProtocolAnnotation.class).length();
        }
        return length;
    }

    /**
     * Fills a new bean from data at offset, field by field in the P2PMsgProtocolAnnotation layout.
     * Fields past the end of data keep their initial values.
     */
    static <T> T parseBean(byte[] data, int offset, Class<T> type) throws Exception {
        T bean = type.newInstance();
        int pos = offset;
        for (Field field : protocolFields(type)) {
            int length = field.getAnnotation(P2PMsgProtocolAnnotation.class).length();
            if (pos + length > data.length) {
                break;
            }
            field.setAccessible(true);
            Class<?> ft = field.getType();
            if (ft == String.class) {
                int end = pos;
                while (end < pos + length && data[end] != 0) {
                    end++;
                }
                field.set(bean, new String(data, pos, end - pos, "UTF-8"));
            } else {
                long value = 0;
                for (int i = length - 1; i >= 0; i--) {
                    value = (value << 8) | (data[pos + i] & 0xff);
                }
                // sign-extend from the field's width
                if (length < 8) {
                    int shift = 64 - 8 * length;
                    value = (value << shift) >> shift;
                }
                if (ft == int.class || ft == Integer.class) {
                    field.set(bean, (int) value);
                } else if (ft == long.class || ft == Long.class) {
                    field.set(bean, value);
                } else if (ft == short.class || ft == Short.class) {
                    field.set(bean, (short) value);
                } else if (ft == byte.class || ft == Byte.class) {
                    field.set(bean, (byte) value);
                } else if (ft == boolean.class || ft == Boolean.class) {
                    field.set(bean, value != 0);
                }
            }
            pos += length;
        }
        return bean;
    }

    /** Posts rsp to handler (what: command id, obj: rsp); nothing when handler is null. */
    static void deliver(Handler handler, DeviceRspModel rsp) {
        if (handler != null) {
            Message message = new Message();
            message.what = rsp.getCmdCode();
            message.obj = rsp;
            handler.sendMessage(message);
        }
    }

    private void failAllPending(int errorCode) {
        List<PendingCmd> all;
        synchronized (pendingCmds) {
            all = new ArrayList<>(pendingCmds);
            pendingCmds.clear();
        }
        for (PendingCmd pending : all) {
            deliver(pending.handler, new DeviceRspModel(pending.cmdCode, errorCode, null));
        }
    }

    // ************************************************ streams

    /**
     * Starts the stream of channel iStreamSessionID; iStreamDataSource selects the session
     * (P2PCryConst.SESSION_LIVE for live, SESSION_REPLAY for SD card replay) and iStreamDataType
     * the drawer slot the decoded frames are reported with. A running stream is stopped first.
     * vdaPicHandler gets P2PCryConst.STREAM_READY after the first decoded picture.
     */
    public synchronized void startLiveStream(int iStreamSessionID, int iStreamDataSource, int iStreamDataType,
                                             StreamObserver streamObserver, Handler vdaPicHandler) {
        if (isLiveStreaming) {
            streamItem.release();
        }
        streamItem.startDealStream(hClient, iStreamSessionID, iStreamDataSource, iStreamDataType,
                P2PCryConst.LIVE_BUFFER_SIZE, streamObserver != null ? streamObserver : NO_OBSERVER, vdaPicHandler);
        isLiveStreaming = true;
        liveChannel = iStreamSessionID;
    }

    /**
     * Stops the stream when it runs on channel iStreamSessionID. A screen closing after the next
     * screen started its own stream on another channel thus leaves that stream running.
     */
    public synchronized void stopLiveStream(int iStreamSessionID, int iStreamDataSource) {
        if (isLiveStreaming && liveChannel == iStreamSessionID) {
            streamItem.release();
            isLiveStreaming = false;
        }
    }

    public synchronized void startReplayStream(int iStreamSessionID, int iStreamDataSource, int iStreamDataType,
                                               StreamObserver streamObserver) {
        if (replayStreamItem == null) {
            replayStreamItem = new StreamItem();
            replayStreamItem.Create(viewDeviceJson);
        }
        if (isReplayStreaming) {
            replayStreamItem.release();
        }
        replayStreamItem.startDealStream(hClient, iStreamSessionID, P2PCryConst.SESSION_REPLAY, iStreamDataType,
                P2PCryConst.LIVE_BUFFER_SIZE, streamObserver != null ? streamObserver : NO_OBSERVER, null);
        isReplayStreaming = true;
    }

    public synchronized void stopReplayStream(int iStreamSessionID, int iStreamDataSource) {
        if (isReplayStreaming) {
            replayStreamItem.release();
            isReplayStreaming = false;
        }
    }

    public void setAudioPlay(boolean isAudioPlay) {
        streamItem.setAudioPlay(isAudioPlay);
        if (replayStreamItem != null) {
            replayStreamItem.setAudioPlay(isAudioPlay);
        }
    }

    /** Starts recording the live stream into an MP4 file of the album. */
    public void startRecord() {
        streamItem.enableRecord(true);
    }

    /** Closes the recording and saves it to the album. */
    public void stopRecord() {
        streamItem.enableRecord(false);
    }

    /** The next decoded live picture is saved to the album; its path is posted to handler. */
    public void snapshot(Handler handler) {
        streamItem.snapshot(handler);
    }

    /** Bytes of live stream received since the previous call. */
    public long getReceiveSize() {
        return streamItem.getReceiveSize();
    }

    /**
     * Opens the talk session on channel iStreamSessionID; iStreamDataType is the user id sent with
     * it.
     */
    public void StartSpeak(int iStreamSessionID, int iStreamDataSource, int iStreamDataType, StreamObserver streamObserver) {
        speakItem.Stop();
        speakItem.Start(hClient, iStreamSessionID, iStreamDataType, P2PCryConst.BUFFER_SIZE_SPEAK_OUT);
    }

    public void StopSpeak(int iStreamSessionID, int iStreamDataSource) {
        speakItem.Stop();
    }

    private synchronized void stopAllSessions() {
        if (isLiveStreaming) {
            streamItem.release();
            isLiveStreaming = false;
        }
        if (isReplayStreaming) {
            replayStreamItem.release();
            isReplayStreaming = false;
        }
        speakItem.Stop();
    }

    /**
     * Stops the streams and talkback, closes the connection and the worker thread and frees every
     * native object of the item. Commands still waiting get a failed reply.
     */
    public void releaseDevice() {
        stopAllSessions();
        streamItem.Delete();
        if (replayStreamItem != null) {
            replayStreamItem.Delete();
        }
        speakItem.Delete();

        P2PCryJni.P2PClientDisconnect(hClient);

        if (!isEnded) {
            isEnded = true;
            try {
                thread.join();
                while (isRunning) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        failAllPending(DeviceRspModel.ERROR_CODE_OFFLINE);

        if (hClient != 0) {
            P2PCryJni.P2PDeleteObject(hClient);
            hClient = 0;
        }
        if (hReader != 0) {
            P2PCryJni.P2PDeleteObject(hReader);
            hReader = 0;
        }
        isConnecting = false;
        connectStatus = 0;
        currentUserCount = 0;
        setDeviceStatus(DeviceStatusEnum.DEFAULT_OFF_LINE);
    }
}
