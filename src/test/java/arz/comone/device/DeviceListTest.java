/*
 * Checks the device list screen after login, after deleting a device and after renaming one, each
 * as a fresh phone user with devices bound through TestUser. rowNames and waitForRows read the
 * list through its adapter and are shared with BindDeviceTest; waitForRows has to run first, since
 * the adapter may still be null before the devices load.
 */
package arz.comone.device;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.account.Accounts;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.CameraSettingActivity;
import arz.comone.ui.config.DeviceRenameAty;
import arz.comone.ui.login.LoginAty;
import arz.comone.utils.cache.AppCache;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;

/** The device list after login, deleting and renaming a device. */
@RunWith(AppTestRunner.class)
public class DeviceListTest {

    @Before
    public void setUp() {
        DeviceTestSupport.start();
    }

    /** The names shown by the device list's rows, through its adapter. */
    static String[] rowNames(MainContainerAty main) {
        ListView list = main.findViewById(R.id.camera_list2);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each row is built from the adapter with no convert view, so names are read whether
            // or not the list has laid rows out.
            View row = list.getAdapter().getView(i, null, list);
            names[i] = ((TextView) row.findViewById(R.id.item_camera_name)).getText().toString();
        }
        return names;
    }

    static MainContainerAty waitForRows(MainContainerAty main, int rows) {
        ListView list = main.findViewById(R.id.camera_list2);
        // Waits for the exact count, so a list still showing a different number keeps waiting, for
        // up to 10 s.
        TestWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000);
        return main;
    }

    @Test
    public void loginShowsTheUsersDevices() {
        String phone = TestUser.newPhoneUser();
        DeviceTestSupport.loginAs(phone);
        TestUser.bind("UUSH00A0B0C0D0E0F001");
        TestUser.bind("UUSH00A0B0C0D0E0F002");
        // Clearing the cache logs the phone out, so the list after the login below is loaded
        // afresh rather than kept from before.
        AppCache.getInstance().clear();

        LoginAty login = Accounts.submitLogin(phone, TestUser.PASSWORD);
        TestWait.until(login::isFinishing, 10000);

        MainContainerAty main = waitForRows(TestUser.follow(login, MainContainerAty.class), 2);
        // Devices 001 and 002 are expected under the names Camera and Panorama, in the order
        // bound.
        assertEquals("Camera", rowNames(main)[0]);
        assertEquals("Panorama", rowNames(main)[1]);
        assertEquals(View.GONE, main.findViewById(R.id.camera_no_item_layout).getVisibility());
    }

    @Test
    public void deletingTheLastDeviceEmptiesTheList() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        TestUser.bind("UUSH00A0B0C0D0E0F001");
        ActivityController<MainContainerAty> main = Robolectric.buildActivity(MainContainerAty.class).setup();
        ListView list = waitForRows(main.get(), 1).findViewById(R.id.camera_list2);
        // The row's settings button opens the device settings screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_camera_setting_btn).performClick();
        CameraSettingActivity settings = TestUser.follow(main.get(), CameraSettingActivity.class);

        TestUser.click(settings, R.id.setting_delete_camera_btn);
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        TestWait.until(settings::isFinishing, 10000);
        // back on the list, which loads again
        main.pause().resume();
        waitForRows(main.get(), 0);
        // With no devices left the empty layout is shown instead of rows.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.camera_no_item_layout).getVisibility());
    }

    @Test
    public void renamedDeviceShowsItsNewNameInTheList() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ViewDeviceJson device = TestUser.bind("UUSH00A0B0C0D0E0F003");

        // The device and is_bind extras open the rename screen directly, skipping the add-device
        // screens.
        Intent intent = new Intent().putExtra("device", device).putExtra("is_bind", true);
        DeviceRenameAty rename = Robolectric.buildActivity(DeviceRenameAty.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DeviceRenameAty.class)).setup().get();
        BindDeviceTest.nameInList(rename, "Hall lamp");
    }
}
