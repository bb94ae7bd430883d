package com.melnevo.android.couponutils;

/** MD5 of the coupon requests (the same as com.draledor.util.MD5Util). */
public class MD5Util {

	public static String MD5Encode(String data) {
		return com.draledor.util.MD5Util.MD5Encode(data);
	}
}
