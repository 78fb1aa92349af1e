package arz.comone.p2pcry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings on the device's SD card (reply to command 6), oldest first. The reply body is
 * the success flag, the count, then count pairs of start and end seconds.
 */
public class VideoListModel {

    private List<VideoDataModel> videoList = new ArrayList<>();

    public List<VideoDataModel> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoDataModel> videoList) {
        this.videoList = videoList != null ? videoList : new ArrayList<VideoDataModel>();
    }

    @Override
    public String toString() {
        return "VideoListModel{videoList=" + videoList + "}";
    }
}
