/*
 * Date and time helpers: two of them compare text timestamps by parsing them, and two format the
 * current clock as text. The compare methods expect dash-separated input while the getters produce
 * slashes, so getter output fails to parse and compares as false.
 */
package com.prineno.tsm.fw.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类中封装一些常用的方法
 * 
 */
public class TimeUtil {

	/**
	 * 比较日期大小，当前日期不晚于 sDate 时返回 true
	 * 
	 * @param sDate
	 * @param sCurDate
	 * @return
	 */
	public static boolean DiffDate(String sDate, String sCurDate) {
		boolean bFlag = false;
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
		// being shared.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		Date curDate;
		try {
			date = df.parse(sDate);
			curDate = df.parse(sCurDate);
			// Equal values give true; any parse failure, including null input, leaves bFlag false.
			if (curDate.getTime() <= date.getTime())
				bFlag = true;
		}
		catch (Exception e) {
		}

		return bFlag;
	}

	/**
	 * 比较时间大小，当前时间不晚于 sTime 时返回 true
	 * 
	 * @param sTime
	 * @param sCurTime
	 * @return
	 */
	public static boolean DiffTime(String sTime, String sCurTime) {
		boolean bFlag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		Date curDate;
		try {
			// Seconds count here, so 10:00:00 against a current time of 10:00:01 gives false.
			date = df.parse(sTime);
			curDate = df.parse(sCurTime);
			if (curDate.getTime() <= date.getTime())
				bFlag = true;
			else
				bFlag = false;

		}
		catch (Exception e) {
		}

		return bFlag;
	}

	/**
	 * 获取当前时间 yyyy/MM/dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String GetTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sDateTime;

		try {
			sDateTime = dateFormat.format(new Date());
		}
		catch (Exception e) {
			e.printStackTrace();
			sDateTime = "";
		}

		return sDateTime;
	}

	/**
	 * 获取当前日期 yyyy/MM/dd
	 * 
	 * @return
	 */
	public static String GetDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		String sDateTime;

		try {
			sDateTime = dateFormat.format(new Date());
		}
		catch (Exception e) {
			e.printStackTrace();
			sDateTime = "";
		}

		return sDateTime;
	}

}
