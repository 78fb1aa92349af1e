/*
 * Opens CameraSettingActivity for a live device and checks each setting by asking the device
 * itself through status (command 11). Each test reaches the online device through LiveFixture,
 * reads the starting value, waits for the screen to show the status it requested on opening, acts,
 * then polls status until the device reports the change. The upgrade test ends by reopening the
 * screen from a freshly loaded list. tearDown clears CameraManager's static state.
 */
package arz.comone.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.ui.camera.CameraSettingActivity;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen switches the device's settings by command, shows its status reply and upgrades its firmware. */
@RunWith(AppTestRunner.class)
public class DeviceSettingsTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F004";

    @After
    public void tearDown() {
        // Clears CameraManager's statically held devices so each test connects afresh.
        CameraManager.clearDevicesAndCameraItems();
    }

    /** The device's status as command 11 returns it. */
    static DeviceStatusBean status(ViewDeviceJson device) {
        // The reply is set from the handler and read by the polling lambda, so it is held in an
        // AtomicReference.
        AtomicReference<DeviceRspModel> reply = new AtomicReference<>();
        // The reply is delivered as a Message on the main looper, with the DeviceRspModel in obj.
        CameraManager.getIPCStatus(device, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set((DeviceRspModel) msg.obj);
            }
        });
        TestWait.until(() -> reply.get() != null, 10000);
        // Fails if the first message to arrive is not the command 11 reply or reports failure.
        assertEquals(11, reply.get().getCmdCode());
        assertTrue(reply.get().isSuccess());
        return (DeviceStatusBean) reply.get().getObj();
    }

    @Test
    public void microphoneSwitchSendsCommandAndStatusReplyCarriesIt() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        // Read before the screen opens, so the screen's switch can be compared with the device's
        // own value.
        boolean micOn = status(device).getMicStatus() == 1;

        CameraSettingActivity screen = openSettings(device);
        SwitchButton mic = (SwitchButton) screen.findViewById(R.id.device_setting_mic_status_switch);
        SwitchButton record = (SwitchButton) screen.findViewById(R.id.device_setting_record_video_switch);
        boolean recordOn = status(device).getRecordStatus() == 1;
        // the screen shows the status reply it asked for on opening
        TestWait.until(() -> mic.isChecked() == micOn && record.isChecked() == recordOn && mic.isEnabled(), 10000);

        mic.performClick();
        // A click must flip the device's value: 1 becomes 0, and 0 becomes 1.
        TestWait.until(() -> status(device).getMicStatus() == (micOn ? 0 : 1), 10000);
        assertEquals(!micOn, mic.isChecked());
    }

    private static CameraSettingActivity openSettings(ViewDeviceJson device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class);
        // The settings screen takes its device from the "SELECT_ITEM" extra.
        intent.putExtra("SELECT_ITEM", device);
        return Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
    }

    /** Confirms the period picker (DoubleTimePicker) that the screen has just shown. */
    private static void confirmPeriod() {
        // Picks the dialog shown most recently, so this must be called right after the action that
        // opens the picker.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void upgradeEndsOnTheNewestFirmware() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        CameraSettingActivity screen = openSettings(device);
        TextView current = screen.findViewById(R.id.camera_setting_current_version_tv);
        View upgrade = screen.findViewById(R.id.setting_upgrade_camera_btn);
        // Upgrade is pressed only once the button is enabled and the screen reports V1.0.1 as the
        // new version.
        TestWait.until(() -> upgrade.isEnabled()
                && ((TextView) screen.findViewById(R.id.camera_setting_new_version_status_tv)).getText().toString().endsWith("V1.0.1"), 10000);

        upgrade.performClick();
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        String complete = screen.getString(R.string.device_setting_upgrade_finish_complete);
        // The wait is longer here than elsewhere.
        TestWait.until(() -> complete.contentEquals(current.getText()), 20000);
        // opened again from the reloaded list, the screen shows the version the camera now runs
        TextView version = openSettings(LiveFixture.loadDeviceList().get(0)).findViewById(R.id.camera_setting_current_version_tv);
        assertEquals(screen.getString(R.string.device_setting_version_current_txt) + "V1.0.1", version.getText().toString());
    }

    @Test
    public void areaRowIsHiddenWhileMotionDetectionIsOff() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        // the camera reports motion detection off and motion areas supported
        assertEquals(0, status(device).getMotionDetection());
        assertEquals(1, status(device).getMotionAreaSupport());

        CameraSettingActivity screen = openSettings(device);
        View timeRow = screen.findViewById(R.id.device_setting_motion_detect_time_r_layout_btn);
        // With motion detection off, the time row is hidden, and the area row stays hidden even
        // though areas are supported.
        TestWait.until(() -> timeRow.getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, screen.findViewById(R.id.setting_motion_detection_area_btn).getVisibility());
    }

    @Test
    public void timeLapseTurnsOnAgainAfterItsPeriodAloneWasEdited() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        // Time-lapse starts off, so the first click turns it on.
        assertEquals(0, status(device).getGifBrinnoStatus());
        CameraSettingActivity screen = openSettings(device);
        SwitchButton timeLapse = (SwitchButton) screen.findViewById(R.id.camera_setting_gif_brinno_check_box);
        View periodRow = screen.findViewById(R.id.setting_brinno_time_r_layout_btn);
        TestWait.until(() -> periodRow.getVisibility() == View.GONE && timeLapse.isEnabled(), 10000);

        // Turning time-lapse on opens the period picker, which must be confirmed before the device
        // reports 1.
        timeLapse.performClick();
        confirmPeriod();
        TestWait.until(() -> status(device).getGifBrinnoStatus() == 1 && timeLapse.isChecked(), 10000);
        // the period alone, then off and on again
        periodRow.performClick();
        confirmPeriod();
        timeLapse.performClick();
        TestWait.until(() -> status(device).getGifBrinnoStatus() == 0 && !timeLapse.isChecked(), 10000);
        timeLapse.performClick();
        confirmPeriod();
        TestWait.until(() -> status(device).getGifBrinnoStatus() == 1, 10000);
    }
}
