/*
 * Appends CLIENT_KEY to the given digest, hashes that with Util.getMD5 and upper-cases the result;
 * the key field is public and not final.
 */
package com.melnevo.android.couponutils;

import com.melnevo.android.utils.Util;

/**
 * Sign code of a coupon request: the MD5 of the request digest with the client key.
 */
public class ClientSigncodeUtil {
	/** Client key of the coupon server; set for the deployment. */
	public static String CLIENT_KEY = "YOUR_COUPON_CLIENT_KEY";

	public static String generateSignCode(String md5Data) {
		return Util.getMD5(md5Data + CLIENT_KEY).toUpperCase();
	}
}
