package arz.comone.p2pcry;

import android.os.Handler;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.utils.Llog;

import java.util.Arrays;

/**
 * Turns each device reply into a DeviceRspModel and posts it to the current handler: Message.what
 * is the command id, Message.obj the DeviceRspModel. DeviceManager keeps one instance per device
 * and sets the handler before each request, so a reply goes to the handler of the latest request.
 * With no handler the reply is only logged.
 * <p>
 * Reply layout: int command id, int success flag (1 success), then the body. The bodies of 11
 * (DeviceStatusBean) and 3 (SDCardInfoModel) are read from the flag on, the flag being their
 * isSuccess field; the body of 6 is the count and count recordings (VideoListModel).
 */
@Deprecated
public class P2PMsgReturnCallBackImpl implements P2PMsgReturnCallBack {

    private final ViewDeviceJson deviceJson;

    /** Written by the requesting thread, read by the SDK's thread. */
    private volatile Handler handler;

    public P2PMsgReturnCallBackImpl(ViewDeviceJson deviceJson, Handler handler) {
        this.deviceJson = deviceJson;
        this.handler = handler;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int CallBack(byte[] pData, int dataLen) {
        String deviceID = deviceJson == null ? null : deviceJson.getDevice_id();
        if (pData == null || dataLen < 4) {
            Llog.error("设备 " + deviceID + " 回复太短, 忽略");
            return 0;
        }
        byte[] reply = Arrays.copyOf(pData, Math.min(dataLen, pData.length));

        DeviceRspModel rsp = CameraItem.parseReply(reply);
        Llog.debug("设备 " + deviceID + " 回复: " + rsp);
        CameraItem.deliver(handler, rsp);
        return 0;
    }
}
