/*
 * Walks the purchase flow through detail, meal list, pick screen and pay dialog, using
 * TestUser.follow to build each screen from the intent the previous one started. The pay confirm
 * sends a Ping++ charge to PaymentActivity for a result. The test builds that activity, passes its
 * answer back and checks that the order stays unpaid on the server. The second test opens the pick
 * screen directly with a chosen meal and checks how the amount and period change with the month
 * picker and the year option.
 */
package arz.comone.cloud;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.account.Accounts;
import arz.comone.beans.CloudMealBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.cloud.CloudBuyMainActivity;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.cloud.CloudPickComboActivity;
import arz.comone.utils.DateUtil;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a device's detail to the meal sets, one picked, a pay type picked, Pay makes a charge,
 * the Ping++ stand-in answers unpaid and the screen says so; the server's PayResult stays unpaid.
 */
@RunWith(AppTestRunner.class)
public class CloudBuyTest {

    @Test
    public void buyingAPlanMakesACharge_thePaymentStandInLeavesItUnpaid() {
        // signIn returns the bound devices in the order given, so element 0 is the cloud device.
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        CloudDeviceDetailAty detail = Robolectric.buildActivity(CloudDeviceDetailAty.class,
                CloudFixture.deviceIntent(CloudDeviceDetailAty.class, device)).setup().get();
        detail.findViewById(R.id.cloud_detail_buy_btn).performClick();
        // Builds the next screen from the intent the detail screen has just started.
        CloudBuyMainActivity buy = TestUser.follow(detail, CloudBuyMainActivity.class);

        ListView combos = (ListView) buy.findViewById(R.id.list_view_cloud_combo);
        // Two meal sets are expected, and the one used in this test is at index 1.
        TestWait.until(() -> combos.getAdapter().getCount() == 2, 10000);
        assertEquals("M30", ((CloudMealBean) combos.getAdapter().getItem(1)).getMeal_set_id());
        View row = combos.getAdapter().getView(1, null, combos);
        assertEquals(buy.getString(R.string.cloud_combo_name_period_30_days),
                ((TextView) row.findViewById(R.id.item_cloud_tv_type_name)).getText().toString());
        row.findViewById(R.id.item_cloud_l_layout_buy_btn).performClick();
        CloudPickComboActivity pick = TestUser.follow(buy, CloudPickComboActivity.class);
        // Picking a meal closes the meal list behind it.
        assertTrue(buy.isFinishing());

        // three months of 30.00 yuan by default
        View confirmPay = pick.findViewById(R.id.cloud_pick_combo_confirm_pay_btn);
        TestWait.until(confirmPay::isEnabled, 10000);
        // The confirm button is enabled once the price has loaded. At that point the amount reads
        // 90.0, which is three months at 30.00 each.
        assertEquals(String.format(pick.getString(R.string.cloud_combo_pay_title_amount), "90.0"),
                ((TextView) pick.findViewById(R.id.cloud_pick_combo_amount_tv)).getText().toString());
        confirmPay.performClick();

        View payDialog = TestUser.latestPopup();
        View payConfirm = payDialog.findViewById(R.id.dialog_pay_confirm_btn);
        // Pay stays disabled until a pay type is checked, and checking alipay enables it.
        assertFalse(payConfirm.isEnabled());
        ((RadioButton) payDialog.findViewById(R.id.dialog_pay_type_alipay_rb)).setChecked(true);
        assertTrue(payConfirm.isEnabled());
        payConfirm.performClick();

        ShadowActivity shadowPick = shadowOf(pick);
        // The charge request to the server is asynchronous, so the test waits until something has
        // been started.
        TestWait.until(() -> shadowPick.peekNextStartedActivity() != null, 10000);
        ShadowActivity.IntentForResult payment;
        // Skips the earlier entries in the queue until the PaymentActivity intent is reached. This
        // would loop forever if that intent were never started.
        do { // the earlier plain starts are kept in the same queue with request code -1
            payment = shadowPick.getNextStartedActivityForResult();
        } while (!PaymentActivity.class.getName().equals(payment.intent.getComponent().getClassName()));
        // The request code must be Pingpp.REQUEST_CODE_PAYMENT, so that the screen treats the
        // result as the payment answer.
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, payment.requestCode);
        // The charge is passed as a JSON string in the "charge" extra.
        JsonObject charge = new JsonParser().parse(payment.intent.getStringExtra("charge")).getAsJsonObject();
        // Ping++ amounts are in the smallest currency unit, so 90.0 yuan is sent as 9000.
        assertEquals(9000, charge.get("amount").getAsInt());
        assertEquals("alipay", charge.get("channel").getAsString());
        assertFalse(charge.get("paid").getAsBoolean());

