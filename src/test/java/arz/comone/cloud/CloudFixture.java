package arz.comone.cloud;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import arz.comone.TestUser;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.ViewDeviceJson;

/**
 * Cloud steps: the device with cloud orders in the seed (on the test's fresh TestServer: cards
 * unused, device 004 unbound with its 7-day order), its orders, the screens opened for a device and their texts.
 */
final class CloudFixture {
    static final String CLOUD_DEVICE = "UUSH00A0B0C0D0E0F004";

    private CloudFixture() {
    }

    /** The device's running orders as the server holds them. */
    static List<CloudOrderBean> orders(ViewDeviceJson device) {
        return TestUser.rest().getCloudDeviceInfo(TestUser.request(device)).toBlocking().first().getObj();
    }

    /** When the device's last order ends (seconds). */
    static long lastEnd(ViewDeviceJson device) {
        List<CloudOrderBean> orders = orders(device);
        return orders.get(orders.size() - 1).getEnd_time();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent deviceIntent(Class<?> screen, ViewDeviceJson device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("device", device);
        return intent;
    }
}
