/*
 * Converts amounts and card numbers to fixed card or display formats and wraps Gson for JSON.
 * DealRechage uses cardPanFormat, transToBean and caculateAdd, and DataUtils relies on transToBean
 * returning null for bad input.
 */
package com.dalsanex.ecash.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.google.gson.Gson;
import com.dalsanex.tsm.util.StringUtils;

/**
 * 
 * 数据的格式的转换
 * 
 */
public class TransUtils {
	/**
	 * 交易扣款金额格式 左补零，不含小数点，12位长
	 * 
	 * @param transAmount
	 *            金额
	 * @return 返回为左补零12位长的金额
	 */
	public static String transAmount(String transAmount) {
		int i;
		for (i = 0; i < transAmount.length(); i++) {
			if (transAmount.charAt(i) == '.'
					&& (transAmount.length() - i - 1) > 2) {
				break;
			}

		}

		// After this loop i is the dot position, or the string length when there is no dot; a one-
		// or zero-digit fraction is padded to two digits first.
		for (i = 0; i < transAmount.length(); i++) {
			if (transAmount.charAt(i) == '.') {
				if (transAmount.length() - i - 1 == 2) {
					break;
				} else if (transAmount.length() - i - 1 == 1) {
					transAmount += "0";
					break;
				} else if (transAmount.length() - i - 1 == 0) {
					transAmount += "00";
					break;
				}

			}
		}

		// Without a dot the amount gets "00", and with a dot the dot is removed, before
		// left-padding to 12. For example, "8" gives "000000000800" and "12.5" gives
		// "000000001250".
		if (i == transAmount.length()) {
			transAmount += "00";
			while (transAmount.length() < 12) {
				transAmount = "0" + transAmount;
			}
		} else {
			transAmount = transAmount.substring(0, i)
					+ transAmount.substring(i + 1, transAmount.length());
			while (transAmount.length() < 12) {
				transAmount = "0" + transAmount;
			}
		}

		return transAmount;
	}

	/**
	 * 写卡操作相关方法 传进来的是元，转成分
	 * 
	 * @param sendMoney
	 * @return
	 */
	public static String toMoney(String sendMoney) {
		String amountString = "";
		// Commas are stripped, the value is multiplied by 100 and the fraction dropped: "1,000.5"
		// gives 100050, returned as "100050".
		BigDecimal money = BigDecimal.valueOf(Double.parseDouble(transMoney(sendMoney))).movePointRight(2).setScale(0, RoundingMode.DOWN);
		String temp = money.toPlainString();
		int index = temp.indexOf(".");
		if (-1 != index) {
			temp = StringUtils.subString(temp, 0, index);
		}
		amountString = temp;
		return amountString;
	}

	// 去掉金额中的逗号
	public static String transMoney(String sendMoney) {

		if (sendMoney.contains(",")) {
			String moneys[] = sendMoney.split(",");
			String temp = "";
			for (int i = 0; i < moneys.length; i++) {
				temp += moneys[i];
			}
			sendMoney = temp;
		}
		return sendMoney;
	}

	/**
	 * 卡号显示处理：保留卡号的前四位及后四位，中间卡号用*代替显示
	 * 
	 * @param strPan
	 *            卡号
	 * @return 卡号组织后的结果 8888********8888
	 */
	public static String cardPanFormat(String strPan) {

		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(strPan)) {
			strPan = "";
		} else {
			LogUtils.logi("StringUtils::cardPanFormat", "length" + strPan.length());

			// Everything from the first "F" on is cut off before masking, so only the first and
			// last four remaining characters stay visible around eight asterisks.
			if (strPan.contains("F")) {
				strPan = StringUtils.subString(strPan, 0, strPan.indexOf("F"));
			}
			// 前四位
			int nLen = strPan.length();
			String sHead = StringUtils.subString(strPan, 0, 4);
			// 后四位
			String sEnd = StringUtils.subString(strPan, nLen - 4, nLen);
			// 中间固定用8个*代替
			strPan = sHead + genStr(8, "*") + sEnd;
		}

		return strPan;
	}

	/**
	 * 获取指定长度的*
	 * 
	 * @param nLength
	 *            组成的长度
	 * @param splitStr
	 *            分割的符号
	 * @return 指定分割符号的字符串
	 */
	public static String genStr(int nLength, String splitStr) {
		// Repeats splitStr nLength times; zero or a negative length gives an empty string.
		StringBuffer returnStr = new StringBuffer();
		for (int i = 0; i < nLength; i++)
			returnStr.append(splitStr);
		return returnStr.toString();
	}

	/**
	 * 
	 * @see 卡号处理返回实际的卡号
	 * @param strPan
	 *            处理前的卡号
	 * @return 处理后的卡号
	 */
	public static String subCard(String strPan) {

		// Same "F" cut as cardPanFormat, but without masking.
		if (TextUtils.isEmpty(strPan))
			strPan = "";
		else {
			LogUtils.logi("StringUtils::cardPanFormat", "length" + strPan.length());
			if (strPan.contains("F")) {
				strPan = StringUtils.subString(strPan, 0, strPan.indexOf("F"));
			}
		}

		return strPan;
	}

	public static String transToJsonStr(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);

	}

	/**
	 * Any parse exception is swallowed and gives null; DealRechage takes null to mean the text is
	 * not of that type.
	 */
	public static <T> T transToBean(String jsonString, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (Exception e) {

		}
		return t;
	}

	// 计算金额相加
	public static double caculateAdd(String src, String des) {
		double oldMoney = 0.0d;
		double des_Money = 0.0d;
		double newMoney; // 支付金钱、充值的金钱
		// Sums as double, so results carry binary rounding; non-numeric input throws
		// NumberFormatException.
		oldMoney = Double.parseDouble(src);
		des_Money = Double.parseDouble(des);
		newMoney = oldMoney + des_Money;
		return newMoney;
	}
}
