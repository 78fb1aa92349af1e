/*
 * Holds one caption and is Serializable so it can travel as an Intent extra. Gson fills it from
 * JSON keys, or setters fill it when the user types a caption.
 */
package arz.comone.ui.album;

import android.text.TextUtils;

import java.io.Serializable;

public class CaptionObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;           //字幕类型（新闻字幕1、电影字幕2）
    private String cnCaption;   //中文字幕
    private String enCaption;   //英文字幕
    private String movieName;    //电影名称，（有些没有）

    /**
     * Empty names are returned as null, so callers only need a null test. toString still prints
     * the raw field.
     */
    public String getMovieName() {
        return TextUtils.isEmpty(movieName) ? null : movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public String getCnCaption() {
        return cnCaption;
    }

    public void setCnCaption(String cnCaption) {
        this.cnCaption = cnCaption;
    }

    public String getEnCaption() {
        return enCaption;
    }

    public void setEnCaption(String enCaption) {
        this.enCaption = enCaption;
    }

    @Override
    public String toString() {
        return "CaptionObj{" +
                "cnCaption='" + cnCaption + '\'' +
                ", enCaption='" + enCaption + '\'' +
                ", movieName='" + movieName + '\'' +
                '}';
    }
}
