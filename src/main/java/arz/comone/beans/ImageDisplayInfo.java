package arz.comone.beans;

import java.io.Serializable;

/**
 * What a web page screen shows: the title and the url to load. Passed to WebViewActivity in an
 * Intent, hence Serializable.
 */
public class ImageDisplayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tilteName;    // 标题
    private String url;    // 页面地址

    public String getTilteName() {
        return tilteName;
    }

    public void setTilteName(String tilteName) {
        this.tilteName = tilteName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ImageDisplayInfo{" +
                "tilteName='" + tilteName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
