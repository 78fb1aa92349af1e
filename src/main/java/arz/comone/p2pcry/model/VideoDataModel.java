package arz.comone.p2pcry.model;

import arz.comone.p2pcry.P2PMsgProtocolAnnotation;

/**
 * One recording on the device's SD card, start and end in seconds since the epoch (UTC).
 */
public class VideoDataModel {

    @P2PMsgProtocolAnnotation(length = 4, seq = 1)
    private int startTime;

    @P2PMsgProtocolAnnotation(length = 4, seq = 2)
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "VideoDataModel{startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
