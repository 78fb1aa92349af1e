/*
 * A plain persistent record: xUtils maps each annotated field to the column named in its @Column,
 * and the getters and setters only pass values in and out, with no checks or conversions. Nothing
 * here keeps albumIndexCount, the date, the time or the path in step with the AlbumJson rows, so
 * the code that writes this table has to set them together. A new object holds 0, false or null in
 * every field until it is filled in. toString prints every stored field.
 */
package arz.comone.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One album index entry, stored in the xUtils table AlbumIndexBean: for a user, a media type and a
 * device it keeps the count of the AlbumJson rows, the latest date, time and path. Time-lapse (GIF)
 * entries stand alone, with albumIndexIsReceived false until the file is made. albumIndexId is the
 * auto-increment key; the steward screen sorts by it. Passed in Intents, hence Serializable.
 */
@Table(name = "AlbumIndexBean")
public class AlbumIndexBean implements Serializable {

    /**
     * Fixed at 1, so an instance serialized into an Intent still reads back after compatible field
     * changes; changing the number makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Because isId is set, xUtils picks the row by this value on update and delete, so an object
     * whose id was never filled in still holds the Java default 0.
     */
    @Column(name = "albumIndexId", isId = true)
    private int albumIndexId;
    @Column(name = "albumIndexUserName")
    private String albumIndexUserName;
    @Column(name = "albumIndexDeviceId")
    private String albumIndexDeviceId;
    @Column(name = "albumIndexDeviceName")
    private String albumIndexDeviceName;
    @Column(name = "albumFishID")
    private String albumFishID;
    /**
     * Stored as a bare int, so any code, even one outside the enum, is saved as it is; nothing
     * here checks the range.
     */
    @Column(name = "albumIndexType")
    private int albumIndexType;    // AlbumTypeEnum
    /**
     * Kept as text; zero-padded fixed-width strings compare in time order, e.g. "2019-01-09" sorts
     * before "2019-01-10", so text ordering on this column and albumIndexTime is chronological.
     */
    @Column(name = "albumIndexDate")
    private String albumIndexDate;    // yyyy-MM-dd
    @Column(name = "albumIndexTime")
    private String albumIndexTime;    // HH:mm:ss
    @Column(name = "albumIndexPath")
    private String albumIndexPath;
    /**
     * A new object starts at 0, and the setter takes any int, negatives included.
     */
    @Column(name = "albumIndexCount")
    private int albumIndexCount;
    /**
     * Starts false, the Java default, until the setter is called.
     */
    @Column(name = "albumIndexIsReceived")
    private boolean albumIndexIsReceived;
    /**
     * A long, so values past the int range fit without overflow.
     */
    @Column(name = "eventTimeMills")
    private long eventTimeMills;

    public int getAlbumIndexId() {
        return albumIndexId;
    }

    public void setAlbumIndexId(int albumIndexId) {
        this.albumIndexId = albumIndexId;
    }

    public String getAlbumIndexUserName() {
        return albumIndexUserName;
    }

    public void setAlbumIndexUserName(String albumIndexUserName) {
        this.albumIndexUserName = albumIndexUserName;
    }

    public String getAlbumIndexDeviceId() {
        return albumIndexDeviceId;
    }

    public void setAlbumIndexDeviceId(String albumIndexDeviceId) {
        this.albumIndexDeviceId = albumIndexDeviceId;
    }

    public String getAlbumIndexDeviceName() {
        return albumIndexDeviceName;
    }

    public void setAlbumIndexDeviceName(String albumIndexDeviceName) {
        this.albumIndexDeviceName = albumIndexDeviceName;
    }

    public String getAlbumFishID() {
        return albumFishID;
    }

    public void setAlbumFishID(String albumFishID) {
        this.albumFishID = albumFishID;
    }

    public int getAlbumIndexType() {
        return albumIndexType;
    }

    public void setAlbumIndexType(int albumIndexType) {
        this.albumIndexType = albumIndexType;
    }

    public String getAlbumIndexDate() {
        return albumIndexDate;
    }

    public void setAlbumIndexDate(String albumIndexDate) {
        this.albumIndexDate = albumIndexDate;
    }

    public String getAlbumIndexTime() {
        return albumIndexTime;
    }

    public void setAlbumIndexTime(String albumIndexTime) {
        this.albumIndexTime = albumIndexTime;
    }

    public String getAlbumIndexPath() {
        return albumIndexPath;
    }

    public void setAlbumIndexPath(String albumIndexPath) {
        this.albumIndexPath = albumIndexPath;
    }

    public int getAlbumIndexCount() {
        return albumIndexCount;
    }

    public void setAlbumIndexCount(int albumIndexCount) {
        this.albumIndexCount = albumIndexCount;
    }

    public boolean isAlbumIndexIsReceived() {
        return albumIndexIsReceived;
    }

    public void setAlbumIndexIsReceived(boolean albumIndexIsReceived) {
        this.albumIndexIsReceived = albumIndexIsReceived;
    }

    public long getEventTimeMills() {
        return eventTimeMills;
    }

    public void setEventTimeMills(long eventTimeMills) {
        this.eventTimeMills = eventTimeMills;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as null, and string fields are wrapped in
        // single quotes, so a null shows as 'null', the same as the text null.
        return "AlbumIndexBean{" +
                "albumIndexId=" + albumIndexId +
                ", albumIndexUserName='" + albumIndexUserName + '\'' +
                ", albumIndexDeviceId='" + albumIndexDeviceId + '\'' +
                ", albumIndexDeviceName='" + albumIndexDeviceName + '\'' +
                ", albumFishID='" + albumFishID + '\'' +
                ", albumIndexType=" + albumIndexType +
                ", albumIndexDate='" + albumIndexDate + '\'' +
                ", albumIndexTime='" + albumIndexTime + '\'' +
                ", albumIndexPath='" + albumIndexPath + '\'' +
                ", albumIndexCount=" + albumIndexCount +
                ", albumIndexIsReceived=" + albumIndexIsReceived +
                ", eventTimeMills=" + eventTimeMills +
                '}';
    }
}
