package arz.comone.p2pcry.msg.beans;

/**
 * Connection progress of one device (NetworkMsg.MSG_CONNECT). nStatus is one of the
 * P2PCryConst.CAMERA_STATUS_* values, or 0 when the connection failed.
 */
public class MsgConnectResult {
    /** P2P id of the device. */
    public String strID;
    public int nStatus;

    @Override
    public String toString() {
        return "MsgConnectResult{strID='" + strID + "', nStatus=" + nStatus + "}";
    }
}
