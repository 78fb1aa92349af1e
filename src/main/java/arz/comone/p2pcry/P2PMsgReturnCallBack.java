package arz.comone.p2pcry;

import android.os.Handler;

/**
 * 设备消息回复接口 (old device SDK, dep4shark.UUP2PSdk)
 * <p>
 * Handed to UUP2PSdk's native login; the SDK calls it, on its own thread, with each reply the
 * device sends to a message of UUP2PSdk.J_P2PNetClientSndMsgToServer. A reply starts with the
 * int command id (DeviceCmdConst) and the int success flag, little endian.
 */
@Deprecated
public interface P2PMsgReturnCallBack {

    /**
     * @param pData   the reply bytes
     * @param dataLen how many bytes of pData are the reply
     * @return 0
     */
    int CallBack(byte[] pData, int dataLen);

    /**
     * The handler that gets the next replies, as DeviceRspModel in Message.obj; null to drop them.
     */
    void setHandler(Handler handler);

}
