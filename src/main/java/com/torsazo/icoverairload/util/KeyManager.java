/*
 * Stores two numbered families of key strings (soft keys and public keys), each with a version
 * string and a count, in preference storage through DataManager. It also holds a strategy number
 * and five cipher key strings in static fields that exist only for the life of the process. The
 * index-based getters and setters map indices 1 to 5 onto fixed preference names. isPublicKeyOk
 * combines the stored public-key version with a separately stored CSN preference to decide whether
 * public keys are usable.
 */
package com.torsazo.icoverairload.util;

import android.content.Context;

public class KeyManager {
	/*同点版本号*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY_VERSION = 
		"SharePreferenceSoftKeyVersion";
	/*同点明文密钥数量*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY_NB = 
		"SharePreferenceSoftKeyNB";
	/*同点明文密钥1*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY1 = 
		"SharePreferenceSoftKey1";
	/*同点明文密钥2*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY2 = 
		"SharePreferenceSoftKey2";
	/*同点明文密钥3*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY3 = 
		"SharePreferenceSoftKey3";
	/*同点明文密钥4*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY4 = 
		"SharePreferenceSoftKey4";
	/*同点明文密钥5*/
	public  static final String SHARE_PREFERENCES_NAME_SOFT_KEY5 =
		"SharePreferenceSoftKey5";
	
	/*公钥版本号*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY_VERSION =
		"SharePreferencePublicKeyVersion";
	/*公钥数量*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY_NB =
		"SharePreferencePublicKeyNB";
	/*公钥1*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY1 =
		"SharePreferencePublicKey1";
	/*公钥2*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY2 =
		"SharePreferencePublicKey2";
	/*公钥3*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY3 =
		"SharePreferencePublicKey3";
	/*公钥4*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY4 =
		"SharePreferencePublicKey4";
	/*公钥5*/
	public  static final String SHARE_PREFERENCES_NAME_PUBLIC_KEY5 =
		"SharePreferencePublicKey5";
	
	/**
	 * Kept only in memory and never written to preferences, so it starts at 0 in every new
	 * process; it is reached only through getSoftStrategy and setSoftStrategy.
	 */
	private static int SoftKey_Strategy = 0;
	
	/**
	 * These five strings are static, so every caller in the process shares them; they start as
	 * empty strings, and nothing in this class saves them.
	 */
	private static String Key_Cipher_SK1 = "";
	private static String Key_Cipher_SK2 = "";
	private static String Key_Cipher_OTA_Key1 = "";
	private static String Key_Cipher_OTA_Key2 = "";
	private static String Key_Cipher_OTA_Key3 = "";
	
	public static final String transferKey = "00000000000000000000000000000000";
		
	/**
	 * Maps idx 1 to 5 onto the matching public-key preference name and reads that value through
	 * DataManager. For example, idx 3 reads "SharePreferencePublicKey3". Any other idx, such as 0
	 * or 6, returns null without touching storage.
	 */
	public static String getPublicKey(Context AppContext, int idx)
									throws Exception{
		String pref = "";
		switch (idx) {
		case 1:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY1;
			break;
		case 2:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY2;
			break;
		case 3:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY3;
			break;
		case 4:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY4;
			break;
		case 5:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY5;
			break;
		default:
			return null;
		}
		String temp = null;
		temp = DataManager.getPreferenceString(AppContext, pref);
		return temp;
	}
	
	/**
	 * Uses the same idx-to-name mapping as getPublicKey. An idx outside 1 to 5 returns without
	 * saving anything and without raising an error, so the caller gets no sign that the key was
	 * dropped.
	 */
	public static void setPublicKey(Context AppContext, int idx, String key)
									throws Exception{
		String pref = "";
		switch (idx) {
		case 1:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY1;
			break;
		case 2:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY2;
			break;
		case 3:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY3;
			break;
		case 4:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY4;
			break;
		case 5:
			pref = SHARE_PREFERENCES_NAME_PUBLIC_KEY5;
			break;
		default:
			return;
		}
		DataManager.savePrefenceString(AppContext, pref, key);
	}
	
	public static String getPublicKeyVersion(Context AppContext)
								throws Exception{
		String temp = "";
		temp = DataManager.getPreferenceString(AppContext,
				SHARE_PREFERENCES_NAME_PUBLIC_KEY_VERSION);
		return temp;
	}
	
	public static void setPublicKeyVersion(Context AppContext, String keyVersion)
								throws Exception{
		DataManager.savePrefenceString(AppContext,
				SHARE_PREFERENCES_NAME_PUBLIC_KEY_VERSION, keyVersion);
	}
	
	/**
	 * The count is stored and returned as an int; the soft-key count getter turns the same kind of
	 * stored int into a String instead.
	 */
	public static int getPublicKeyNB(Context AppContext)
								throws Exception{
		int temp = 0;
		temp = DataManager.getPreferenceInt(AppContext,
				SHARE_PREFERENCES_NAME_PUBLIC_KEY_NB);
		return temp;
	}
	
