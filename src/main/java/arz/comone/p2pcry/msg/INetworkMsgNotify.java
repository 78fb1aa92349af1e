package arz.comone.p2pcry.msg;

import android.os.Message;

/**
 * Listener registered with NetworkMsg.subscribeMsg for one message id.
 */
public interface INetworkMsgNotify {

    /**
     * Called by NetworkMsg's timer while a send count set by setSendMsg remains.
     */
    void OnSendMsg(int msg, int nSendCount);

    /**
     * Called on the main thread with a message whose what is the subscribed id and whose obj is
     * the result bean for that id (MsgConnectResult for 1, MsgLoginResult for 2,
     * MsgUserCountResult for 3, MsgScanResult for 10000).
     */
    void OnRecvMsg(Message msg);
}
