package arz.comone.p2pcry.msg.beans;

/**
 * A device found by the LAN search (NetworkMsg.MSG_SCAN).
 */
public class MsgScanResult {
    /** P2P id of the device found. */
    public String strID;
    /** Its address on the local network. */
    public String strIP;

    @Override
    public String toString() {
        return "MsgScanResult{strID='" + strID + "', strIP='" + strIP + "'}";
    }
}
