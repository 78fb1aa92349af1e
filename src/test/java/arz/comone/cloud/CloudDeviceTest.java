/*
 * Signs in with a cloud device and a plain device, then reads their state from the cloud device
 * list. Opening each detail screen through its row shows either the plan, end date, days left and
 * replay button, or the no-service tip. The second test unbinds the only device through the REST
 * client and uses pause and resume to reload the list.
 */
package arz.comone.cloud;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.cloud.CloudDeviceListActivity;
import arz.comone.utils.DateUtil;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cloud device list and a device's cloud detail (its plan and end date). */
@RunWith(AppTestRunner.class)
public class CloudDeviceTest {

    @Test
    public void listShowsDevicesWithCloudStateAndDetailShowsThePlan() {
        // Binds two devices, but only CloudFixture.CLOUD_DEVICE has a cloud plan.
        TestUser.signIn(CloudFixture.CLOUD_DEVICE, "UUSH00A0B0C0D0E0F001");

        CloudDeviceListActivity list = Robolectric.buildActivity(CloudDeviceListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.cloud_get_device_status_list_view);
        TestWait.until(() -> listView.getAdapter().getCount() == 2, 10000);
        // The list order is not fixed, so the row holding the cloud device is located by its id. 1
        // - cloudRow is then the other row.
        int cloudRow = ((ViewDeviceJson) listView.getAdapter().getItem(0)).getDevice_id().equals(CloudFixture.CLOUD_DEVICE) ? 0 : 1;
        ViewDeviceJson cloudDevice = (ViewDeviceJson) listView.getAdapter().getItem(cloudRow);
        // The state flag is true only for the device that has a plan.
        assertTrue(cloudDevice.isState());
        assertFalse(((ViewDeviceJson) listView.getAdapter().getItem(1 - cloudRow)).isState());

        // Inflates a new row for that position so its name can be read and its detail button
        // clicked.
        View row = listView.getAdapter().getView(cloudRow, null, listView);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.cloud_item_device_name_tv)).getText().toString());
        row.findViewById(R.id.cloud_item_detail_btn).performClick();
        CloudDeviceDetailAty detail = TestUser.follow(list, CloudDeviceDetailAty.class);
        View plan = detail.findViewById(R.id.cloud_detail_combo_l_layout);
        // The plan block becomes visible once the detail has loaded.
        TestWait.until(() -> plan.getVisibility() == View.VISIBLE, 10000);

        // lastEnd is in seconds; multiplying by 1000 gives milliseconds for the yyyy.MM.dd UTC
        // date checked below.
        long end = CloudFixture.lastEnd(cloudDevice) * 1000L;
        assertEquals(detail.getString(R.string.cloud_combo_name_period_7_days), CloudFixture.text(detail, R.id.cloud_detail_combo_name_tv));
        assertTrue(CloudFixture.text(detail, R.id.cloud_detail_end_time_tv).contains(DateUtil.mills2StringUTC(end, "yyyy.MM.dd")));
        // The days-left text is assembled from the label string, the number 27 and the day unit
        // string.
        assertEquals(detail.getString(R.string.cloud_replay_left_time_days) + "27" + detail.getString(R.string.unit_day),
                CloudFixture.text(detail, R.id.cloud_detail_left_days_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cloud_detail_replay_btn).getVisibility());

        // the device without a plan: no plan, no replay, "buy"
        listView.getAdapter().getView(1 - cloudRow, null, listView).findViewById(R.id.cloud_item_detail_btn).performClick();
        // The second detail screen is built from the intent that the second row's click started.
        CloudDeviceDetailAty none = TestUser.follow(list, CloudDeviceDetailAty.class);
        View noService = none.findViewById(R.id.cloud_detail_no_service_tv);
        // For the device without a plan, the no-service tip is what signals that loading has
        // finished.
        TestWait.until(() -> noService.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, none.findViewById(R.id.cloud_detail_combo_l_layout).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.cloud_detail_replay_btn).getVisibility());
    }

    /** A refresh after the only device was unbound lists no device, only the no-device tip. */
    @Test
    public void refreshAfterUnbindListsNoDevice() {
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        ActivityController<CloudDeviceListActivity> screen = Robolectric.buildActivity(CloudDeviceListActivity.class).setup();
        ListView listView = (ListView) screen.get().findViewById(R.id.cloud_get_device_status_list_view);
        TestWait.until(() -> listView.getAdapter().getCount() == 1, 10000);

        // An error code of 0 means the server accepted the unbind.
        assertEquals(0, TestUser.rest().deviceRelationDelete(TestUser.request(device.getRelation_id())).toBlocking().first().getErrorCode());
        // The list reloads on resume, so pausing and resuming stands for coming back to the
        // screen.
        screen.pause().resume();
        View tip = screen.get().findViewById(R.id.cloud_device_list_no_data_tip_l_layout);
        // The no-data tip appears once the reload returns no device.
        TestWait.until(() -> tip.getVisibility() == View.VISIBLE, 10000);
        // After the reload the adapter is empty.
        assertEquals(0, listView.getAdapter().getCount());
    }
}
