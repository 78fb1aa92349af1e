/*
 * A plain persistent record of one media item: xUtils maps each @Column field to the column of the
 * given name, which here equals the field name, so query code must spell columns such as
 * user_name, type and device_id exactly as written here. The getters and setters copy values with
 * no checks. headerID has no @Column, so it lives only in memory. Nothing in this class ties
 * picPath, videoPath or alarmImgUrl to a given type value; the writers decide which are filled.
 */
package arz.comone.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One media file of the album (picture, video, alarm picture, cloud video), stored in the xUtils
 * table AlbumJson. Screens look rows up by user_name, type and device_id and sort them by
 * eventTimeMills; a device rename updates device_name. album_id is the auto-increment key.
 * headerID is not stored: the grid adapter numbers the dates with it.
 * Passed in Intents, hence Serializable.
 */
@Table(name = "AlbumJson")
public class AlbumJson implements Serializable {

    /**
     * Fixed at 1 so instances serialized into an Intent keep reading back after compatible field
     * changes; changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * xUtils finds the row by this value on update and delete; an object that was never saved or
     * loaded holds the Java default 0 here.
     */
    @Column(name = "album_id", isId = true)
    private int album_id;
    @Column(name = "user_name")
    private String user_name;
    @Column(name = "device_id")
    private String device_id;
    @Column(name = "device_name")
    private String device_name;
    /**
     * On a new object this is null rather than empty, so a check for the ordinary-device case has
     * to treat null as well as the empty string.
     */
    @Column(name = "deviceFishID")
    private String deviceFishID;    // 全景设备鱼眼id, 空表示普通设备
    /**
     * A bare int with no range check; any code is stored as given.
     */
    @Column(name = "type")
    private int type;    // AlbumTypeEnum
    /**
     * A long, so sorting by it compares numbers exactly, whereas album_date and album_time order
     * correctly only as zero-padded text.
     */
    @Column(name = "eventTimeMills")
    private long eventTimeMills;
    /**
     * Zero-padded fixed-width text, so string order matches time order, e.g. "08:59:59" sorts
     * before "09:00:00".
     */
    @Column(name = "album_date")
    private String album_date;    // yyyy-MM-dd
    @Column(name = "album_time")
    private String album_time;    // HH:mm:ss
    @Column(name = "picPath")
    private String picPath;
    @Column(name = "videoPath")
    private String videoPath;
    @Column(name = "alarmImgUrl")
    private String alarmImgUrl;
    @Column(name = "detect_info")
    private String detect_info;
    /**
     * A plain int that defaults to 0 on a new object; no mapping from code to quality is done
     * here.
     */
    @Column(name = "stream_type")
    private int stream_type;    // 清晰度类型
    /**
     * Both flags start false, the Java default, until set.
     */
    @Column(name = "albumJsonIsReceived")
    private boolean albumJsonIsReceived;
    @Column(name = "cloudVideo")
    private boolean cloudVideo;
    private int headerID;    // 分组头id, 不存库

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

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

    public String getDeviceFishID() {
        return deviceFishID;
    }

    public void setDeviceFishID(String deviceFishID) {
        this.deviceFishID = deviceFishID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEventTimeMills() {
        return eventTimeMills;
    }

    public void setEventTimeMills(long eventTimeMills) {
        this.eventTimeMills = eventTimeMills;
    }

    public String getAlbum_date() {
        return album_date;
    }

    public void setAlbum_date(String album_date) {
        this.album_date = album_date;
    }

    public String getAlbum_time() {
        return album_time;
    }

    public void setAlbum_time(String album_time) {
        this.album_time = album_time;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAlarmImgUrl() {
        return alarmImgUrl;
    }

    public void setAlarmImgUrl(String alarmImgUrl) {
        this.alarmImgUrl = alarmImgUrl;
    }

    public String getDetect_info() {
        return detect_info;
    }

    public void setDetect_info(String detect_info) {
        this.detect_info = detect_info;
    }

    public int getStream_type() {
        return stream_type;
    }

    public void setStream_type(int stream_type) {
        this.stream_type = stream_type;
    }

    public boolean isAlbumJsonIsReceived() {
        return albumJsonIsReceived;
    }

    public void setAlbumJsonIsReceived(boolean albumJsonIsReceived) {
        this.albumJsonIsReceived = albumJsonIsReceived;
    }

    public boolean isCloudVideo() {
        return cloudVideo;
    }

    public void setCloudVideo(boolean cloudVideo) {
        this.cloudVideo = cloudVideo;
    }

    public int getHeaderID() {
        return headerID;
    }

    public void setHeaderID(int headerID) {
        this.headerID = headerID;
    }

    @Override
    public String toString() {
        // The output includes headerID even though it is not stored, so two objects loaded from
        // the same row can print differently once one has been numbered.
        return "AlbumJson{" +
                "album_id=" + album_id +
                ", user_name='" + user_name + '\'' +
                ", device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", deviceFishID='" + deviceFishID + '\'' +
                ", type=" + type +
                ", eventTimeMills=" + eventTimeMills +
                ", album_date='" + album_date + '\'' +
                ", album_time='" + album_time + '\'' +
                ", picPath='" + picPath + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", alarmImgUrl='" + alarmImgUrl + '\'' +
                ", detect_info='" + detect_info + '\'' +
                ", stream_type=" + stream_type +
                ", albumJsonIsReceived=" + albumJsonIsReceived +
                ", cloudVideo=" + cloudVideo +
                ", headerID=" + headerID +
                '}';
    }
}
