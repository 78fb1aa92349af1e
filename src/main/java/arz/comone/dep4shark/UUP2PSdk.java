/*
 * Wraps a native P2P client library behind one lazily created instance. Every Java string passed
 * to native code is first turned into a zero-terminated byte array by string2cStr. init records
 * the client id and key and starts initSDK, which resolves a fixed host name to the server address
 * and calls native initialization; login and device-state queries run initSDK again while it has
 * not succeeded. The remaining methods convert their arguments, call one native function each and
 * map its integer result to a boolean, with -1 meaning failure for some calls and 0 or 1 meaning
 * success for others.
 */
package arz.comone.dep4shark;

import android.text.TextUtils;

import arz.comone.p2pcry.P2PMsgReturnCallBack;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * P2P SDK
 */
@Deprecated
public class UUP2PSdk {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UUP2PSdk instance = null;

    public static final int NET_MODE = 0;//网络模式
    public static final int DEVICE_MODE = 1;//设备模式

    /**
     * Default server address, replaced by a non-empty address passed to init and then by the
     * address resolved in initSDK.
     */
    private String p2pServerIP = "203.0.113.5";
    /**
     * Port handed to native initialization.
     */
    private int P2PServer_Port = 8123;
    /**
     * Connection mode handed to every login call.
     */
    private int p2PConnectMode = P2PConnectModeEnum.AUTO.getIntValue();
    /**
     * Passed as the reconnect flag of every login.
     */
    private int P2PConn_IS_RECON = 1;
    /**
     * 15 * 1000 = 15000, passed as the login timeout.
     */
    private int P2PConnect_Time_Out = 15 * 1000;
    private static final int OPEN_TIME_OUT = 15;
    private String clientID = "";
    private String p2pKey = ""; //授权key

    /**
     * Guards against overlapping initialization; set in tryStartInit and cleared at the end of
     * initSDK.
     */
    private volatile boolean isIniting = false;
    /**
     * True only when native initialization returned 0; while false, login and device-state calls
     * run initSDK again.
     */
    private boolean isInitSuccess = false;
    /**
     * Reported by getSdkState in device mode; set true once the native init call returns, whatever
     * its result code.
     */
    private boolean sdkState = false;

    public static UUP2PSdk getInstance() {
        if(instance == null) {
            instance = new UUP2PSdk();
        }
        return instance;
    }

    private UUP2PSdk() {
    }

    /**
     * Copies the default-charset bytes and appends a zero byte, so "ab" becomes {97, 98, 0}.
     */
    private byte[] string2cStr(String deviceID) {
        byte [] cNvsId = deviceID.getBytes();
        byte [] cNvsIdTemp = new byte[cNvsId.length+1];
        System.arraycopy(cNvsId, 0, cNvsIdTemp, 0, cNvsId.length);
        cNvsIdTemp[cNvsIdTemp.length-1] = 0;
        return cNvsIdTemp;
    }

    /**
     * The client id gets a "c" prefix, so id "42" becomes "c42"; a null or empty server address
     * keeps the current one.
     */
    public void init (String id, String p2pKey, String p2pServerIp) {
        clientID = "c" + id;
        this.p2pKey = p2pKey;
        if(!TextUtils.isEmpty(p2pServerIp)) {
            p2pServerIP = p2pServerIp;
        }
        initSDK();
    }

