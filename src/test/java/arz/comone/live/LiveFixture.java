package arz.comone.live;

import android.Manifest;

import java.util.List;

import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceStatusEnum;

/** Live steps: a signed-in user (TestUser) with a seed device, brought online as the camera list does. */
final class LiveFixture {

    private LiveFixture() {
    }

    /** Signs in a new user (TestUser.signIn) with deviceId bound; the app's sounds last 200 ms. */
    static void signInAndBind(String deviceId) {
        TestUser.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestUser.soundsLast(200);
        TestUser.signIn(deviceId);
    }

    /** The user's device list as Camera2Fragment loads it. */
    static List<ViewDeviceJson> loadDeviceList() {
        return TestUser.loadDevices().getObj().getRows();
    }

    /** Signs in, binds deviceId and hands the server's list to CameraManager as Camera2Fragment does; waits until online. */
    static ViewDeviceJson onlineDevice(String deviceId) {
        signInAndBind(deviceId);
        List<ViewDeviceJson> list = loadDeviceList();
        CameraManager.addDeviceListThenCreateCameraItem(list);
        ViewDeviceJson device = null;
        for (ViewDeviceJson d : list) {
            if (deviceId.equals(d.getDevice_id())) {
                device = d;
            }
        }
        final ViewDeviceJson found = device;
        TestWait.until(() -> CameraManager.isOnLine(found), 10000);
        return found;
    }

    /** Signs in, binds deviceId and hands it to CameraManager with a wrong camera password; waits for the refusal. */
    static ViewDeviceJson refusedDevice(String deviceId) {
        signInAndBind(deviceId);
        ViewDeviceJson device = loadDeviceList().get(0);
        device.cameraPassword = "12345678";
        CameraManager.addDeviceListThenCreateCameraItem(java.util.Collections.singletonList(device));
        TestWait.until(() -> CameraManager.getCameraItemViaDeviceID(device).getDevice_status()
                == DeviceStatusEnum.PUNCHED_PSW_ERROR.getStatusType(), 10000);
        return device;
    }
}
