/*
 * Checks how devices come online. The first test lets the main screen's camera tab load the
 * server's list and waits until CameraManager reports the device as logged in. The second uses
 * LiveFixture's wrong-password device, and the third runs the older SDK's state check, which must
 * overwrite a preset state. tearDown clears CameraManager's static state between tests.
 */
package arz.comone.live;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dep4shark.DeviceFactory;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceStatusEnum;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.camera.Camera2Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The devices of the server's list get connected and logged in by CameraManager. */
@RunWith(AppTestRunner.class)
public class DeviceOnlineTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";

    @After
    public void tearDown() {
        CameraManager.clearDevicesAndCameraItems();
    }

    @Test
    public void deviceOfTheServerListComesOnlineInTheCameraList() {
        LiveFixture.signInAndBind(DEVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainContainerAty.class);
        // Opens the camera tab so that Camera2Fragment loads the list and hands it to
        // CameraManager; the test does nothing more itself.
        intent.putExtra(MainContainerAty.SELECTED_TAB, MainContainerInfo.getIndexByClass(Camera2Fragment.class));
        Robolectric.buildActivity(MainContainerAty.class, intent).setup();

        // Only the id is set, because the lookups below locate the camera item by device id.
        ViewDeviceJson device = new ViewDeviceJson();
        device.setDevice_id(DEVICE);
        TestWait.until(() -> CameraManager.isOnLine(device), 10000);
        int status = CameraManager.getCameraItemViaDeviceID(device).getDevice_status();
        assertEquals(DeviceStatusEnum.PUNCHED_LOGIN.getStatusType(), status);
    }

    @Test
    public void wrongCameraPasswordEndsInPasswordErrorNotOnline() {
        // refusedDevice has already waited for the password-error state, so isOnLine must be
        // false.
        ViewDeviceJson device = LiveFixture.refusedDevice(DEVICE);
        assertFalse(CameraManager.isOnLine(device));
    }

    /** The older SDK's state check (DeviceFactory) stores the state it finds: no camera answers that SDK here. */
    @Test
    public void olderSdkStateCheckStoresTheStateItFinds() {
        ViewDeviceJson device = new ViewDeviceJson();
        device.setDevice_id(DEVICE);
        // Preset to logged-in, so the wait below passes only if checkState writes the offline
        // state it finds.
        device.setDevice_status(DeviceStatusEnum.PUNCHED_LOGIN.getStatusType());
        DeviceFactory.instance.checkState(Collections.singletonList(device), new Handler(Looper.getMainLooper()));
        TestWait.until(() -> device.getDevice_status() == DeviceStatusEnum.DEFAULT_OFF_LINE.getStatusType(), 10000);
    }
}
