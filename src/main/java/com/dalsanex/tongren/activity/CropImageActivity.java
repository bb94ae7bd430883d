/*
 * Shows an image for cropping and saves the result. The caller passes the source path under
 * extra_key_image_path, initBitmap loads an 800-scaled thumbnail into ClipLayout, and the confirm
 * button writes the ClipLayout bitmap to crop.png in a per-user download folder, then returns
 * RESULT_OK. Back returns RESULT_CANCELED, while the close button finishes without setting a
 * result. initView must run before initBitmap and saveBitmap because it sets up mClipLayout and
 * the output folder.
 */
package com.dalsanex.tongren.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.base.BaseActivity;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.clip.ClipLayout;
import com.dalsanex.tongren.utils.ConfirmDialog;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tsm.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像剪裁界面
 *
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener{
    private ClipLayout mClipLayout;
    private String smallImagePath;
    private String urlPath;
    File fileName;

    ConfirmDialog cmdDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_crop_image);
        initView();
        initBitmap();
    }

    private void initView() {
        mClipLayout = (ClipLayout) findViewById(R.id.clip_layout);
        findViewById(R.id.crop_confirm).setOnClickListener(this);
        // The output folder is the external storage directory, then download, then the user ID,
        // ending in a separator; it is created with its parents when missing.
        urlPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "download" + File.separator + ContextUtil.getUserId_2() + File.separator;
        fileName = new File(urlPath);
        if (!fileName.exists()) {
            fileName.mkdirs();//创建文件夹
        }
        findViewById(R.id.close).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("头像剪裁");

    }

    /**
     * 初始化待裁剪图片
     */
    private void initBitmap() {
        String imagePath = getIntent().getStringExtra("extra_key_image_path");

        smallImagePath = imagePath;
        final File imageFile = new File(smallImagePath);
        // A missing source file ends the activity at once, before anything is shown.
        if (imageFile.exists()) {
            Window window = getWindow();
            mClipLayout.setSourceImage(BitmapUtils.createImageThumbnailScale(imagePath,800), window);
            LogUtils.logi("CropImageActivity","imgPath: "+ imagePath);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because true is always returned; only back acts, and it cancels.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mClipLayout.onDestory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_confirm:
                Bitmap bitmap = mClipLayout.getBitmap();
                saveBitmap(bitmap);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.close:
                finish();
                break;
        }
    }


    /**
     * An existing crop.png is deleted and recreated so the new crop replaces it. The bitmap is
     * compressed at quality 100, only a successful compress is passed to ImageUtil.inforMedia, and
     * IO failures are printed and not passed on.
     */
    public void saveBitmap(Bitmap bm) {
        File f = new File(urlPath, "crop.png");
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            boolean isSuccess = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (isSuccess) {
                ImageUtil.inforMedia(this , f, urlPath + "crop.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