        // the Ping++ stand-in's answer goes back to the screen
        PaymentActivity stand = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        // The activity sets its result during setup, so the result intent can be read straight
        // away.
        Intent answer = shadowOf(stand).getResultIntent();
        shadowPick.receiveResult(payment.intent, shadowOf(stand).getResultCode(), answer);
        // The answer says invalid, which means the payment never ran.
        assertEquals("invalid", answer.getStringExtra("pay_result"));
        // The screen shows this toast for the invalid answer, and it stays open so the user can
        // try again.
        assertEquals("没有安装支付软件", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        // The server still has a pay result for the device, and its status says it is not paid.
        assertNotNull(TestUser.rest().checkPayResult(TestUser.request(device)).toBlocking().first().getObj());
        assertFalse(TestUser.rest().checkPayResult(TestUser.request(device)).toBlocking().first().getObj().getStatus());
    }

    /** The month count, the year option and the start after the running order decide what is charged. */
    @Test
    public void monthCountAndYearSetTheAmountAndPeriodTheServerAccepts() {
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        // Meal set 0 is the seven-day combo, fetched directly from the REST client and placed in
        // the "combo" extra.
        CloudMealBean sevenDays = TestUser.rest().getCloudMealSet(TestUser.request(null)).toBlocking().first()
                .getObj().getMealset().get(0);
        Intent intent = CloudFixture.deviceIntent(CloudPickComboActivity.class, device).putExtra("combo", sevenDays);
        CloudPickComboActivity pick = Robolectric.buildActivity(CloudPickComboActivity.class, intent).setup().get();
        View confirmPay = pick.findViewById(R.id.cloud_pick_combo_confirm_pay_btn);
        TestWait.until(confirmPay::isEnabled, 10000);

        // One click on the number picker raises the month count, which brings the amount to 60.0.
        pick.findViewById(R.id.view_number_picker_increase_btn).performClick();
        // Order end times are stored in seconds, so multiplying by 1000 gives the milliseconds
        // DateUtil works with.
        long start = CloudFixture.orders(device).get(0).getEnd_time() * 1000L;
        assertEquals(String.format(pick.getString(R.string.cloud_combo_pay_title_amount), "60.0"), CloudFixture.text(pick, R.id.cloud_pick_combo_amount_tv));
        // The period shown runs from the end of the running order to 120 days after it, with both
        // dates formatted in UTC.
        assertEquals(String.format(pick.getString(R.string.cloud_pick_combo_tip_server_time),
                DateUtil.mills2StringUTC(start, "yyyy.MM.dd"), DateUtil.mills2StringUTC(start + 120 * 86400000L, "yyyy.MM.dd")),
                CloudFixture.text(pick, R.id.cloud_pick_combo_service_period_tv));

        ((RadioButton) pick.findViewById(R.id.cloud_pick_combo_price_per_year_rb)).setChecked(true);
        // Checking the year option replaces the monthly price, and the amount becomes 150.0.
        assertEquals(String.format(pick.getString(R.string.cloud_combo_pay_title_amount), "150.0"), CloudFixture.text(pick, R.id.cloud_pick_combo_amount_tv));
        confirmPay.performClick();
        View payDialog = TestUser.latestPopup();
        ((RadioButton) payDialog.findViewById(R.id.dialog_pay_type_wx_rb)).setChecked(true);
        payDialog.findViewById(R.id.dialog_pay_confirm_btn).performClick();

        // Reads the most recently started intent from the pick screen, which is the payment
        // request.
        JsonObject charge = new JsonParser().parse(Accounts.nextStarted(pick).getStringExtra("charge")).getAsJsonObject();
        // 150.0 yuan is sent as 15000 in the smallest unit, with the wx channel because that pay
        // type was checked.
        assertEquals(15000, charge.get("amount").getAsInt());
        assertEquals("wx", charge.get("channel").getAsString());
    }
}
