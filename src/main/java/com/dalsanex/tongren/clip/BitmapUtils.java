/*
 * Loads an image file at a reduced size in two passes. A bounds-only decode reads the dimensions.
 * A sampled decode followed by an exact scale then brings the long side down to the limit. Finally
 * the bitmap is rotated to match the picture's recorded orientation.
 */
package com.dalsanex.tongren.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalsanex.tongren.utils.ImageUtil;

/**
 * 图片缩放
 */
public class BitmapUtils {

	/**
	 * 读取图片并缩小到长边不超过 maxSide（按 EXIF 方向转正）；读不出时返回 null
	 */
	public static Bitmap createImageThumbnailScale(String filePath, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Picks the largest power of two that keeps the long side at or above maxSide. For
		// example, 4000 px with maxSide 1000 gives sample 4, because 4000/8 = 500 stops the loop,
		// and the decode is then 1000 px.
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			float scale = (float) maxSide / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the same object when the size does not change, and
			// recycling it then would destroy the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		int degree = ImageUtil.readPictureDegree(filePath);
		if (degree != 0) {
			bitmap = ImageUtil.rotateBitmap(bitmap, degree);
		}
		return bitmap;
	}
}
