// Stand-in for the Bestpay (翼支付) payment SDK (com.bestpay.app), a vendor jar not served by Maven
// Central. Plain: pay opens the stand-in cashier (PayActivity), which pays nothing.
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

public class PaymentTask {
    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    /** Opens the cashier with the signed order parameters; the result comes to onActivityResult. */
    public void pay(String params) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, 1000);
    }
}
