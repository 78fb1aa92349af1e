package arz.comone.p2pcry.model;

import arz.comone.p2pcry.P2PMsgProtocolAnnotation;

/**
 * State of the device's SD card (reply to command 3). Sizes are in MB, times in seconds since the
 * epoch (UTC): startTime is the start of the oldest recording, endTime the end of the newest.
 */
public class SDCardInfoModel {

    /** 1 when the device read it, 0 when it failed. */
    @P2PMsgProtocolAnnotation(length = 4, seq = 1)
    private int isSuccess = -1;

    /** 1 when a card is inserted, 0 when there is none. */
    @P2PMsgProtocolAnnotation(length = 4, seq = 2)
    private int sdcardStatus;

    @P2PMsgProtocolAnnotation(length = 4, seq = 3)
    private int totalSize;

    @P2PMsgProtocolAnnotation(length = 4, seq = 4)
    private int freeSize;

    @P2PMsgProtocolAnnotation(length = 4, seq = 5)
    private int startTime;

    @P2PMsgProtocolAnnotation(length = 4, seq = 6)
    private int endTime;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getSdcardStatus() {
        return sdcardStatus;
    }

    public void setSdcardStatus(int sdcardStatus) {
        this.sdcardStatus = sdcardStatus;
    }

    public boolean isWithoutSDcard() {
        return sdcardStatus == 0;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getFreeSize() {
        return freeSize;
    }

    public void setFreeSize(int freeSize) {
        this.freeSize = freeSize;
    }

    public int getUsedSize() {
        return totalSize - freeSize;
    }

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
        return "SDCardInfoModel{isSuccess=" + isSuccess + ", sdcardStatus=" + sdcardStatus
                + ", totalSize=" + totalSize + ", freeSize=" + freeSize
                + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