    /**
     * Performs a DNS lookup, so the call blocks; returns the textual address, or null when the
     * host is unknown.
     */
    public String parseP2PServerIp(String domain) {
        String ipAddress = null;
        try {
            InetAddress inetAddress = InetAddress.getByName(domain);
            ipAddress = inetAddress.getHostAddress();
            Llog.debug("解析出来的ip地址：" + ipAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Llog.debug("p2p域名解析出错");
        }
        return ipAddress;
    }

    /**
     * Synchronized so the test and the set happen together; a second caller gets false while one
     * initialization is in progress.
     */
    private synchronized boolean tryStartInit() {
        if(isIniting) {
            return false;
        }
        isIniting = true;
        return true;
    }

    /**
     * A concurrent call returns at once without waiting, so its caller may still see isInitSuccess
     * false. A successful lookup overrides any address set by init, which is therefore used only
     * when resolution fails.
     */
    private void initSDK() {
        if(!tryStartInit()) {
            Llog.waring("已经在初始化P2P sdk了，不要重复初始化操作。");
        } else {
            sdkState = false;
            isInitSuccess = false;

            final String newP2PServerIP = parseP2PServerIp("p1.example");
            if(!TextUtils.isEmpty(newP2PServerIP)) { //域名解析成功
                p2pServerIP = newP2PServerIP;
            }
            try {
                int initResult = J_P2PNetClientSdkInit(clientID, p2pKey);
                // The native call reports success with 0.
                isInitSuccess = initResult == 0 ? true : false;
                Llog.debug("正式开始初始化 P2P SDK.  调用 ---> J_P2PNetClientSdkInit, 初始化是否成功：" + isInitSuccess );
                int sleepTime = 2 * 1000;
                Llog.debug("线程休眠" + sleepTime + " ms ，为了等待初始化 P2P sdk。");
                sdkState = true;
            } catch (Exception e) {
                Llog.error("client p2p initSdk failed : " + e);
                isInitSuccess = false;
            }
            // Cleared on both the success and the exception path, so later calls can initialize
            // again.
            isIniting = false;
        }
    }

    /**
     * 1. c++ 端 初始化
     */
    private int J_P2PNetClientSdkInit(String id, String p2pKey) {
        final byte[] cUser = string2cStr(id);
        final byte[] cServer = string2cStr(p2pServerIP);
        final byte[] cp2pKey = string2cStr(p2pKey);
        int result = -1;
        try {
            Llog.debug("p2p初始化JNI 阶段 接收到的 ip 地址 = " + p2pServerIP);
            result = P2PNetClientSdkInit (cUser, 4, P2PServer_Port, cServer, cp2pKey, 1);
            Llog.debug("P2PNetClientSdkInit result : " + result);
        } catch (Throwable e) {
            Llog.error("P2P SDK 初始化异常 : " + e);
        }
        return result;
    }

    /**
     * 2. 检查是否可用
     */
    private boolean isSdkReady() {
        return true;
    }

    /**
     * 3. 获取P2P 服务状态 （是否 可用）
     *
     * @return true : 可用
     */
    public boolean getSdkState() {
        if(AppCache.getInstance().isDeviceMode()) {
            Llog.info("单机模式，没有网络, P2P SDK state : " + sdkState);
            return sdkState;
        } else {
            int sdkState = P2PNetClientGetSdkState();
            return sdkState == 1;
        }
    }

    /**
     * 4. 连接 NVS服务器（根据模式连接）
     */
    public boolean J_P2PLoginNvs(String deviceID, P2PMsgReturnCallBack _MsgDataCallBack) {
        if(!isInitSuccess) {
            initSDK();
        }
        if(!isSdkReady()){
            return false;
        }
        int result = -1;
        byte [] cNvsId = string2cStr(deviceID);
        result = P2PLoginNvs(cNvsId, p2PConnectMode, P2PConn_IS_RECON, string2cStr("admin"), string2cStr("admin"), P2PConnect_Time_Out, _MsgDataCallBack);
        if(-1==result){
            return false;
        }
        return true;
    }

    /**
     * 5. 退出登录
     */
    public boolean J_P2PNetClientLogoutNvs(String deviceID) {
        Llog.debug("call method J_P2PNetClientLogoutNvs this deviceid is---" + deviceID);
        if(!isSdkReady()){
            Llog.waring("sdk is not ready");
            return false;
        }
        int result =-1;
        byte [] cNvsId=string2cStr(deviceID);
        result = P2PNetClientLogoutNvs(cNvsId);
        if(-1==result){
            return false;
        }
        return true;
    }

    /**
     * 6. 打开流
     */
    public int J_P2PNetClientOpenStream(String deviceID, int videoDefinition, int channel, P2PStreamReturnCallBack p2pStreamReturnCallBack) {
        byte [] cNvsId=string2cStr(deviceID);
        final int streamDataType = P2PStreamDataTypeEnum.DATA_VIDEO.getIntValue();
        return P2PNetClientOpenStream(cNvsId, channel, videoDefinition,streamDataType,p2pStreamReturnCallBack,null);
    }

    /**
     * 获取通道信息
     */
    public ChannelInfo J_P2PNetClientGetChannelInfo(String deviceID, int videoDefinition, int channel) {
        byte[] cNvsId=string2cStr(deviceID);
        final int streamDataType = P2PStreamDataTypeEnum.DATA_VIDEO.getIntValue();
        return P2PNetClientGetChannelInfo(cNvsId,channel,videoDefinition,streamDataType,null);
    }

    /**
     * 7. P2P 断开连接
     */
    public boolean J_P2PNetClientDisconnectNvs(String deviceID) {
        byte[] cNvsId = string2cStr(deviceID);
        return P2PNetClientDisconnectNvs(cNvsId) != -1;
    }

    /**
     * 8. 关闭流
     *
     * @param nDefinition : 清晰度
     */
    public boolean J_P2PNetClientCloseStream(String deviceID, int nChannel, int nDefinition) {
        // Only -1 counts as failure.
        byte [] cNvsId = string2cStr(deviceID);
        int result = P2PNetClientCloseStream(cNvsId, nChannel, nDefinition);
        if(-1==result){
            return false;
        }
        return true;
    }

    /**
     * 9. 关闭对讲
     */
    public boolean J_P2PNetClientTalkClose(String deviceID) {
        boolean talkState = true;
        byte [] cNvsId = string2cStr(deviceID);
        int ret = P2PNetClientTalkClose(cNvsId);
        if(-1==ret){//关闭对讲失败
            talkState = false;
        }
        return talkState;
    }

    /**
     * 10. 请求对讲
     */
    public boolean J_P2PNetClientTalkReq(String deviceID, int sample /*采样率*/, int audioBit, int audioChannel) {
        boolean talkState = false;
        byte [] cNvsId = string2cStr(deviceID);
        int nAudioTYpe = 1;
        int ret = P2PNetClientTalkReq(cNvsId, nAudioTYpe, sample, audioBit, audioChannel);//对讲开始请求
        if(ret == 0){
            talkState = true;
        }
        return talkState;
    }

    /**
     * 11. 向服务器 发送对讲数据
     */
    public boolean J_P2PNetClientSndTalkDataToServer(String deviceID, byte[] audioData) {
        boolean sendSucc = true;
        byte [] cNvsId = string2cStr(deviceID);
        if(audioData != null) {
            int sndlen = P2PNetClientSndTalkDataToServer(cNvsId, audioData, audioData.length);
            if(-1 == sndlen){
                sendSucc = false;
            }
        }
        return  sendSucc;
    }

    /**
     * 获取文件
     */
    public boolean J_P2PNetClientGetFile(String deviceId, String srcFileName, String dstFileName, int outTime) {
        boolean res = false;
        byte [] cNvsId = string2cStr(deviceId);
        byte [] cSrcFileName = string2cStr(srcFileName);
        byte [] cDstFileName = string2cStr(dstFileName);


        Llog.error("调用 测试 p2p get file 本地接口 deviceId : "+ deviceId);
        int ret = P2PNetClientGetFile(cNvsId, cSrcFileName, cDstFileName, outTime);
        if(ret == 0){
            res = true;
        }
        return  res;
    }

    /**
     * 12. 云台控制
     */
    public boolean J_P2PNetClientPtzControl(String deviceID, int iAction, int iData,
                                            int speedX, int speedY) {
        boolean result = true;
        int ret = -1;
        byte [] cNvsId = string2cStr((deviceID));
        // The camera's own channel, 0, on which DeviceManager opens the live stream.
        final int _nChannel = 0;
        ret = P2PNetClientPtzControl(cNvsId, _nChannel, iAction, iData, 1,speedX, speedY);
        if(-1 == ret){
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 13. 数据发送到 服务器
     */
    public boolean J_P2PNetClientSndMsgToServer(String deviceID, byte [] data) {
        boolean result = true;
        byte [] cNvsId = string2cStr(deviceID);
        if(data != null){
            int sndlen = P2PNetClientSndMsgToServer(cNvsId, data, data.length);
            if(-1 == sndlen){
                result = false;
            }
        }

        return result;
    }

    /**
     * 14. 获取 p2p 在线状态
     */
    public boolean J_P2PNetClientDevState(String deviceID) {
        if(!isInitSuccess) {
            Llog.waring("P2P 初始化失败, 重新初始化  ： initSdk fail");
            initSDK();
        }
        if(!isSdkReady()) {
            Llog.error("P2P 不可用  ： sdk is not ready");
            return false;
        }
        Llog.debug("P2P 初始化成功 并 可用  ：  initSdk success and ready");
        boolean devState = false;
        int ret;
        byte [] devId = string2cStr(deviceID);
        ret = P2PNetClientGetDevState(devId);

        if(1 == ret) {
            devState = true;
        } else {
            devState = false;
        }
        Llog.info("获取在线状态  ： the device " + deviceID + " +  是否在线： "+ devState);
        return devState;
    }


    //--------> JNI接口
    private native int P2PNetClientSdkInit(byte[] userId, int clientType, int port, byte[] serverIp, byte[] key, int option);
    /**
     * Each nvsId argument is string2cStr output; the callback object given at login is handed to
     * native code, which delivers messages through it.
     */
    private native int P2PLoginNvs(byte[] nvsId, int connectMode,
                                   int isReconnect, byte[] userName, byte[] userPassword, int timeOut, P2PMsgReturnCallBack msgDataCallBack);
    private native int P2PNetClientLogoutNvs(byte[] nvsId);
    private native int P2PNetClientOpenStream(byte[] nvsId, int channel, int videoDefinition, int streamDataType, P2PStreamReturnCallBack callBack, Object extra);
    private native int P2PNetClientGetStreamData(byte[] nvsId, int channel,
                                                 int videoDefinition, byte[] data,
                                                 int dataLength, int dataType, int frameType, int frameRate);
    private native ChannelInfo P2PNetClientGetChannelInfo(byte[] nvsId, int channel, int videoDefinition, int streamDataType, Object extra);
    private native int P2PNetClientGetSdkState();
    private native int P2PNetClientDisconnectNvs(byte[] nvsId);
    private native int P2PNetClientCloseStream(byte[] nvsId, int channel, int videoDefinition);
    private native int P2PNetClientTalkClose(byte[] nvsId);
    private native int P2PNetClientTalkReq(byte[] nvsId, int audioType, int sample, int audioBit, int audioChannel);
    private native int P2PNetClientSndTalkDataToServer(byte[] nvsId, byte[] audioData, int audioDataLength);
    private native int P2PNetClientGetFile(byte[] nvsId, byte[] srcFileName, byte[] dstFileName, int outTime);
    private native int P2PNetClientPtzControl(byte[] nvsId, int channel, int action, int data, int mode, int speedX, int speedY);
    private native int P2PNetClientSndMsgToServer(byte[] nvsId, byte[] data, int dataLength);
    private native int P2PNetClientGetPeerInfor();
    private native int P2PNetClientGetDevState(byte[] nvsId);
}
