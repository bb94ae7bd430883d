/*
 * Helpers for the camera and gallery flow: find the file path of a picked or taken photo, read its
 * EXIF rotation and turn it upright, encode a bitmap as Base64 for upload, and save a View's
 * picture into the public Pictures folder and register it in the system gallery. A typical path is
 * getPhotoPath, then readPictureDegree and rotateBitmap on the decoded bitmap, then one of the
 * Base64 encoders. The methods share no state.
 */
package com.dalsanex.tongren.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册图片处理
 */
public class ImageUtil {

    /**
     * 取图片文件路径：intent 带回图片（相册）时用其 uri（文件不存在时再到 MediaStore 查）；
     * 否则（相机不带回）photoUri 为 MediaStore 的 uri 时取其 DATA 列。找不到返回 ""
     */
    public static String getPhotoPath(Context context, Uri photoUri, Intent intent) {
        String imagePath = "";
        ContentResolver cr = context.getContentResolver();
        // The camera case: the caller's photoUri is used only when the result intent carries no
        // data.
        if (photoUri != null && (intent == null || intent.getData() == null)) {
            Cursor cursor = cr.query(photoUri, null, null, null, null);
            if (cursor != null) {
                // An empty result leaves imagePath as "".
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The DATA column may be absent, so the index is checked instead of using
                    // getColumnIndexOrThrow.
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        imagePath = cursor.getString(index);
                    }
                }
                cursor.close();
            } else if ("file".equals(photoUri.getScheme())) {
                imagePath = photoUri.getPath();
            }
        } else if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                imagePath = uri.getPath();
                // A content uri's path (e.g. /external/images/media/12) is not a real file, so the
                // real path is looked up in MediaStore.
                if (!new File(imagePath).exists()) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = cr.query(uri, proj, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Throws if the provider has no DATA column.
                            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        }
                        cursor.close();
                    }
                }
            }
        }
        // getString may return null, so callers always get a non-null string.
        return imagePath == null ? "" : imagePath;
    }

    /**
     * Bitmap 转 Base64（JPEG 100），bitmap 为 null 时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return PhotoUtils.bitmapToBase64(bitmap);
    }

    /**
     * 相机照片转 Base64：按 JPEG 质量 50 压缩，减小上传数据
     */
    public static String bitmapToBase64_Camera(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 makes the JPEG much smaller than the one from bitmapToBase64.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // DEFAULT inserts a line break every 76 characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 读取照片的旋转角度（EXIF）
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored or transposed orientations, and
            // read errors, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按角度旋转图片，角度为 0 或图片为 null 时原样返回
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap and leaves the input unrecycled; for 90 and 270 the width and
        // height swap, and the true flag filters the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把图片文件登记到系统相册（MediaStore 记录指向该文件）并通知媒体扫描
     */
    public static void inforMedia(Context context, File file, String fileName) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // A failed insert is only logged; the scan broadcast below is still sent.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 把 View 当前的画面保存为相册图片
     */
    public static boolean savePicture(Context context, View view) {
        // A view not yet laid out has zero size and cannot be drawn into a bitmap.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it currently looks, background included, into a full-color bitmap.
        view.draw(new Canvas(bitmap));

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // A millisecond timestamp keeps the names of successive saves distinct.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The gallery entry is made only when the JPEG was written.
            if (ok) {
                inforMedia(context, file, fileName);
            }
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
