package arz.comone.ui.cloud.aliyun;

import arz.comone.beans.ViewDeviceJson;

import java.util.List;

/**
 * One recorded cloud video in an OSS bucket. Each recording is a folder
 * "device_id/yyyy-MM-dd/timestamp/" holding the playlist "kwlive.m3u8", the cover "kwcover.jpg"
 * and the ts segments. The URLs are signed and expire after a while.
 */
public class AliyunM3u8Obj {

    private String objKey;     // m3u8 对象名（含目录）
    private String m3u8Url;    // m3u8 签名地址
    private String coverUrl;   // 封面签名地址
    private String bucketName; // 所在 bucket
    private long timestamp;    // 录像开始时间，秒
    private ViewDeviceJson viewDeviceJson; // 所属设备
    private List<String> tsUrls; // 解析 m3u8 后得到的 ts 切片签名地址，按播放顺序

    public String getObjKey() {
        return objKey;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    /**
     * The folder of this recording: the object key up to and including its last "/", e.g.
     * "d1/2017-01-02/1483326245/kwlive.m3u8" gives "d1/2017-01-02/1483326245/". Every object of the
     * recording starts with it.
     */
    public String getFolderPrefix() {
        if (objKey == null) {
            return null;
        }
        return objKey.substring(0, objKey.lastIndexOf('/') + 1);
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ViewDeviceJson getViewDeviceJson() {
        return viewDeviceJson;
    }

    public void setViewDeviceJson(ViewDeviceJson viewDeviceJson) {
        this.viewDeviceJson = viewDeviceJson;
    }

    public List<String> getTsUrls() {
        return tsUrls;
    }

    public void setTsUrls(List<String> tsUrls) {
        this.tsUrls = tsUrls;
    }

    /**
     * The signed URLs are left out: they carry the signature and are long.
     */
    @Override
    public String toString() {
        return "AliyunM3u8Obj{" +
                "objKey='" + objKey + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", timestamp=" + timestamp +
                ", device_id=" + (viewDeviceJson == null ? null : viewDeviceJson.getDevice_id()) +
                ", tsCount=" + (tsUrls == null ? 0 : tsUrls.size()) +
                '}';
    }
}
