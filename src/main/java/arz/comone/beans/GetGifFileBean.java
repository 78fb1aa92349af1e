/*
 * Holds one time-lapse file entry as plain fields with getters and setters; the class does no
 * checking or conversion of its own, so every value is stored and returned exactly as set.
 */
package arz.comone.beans;

import java.io.Serializable;

/**
 * One time-lapse (GIF) file of a device: timestamp in epoch seconds, fullpath where to fetch it.
 */
public class GetGifFileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String device_id;
    private String device_name;
    private String fullpath;
    /**
     * A primitive long, so it reads 0 when the server's answer leaves it out or it is never set.
     */
    private long timestamp;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints all four fields, with unset strings shown as the text null.
        return "GetGifFileBean{" +
                "device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", fullpath='" + fullpath + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
