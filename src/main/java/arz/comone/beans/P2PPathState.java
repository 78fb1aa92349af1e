package arz.comone.beans;

import java.io.Serializable;

/**
 * The server's answer on the P2P path of the account: whether the network can punch through, that
 * is reach the devices directly.
 */
public class P2PPathState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean canPunch;    // 网络能否穿透

    public boolean isCanPunch() {
        return canPunch;
    }

    public void setCanPunch(boolean canPunch) {
        this.canPunch = canPunch;
    }

    @Override
    public String toString() {
        return "P2PPathState{" +
                "canPunch=" + canPunch +
                '}';
    }
}
