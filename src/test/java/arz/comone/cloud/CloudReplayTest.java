package arz.comone.cloud;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.cloud.aliyun.ReplayCloudActivity;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 4: cloud replay of a device's order. The seed's storage address has no credentials and its
 * OSS endpoint (on loopback) does not answer, so listing the day's recordings fails: the screen
 * shows the plan's days left and "no events" for the day, and stays up.
 */
@RunWith(AppTestRunner.class)
public class CloudReplayTest {

    @Test
    public void unreachableStorageShowsNoEventsWithoutCrashing() {
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        CloudDeviceDetailAty detail = Robolectric.buildActivity(CloudDeviceDetailAty.class,
                CloudFixture.deviceIntent(CloudDeviceDetailAty.class, device)).setup().get();
        View replay = detail.findViewById(R.id.cloud_detail_replay_btn);
        TestWait.until(() -> replay.getVisibility() == View.VISIBLE, 10000);
        replay.performClick();
        ReplayCloudActivity screen = TestUser.follow(detail, ReplayCloudActivity.class);

        TextView count = (TextView) screen.findViewById(R.id.replay_cloud_event_count_per_day_tv);
        TextView left = (TextView) screen.findViewById(R.id.replay_cloud_left_days_tv);
        TestWait.until(() -> screen.getString(R.string.replay_cloud_no_event).equals(count.getText().toString()), 60000);
        assertEquals(screen.getString(R.string.cloud_replay_left_time_days) + "27" + screen.getString(R.string.unit_day),
                left.getText().toString());
        assertEquals(screen.getString(R.string.replay_cloud_no_event),
                ((TextView) TestUser.latestPopup().findViewById(R.id.dialog_tip_tv)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    /** A day picked in ReplayCalendarPicker is listed under that date, whatever the phone's zone. */
    @Test
    public void pickedDayKeepsItsDateInAnotherZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
            Intent intent = CloudFixture.deviceIntent(ReplayCloudActivity.class, device)
                    .putExtra("cloud_order", CloudFixture.orders(device).get(0));
            ReplayCloudActivity screen = Robolectric.buildActivity(ReplayCloudActivity.class, intent).setup().get();
            TextView dateBtn = (TextView) screen.findViewById(R.id.replay_cloud_calendar_pick_btn_tv);
            dateBtn.performClick();

            CalendarView calendar = (CalendarView) ((ViewGroup) TestUser.latestPopup()).getChildAt(0);
            Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
            CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
            tap.onSelectedDayChange(calendar, 2018, 0, 5);
            assertEquals("2018-01-05", dateBtn.getText().toString());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
