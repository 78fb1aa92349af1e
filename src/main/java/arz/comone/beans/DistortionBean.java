package arz.comone.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The lens distortion parameters of a panoramic (fisheye) device, as answered by
 * Customer!SearchDeviceFishArgument, and kept in the xUtils table DistortionBean, looked up by
 * device_id or device_fish_id. id is the local auto-increment key.
 */
@Table(name = "DistortionBean")
public class DistortionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "device_id")
    private String device_id;
    @Column(name = "device_fish_id")
    private String device_fish_id;
    @Column(name = "param_content")
    private String param_content;    // 畸变参数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_fish_id() {
        return device_fish_id;
    }

    public void setDevice_fish_id(String device_fish_id) {
        this.device_fish_id = device_fish_id;
    }

    public String getParam_content() {
        return param_content;
    }

    public void setParam_content(String param_content) {
        this.param_content = param_content;
    }

    @Override
    public String toString() {
        return "DistortionBean{" +
                "id=" + id +
                ", device_id='" + device_id + '\'' +
                ", device_fish_id='" + device_fish_id + '\'' +
                ", param_content='" + param_content + '\'' +
                '}';
    }
}
