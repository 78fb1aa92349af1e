/*
 * Two plain fields with getters and setters and no checks; a new object holds 0 and null, so a
 * caller comparing version_code sees 0 when nothing was filled in.
 */
package arz.comone.beans;

import java.io.Serializable;

/**
 * The latest app version as answered by ClientVersion!GetClientVersion.
 */
public class AppInfoJson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int, so comparisons are numeric: 10 is above 9, unlike the text of version_name.
     */
    private int version_code;    // 版本号
    private String version_name;    // 版本名称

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
        return "AppInfoJson{" +
                "version_code=" + version_code +
                ", version_name='" + version_name + '\'' +
                '}';
    }
}
