/*
 * Forwards to PhotoUtils.bitmapToBase64, so the encoding details and null handling are that
 * method's.
 */
package com.draledor.util;

import android.graphics.Bitmap;

import com.dalsanex.tongren.utils.PhotoUtils;

public class ImageUtil {

    public static String bitmapToBase64(Bitmap bitmap) {
        return PhotoUtils.bitmapToBase64(bitmap);
    }
}
