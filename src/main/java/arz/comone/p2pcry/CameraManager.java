/*
 * Keeps a static registry of camera connections, one CameraItem per device, and turns app calls
 * about a device into actions on the matching item. Most setters build a byte payload (a command
 * code, then any int or string arguments in order) and pass it through sendCMD2DeviceUUProtocol to
 * the CameraItem found by device id; if the device is not registered, the call does nothing. Init
 * must run before any streaming, NAT or DeInit call: it creates the native reader handle, starts
 * the P2P and NAT clients, then starts the reader thread that posts results to msgBaseHandler.
 * From there NetworkMsg dispatches them. DeInit undoes this setup.
 */
package arz.comone.p2pcry;

import android.os.Handler;
import android.os.Message;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.meye.camerasdk.NetworkChecker;
import arz.comone.p2pcry.meye.function.AudioCapture;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jnis.p2pCry.P2PCryJni;

public class CameraManager {

    /**
     * Registry searched linearly by device id; the add methods never insert a second item for an
     * id that is already present, so the first match is the only match.
     */
    private static List<CameraItem> cameraItems = new ArrayList<CameraItem>();
    /**
     * Ids added alongside each CameraItem created by addDeviceListThenCreateCameraItem, removed on
     * delete and emptied on clear.
     */
    private static List<String> deviceIDs = new ArrayList<>();
    private static CameraManagerReader cameraManagerReader;
    /**
     * Native reader handle; 0 until Init assigns it. The same value is shared by the search
     * client, the NAT client and the reader thread, and is deleted in DeInit.
     */
    private static int hReader = 0;

    /**
     * One capture instance shared by all devices; it is created in Init, fed by StartSpeak and
     * deleted in DeInit.
     */
    private static AudioCapture audioCapture = new AudioCapture();

    /**
     * The reference stored here is handed to a CameraItem when a stream or speak session starts,
     * so replacing it later does not change the observer of sessions already started.
     */
    private static StreamObserver streamObserver;

    public static void setStreamObserver(StreamObserver streamObserver) {
        CameraManager.streamObserver = streamObserver;
    }

