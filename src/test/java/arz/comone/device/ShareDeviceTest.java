/*
 * Robolectric tests that drive device sharing from the owner's side and from the receiving side.
 * Each test logs in a fresh phone user through DeviceTestSupport, then reaches the share screen
 * through openShareScreen, which binds DEVICE, waits for its row in the main list and follows the
 * row's share button. From there a test shares either by phone number (shareToPhone) or by QR
 * code, and then checks the outcome through the share list, the popup, the started SMS intent or
 * the receiver's device list. setUp runs before each test, ahead of any login or bind.
 */
package arz.comone.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.account.Accounts;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.CameraShareActivity;
import arz.comone.ui.share.ShareGetDevice;
import arz.comone.ui.share.ShareViaQRCodeAty;
import arz.comone.ui.share.SharedPermissionAty;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a device to a phone, the share's rights and removal, and share codes. */
@RunWith(AppTestRunner.class)
public class ShareDeviceTest {
    /**
     * The device that openShareScreen binds to whichever user is logged in at the time.
     */
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the support state before it logs in a
        // user.
        DeviceTestSupport.start();
    }

    /** The owner's share screen for a device they just bound, opened by its row's share button. */
    private static ActivityController<CameraShareActivity> openShareScreen() {
        // Binding for a freshly created user leaves exactly one row in the list, which
        // waitForRows(…, 1) waits for, so row 0 below is this device.
        TestUser.bind(DEVICE);
        MainContainerAty main = DeviceListTest.waitForRows(Robolectric.buildActivity(MainContainerAty.class).setup().get(), 1);
        ListView list = main.findViewById(R.id.camera_list2);
        // The row is built from the adapter with no recycled view, and its share button is clicked
        // directly rather than through the list itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_camera_share_btn).performClick();
        // The click only records an activity start. Replaying that intent into a new controller
        // gives the share screen the same extras the list put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CameraShareActivity.class, intent).setup();
    }

    /**
     * Opens the phone-number popup, types phone and confirms. Callers look the popup up again
     * through latestPopup, because its tip and button label change with the answer.
     */
    private static void shareToPhone(CameraShareActivity share, String phone) {
        TestUser.click(share, R.id.share_camera_by_phone_number_l_layout);
        ((EditText) TestUser.latestPopup().findViewById(R.id.share_to_phone_num_edit_text)).setText(phone);
        TestUser.latestPopup().findViewById(R.id.share_camera_confirm_btn).performClick();
    }

    private static ListView shareList(CameraShareActivity share) {
        return share.findViewById(R.id.shared_camera_list);
    }

    /**
     * Builds row i afresh from the adapter on every call, so a later call shows the list's current
     * data rather than a stale view.
     */
    private static View shareRow(CameraShareActivity share, int i) {
        ListView list = shareList(share);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void shareToRegisteredPhoneIsListedItsRightsChangedAndRemoved() {
        // The friend gets a registered account but is not logged in. The second new user below
        // becomes the owner who shares.
        String friend = TestUser.newPhoneUser();
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        ActivityController<CameraShareActivity> screen = openShareScreen();
        CameraShareActivity share = screen.get();

        shareToPhone(share, friend);
        // The share list fills only after the share request is answered, so the test polls until
        // one row is present.
        TestWait.until(() -> shareList(share).getAdapter().getCount() == 1, 10000);
        View row = shareRow(share, 0);
        // The number is shown masked: the first three digits, four stars, then the rest from the
        // eighth character on. For example, 13800001234 becomes 138****1234.
        assertEquals(friend.substring(0, 3) + "****" + friend.substring(7),
                ((TextView) row.findViewById(R.id.item_share_record_user)).getText().toString());
        // A new share starts at permission level V1.
        assertEquals(share.getString(R.string.share_permission_level_V1),
                ((TextView) row.findViewById(R.id.item_share_record_permission)).getText().toString());

        row.findViewById(R.id.share_list_item_edit_btn).performClick();
        // The share screen is paused while the rights screen is on top. The loop below resumes and
        // pauses it on each poll, so whatever the screen does on resume runs again until the row
        // shows V2.
        screen.pause();
        SharedPermissionAty rights = TestUser.follow(share, SharedPermissionAty.class);
        ((CompoundButton) rights.findViewById(R.id.shared_permission_v2_switch)).setChecked(true);
        TestWait.until(() -> {
            screen.resume().pause();
            return shareList(share).getAdapter().getCount() == 1 && share.getString(R.string.share_permission_level_V2)
                    .equals(((TextView) shareRow(share, 0).findViewById(R.id.item_share_record_permission)).getText().toString());
        }, 10000);

        TestUser.click(rights, R.id.shared_permission_no_longer_share_btn);
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming "no longer share" closes the rights screen. The test waits for that before
        // resuming the share screen, whose list must then be empty.
        TestWait.until(rights::isFinishing, 10000);
        screen.resume();
        TestWait.until(() -> shareList(share).getAdapter().getCount() == 0, 10000);
    }

    @Test
    public void shareToPhoneWithoutAccountOffersTheShareCodeBySms() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        CameraShareActivity share = openShareScreen().get();

        // No account is created for this number in the test, so the share cannot reach a user.
        shareToPhone(share, "13700000001");
        View popup = TestUser.latestPopup();
        // Instead of closing, the popup shows its SMS tip and relabels the confirm button once the
        // answer arrives.
        TestWait.until(() -> popup.findViewById(R.id.tip_share_to_phone_use_short_msg_tv).getVisibility() == View.VISIBLE, 10000);
        assertEquals(share.getString(R.string.share_device_via_phone_send_msg_btn_txt),
                ((Button) popup.findViewById(R.id.share_camera_confirm_btn)).getText().toString());

        // The same button, now relabelled, starts the SMS intent rather than a share request.
        popup.findViewById(R.id.share_camera_confirm_btn).performClick();
        Intent sms = Accounts.nextStarted(share);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000001", sms.getDataString());
        // The body must begin with an 8-character code of capital letters and digits, followed by
        // a full stop, a space and further text.
        assertTrue(sms.getStringExtra("sms_body").matches("Your share code is [A-Z0-9]{8}\\. .*"));
    }

    @Test
    public void shareCodeQrUsedByAnotherAccountAddsTheDeviceToItsList() throws Exception {
        String friend = TestUser.newPhoneUser();
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        CameraShareActivity share = openShareScreen().get();
        TestUser.click(share, R.id.share_camera_by_qr_code_l_layout);
        // The QR screen starts only after a delay. peekNextStartedActivity looks without consuming
        // the intent, so follow can still take it afterwards.
        TestWait.until(() -> shadowOf(share).peekNextStartedActivity() != null, 10000);
        ShareViaQRCodeAty qr = TestUser.follow(share, ShareViaQRCodeAty.class);
        // Reads the shown image back to the text a scanner would see, so it can be handed to the
        // receiving account.
        String scanned = BindDeviceTest.readQr(qr.findViewById(R.id.share_device_via_qr_iv));

        // Switches to the receiving account before opening its scanner.
        DeviceTestSupport.loginAs(friend);
        // The friend's phone has a back camera, which the scanner screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainContainerAty list = DeviceTestSupport.pickFromAddMenu(R.id.scan_qr_code_share_btn);
        ShareGetDevice get = TestUser.follow(list, ShareGetDevice.class);
        // The decoded text is passed straight to the read callback with no corner points, which
        // skips the camera decoding.
        get.onQRCodeRead(scanned, new PointF[0]);
        TestWait.until(() -> get.findViewById(R.id.share_get_device_tip_success_layout).getVisibility() == View.VISIBLE, 10000);

        TestUser.click(get, R.id.share_get_device_success_confirm_btn);
        // A new main screen loads the list again, and its only row must be the shared device.
        MainContainerAty main = DeviceListTest.waitForRows(Robolectric.buildActivity(MainContainerAty.class).setup().get(), 1);
        // A shared row's name is "Camera (" plus the from-share label plus ")".
        assertEquals("Camera (" + main.getString(R.string.device_list_type__from_share) + ")", DeviceListTest.rowNames(main)[0]);
    }

    /** A scanned share QR with its type but no payload is refused as unknown, not read past its end. */
    @Test
    public void shareQrWithoutPayloadIsRefusedAsUnknown() {
        DeviceTestSupport.loginAs(TestUser.newPhoneUser());
        // Gives the phone a camera feature and a back camera at index 0, the same setup the
        // previous test uses for the scanner screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShareGetDevice get = TestUser.follow(DeviceTestSupport.pickFromAddMenu(R.id.scan_qr_code_share_btn), ShareGetDevice.class);

        get.onQRCodeRead("uu.smart.home.QRcode", new PointF[0]);
        // Asserted with no wait: the refusal and finish happen inside the read callback itself.
        assertTrue(get.isFinishing());
        assertEquals(get.getString(R.string.share_about_scan_qr_tip_unknown_qr), ShadowToast.getTextOfLatestToast());
    }
}
