package arz.comone.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * How a panoramic device is installed, kept per device in the xUtils table DeviceLiveStatus:
 * onWall true for the wall, false for the ceiling. id is the auto-increment key.
 */
@Table(name = "DeviceLiveStatus")
public class DeviceLiveStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "device_id")
    private String deviceId;
    @Column(name = "onWall")
    private boolean onWall;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isOnWall() {
        return onWall;
    }

    public void setOnWall(boolean onWall) {
        this.onWall = onWall;
    }

    @Override
    public String toString() {
        return "DeviceLiveStatus{" +
                "id=" + id +
                ", deviceId='" + deviceId + '\'' +
                ", onWall=" + onWall +
                '}';
    }
}
