// Stand-in for the UnionPay payment plugin's cashier screen, a vendor jar not served by Maven
// Central. Plain: no card can be paid with; it closes at once with pay_result "fail", or with what
// a test put in nextResult ("success", "fail", "cancel") for the next payment.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    /** The answer of the next payment; back to "fail" once used. */
    public static String nextResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextResult);
        nextResult = "fail";
        setResult(RESULT_OK, data);
        finish();
    }
}
