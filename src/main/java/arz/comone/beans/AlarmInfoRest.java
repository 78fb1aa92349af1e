package arz.comone.beans;

import java.io.Serializable;

/**
 * One alarm of a device as sent by the server. alarmDate holds epoch seconds as text, imgUrl the
 * picture to download, device_type the device that raised it. alarmType is filled in by the app
 * (an AlbumTypeEnum value) before the picture is stored in the album.
 */
public class AlarmInfoRest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_id;    // 用户id
    private String device_id;    // 设备id
    private String alarmDate;    // 报警时间, 秒
    private String imgUrl;    // 报警图片地址
    private ViewDeviceJson device_type;    // 报警设备
    private int alarmType;    // 相册类型 AlbumTypeEnum
    private String detect_info;    // 人脸识别结果, 空表示普通报警

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ViewDeviceJson getDevice_type() {
        return device_type;
    }

    public void setDevice_type(ViewDeviceJson device_type) {
        this.device_type = device_type;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getDetect_info() {
        return detect_info;
    }

    public void setDetect_info(String detect_info) {
        this.detect_info = detect_info;
    }

    @Override
    public String toString() {
        return "AlarmInfoRest{" +
                "user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", alarmDate='" + alarmDate + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", device_type=" + device_type +
                ", alarmType=" + alarmType +
                ", detect_info='" + detect_info + '\'' +
                '}';
    }
}
