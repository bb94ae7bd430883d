/*
 * Converts images between Base64 text, file paths, content URIs and Bitmaps. Failed image decodes
 * come back as null rather than exceptions, though base64ToBitmap lets Base64 format errors
 * through.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PhotoUtils {
    private static String Tag = "PhotoUtils";

    //解编码
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Bitmap→String
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Stays null for a null bitmap or when an IOException is caught.
        String transResult = null;

        if (bitmap != null) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Encodes as JPEG at quality 100, so any alpha channel is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);


            try {
                baos.flush();
                baos.close();
                // toByteArray still works after close on a ByteArrayOutputStream, so reading the
                // bytes here is valid.
                transResult = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                // trans failed
                LogUtils.logi("PhotoUtils::bitmapToBase64", "trans  bitmap to base64fail");
            }
        }
        return transResult;
    }

    public static Bitmap getPhotoBitmap(String path) {
        Bitmap bitmap = null;
        try {
            // Null or empty paths skip decoding and return null.
            if (path != null && path.length() > 0) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            LogUtils.logi("PhotoUtils::getPhotoBitmap", "bitmap not found!!");
        }

        return bitmap;

    }

    /**
     * 根据目录获取bitmap
     *
     * @param url
     * @return
     */
    public static Bitmap getbitMap(String url) {
        Bitmap bitMap = null;
        File file = new File(url);
        // A missing file returns null without calling the decoder; an existing file that is not an
        // image also gives null from decodeFile.
        if (file.exists()) {
            bitMap = BitmapFactory.decodeFile(url);

        }
        return bitMap;
    }

    /**
     * 根据URI返回图片所在的Bitmap
     */
    public static Bitmap getBitmapFromUri(Context context,Uri uri)
    {
        Bitmap bitmap;
        try
        {
            // Any failure, such as an unreadable URI, is logged with its message and the URI, and
            // null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        }
        catch (Exception e)
        {
            Logger.t(Tag).e((new StringBuilder()).append("[Android]").append(e.getMessage()).toString());
            Logger.t(Tag).e((new StringBuilder()).append("[Android]目录为：").append(uri).toString());
            bitmap=null;
        }
        return bitmap;
    }

}
