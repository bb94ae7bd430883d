/*
 * Static helpers for HTTP calls and the UI: string and format checks, unit conversions, device
 * state queries, and an envelope scheme for request and response bodies. encryption draws two
 * 8-digit divisors with GetRan, passes them to CipherUtil to encrypt and MAC the payload, and
 * packs all four fields into JSON. decryption reverses this, checking the MAC before it decrypts
 * and Base64-decodes. checkData screens a raw response for transport error markers, then runs
 * decryption and maps any failure to "false" with a toast. The cipher paths log through
 * printLogInfo and printLogDebug, and the static flag gates both.
 */
package com.dalsanex.tongren.cpf.httputils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.prineno.common.CipherUtil;
import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.buscard.utlis.ContextUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	public static String ip;
	/**
	 * USERNAME is read once, when the class initializes, so later changes in ContextUtil are not
	 * seen here.
	 */
	public static String USERNAME = ContextUtil.getUserId_2();
	public static String CITY = "贵州";
	/**
	 * Gates printLogInfo and printLogDebug; while true, the cipher helpers log divisors, encrypted
	 * data and MACs.
	 */
	public static boolean flag = true;
	public static int BANK_NUM = 0;
	public static String IN_CODE = "0000";

	/*
	 * 判断字符串是否不为空
	 */
	public static boolean noNull(String noil)
	{
		// The literal text "null" counts as empty too; unlike IsNull, whitespace-only strings such
		// as " " count as non-empty here.
		if (noil != null && noil.length() > 0 && !noil.equals("null"))
			return true;
		return false;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean IsNull(String str)
	{
		// null is tested first, so the equals calls never run on null; the trim check makes
		// whitespace-only input count as empty.
		if (str == null || str.equals("null") || str.equals("") || str.trim().length() <= 0)
		{
			return true;
		}
		return false;
	}

	/*
	 * 判断数据是否正确
	 */
	public static boolean judgeDate(String data, Context context)
	{
		boolean judge = false;
		// data must be non-null, because Log.i and data.length() both run before any null check.
		// Each recognized marker shows a toast and yields false; any other non-empty text returns
		// true.
		Log.i("http---返回数据：", data);
		if (data.length() <= 0)
		{
			Toast.makeText(context, "连接服务器失败！", Toast.LENGTH_SHORT).show();
		}
		else if (data.equals("error"))
		{
			Toast.makeText(context, "连接服务器错误！", Toast.LENGTH_SHORT).show();
		}
		else if (data.equals("serverTimeOut"))
		{
			Toast.makeText(context, "服务器超时！", Toast.LENGTH_SHORT).show();
		}
		else if (data.equals("postError"))
		{
			Toast.makeText(context, "请求错误！", Toast.LENGTH_SHORT).show();
		}
		else if (data.equals("serverError"))
		{
			Toast.makeText(context, "服务器响应错误！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			judge = true;
		}
		return judge;
	}

	/**
	 * 判断app是否已经安装
	 * @param context
	 * @param nameApp
	 * @return boolean
	 * 例如：判断未安装与否 ：
	 * boolean installAlipayClient = Utils.isPkgInstalled(UiShowAddCardActivity.this, "com.eg.android.AlipayGphone");
	 * boolean installWeChatClient = Utils.isPkgInstalled(UiShowAddCardActivity.this, "com.tencent.mm");
	 *
	 */
	public static boolean isPkgInstalled(Context context, String nameApp)
	{
		boolean bstate = false;
		// Null or empty package names return false without asking PackageManager.
		if (nameApp == null || "".equals(nameApp))
		{
			return false;
		}
		try
		{
			// getApplicationInfo throws NameNotFoundException for a package that is not installed;
			// it is caught and logged, so the result stays false.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(nameApp, 0);
			if (info != null)
			{
				bstate = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return bstate;
	}

	/*
	 * 验证手机号码 1[3|4|5|7|8]\d{9}
	 */
	public static boolean isMobileNO(String mobiles)
	{
		//验证手机号
		String telRegex = "^1[3|4|5|7|8]\\d{9}$";
		// The anchors force a whole-string match: a leading 1, one character from the class, then
		// nine digits, for 11 characters in total.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 300 px at
		// density 2.0 gives 150.5, cast to 150; 301 px gives 151.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * **************************************************************** 判断手机是否锁屏
	 */
	public static boolean isScreenLocked(Context c)
	{
		KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		Resources mResources;
		// With a null context, the code falls back to system resources, which describe the default
		// display rather than the app's configuration.
		if (context == null)
		{
			mResources = Resources.getSystem();
		}
		else
		{
			mResources = context.getResources();
		}
		DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
		return mDisplayMetrics;
	}

	// 初始化链接判断手机的网络状态
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo[] networkInfo;
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Returns true on the first network reported CONNECTED; netstate never changes, so every
		// other path returns false.
		if (connectivity != null)
		{ // 获取网络连接管理的对象
			networkInfo = connectivity.getAllNetworkInfo();// 获取所有网络连接的信息
			if (networkInfo != null && networkInfo.length > 0)
			{ // 判断是否有网络连接
				for (int i = 0; i < networkInfo.length; i++)
				{
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{ return true; } // 判断当前网络状态是否为连接状态
				}
			}
		}
		return netstate;
	}

	/**
	 * 随机数字产生
	 */
	public static String GetRan(int nLen)
	{
		String strKey = "";
		// Each pass appends one character from rand.nextInt(9), which yields 0 through 8. nLen 8
		// gives an 8-character digit string, and an nLen of 0 or less gives "".
		SecureRandom rand = new SecureRandom();
		for (int i = 0; i < nLen; i++)
		{
			strKey += Integer.toString(rand.nextInt(9));
		}
		return strKey;
	}

	/**
	 * File转bitmap
	 */
	public static Bitmap getbitMap(String url)
	{
		Bitmap bitmap = null;
		File f = new File(url);
		// Returns null when the path does not exist; decodeFile can also return null for a file it
		// cannot decode.
		if (f.exists())
		{
			bitmap = BitmapFactory.decodeFile(url);
		}
		return bitmap;
	}

	public static int dpToPx(Resources res, int dp)
	{
		// applyDimension multiplies by density and the cast truncates: 10 dp at density 1.5 gives
		// 15 px, and at 2.75 it gives 27 (27.5 truncated).
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
		return px;
	}

	/**
	* decryption(返回数据解密)
	* @param data 需解密数据
	* @return
	* @throws JSONException 
	*/
	public static String decryption(String data) throws JSONException
	{
		printLogDebug("decryption ===== data---------- ! ", data);
		String deData = null;
		String mac;
		String enData;
		String deDivisor1;
		String deDivisor2;
		JSONObject json;
		// Expects JSON with deDivisor1, deDivisor2, enData and mac. getString throws JSONException
		// when any key is absent, and the exception propagates to the caller.
		json = new JSONObject(data);
		deDivisor1 = json.getString("deDivisor1");
		printLogInfo("decryption ===== deDivisor1 :", deDivisor1);
		deDivisor2 = json.getString("deDivisor2");
		printLogInfo("decryption ===== deDivisor2 :", deDivisor2);
		enData = json.getString("enData");
		printLogInfo("decryption ===== enData :", enData);
		mac = json.getString("mac");
		// The MAC covers divisor1 + divisor2 + enData in that order, the same input encryption
		// uses, so both sides must keep the order.
		if (!CipherUtil.CheckMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2 + enData, "", mac))
		{
			// A failed check returns the string "mac_error" rather than throwing, so callers must
			// compare against it; checkData rejects only null or empty results.
			deData = "mac_error";
			printLogDebug("decryption ===== mac ver check error ! ", mac);
		}
		else
		{
			// The decrypted output is Base64 text; it is decoded and read as UTF-8 to give the
			// plain payload.
			data = CipherUtil.DeData(deDivisor1, deDivisor2, enData);
			try
			{
				deData = new String(Base64.decode(data), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				deData = null;
				printLogDebug("decryption ==== The error msg : ", e.getMessage());
			}
		}
		return deData;
	}

	/************************************************************************  数据加密 */
	/**
	* @Title: encryption
	*  
	* @Description: (数据加密) 
	* @param strJson 需要加密的数据
	* @return String
	* @throws JSONException
	*
	 */
	public static String encryption(String strJson) throws JSONException
	{
		JSONObject data = new JSONObject();
		String mac;
		String enData;
		String deDivisor1;
		String deDivisor2;
		// Two fresh 8-digit divisors are drawn on each call, so the same strJson yields a
		// different envelope every time.
		deDivisor1 = Utils.GetRan(8);
		printLogInfo("encryption ===== deDivisor1 :", deDivisor1);
		deDivisor2 = Utils.GetRan(8);
		printLogInfo("encryption ===== deDivisor2 :", deDivisor2);
		enData = CipherUtil.EnData(deDivisor1, deDivisor2, strJson);
		printLogInfo("encryption ===== sEnData :", enData);
		// The MAC input order matches the check in decryption.
		mac = CipherUtil.CipherMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2 + enData, "");
		printLogInfo("encryption ===== Mac :", mac);
		data.put("deDivisor1", deDivisor1);
		data.put("deDivisor2", deDivisor2);
		data.put("mac", mac);
		data.put("enData", enData);
		// The result is a JSON object string with four keys, the same shape decryption parses.
		return data.toString();
	}

	/**
	 * printLogInfo(Log.i日志打印)
	 * @param TAG
	 * @param str
	 */
	public static void printLogInfo(String TAG, String str)
	{
		if (flag)
		{
			Log.i(TAG, str);
		}
	}

	/**
	 * printLogDebug(Log.d日志打印)
	 * @param TAG
	 * @param str
	 */
	public static void printLogDebug(String TAG, String str)
	{
		if (flag)
		{
			Log.d(TAG, str);
		}
	}

	/**
	 * 验证数据是否正常
	 */
	public static String checkData(String r, Context context)
	{
		// Returns the string "success" or "false", not a boolean, and r must be non-null. The four
		// transport markers are tested first; anything else is treated as an envelope, and the
		// decrypted text is only checked for presence, then dropped.
		String result = "success";
		if (r.equals("error_connection"))
		{
			Toast.makeText(context, "连接服务器失败！", Toast.LENGTH_SHORT).show();
			result = "false";
		}
		else if (r.equals("out_time"))
		{
			Toast.makeText(context, "连接超时！", Toast.LENGTH_SHORT).show();
			result = "false";
		}
		else if (r.equals("error_io"))
		{
			Toast.makeText(context, "获取数据出错！", Toast.LENGTH_SHORT).show();
			result = "false";
		}
		else if (r.equals("certificate_ex"))
		{
			Toast.makeText(context, "安全证书异常！", Toast.LENGTH_SHORT).show();
			result = "false";
		}
		else
		{
			try
			{
				String data = decryption(r);
				if (data == null || data.length() <= 0)
				{
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
					result = "false";
				}
			}
			catch (JSONException e)
			{
				// Reached when the envelope is not JSON or lacks one of its keys.
				result = "false";
				Toast.makeText(context, "数据解密异常！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		return result;
	}

	/*
	 * 判断数据是否是数字
	 */
	public static boolean isNumeric(String str)
	{
		if (str == null)
		{
			return false;
		}
		// matches() with "[0-9]*" accepts the empty string, so "" returns true; "12a" returns
		// false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches())
		{ return false; }
		return true;
	}

	/**
	 * 判断是否为正常邮箱
	 */
	public static boolean isEmail(String email)
	{
		// email must be non-null for matcher. The domain must end in a 2–3 letter suffix,
		// optionally followed by a second 2-letter part.
		String str = "^([a-zA-Z0-9]*([-_][a-zA-Z0-9]+)*)@([-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*)[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 获取IMEI
	 */
	public static String getImei(Context context)
	{
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telMgr.getDeviceId();
		return imei;
	}

	/**
	 * 由IMEI、Build参数和ANDROID_ID生成设备指纹（MD5，大写十六进制）
	 * @param context
	 * @return
	 */
	public static String createFingerprint(Context context)
	{
		long createTime = System.currentTimeMillis();

		// IMEI(International Mobile Equipment Identity)是国际移动设备标识
		// 取出IMEI，需要 READ_PHONE_STATE 权限
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		// The Build fields are joined in a fixed order; changing the order or the set of fields
		// changes every fingerprint.
		String m_szDevIDShort = Build.ID;
		m_szDevIDShort += Build.DISPLAY;
		m_szDevIDShort += Build.PRODUCT;
		m_szDevIDShort += Build.DEVICE;
		m_szDevIDShort += Build.BOARD;
		m_szDevIDShort += Build.MANUFACTURER;
		m_szDevIDShort += Build.BRAND;
		m_szDevIDShort += Build.MODEL;
		m_szDevIDShort += Build.BOOTLOADER;
		m_szDevIDShort += Build.HARDWARE;
		m_szDevIDShort += Build.TYPE;
		m_szDevIDShort += Build.TAGS;
		m_szDevIDShort += Build.FINGERPRINT;
		m_szDevIDShort += Build.HOST;
		m_szDevIDShort += Build.USER;

		// Android 手机的 ANDROID_ID
		String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 拼装 deviceId
		String uniqueDeviceId = szImei + m_szDevIDShort + m_szAndroidID;

		// 对这些数据再次算 MD5
		MessageDigest m = null;
		try
		{
			m = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// The digest covers the IMEI, the Build string and ANDROID_ID joined together; a null IMEI
		// or ANDROID_ID is joined as the text "null".
		m.update(uniqueDeviceId.getBytes(), 0, uniqueDeviceId.length());
		byte p_md5Data[] = m.digest();
		String uniqueId = "";
		// Each byte is masked to 0..255 and padded to two hex digits, so the 16 MD5 bytes give 32
		// characters; byte 0x0A becomes "0a", later uppercased to "0A".
		for (int i = 0; i < p_md5Data.length; i++)
		{
			int b = (0xFF & p_md5Data[i]);
			// 不足位补 0
			if (b <= 0xF)
			{
				uniqueId += "0";
			}
			uniqueId += Integer.toHexString(b);
		}
		// 转换为大写
		uniqueId = uniqueId.toUpperCase();
		return uniqueId;
	}

	/**
	 * 返回系统当前时间
	 * theFormat 时间格式 "yyyyMMddHHmmss" "yyyyMMdd"
	 */
	public static String getSystemTime(String theFormat)
	{
		// Pattern letters follow SimpleDateFormat with the default locale and time zone;
		// "yyyyMMdd" yields 8 digits.
		SimpleDateFormat sdf = new SimpleDateFormat(theFormat);
		String dateString = sdf.format(new Date());
		return dateString;
	}

	/**
	 * 计算MD5值
	 * @Title: getMD5
	 * @Description: (计算MD5值)
	 * @param text  需要计算的内容
	 * @return
	 */
	public static String getMD5(String text)
	{
		String md5Value = null;
		try
		{
			md5Value = "";
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text hashes according to
			// that charset.
			byte[] buf = text.getBytes();
			byte[] dig = algorithm.digest(buf);
			String temp;
			for (int i = 0; i < dig.length; i++)
			{
				// Negative bytes are shifted by 256 into 0..255: -1 becomes 255, giving "ff". The
				// result is lowercase hex, unlike createFingerprint's uppercase output.
				if (dig[i] < 0)
				{
					temp = Integer.toHexString(dig[i] + 256);
				}
				else
				{
					temp = Integer.toHexString(dig[i]);
				}
				if (temp.length() < 2)
				{
					temp = "0" + temp;
				}
				md5Value += temp;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			md5Value = null;
		}
		return md5Value;
	}
}
