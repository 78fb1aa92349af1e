package arz.comone.p2pcry.model;

import arz.comone.p2pcry.P2PMsgProtocolAnnotation;

/**
 * The device's settings and state (reply to command 11, DeviceCmdConst.GET_IPC_STATUS). Each field
 * is a 4-byte int in the seq order below; on/off fields are 1 for on and 0 for off.
 */
public class DeviceStatusBean {
    /** 1 when the device read its status, 0 when it failed. */
    @P2PMsgProtocolAnnotation(length = 4, seq = 1)
    private int isSuccess = -1;

    /** 0 upright, 1 upside down (command 12) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 2)
    private int deviceOrientation;

    /** microphone on 1 / off 0 (command 14) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 3)
    private int micStatus;

    /** SD card video recording on/off (command 5) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 4)
    private int recordStatus;

    /** sound in the SD card recording on/off (command 18) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 5)
    private int volRecordStatus;

    /** motion detection on/off (command 8) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 6)
    private int motionDetection;

    /** motion detection period start, minutes of the day (command 9) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 7)
    private int motionStartTimeMin;

    /** motion detection period end, minutes of the day (command 9) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 8)
    private int motionStopTimeMin;

    /** 1 when the device supports a motion detection area */
    @P2PMsgProtocolAnnotation(length = 4, seq = 9)
    private int motionAreaSupport;

    /** motion area left-top x, percent of the width (command 10) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 10)
    private int leftTopX;

    /** motion area left-top y, percent of the height (command 10) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 11)
    private int leftTopY;

    /** motion area right-bottom x (command 10) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 12)
    private int rightBottomX;

    /** motion area right-bottom y (command 10) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 13)
    private int rightBottomY;

    /** alarm beep on/off (command 32) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 14)
    private int alarmSoundStatus;

    /** alarm lighting on/off (command 33) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 15)
    private int alarmLightingStatus;

    /** time-lapse shooting on/off (command 19) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 16)
    private int gifBrinnoStatus;

    /** time-lapse period start, minutes of the day (command 20) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 17)
    private int brinnoStartTimeMin;

    /** time-lapse period end, minutes of the day (command 20) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 18)
    private int brinnoStopTimeMin;

    /** time-lapse loop flag (command 20) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 19)
    private int gifBrinnoFlag;

    /** face detection on/off (command 24) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 20)
    private int faceDetect;

    /** cloud recording on/off (command 23) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 21)
    private int cloudStatus;

    /** night vision mode (command 26) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 22)
    private int nightVisionMode;

    /** automatic night vision sensibility (command 31) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 23)
    private int nightAutoSensibility;

    /** bulb on 1 / off 0, -1 when the device has no bulb (command 27) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 24)
    private int bulbState;

    /** bulb brightness percent (command 28) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 25)
    private int lightValue;

    /** bulb colour temperature percent (command 29) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 26)
    private int colorTempValue;

    /** seconds before the bulb switches off (command 30) */
    @P2PMsgProtocolAnnotation(length = 4, seq = 27)
    private int bulbOffDelay;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public int getVolRecordStatus() {
        return volRecordStatus;
    }

    public void setVolRecordStatus(int volRecordStatus) {
        this.volRecordStatus = volRecordStatus;
    }

    public int getMotionDetection() {
        return motionDetection;
    }

    public void setMotionDetection(int motionDetection) {
        this.motionDetection = motionDetection;
    }

    public int getMotionStartTimeMin() {
        return motionStartTimeMin;
    }

    public void setMotionStartTimeMin(int motionStartTimeMin) {
        this.motionStartTimeMin = motionStartTimeMin;
    }

    public int getMotionStopTimeMin() {
        return motionStopTimeMin;
    }

    public void setMotionStopTimeMin(int motionStopTimeMin) {
        this.motionStopTimeMin = motionStopTimeMin;
    }

    public int getMotionAreaSupport() {
        return motionAreaSupport;
    }

    public void setMotionAreaSupport(int motionAreaSupport) {
        this.motionAreaSupport = motionAreaSupport;
    }

    public int getLeftTopX() {
        return leftTopX;
    }

