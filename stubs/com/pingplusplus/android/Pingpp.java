/*
 * Stand-in for the Ping++ payment SDK (billing, not rebuilt). createPayment never takes money: it
 * opens PaymentActivity, which answers at once with pay_result "invalid" (no payment channel), so
 * the caller always sees an unpaid result.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1001;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
