package arz.comone.device;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import arz.comone.TestServer;
import arz.comone.TestUser;
import arz.comone.beans.UserJson;
import arz.comone.ui.MainContainerAty;
import arz.comone.utils.cache.AppCache;
import cloudserver.CloudApi;
import cn.fuego.uush.R;

/**
 * Device steps: the test's TestServer with what the add-device and share screens need on the
 * phone, switching between TestUser accounts, the add menu and the tip dialog.
 */
final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /** The test's TestServer; the permissions of the splash, contacts and location granted. */
    static CloudApi start() {
        CloudApi api = TestServer.start();
        TestUser.grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        // The spoken tips of the add-device screens are short clips; Robolectric's player plays any.
        TestUser.soundsLast(500);
        return api;
    }

    /** Logs out whoever is logged in, then logs in as phone (a TestUser.newPhoneUser). */
    static UserJson loginAs(String phone) {
        AppCache.getInstance().clear();
        return TestUser.logIn(phone, TestUser.PASSWORD);
    }

    /** The text of the app's tip dialog (DialogUUCommon, a popup window) when one is showing. */
    static String shownTip() {
        View popup = TestUser.latestPopup();
        if (popup == null) {
            return null;
        }
        TextView tip = popup.findViewById(R.id.dialog_tip_tv);
        return tip == null ? null : tip.getText().toString();
    }

    /** The device list (after login), its add button, then one entry of the add menu it pops up. */
    static MainContainerAty pickFromAddMenu(int entryId) {
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class).setup().get();
        TestUser.click(main, R.id.camera_add_btn);
        TestUser.latestPopup().findViewById(entryId).performClick();
        return main;
    }
}
