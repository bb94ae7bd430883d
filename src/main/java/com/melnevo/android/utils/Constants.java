package com.melnevo.android.utils;

/**
 * WeChat pay parameters, set by Gpay.setWXpay: the app id and the merchant (partner) id.
 */
public class Constants {
	public static String APP_ID = "";
	public static String PARTNER_ID = "";
}