    public void setLeftTopX(int leftTopX) {
        this.leftTopX = leftTopX;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public void setLeftTopY(int leftTopY) {
        this.leftTopY = leftTopY;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public void setRightBottomX(int rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }

    public void setRightBottomY(int rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public int getAlarmSoundStatus() {
        return alarmSoundStatus;
    }

    public void setAlarmSoundStatus(int alarmSoundStatus) {
        this.alarmSoundStatus = alarmSoundStatus;
    }

    public int getAlarmLightingStatus() {
        return alarmLightingStatus;
    }

    public void setAlarmLightingStatus(int alarmLightingStatus) {
        this.alarmLightingStatus = alarmLightingStatus;
    }

    public int getGifBrinnoStatus() {
        return gifBrinnoStatus;
    }

    public void setGifBrinnoStatus(int gifBrinnoStatus) {
        this.gifBrinnoStatus = gifBrinnoStatus;
    }

    public int getBrinnoStartTimeMin() {
        return brinnoStartTimeMin;
    }

    public void setBrinnoStartTimeMin(int brinnoStartTimeMin) {
        this.brinnoStartTimeMin = brinnoStartTimeMin;
    }

    public int getBrinnoStopTimeMin() {
        return brinnoStopTimeMin;
    }

    public void setBrinnoStopTimeMin(int brinnoStopTimeMin) {
        this.brinnoStopTimeMin = brinnoStopTimeMin;
    }

    public int getGifBrinnoFlag() {
        return gifBrinnoFlag;
    }

    public void setGifBrinnoFlag(int gifBrinnoFlag) {
        this.gifBrinnoFlag = gifBrinnoFlag;
    }

    public int getFaceDetect() {
        return faceDetect;
    }

    public void setFaceDetect(int faceDetect) {
        this.faceDetect = faceDetect;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public int getNightVisionMode() {
        return nightVisionMode;
    }

    public void setNightVisionMode(int nightVisionMode) {
        this.nightVisionMode = nightVisionMode;
    }

    public int getNightAutoSensibility() {
        return nightAutoSensibility;
    }

    public void setNightAutoSensibility(int nightAutoSensibility) {
        this.nightAutoSensibility = nightAutoSensibility;
    }

    public int getBulbState() {
        return bulbState;
    }

    public void setBulbState(int bulbState) {
        this.bulbState = bulbState;
    }

    public int getLightValue() {
        return lightValue;
    }

    public void setLightValue(int lightValue) {
        this.lightValue = lightValue;
    }

    public int getColorTempValue() {
        return colorTempValue;
    }

    public void setColorTempValue(int colorTempValue) {
        this.colorTempValue = colorTempValue;
    }

    public int getBulbOffDelay() {
        return bulbOffDelay;
    }

    public void setBulbOffDelay(int bulbOffDelay) {
        this.bulbOffDelay = bulbOffDelay;
    }

    @Override
    public String toString() {
        return "DeviceStatusBean{"
                + "isSuccess=" + isSuccess
                + ", deviceOrientation=" + deviceOrientation
                + ", micStatus=" + micStatus
                + ", recordStatus=" + recordStatus
                + ", volRecordStatus=" + volRecordStatus
                + ", motionDetection=" + motionDetection
                + ", motionStartTimeMin=" + motionStartTimeMin
                + ", motionStopTimeMin=" + motionStopTimeMin
                + ", motionAreaSupport=" + motionAreaSupport
                + ", leftTopX=" + leftTopX
                + ", leftTopY=" + leftTopY
                + ", rightBottomX=" + rightBottomX
                + ", rightBottomY=" + rightBottomY
                + ", alarmSoundStatus=" + alarmSoundStatus
                + ", alarmLightingStatus=" + alarmLightingStatus
                + ", gifBrinnoStatus=" + gifBrinnoStatus
                + ", brinnoStartTimeMin=" + brinnoStartTimeMin
                + ", brinnoStopTimeMin=" + brinnoStopTimeMin
                + ", gifBrinnoFlag=" + gifBrinnoFlag
                + ", faceDetect=" + faceDetect
                + ", cloudStatus=" + cloudStatus
                + ", nightVisionMode=" + nightVisionMode
                + ", nightAutoSensibility=" + nightAutoSensibility
                + ", bulbState=" + bulbState
                + ", lightValue=" + lightValue
                + ", colorTempValue=" + colorTempValue
                + ", bulbOffDelay=" + bulbOffDelay
                + "}";
    }
}
