// Stand-in for the mini-pay secure PIN keyboard (com.nfcminipay.securitykeyboard), a vendor library
// not served by Maven Central. Plain: the keyboard view is empty and never produces a PIN.
package com.nfcminipay.securitykeyboard;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class SecurityKeyboard {

    /** Receives the enciphered PIN block when the user confirms the entry. */
    public interface SecureKeyInformer {
        String outPutSecuredKey(String securedKey);
    }

    private final Activity activity;

    public SecurityKeyboard(WindowManager windowManager, Activity activity, int hostType) {
        this.activity = activity;
    }

    /** The keyboard view for the card number pan. */
    public View setup(String pan) {
        return new View(activity);
    }
}
