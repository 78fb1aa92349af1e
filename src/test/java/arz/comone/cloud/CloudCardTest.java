/*
 * Redeems the same card twice from the card screen opened from the meal list. After each attempt
 * the test reads the newest dialog's tip and checks the device's last order end against the REST
 * data. The first attempt adds 30 days and the second leaves the end date unchanged.
 */
package arz.comone.cloud;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.cloud.CloudBuyMainActivity;
import arz.comone.ui.cloud.CloudUseCloudCardActivity;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A cloud card from the seed extends the device's order once; the same card again is refused. */
@RunWith(AppTestRunner.class)
public class CloudCardTest {

    @Test
    public void cardExtendsTheOrderOnceAndIsRefusedTheSecondTime() {
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        // The order end is kept in seconds, which is why the extension below is 30 times 86400.
        long endBefore = CloudFixture.lastEnd(device);

        CloudBuyMainActivity buy = Robolectric.buildActivity(CloudBuyMainActivity.class,
                CloudFixture.deviceIntent(CloudBuyMainActivity.class, device)).setup().get();
        buy.findViewById(R.id.goto_use_cloud_card_btn).performClick();
        CloudUseCloudCardActivity card = TestUser.follow(buy, CloudUseCloudCardActivity.class);
        // The spaces around the number still lead to success, so the input is trimmed before it is
        // sent.
        assertEquals(card.getString(R.string.cloud_card_active_success), redeem(card, " CC7D0001 "));
        // Checked against the server data, not the screen: the order now ends exactly 30 days
        // later.
        assertEquals(endBefore + 30 * 86400L, CloudFixture.lastEnd(device));
        // Confirming the success dialog closes the card screen.
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(card.isFinishing());

        buy.findViewById(R.id.goto_use_cloud_card_btn).performClick();
        CloudUseCloudCardActivity again = TestUser.follow(buy, CloudUseCloudCardActivity.class);
        // Entered without spaces, the number is still seen as the same card and refused.
        assertEquals(again.getString(R.string.cloud_card_active_failed), redeem(again, "CC7D0001"));
        // The refused attempt does not change the order end.
        assertEquals(endBefore + 30 * 86400L, CloudFixture.lastEnd(device));
    }

    /** Types the card number, confirms and returns the text of the dialog that answers. */
    private static String redeem(CloudUseCloudCardActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.cloud_use_cloud_card_input_et)).setText(number);
        // Records the current dialog so that the wait can tell the answer apart from an older
        // dialog that is still showing.
        View before = TestUser.latestPopup();
        screen.findViewById(R.id.cloud_use_cloud_card_confirm_btn).performClick();
        // The answer arrives asynchronously, so the test waits for a dialog that is not null and
        // differs from the earlier one.
        TestWait.until(() -> TestUser.latestPopup() != null && TestUser.latestPopup() != before, 10000);
        return ((TextView) TestUser.latestPopup().findViewById(R.id.dialog_tip_tv)).getText().toString();
    }
}
