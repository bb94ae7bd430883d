/*
 * Decodes a resource image straight into an ImageView with less memory than a default decode.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 省内存地给 ImageView 设置资源图片（RGB_565 解码，不按屏幕密度缩放）
 */
public class ImageMemoryMgr {

    public static void ImageViewSetImage(Context context, ImageView view, int srcID) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes a pixel instead of 4 and has no alpha, e.g. a 1000×1000 image
        // needs about 2 MB rather than 4 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(srcID);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bitmap is null when decoding fails, which clears the view.
        view.setImageBitmap(bitmap);
    }
}
