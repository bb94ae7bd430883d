package com.melnevo.android.utils;

import android.content.Context;

import java.math.BigDecimal;

import com.dalsanex.tongren.cpf.httputils.Utils;
import com.draledor.util.FilesUtil;

/**
 * Helpers of the payment screens.
 */
public class Util {

	/** versionName of the app; "" when it cannot be read. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** Text of an app-private file; "" when there is none. */
	public static String readFiles(Context context, String fileName) {
		return FilesUtil.readFiles(context, fileName);
	}

	/** Yuan to fen, e.g. "12.50" gives "1250". */
	public static String yuan2Fen(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** MD5 of the text as lower-case hex. */
	public static String getMD5(String text) {
		return Utils.getMD5(text);
	}
}
