package arz.comone.p2pcry.msg.beans;

/**
 * Login result of one device (NetworkMsg.MSG_LOGIN). nStatus is
 * P2PCryConst.CAMERA_LOGIN_STATUS_SUCCESS (0) or CAMERA_LOGIN_STATUS_FAILED (1).
 */
public class MsgLoginResult {
    /** P2P id of the device. */
    public String strID;
    public int nStatus;

    @Override
    public String toString() {
        return "MsgLoginResult{strID='" + strID + "', nStatus=" + nStatus + "}";
    }
}
