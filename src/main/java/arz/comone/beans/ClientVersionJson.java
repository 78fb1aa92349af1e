package arz.comone.beans;

import java.io.Serializable;

/**
 * The latest firmware version of a device. A device needs an update when its device_version_num is
 * below version_code.
 */
public class ClientVersionJson implements Serializable {

    private static final long serialVersionUID = 1L;

    private int version_code;    // 最新固件版本号
    private String version_name;    // 最新固件版本名称

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    @Override
    public String toString() {
        return "ClientVersionJson{" +
                "version_code=" + version_code +
                ", version_name='" + version_name + '\'' +
                '}';
    }
}
