/*
 * Drives the bulb screen of a live device with synthetic touches and checks each change through
 * the device's status reply. The test reads the lamp state before opening the screen, waits for
 * the screen to reflect it, switches the lamp on, picks a brightness, then sweeps the timer dial
 * on the second tab. Each step waits until the device reports the new value.
 */
package arz.comone.live;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.ui.camera.BulbControlAty;
import arz.comone.widget.BulbLightCtrlView;
import arz.comone.widget.BulbTimerView;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bulb screen switches the lamp, sets its brightness and its switch-off timer on the device. */
@RunWith(AppTestRunner.class)
public class BulbControlTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F003";

    @After
    public void tearDown() {
        CameraManager.clearDevicesAndCameraItems();
    }

    /**
     * Sends a single touch event at (x, y) with the same down and event time, then recycles it. A
     * gesture is built from several of these calls.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void powerBrightnessAndTimerReachTheLamp() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        // Read before the screen opens, so the wait below can check that the power button shows
        // the lamp's real state.
        int before = DeviceSettingsTest.status(device).getBulbState();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulbControlAty.class);
        intent.putExtra("device", device);
        BulbControlAty screen = Robolectric.buildActivity(BulbControlAty.class, intent).setup().get();
        BulbLightCtrlView lamp = (BulbLightCtrlView) screen.findViewById(R.id.bulb_light_ctrl_view);
        // The lamp view's first child is the power toggle and its second is the brightness bar.
        ToggleButton power = (ToggleButton) lamp.getChildAt(0);
        SeekBar brightness = (SeekBar) lamp.getChildAt(1);
        // the status reply is shown: the power button follows the lamp
        TestWait.until(() -> power.isChecked() == (before == 1) && brightness.getProgress() > 0, 10000);

        // Clicks only when off, so the lamp ends up on whatever state it started in.
        if (!power.isChecked()) {
            power.performClick();
        }
        TestWait.until(() -> DeviceSettingsTest.status(device).getBulbState() == 1, 10000);

        float y = brightness.getHeight() / 2f;
        // Down and up at 30% of the bar's width. The progress read afterwards is whatever the bar
        // took from the touch, and the device must then report that same value.
        touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() * 0.3f, y);
        touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() * 0.3f, y);
        int picked = brightness.getProgress();
        TestWait.until(() -> DeviceSettingsTest.status(device).getLightValue() == picked, 10000);

        ((ViewGroup) screen.findViewById(R.id.bulb_control_tab_layout)).getChildAt(1).performClick();
        BulbTimerView timer = (BulbTimerView) screen.findViewById(R.id.bulb_timer_view);
        // The touch points are derived from the timer's size, so it must be shown and laid out
        // first.
        TestWait.until(() -> timer.isShown() && timer.getWidth() > 0, 10000);
        float cx = timer.getWidth() / 2f;
        float cy = timer.getHeight() / 2f;
        // A sweep from above the centre, via its right, to below it. For a 400×400 view the points
        // are (200,100), (300,200) and (200,300).
        touch(timer, MotionEvent.ACTION_DOWN, cx, cy - cy / 2);
        touch(timer, MotionEvent.ACTION_MOVE, cx + cx / 2, cy);
        touch(timer, MotionEvent.ACTION_UP, cx, cy + cy / 2);
        long mills = timer.getValueMills();
        assertTrue(mills > 0);
        // The device keeps the off-delay in whole seconds: mills / 1000, with integer division.
        TestWait.until(() -> DeviceSettingsTest.status(device).getBulbOffDelay() == mills / 1000, 10000);
        // Setting the timer leaves the lamp on.
        assertEquals(1, DeviceSettingsTest.status(device).getBulbState());
    }
}
