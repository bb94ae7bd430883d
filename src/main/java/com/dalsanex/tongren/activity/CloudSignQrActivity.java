/*
 * Reuses the QRCodeActivity scanner under a sign-in title and, on a successful scan, hands the
 * decoded text straight back to the caller and finishes. Any other scan outcome keeps
 * QRCodeActivity's own handling through super.returnResult.
 */
package com.dalsanex.tongren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫码签到：读出的签到码以 resultCode 10、Bundle "result" 交回 CloudSignActivity（isInDistance）
 */
public class CloudSignQrActivity extends QRCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.h5_cloud_sign_qr_title);
    }

    @Override
    protected void returnResult(int type, String text) {
        if (type == CodeUtils.RESULT_SUCCESS) {
            Bundle bundle = new Bundle();
            bundle.putString("result", text);
            setResult(10, new Intent().putExtras(bundle));
            finish();
        } else {
            super.returnResult(type, text);
        }
    }
}
