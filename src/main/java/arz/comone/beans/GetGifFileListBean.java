/*
 * Wraps the list of time-lapse entries in one serializable object; the list is kept and returned
 * as given, and is null until set.
 */
package arz.comone.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The time-lapse files answered by Device!TAMGet; the list is named device_ids.
 */
public class GetGifFileListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GetGifFileBean> device_ids;

    public List<GetGifFileBean> getDevice_ids() {
        return device_ids;
    }

    public void setDevice_ids(List<GetGifFileBean> device_ids) {
        this.device_ids = device_ids;
    }

    @Override
    public String toString() {
        // The list's own toString prints each entry through GetGifFileBean's toString.
        return "GetGifFileListBean{" +
                "device_ids=" + device_ids +
                '}';
    }
}
