package arz.comone.p2pcry.msg.beans;

/**
 * How many users watch a device (NetworkMsg.MSG_USER_COUNT).
 */
public class MsgUserCountResult {
    /** P2P id of the device. */
    public String strID;
    public int nUserCount;
    public int nMaxUserCount;

    @Override
    public String toString() {
        return "MsgUserCountResult{strID='" + strID + "', nUserCount=" + nUserCount
                + ", nMaxUserCount=" + nMaxUserCount + "}";
    }
}
