/*
 * Lets the user pick an album picture and decodes a QR code from it. The album button starts the
 * system picker with REQUEST_ALBUM. onActivityResult resolves the chosen picture to a file path
 * and hands it to CodeUtils.analyzeBitmap. Both the success and the failure callbacks end in
 * returnResult, which packs the type and text and finishes the screen.
 */
package com.dalsanex.tongren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.LogUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 二维码扫描
 * The camera preview is not part of this build: the code is read from a picture chosen in the
 * album. The result goes back to the caller as int result_type (1 read, 2 no code in the picture)
 * and String result_string (the code's text).
 */
public class QRCodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the picker; only results carrying it are decoded.
     */
    public static final int REQUEST_ALBUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.h5_qr_title);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.qr_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.qr_album) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing data Intent returns here without setting a result, and the
        // screen stays open so the user can pick again.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = ImageUtil.getPhotoPath(this, null, data);
        LogUtils.logi("QRCodeActivity", "picture: " + path);
        CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                returnResult(CodeUtils.RESULT_SUCCESS, result);
            }

            @Override
            public void onAnalyzeFailed() {
                returnResult(CodeUtils.RESULT_FAILED, "");
            }
        });
    }

    /**
     * Both decode outcomes come through here, so the Activity result code is RESULT_OK either way.
     * Callers tell success from failure only by the type in the Bundle, and a failure carries an
     * empty text.
     */
    protected void returnResult(int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, type);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
