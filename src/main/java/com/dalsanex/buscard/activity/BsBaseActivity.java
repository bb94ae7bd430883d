/*
 * Gives each card screen foreground NFC dispatch. onCreate builds a PendingIntent that relaunches
 * the same concrete class with FLAG_ACTIVITY_SINGLE_TOP, onResume enables dispatch to it and
 * onPause disables it. A tag touched while the screen is in front therefore returns to the running
 * instance. The null filters mean every tag is delivered.
 */
package com.dalsanex.buscard.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

/**
 * 公交卡界面基类：界面在前台时，贴卡的nfc intent交给onNewIntent处理
 */
public class BsBaseActivity extends Activity {

    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an adapter, nfcPendingIntent is never created, so both the enable and the
        // disable call sit behind the same null check.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
