/*
 * Keeps one DeviceManager per device ID and runs per-device work on background threads.
 * getDeviceManger creates and caches managers in a map under the object's lock. initAll walks a
 * device list through it, and logout calls loginOut on every cached manager. checkState asks
 * UUP2PSdk for each device's online state, writes it back into the device object and posts message
 * 1 to the caller's Handler after each device.
 */
package arz.comone.dep4shark;

import android.os.Handler;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.DeviceStatusEnum;
import arz.comone.utils.Llog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DeviceFactory {

  /**
   * Created when the class loads; the private constructor makes this the only instance.
   */
  public static DeviceFactory instance = new DeviceFactory();

  private Map<String, DeviceManager> map = new HashMap<>();

  private DeviceFactory() {

  }

  /**
   * 初始化所有设备，包括在线和离线设备
   */
  public void initAll(final List<ViewDeviceJson> deviceJsonList, final Handler handler) {
    Thread thread = new Thread() {

      @Override
      public void run() {
        for (ViewDeviceJson device : deviceJsonList) {
          Llog.info("initDevice " + device.getDevice_id());
          DeviceManager manger = getDeviceManger(device);
          if (manger.isLogin()) {
          }
          Llog.info(
              "initAll: " + device.getDevice_id() + "  state----" + device.getDevice_status());
          handler.sendEmptyMessage(1);
        }
      }

    };
    thread.start();

  }

  /**
   * Later calls with the same device ID return the cached manager, built from the first
   * ViewDeviceJson passed for that ID.
   */
  public synchronized DeviceManager getDeviceManger(ViewDeviceJson deviceJson) {
    DeviceManager deviceManager = map.get(deviceJson.getDevice_id());
    if (deviceManager == null) {
      deviceManager = new DeviceManager(deviceJson);
      map.put(deviceJson.getDevice_id(), deviceManager);
    }
    return deviceManager;
  }


  /**
   * 针对列表中的所有设备重新获取在线状态，并逐个发送刷新消息
   */
  public void checkState(final List<ViewDeviceJson> deviceJsonList, final Handler handler) {
    Llog.debug("进入检测设备在线状态的线程了");
    Thread thread = new Thread() {

      @Override
      public void run() {
        for (ViewDeviceJson viewDeviceJson : deviceJsonList) {
          Llog.debug("开始 ：isOnLine()方法");

          boolean isOnline = DeviceFactory.this.isOnLineJni(viewDeviceJson);
          // true maps to PUNCHED_LOGIN; false, including a failed SDK call, maps to
          // DEFAULT_OFF_LINE.
          viewDeviceJson.setDevice_status((isOnline ? DeviceStatusEnum.PUNCHED_LOGIN : DeviceStatusEnum.DEFAULT_OFF_LINE).getStatusType());

          Llog.debug("返回 ：isOnLine()方法 ：" + isOnline);
          Llog.info("发送 逐个 刷新 ；  刚设置的在线状态： " + viewDeviceJson.getDevice_status());
          handler.sendEmptyMessage(1);
        }
      }

    };
    thread.start();
  }

  public boolean isOnLineJni(ViewDeviceJson v) {
    boolean result = false;
    try {
      // Any exception from the SDK is logged and reported as offline.
      result = UUP2PSdk.getInstance().J_P2PNetClientDevState(v.getDevice_id());
    } catch (Exception e) {
      Llog.error("get device state failed : " + e);
    }
    return result;
  }

  /**
   * 登出已经登录的设备
   */
  public synchronized void logout() {
    // Managers stay in the map after loginOut, so later getDeviceManger calls return the same
    // instances.
    for (String deviceId : map.keySet()) {
      Llog.info("logout device,the id is---" + deviceId);
      DeviceManager manager = map.get(deviceId);
      if (manager != null) {
        manager.loginOut();
      }
    }
  }
}
