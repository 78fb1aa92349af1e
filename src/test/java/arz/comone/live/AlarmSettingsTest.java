/*
 * Drives the alarm pages against a live device and checks the result through the device's own
 * status reply. The first test runs the full path: the time page goes to the live area page
 * (because isNeedPicArea is set), which goes to the picked-area page, whose confirm sends the
 * area. The second test opens the picked-area page directly for a device whose connection was
 * refused by password. tearDown clears CameraManager's static device state, so each test connects
 * its device afresh.
 */
package arz.comone.live;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.ui.AtyAlarmTimePic;
import arz.comone.ui.AtyPicAlarmArea;
import arz.comone.ui.camera.SettingAlarmAreaActivity;
import arz.comone.widget.DragScaleView;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm time page, the area page and the picked-area page set the device's motion detection. */
@RunWith(AppTestRunner.class)
public class AlarmSettingsTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F006";

    @After
    public void tearDown() {
        // CameraManager keeps its devices statically. Clearing them keeps one test's connection
        // out of the next.
        CameraManager.clearDevicesAndCameraItems();
    }

    @Test
    public void daytimeAndPickedAreaReachTheDeviceAndTurnDetectionOn() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtyAlarmTimePic.class);
        intent.putExtra("device", device);
        // With this flag set, Next on the time page leads to the live area page that the test
        // follows below.
        intent.putExtra("isNeedPicArea", true);
        AtyAlarmTimePic timePage = Robolectric.buildActivity(AtyAlarmTimePic.class, intent).setup().get();
        // The daytime choice is checked further down as 08:00–20:00 in minutes, that is 480 to
        // 1200.
        timePage.findViewById(R.id.alarm_time_item_white_day_r_layout).performClick();
        timePage.findViewById(R.id.alarm_time_next_btn).performClick();
        SettingAlarmAreaActivity livePage = TestUser.follow(timePage, SettingAlarmAreaActivity.class);
        View loading = livePage.findViewById(R.id.live_play_loading_circle_progress);
        // The live view must finish loading before Next is pressed on the area page.
        TestWait.until(() -> loading.getVisibility() != View.VISIBLE, 10000);
        livePage.findViewById(R.id.pic_alarm_area_next_step_btn).performClick();
        // The picked-area page starts with a delay, so the test waits for the intent before
        // following it.
        TestWait.until(() -> shadowOf(livePage).peekNextStartedActivity() != null, 10000);
        AtyPicAlarmArea picPage = TestUser.follow(livePage, AtyPicAlarmArea.class);
        DragScaleView area = (DragScaleView) picPage.findViewById(R.id.pic_alarm_area_view);
        // Confirmed without dragging, so the area sent is the view's initial rectangle.
        picPage.findViewById(R.id.pic_alarm_area_confirm_btn).performClick();
        View done = picPage.findViewById(R.id.set_alarm_area_success_l_layout);
        TestWait.until(() -> done.getVisibility() == View.VISIBLE, 10000);

        DeviceStatusBean status = DeviceSettingsTest.status(device);
        assertEquals(1, status.getMotionDetection());
        assertEquals(8 * 60, status.getMotionStartTimeMin());
        assertEquals(20 * 60, status.getMotionStopTimeMin());
        // The device stores the rectangle the view reports: left-top X equals x1 and right-bottom
        // Y equals y2.
        assertEquals(area.getX1(), status.getLeftTopX());
        assertEquals(area.getY2(), status.getRightBottomY());
        assertTrue(area.getX2() > area.getX1());
    }

    /** The device refuses the area (here: it is not reachable): the page says so and never shows "set". */
    @Test
    public void refusedAreaIsNotReportedAsSet() throws Exception {
        ViewDeviceJson device = LiveFixture.refusedDevice(DEVICE);

        // This page reads the device from "SELECT_ITEM", while the time page above takes it from
        // "device".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtyPicAlarmArea.class).putExtra("SELECT_ITEM", device);
        AtyPicAlarmArea picPage = Robolectric.buildActivity(AtyPicAlarmArea.class, intent).setup().get();
        picPage.findViewById(R.id.pic_alarm_area_confirm_btn).performClick();
        TestWait.until(picPage::isFinishing, 10000);
        Thread.sleep(300); // the progress thread's last 50 ms step
        // Runs the main-thread work that is still queued, such as the failure toast, before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(picPage.getString(R.string.device_setting_alarm_tip_operate_failed), ShadowToast.getTextOfLatestToast());
        // On refusal the page finishes with the failure toast and its success layout is not
        // visible.
        assertNotEquals(View.VISIBLE, picPage.findViewById(R.id.set_alarm_area_success_l_layout).getVisibility());
    }
}
