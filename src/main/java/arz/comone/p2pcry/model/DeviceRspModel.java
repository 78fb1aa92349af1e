package arz.comone.p2pcry.model;

/**
 * One reply of the device to a command, as delivered in Message.obj to the handler given with the
 * command. cmdCode is the DeviceCmdConst id of the command answered; errorCode 0 means success.
 * obj holds the parsed reply body for the queries that return one (DeviceStatusBean for 11,
 * SDCardInfoModel for 3, VideoListModel for 6) and is null otherwise.
 */
public class DeviceRspModel {

    /** The device answered that the command failed. */
    public static final int ERROR_CODE_FAILED = 1;
    /** The device did not answer within the reply timeout. */
    public static final int ERROR_CODE_TIMEOUT = -1;
    /** The device was not logged in, so the command was not sent. */
    public static final int ERROR_CODE_OFFLINE = -2;
    /** The device answered with a reply that could not be read. */
    public static final int ERROR_CODE_BAD_REPLY = -3;

    private int cmdCode;
    private int errorCode;
    private Object obj;

    public DeviceRspModel() {
    }

    public DeviceRspModel(int cmdCode, int errorCode, Object obj) {
        this.cmdCode = cmdCode;
        this.errorCode = errorCode;
        this.obj = obj;
    }

    public int getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(int cmdCode) {
        this.cmdCode = cmdCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public String toString() {
        return "DeviceRspModel{cmdCode=" + cmdCode + ", errorCode=" + errorCode + ", obj=" + obj + "}";
    }
}
