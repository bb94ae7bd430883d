// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx), a vendor jar not served by
// Maven Central. Plain: it opens the stand-in cashier (uppay.PayActivity), which pays nothing and
// answers the app's onActivityResult with pay_result "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** Opens the cashier for the order tn (mode "00" production, "01" test); 0 when opened. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
