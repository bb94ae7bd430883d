// Stand-in for the Bestpay (翼支付) cashier screen, a vendor jar not served by Maven Central. Plain:
// it closes at once as cancelled (result code 0), or with what a test put in nextResultCode
// (-1 paid, 0 cancelled, 1 failed) for the next payment.
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    /** The result code of the next payment; back to 0 (cancelled) once used. */
    public static int nextResultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(nextResultCode, new Intent());
        nextResultCode = 0;
        finish();
    }
}