    /* 获取设备SD卡的容量以及使用信息 */
    public static void getSDCardSize(ViewDeviceJson viewDeviceJson, Handler handler) {
        // The request is only the command code, with no arguments; the reply goes to the handler
        // via the matched CameraItem.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.GET_IPC_SD_CARD_SIZE);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 获取设备SD卡的视频列表 */
    public static void getSDCardVideoList(ViewDeviceJson viewDeviceJson, Handler handler) {
        Llog.debug("获取设备SDCard视频列表");
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.GET_RECORD_VIDEO_LIST);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送回放时间戳秒数 给设备 */
    public static void setSDCardReplayVideoLocation(ViewDeviceJson viewDeviceJson, int seconds, Handler handler) {
        // The multiplication uses a long literal so it is done in 64 bits: 1,600,000,000 seconds
        // times 1000 gives 1,600,000,000,000 ms, which is far above the int limit of
        // 2,147,483,647.
        Llog.debug("setSDCardReplayVideoLocation 发送回放时间戳秒数给设备, seconds: " + seconds + " ; 日期：" + DateUtil.DateToStringUTC(new Date(seconds * 1000l)));

        // Payload is the command code followed by the position in seconds; the order of the two
        // parts is the wire order.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_REPLAY_VIDEO_POSITION);
        byte[] location = BytesBuilder.intToBytes(seconds);
        cmdData = BytesBuilder.add(cmdData, location);

        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 停止设备SD卡视频回放 */
    public static void setSDCardReplayStop(ViewDeviceJson viewDeviceJson, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.CLIENT_EXIT_REPLAY);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 获取设备（网络摄像头）基础状态 */
    public static void getIPCStatus(ViewDeviceJson viewDeviceJson, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.GET_IPC_STATUS);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关麦克风信息给设备 */
    public static void setDeviceMicStatus(ViewDeviceJson viewDeviceJson, boolean isEnableMic, Handler handler) {
        // Every boolean switch below is sent as an int: true becomes 1 and false becomes 0, placed
        // after the command code.
        int iEnable = isEnableMic ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_MIC_STATUS);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关录像信息给设备 */
    public static void setDeviceVideoRecordStatus(ViewDeviceJson viewDeviceJson, boolean isRecordVideo, Handler handler) {
        int iEnable = isRecordVideo ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_RECORD_VIDEO_STATUS);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关录音信息给设备 */
    public static void setDeviceAudioRecordStatus(ViewDeviceJson viewDeviceJson, boolean isRecordAudio, Handler handler) {
        int iEnable = isRecordAudio ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_RECORD_AUDIO_STATUS);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关移动侦测功能状态给设备 */
    public static void setDeviceMotionDetectStatus(ViewDeviceJson viewDeviceJson, boolean isEnableMotionDetect, Handler handler) {
        int iEnable = isEnableMotionDetect ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_MOTION_DETECTION);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关移动侦测蜂鸣音报警功能状态给设备 */
    public static void setDeviceAlarmAudioStatus(ViewDeviceJson viewDeviceJson, boolean isEnable, Handler handler) {
        int iEnable = isEnable ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.ALARM_SOUND);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关移动侦测灯光报警功能状态给设备 */
    public static void setDeviceAlarmLightingStatus(ViewDeviceJson viewDeviceJson, boolean isEnable, Handler handler) {
        int iEnable = isEnable ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.ALARM_IRMODE_SWITCH);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送移动侦测时间段给设备 */
    public static void setDeviceMotionDetectTime(ViewDeviceJson viewDeviceJson, int startTimeMin, int endTimeMin, Handler handler) {
        // Start and end are sent in that order after the command code, as the minute values passed
        // in, with no conversion or range check here.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_MOTION_DETECT_TIME);
        byte[] start = BytesBuilder.intToBytes(startTimeMin);
        byte[] end = BytesBuilder.intToBytes(endTimeMin);
        cmdData = BytesBuilder.add(cmdData, start);
        cmdData = BytesBuilder.add(cmdData, end);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送移动侦测位置坐标给设备 */
    public static void setDeviceMotionDetectArea(ViewDeviceJson viewDeviceJson, int LeftTopX, int LeftTopY, int RightBottomX, int RightBottomY, Handler handler) {
        Llog.debug("发送给设备移动侦测区域坐标， LeftTop[" + LeftTopX + "," + LeftTopY + "];  RightBottom[" + RightBottomX + "," + RightBottomY + "].");

        // The four corner values follow the command code in fixed order: left-top x, left-top y,
        // right-bottom x, right-bottom y. Swapping any of these append steps changes the area the
        // device receives.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_MOTION_DETECT_AREA);
        byte[] left_x = BytesBuilder.intToBytes(LeftTopX);
        byte[] left_y = BytesBuilder.intToBytes(LeftTopY);
        byte[] right_x = BytesBuilder.intToBytes(RightBottomX);
        byte[] right_y = BytesBuilder.intToBytes(RightBottomY);

        cmdData = BytesBuilder.add(cmdData, left_x);
        cmdData = BytesBuilder.add(cmdData, left_y);
        cmdData = BytesBuilder.add(cmdData, right_x);
        cmdData = BytesBuilder.add(cmdData, right_y);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关宝宝哭声侦测功能状态给设备 */
    public static void setDeviceBrinnoStatus(ViewDeviceJson viewDeviceJson, boolean isEnableBrinno, Handler handler) {
        int iEnable = isEnableBrinno ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_GIF_BRINNO_STATUS);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送宝宝哭声侦测时间状态给设备 */
    public static void setDeviceBrinnoTimeZone(ViewDeviceJson viewDeviceJson, int startTimeMin, int endTimeMin, int loopFlag, Handler handler) {
        // Layout is command code, start minutes, end minutes, then loopFlag, each converted with
        // intToBytes and appended in that order.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_GIF_BRINNO_TIME_ZONE);
        byte[] start = BytesBuilder.intToBytes(startTimeMin);
        byte[] end = BytesBuilder.intToBytes(endTimeMin);
        byte[] loop = BytesBuilder.intToBytes(loopFlag);
        cmdData = BytesBuilder.add(cmdData, start);
        cmdData = BytesBuilder.add(cmdData, end);
        cmdData = BytesBuilder.add(cmdData, loop);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送开/关人脸识别功能状态给设备 */
    public static void setDeviceFaceDetectStatus(ViewDeviceJson viewDeviceJson, boolean isEnableFaceDetect, Handler handler) {
        int iEnable = isEnableFaceDetect ? 1 : 0;

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_FACE_DETECT_STATUS);
        byte[] enableBytes = BytesBuilder.intToBytes(iEnable);
        cmdData = BytesBuilder.add(cmdData, enableBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送升级命令给设备 */
    public static void setDeviceDoUpgrade(ViewDeviceJson viewDeviceJson, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.UPGRADE_IPC);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送图像旋转方向给设备 */
    public static void setDeviceOrientation(ViewDeviceJson viewDeviceJson, boolean reverse, Handler handler) {
        int iReverse = reverse ? 1 : 0;
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_IPC_ORIENTATION);
        byte[] reverseData = BytesBuilder.intToBytes(iReverse);
        cmdData = BytesBuilder.add(cmdData, reverseData);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /* 发送WIFI信息给设备，帮助配网 */
    public static void setDeviceWifiInfo(ViewDeviceJson viewDeviceJson, String wifiSSIDwithPwd, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_DEVICE_WIFI_INFO);
        // The SSID-and-password text is encoded as one string by strToBytes, so any separator
        // between the two parts must already be inside wifiSSIDwithPwd.
        byte[] wifiInfoData = BytesBuilder.strToBytes(wifiSSIDwithPwd);
        cmdData = BytesBuilder.add(cmdData, wifiInfoData);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void getCloudStatus(ViewDeviceJson viewDeviceJson, Handler handler){
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.GET_CLOUD_RECORD_STATUS);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setDeviceCloudStatus(ViewDeviceJson viewDeviceJson, boolean status, Handler handler){
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_CLOUD_RECORD_STATUS);
        // Same layout as the other switches: command code, then 1 for true or 0 for false.
        byte[] statusBytes = BytesBuilder.intToBytes(status ? 1 : 0);
        cmdData = BytesBuilder.add(cmdData, statusBytes);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setNightVisionMode(ViewDeviceJson viewDeviceJson, int mode, Handler handler) {
        // The mode int is forwarded unchanged; this method does not check which values are valid.
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_NIGHT_VISION_MODE);
        byte[] status = BytesBuilder.intToBytes(mode);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setNightVisionAutoSensibility(ViewDeviceJson viewDeviceJson, int sens, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_NIGHT_VISION_AUTO_SENSIBILITY);
        byte[] status = BytesBuilder.intToBytes(sens);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setBulbStatus(ViewDeviceJson viewDeviceJson, boolean isOpen, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_BULB_STATE);
        // Open maps to 1 and closed to 0, appended after the bulb state command code.
        int isOpen_ = isOpen ? 1 : 0;
        byte[] status = BytesBuilder.intToBytes(isOpen_);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    /**
     * Brightness, colour temperature and off-delay setters all share one layout: the command code,
     * then a single int argument passed through as given.
     */
    public static void setBulbLight(ViewDeviceJson viewDeviceJson, int light, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_BULB_LIGHT);
        byte[] status = BytesBuilder.intToBytes(light);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setBulbColorTemp(ViewDeviceJson viewDeviceJson, int colorTemp, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_BULB_COLOR_TEMP);
        byte[] status = BytesBuilder.intToBytes(colorTemp);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    public static void setBulbOffDelaySecs(ViewDeviceJson viewDeviceJson, int delaySecs, Handler handler) {
        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_BULB_OFF_DELAY);
        byte[] status = BytesBuilder.intToBytes(delaySecs);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);
    }

    @Deprecated
    public static void setVDARecord(ViewDeviceJson viewDeviceJson, boolean isEnable, Handler handler) {

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_VDA_RECORD);
        int isEnable_ = isEnable ? 1 : 0;
        byte[] status = BytesBuilder.intToBytes(isEnable_);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);

    }

    @Deprecated
    public static void setPicSnapshot(ViewDeviceJson viewDeviceJson, boolean isEnable, Handler handler) {

        byte[] cmdData = BytesBuilder.intToBytes(DeviceCmdConst.SET_PIC_SNAPSHOT);
        int isEnable_ = isEnable ? 1 : 0;
        byte[] status = BytesBuilder.intToBytes(isEnable_);
        cmdData = BytesBuilder.add(cmdData, status);
        sendCMD2DeviceUUProtocol(viewDeviceJson, cmdData, cmdData.length, handler);

    }

    /**
     * Shared send path for the setters above: it wraps the payload in a MSG_CMD_COMONE message
     * with request id 100 and forwards the handler. When the device has no CameraItem, nothing is
     * sent and the handler gets no reply from this method.
     */
    public static void sendCMD2DeviceUUProtocol(ViewDeviceJson viewDeviceJson, byte[] cmdData, int cmdDataLength, Handler handler) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.sendCMD2Device(P2PCryConst.MSG_CMD_COMONE, 100, cmdData, cmdDataLength, handler);
        }
    }

