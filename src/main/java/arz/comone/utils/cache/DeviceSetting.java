/*
 * Serializable holder that AppCache stores in preferences under "deviceSetting", mapping each
 * device id to its saved ViewDeviceJson.
 */
package arz.comone.utils.cache;

import arz.comone.beans.ViewDeviceJson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 摄像头信息类
 */
public class DeviceSetting implements Serializable {

    private Map<String,ViewDeviceJson> deviceConfig=new HashMap<>();

    public Map<String, ViewDeviceJson> getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(Map<String, ViewDeviceJson> deviceConfig) {
        this.deviceConfig = deviceConfig;
    }
}