	public static void setPublicKeyNB(Context AppContext, int nb)
								throws Exception{
		DataManager.savePrefenceInt(AppContext,
				SHARE_PREFERENCES_NAME_PUBLIC_KEY_NB, nb);
	}
	
	/**
	 * Returns true only when both the public-key version and the preference named
	 * "SharePreferenceCSN" are non-empty; if either read gives "", the result is false. The result
	 * is returned as a boxed Boolean.
	 */
	public static Boolean isPublicKeyOk(Context AppContext)
								throws Exception{
		if ("".equals(getPublicKeyVersion(AppContext))
				|| "".equals(DataManager.getPreferenceString(AppContext, "SharePreferenceCSN")))
			return false;
		return true;
	}
	
	/**
	 * Only the version is blanked; keys 1 to 5 and the count stay in storage. Because
	 * isPublicKeyOk checks the version, it reports false after this call until a new version is
	 * set.
	 */
	public static void clearPublicKey(Context AppContext)
								throws Exception{
		setPublicKeyVersion(AppContext, "");
	}
	
	/**
	 * Works like getPublicKey but uses the soft-key preference names; an idx outside 1 to 5
	 * returns null.
	 */
	public static String getSoftKey(Context AppContext, int idx)
									throws Exception{
		String pref = "";
		switch (idx) {
		case 1:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY1;
			break;
		case 2:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY2;
			break;
		case 3:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY3;
			break;
		case 4:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY4;
			break;
		case 5:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY5;
			break;
		default:
			return null;
		}
		String temp = null;
		temp = DataManager.getPreferenceString(AppContext, pref);
		return temp;
	}
	
	/**
	 * As with setPublicKey, an idx outside 1 to 5 silently skips the save.
	 */
	public static void setSoftKey(Context AppContext, int idx, String key)
									throws Exception{
		String pref = "";
		switch (idx) {
		case 1:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY1;
			break;
		case 2:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY2;
			break;
		case 3:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY3;
			break;
		case 4:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY4;
			break;
		case 5:
			pref = SHARE_PREFERENCES_NAME_SOFT_KEY5;
			break;
		default:
			return;
		}
		DataManager.savePrefenceString(AppContext, pref, key);
	}
	
	public static String getSoftKeyVersion(Context AppContext)
									throws Exception{
		String temp = "";
		temp = DataManager.getPreferenceString(AppContext,
				SHARE_PREFERENCES_NAME_SOFT_KEY_VERSION);
		return temp;
	}
	
	public static void setSoftKeyVersion(Context AppContext, String keyVersion)
									throws Exception{
		DataManager.savePrefenceString(AppContext,
				SHARE_PREFERENCES_NAME_SOFT_KEY_VERSION, keyVersion);
	}
	
	/**
	 * Reads the stored int and returns its decimal text; for example, a stored 2 comes back as
	 * "2". setSoftKeyNB takes an int, so callers must parse this value back themselves.
	 */
	public static String getSoftKeyNB(Context AppContext)
									throws Exception{
		String temp = "";
		temp = String.valueOf(DataManager.getPreferenceInt(AppContext,
				SHARE_PREFERENCES_NAME_SOFT_KEY_NB));
		return temp;
	}
	
	public static void setSoftKeyNB(Context AppContext, int nb)
									throws Exception{
		DataManager.savePrefenceInt(AppContext,
				SHARE_PREFERENCES_NAME_SOFT_KEY_NB, nb);
	}
	
	public static int getSoftStrategy() {
		return SoftKey_Strategy;
	}
	
	public static void setSoftStrategy(int softkeyStrategy) {
		SoftKey_Strategy = softkeyStrategy;
	}
	
	/**
	 * Each of these getters returns whatever the matching setter last stored in this process, or
	 * "" if that setter was never called.
	 */
	public static String getSK1() {
		return Key_Cipher_SK1;
	}
	
	public static void setSK1(String sk1) {
		Key_Cipher_SK1 = sk1;
	}
	
	public static String getSK2() {
		return Key_Cipher_SK2;
	}
	
	public static void setSK2(String sk2) {
		Key_Cipher_SK2 = sk2;
	}
	
	public static void setOTAKey1(String otakey) {
		Key_Cipher_OTA_Key1 = otakey;
	}
	
	public static String getOTAKey1() {
		return Key_Cipher_OTA_Key1;
	}
	
	public static void setOTAKey2(String otakey) {
		Key_Cipher_OTA_Key2 = otakey;
	}
	
	public static String getOTAKey2() {
		return Key_Cipher_OTA_Key2;
	}
	
	public static void setOTAKey3(String otakey) {
		Key_Cipher_OTA_Key3 = otakey;
	}
	
	public static String getOTAKey3() {
		return Key_Cipher_OTA_Key3;
	}
}