    /* 判断设备是否在线 */
    public static boolean isOnLine(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);

        // An unregistered device counts as offline rather than raising an error.
        return (cameraItem != null) && cameraItem.isOnline();
    }

    public static int getDeviceStatus(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);

        // An unknown device reports the DEFAULT_OFF_LINE status code, so callers always get a
        // status int.
        return cameraItem != null ? cameraItem.getDevice_status() : DeviceStatusEnum.DEFAULT_OFF_LINE.getStatusType();
    }

    public static int getDeviceConnectStatus(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);

        // Uses the same fallback as getDeviceStatus: DEFAULT_OFF_LINE when no item matches.
        return cameraItem != null ? cameraItem.getDeviceConnectStatus() : DeviceStatusEnum.DEFAULT_OFF_LINE.getStatusType();
    }

    public static int getCurrentUserCount(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);

        // Both user counts read 0 for an unregistered device.
        return cameraItem != null ? cameraItem.getCurrentUserCount() : 0;
    }

    public static int getMaxUserCount(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);

        return cameraItem != null ? cameraItem.getMaxUserCount() : 0;
    }

    /**
     * Pan/tilt goes through the P2PCMDREQ_PTZCONTROL command instead of MSG_CMD_COMONE. The
     * payload holds only the horizontal and then the vertical move, with no command code in front,
     * and no handler is passed for a reply.
     */
    public static void sendPTZ2DeviceUUProtocol(ViewDeviceJson viewDeviceJson, int moveH, int moveV) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            byte[] cmdData = BytesBuilder.intToBytes(moveH);
            byte[] position = BytesBuilder.intToBytes(moveV);
            cmdData = BytesBuilder.add(cmdData, position);
            cameraItem.sendCMD2Device(P2PCryConst.P2PCMDREQ_PTZCONTROL, 100, cmdData, cmdData.length, null);
        }
    }

    /**
     * Returns the first item whose device id equals the one in viewDeviceJson, or null. The json's
     * id must be non-null, because equals is called on it.
     */
    public static CameraItem getCameraItemViaDeviceID(ViewDeviceJson viewDeviceJson) {
        CameraItem ci_item = null;
        for (CameraItem item : cameraItems) {
            if (viewDeviceJson.getDevice_id().equals(item.getDeviceID())) {
                ci_item = item;
                break;
            }
        }

        return ci_item;
    }

    @Deprecated
    public static CameraItem getCameraItemViaP2PID(ViewDeviceJson viewDeviceJson) {
        CameraItem ci_item = null;
        for (CameraItem item : cameraItems) {
            if (viewDeviceJson.getDeviceP2PCryID().equals(item.getDeviceID4P2PCry())) {
                ci_item = item;
                break;
            }
        }

        return ci_item;
    }

    public static void setAudioPlay(ViewDeviceJson viewDeviceJson, boolean isAudioPlay) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.setAudioPlay(isAudioPlay);
        }
    }

    /**
     * Single entry point for messages from the reader thread and the camera items; each message is
     * passed on to NetworkMsg. A no-argument Handler binds to the Looper of the thread that loads
     * this class, so that thread must have one.
     */
    public static Handler msgBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetworkMsg.instance().distributeMsg(msg);
        }
    };

    /**
     * Tạo CamerItem cho thiết bị mới (giống như Devicemanager trước đây)
     * @deprecated 请直接使用  addDeviceListThenCreateCameraItem(List<ViewDeviceJson> deviceList)
     */
    @Deprecated
    public static void addDeviceThenCreateCameraItem(ViewDeviceJson viewDeviceJson) {
        Llog.info("使用新的添加设备并  创建CameraItem(同原来的DeviceManager)");
        // Creates an item only when no item with this device id exists, so calling it twice for
        // one device leaves a single entry.
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (null == cameraItem) {
            cameraItem = new CameraItem(viewDeviceJson, msgBaseHandler);
            cameraItems.add(cameraItem);
        }
    }

    /**
     * Tạo CamerItem cho thiết bị mới (giống như Devicemanager trước đây)
     */
    public static void addDeviceListThenCreateCameraItem(List<ViewDeviceJson> deviceList) {
        Llog.info("使用新的添加设备列表的方法并  创建CameraItem(同原来的DeviceManager)");
        CameraItem cameraItem;
        // Each id is looked up again after earlier entries were added, so duplicates inside the
        // list are skipped too. For the list [A, A, B] with neither device known, A and B each get
        // one item and one deviceIDs entry.
        for (ViewDeviceJson viewDeviceJson : deviceList) {
            cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
            if (null == cameraItem) {
                cameraItem = new CameraItem(viewDeviceJson, msgBaseHandler);
                cameraItems.add(cameraItem);
                deviceIDs.add(viewDeviceJson.getDevice_id());
            }
        }
    }


    public static void deleteDeviceAndCameraItem(ViewDeviceJson viewDeviceJson){
        Llog.info("使用新的删除设备并  删除CameraItem(同原来的DeviceManager)");
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null){
            // The item's device is released before it leaves the registry; after removal, nothing
            // here can reach it any more.
            cameraItem.releaseDevice();
            cameraItems.remove(cameraItem);
        }
        // Runs even when no CameraItem matched, and removes the first equal id string if one is
        // present.
        deviceIDs.remove(viewDeviceJson.getDevice_id());
    }

    public static void clearDevicesAndCameraItems() {
        Llog.info("使用新的 清除 设备CameraItem(同原来的DeviceManager)");
        // Every item is released first, and then both lists are emptied together so they stay in
        // step.
        for (CameraItem cameraItem : cameraItems) {
            cameraItem.releaseDevice();
        }
        cameraItems.clear();
        deviceIDs.clear();
    }

    public static void DeInit() {
        // Teardown order: stop the reader thread, the network checker and audio capture, then the
        // NAT client, the search client and the P2P layer, then the decoder library. The reader
        // handle is deleted last of the native resources. Calling this before Init throws, because
        // cameraManagerReader is still null.
        cameraManagerReader.stopManagerReader();
        networkChecker.End();
        audioCapture.Delete();

        P2PCryJni.P2PNATClientEnd();
        P2PCryJni.P2PStopSearchClient();
        P2PCryJni.DeInitP2P();

        P2PCryJni.DeInitFrameDecoderLib();
        P2PCryJni.P2PDeleteObject(hReader);

        NetworkMsg.instance().release();
    }

    private static NetworkChecker networkChecker = new NetworkChecker();

    public static void Init() {
        // Calling instance() here makes sure NetworkMsg exists before any message can reach
        // msgBaseHandler.
        NetworkMsg.instance();

        // The handle must exist before the search client, the NAT client and the reader thread,
        // since each of them is given hReader.
        hReader = P2PCryJni.P2PCreateReader();
        P2PCryJni.InitFrameDecoderLib();
        P2PCryJni.InitP2P("");
        // The search client uses port 9000; the NAT server pair is set with ports 8600 and 8601
        // after the NAT client has started.
        P2PCryJni.P2PStartSearchClient(hReader, 9000);
        P2PCryJni.P2PNATClientStart(hReader);
        P2PCryJni.P2PNATSetServerAddr(P2PCryConst.DEFAULT_P2P_SERVER_IP_1, P2PCryConst.DEFAULT_P2P_SERVER_IP_2, 8600, 8601);

        cameraManagerReader = new CameraManagerReader();
        // The reader thread starts only after native setup is done, and it reports through
        // msgBaseHandler.
        cameraManagerReader.startManagerReaderThread(hReader, msgBaseHandler);

        networkChecker.Start();
        audioCapture.Create();
    }

    @Deprecated
    public static List<CameraItem> getCameraItems() {
        // Returns the live registry list itself, not a copy, so changes made by the caller affect
        // every lookup.
        return cameraItems;
    }

    public static void reconnectP2PDevice(ViewDeviceJson viewDeviceJson, int punchTimeoutMs) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            // The punch timeout in milliseconds is passed to the item unchanged; an unknown device
            // is ignored.
            cameraItem.reconnectDevice(punchTimeoutMs);
        }
    }

    public static void reconnectDevicesIfNeed(boolean canPunch) {
        for (CameraItem cameraItem : cameraItems) {
            // Each registered item decides for itself whether to reconnect; canPunch is the same
            // for all of them.
            cameraItem.reconnectDeviceIfNeed(canPunch);
        }
    }

    public static void updateP2PServerAddrIfNeed(List<ViewDeviceJson> devices) {
        for (ViewDeviceJson deviceJson : devices) {
            // Devices in the list without a registered item are skipped; the others get their own
            // json so each item can compare server addresses.
            CameraItem cameraItem = getCameraItemViaDeviceID(deviceJson);
            if (cameraItem != null) {
                cameraItem.updateP2PServerAddrIfNeed(deviceJson);
            }
        }
    }

    public static void StartSpeak(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource, int iStreamDataType) {

         CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
         if (cameraItem != null) {
             // The item's speak session is set up before capture starts, because capture is given
             // cameraItem.speakItem. If no item matches, capture is not started.
             cameraItem.StartSpeak(iStreamSessionID, iStreamDataSource, iStreamDataType, streamObserver);
             audioCapture.Start(cameraItem.speakItem);
         }

    }

    public static void StopSpeak(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource) {

        // Capture stops first and always, even when the device has no item, so the shared capture
        // never keeps running after a stop request.
        audioCapture.Stop();

        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.StopSpeak(iStreamSessionID, iStreamDataSource);
        }

    }

    @Deprecated
    public static void startLiveStream(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource, int iStreamDataType){
        // Forwards with a null snapshot handler.
        startLiveStream(viewDeviceJson, iStreamSessionID, iStreamDataSource, iStreamDataType, null);
    }

    public static void startLiveStream(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource, int iStreamDataType, Handler vdaPicHandler) {

        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            // The current streamObserver and the optional vdaPicHandler are passed to the item
            // along with the session id, source and type.
            cameraItem.startLiveStream(iStreamSessionID, iStreamDataSource, iStreamDataType, streamObserver, vdaPicHandler);
        }
    }

    public static void stopLiveStream(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.stopLiveStream(iStreamSessionID, iStreamDataSource);
        }
    }

    @Deprecated
    public static void startReplayStream(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource, int iStreamDataType) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            // Uses the same lookup-and-forward pattern as live streams, but without a picture
            // handler.
            cameraItem.startReplayStream(iStreamSessionID, iStreamDataSource, iStreamDataType, streamObserver);
        }
    }

    @Deprecated
    public static void stopReplayStream(ViewDeviceJson viewDeviceJson, int iStreamSessionID, int iStreamDataSource) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.stopReplayStream(iStreamSessionID, iStreamDataSource);
        }
    }

    public static void startRecord(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.startRecord();
        }
    }

    public static void stopRecord(ViewDeviceJson viewDeviceJson) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.stopRecord();
        }
    }

    public static void snapshot(ViewDeviceJson viewDeviceJson, Handler vdaPicHandler) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            // The handler given here is passed to the item unchanged.
            cameraItem.snapshot(vdaPicHandler);
        }
    }

    public static void clientScan() {
        Llog.info("调用native方法，  P2PCryJni.P2PClientScan();");
        // A global native scan with no per-device filter; it assumes the native layer was set up
        // by Init.
        P2PCryJni.P2PClientScan();
    }

    @Deprecated
    public static String getRelayNATAddr(ViewDeviceJson viewDeviceJson) {
        // Each NAT address getter returns an empty string when the device has no item.
        String str = "";
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            str = cameraItem.getRelayNATAddr();
        }
        return str;
    }

    @Deprecated
    public static String getLocalNATAddr(ViewDeviceJson viewDeviceJson) {
        String str = "";
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            str = cameraItem.getLocalNATAddr();
        }
        return str;
    }

    @Deprecated
    public static String getRemoteNATAddr(ViewDeviceJson viewDeviceJson) {
        String str = "";
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            str = cameraItem.getRemoteNATAddr();
        }
        return str;
    }

    @Deprecated
    public static void setNATAddr(ViewDeviceJson viewDeviceJson, String strLocalNATAddr, String strRemoteNATAddr, String strRelayNATAddr) {
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            // The three addresses are forwarded in local, remote, relay order, which is not the
            // order of the method's own parameters after the first.
            cameraItem.setNATAddrInfo(strLocalNATAddr, strRemoteNATAddr, strRelayNATAddr);
        }
    }

    public static String GetLocalIP() {
        // Available after class loading, because networkChecker is a static field and not created
        // in Init.
        return networkChecker.GetLocalIP();
    }

    public static void resetNATType() {
        // Depends on the reader created in Init; before that cameraManagerReader is null.
        cameraManagerReader.resetNATType();
    }

    public static String GetNATType() {
        String strNATType = "";
        // Maps the reader's numeric NAT type to a label; for example, 3 yields "Port Restricted
        // cone". Any value outside 0 to 5 falls through and returns the empty string.
        switch (cameraManagerReader.getNATType()) {
            case 1:
                strNATType = "Block";
                break;
            case 2:
                strNATType = "Symmetric";
                break;
            case 3:
                strNATType = "Port Restricted cone";
                break;
            case 4:
                strNATType = "Address Restricted cone";
                break;
            case 5:
                strNATType = "Full cone";
                break;
            case 0:
                strNATType = "Unknown";
                break;
        }
        return strNATType;
    }

    @Deprecated
    public static void SendCameraCMD(ViewDeviceJson viewDeviceJson, int cmd, int requestID, byte[] data, int len) {

        Llog.debug("=== 发送P2PCry协议的 命令===" +
                "      deviceID4P2PCry:" + viewDeviceJson.getDeviceP2PCryID() + ";" +
                "   cmd:" + cmd + ";" +
                "    requestID:" + requestID + ";" +
                "    len:" + len + ";" +
                "   byte[]:" + Arrays.toString(data));
        // Unlike sendCMD2DeviceUUProtocol, the caller picks the command and request id, and no
        // reply handler is passed.
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            cameraItem.sendCMD2Device(cmd, requestID, data, len, null);
        }

    }

    public static long getReceiveSize(ViewDeviceJson viewDeviceJson) {
        // Reads 0 for an unregistered device; otherwise the item's own count is returned as is.
        long receiveSize = 0;
        CameraItem cameraItem = getCameraItemViaDeviceID(viewDeviceJson);
        if (cameraItem != null) {
            receiveSize = cameraItem.getReceiveSize();
        }
        return receiveSize;
    }
}
