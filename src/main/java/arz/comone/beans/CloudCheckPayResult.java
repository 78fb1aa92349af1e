package arz.comone.beans;

import java.io.Serializable;

/**
 * Whether a cloud storage payment (or a cloud card) took effect: status true once it did.
 */
public class CloudCheckPayResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;    // 支付是否成功

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CloudCheckPayResult{" +
                "status=" + status +
                '}';
    }
}
