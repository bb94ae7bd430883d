/*
 * Turns amount text into whole-cent digit strings, strips thousands commas, masks or trims card
 * numbers at their first F, and moves beans to and from JSON with Gson. toMoney relies on
 * transMoney to remove commas before parsing, and every method is static with no shared state.
 */
package com.dalsanex.tongren.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

import com.google.gson.Gson;
import com.dalsanex.tsm.util.StringUtils;

public class TransUtils {

	/**
	 * Returns at least 12 digits of cents: the fraction is padded to two places, the point is
	 * removed and zeros are added on the left, and longer results are not cut. Example: "12.5"
	 * becomes "12.50", then "1250", then "000000001250".
	 */
	public static String transAmount(String transAmount){
		String returnAmount = transAmount;
		int i = 0;
		for (i=0; i < transAmount.length(); i++) {
			if ('.' == transAmount.charAt(i)) {
				if (transAmount.length()-i-1 > 2) {
					break;
				}
			}
		}
		
		// Stops i at the first point followed by at most two digits; with no such point, i runs to
		// the length.
		for (i=0; i < transAmount.length(); i++) {
			if ('.' == transAmount.charAt(i)) {
				if (transAmount.length()-i-1 == 2) {
					
					/*金额 999999999999小于12位补0，999999999999.00转为99999999999900
					 * 
					 * */
					break;
				}
				
				if (transAmount.length()-i-1 == 1) {
					returnAmount = transAmount;
					returnAmount += "0";
					break;
				}
				
				if (transAmount.length()-i-1 == 0) {
					returnAmount = transAmount;
					returnAmount += "00";
					break;
				}
			}
		}
		
		// No point was kept, so the text is taken as whole units and "00" supplies the cents, e.g.
		// "100" gives "000000010000".
		if(i ==transAmount.length()){
			returnAmount +="00";
			while(returnAmount.length()<12){
				returnAmount = "0" + returnAmount;
			}
		}else{
			returnAmount = returnAmount.substring(0, i) + returnAmount.substring(i + 1, returnAmount.length());
			while(returnAmount.length()<12){
				returnAmount = "0" + returnAmount;
			}
		}
		return returnAmount;
	}
	/**
	 * Strips commas, multiplies by 100 and drops any digits after the point of the plain
	 * decimal text. Example: "1,234.5" gives 123450, returned as "123450".
	 */
	public static String toMoney(String sendMoney){
		BigDecimal money=BigDecimal.valueOf(Double.parseDouble(TransUtils.transMoney(sendMoney))).movePointRight(2);
		String temp=money.toPlainString();
		int index=temp.indexOf(".");
		if(-1!=index){
			temp= StringUtils.subString(temp,0,index);
		}
		return temp;
	}
	/*
	 * 金額去分隔符
	 */
	public static String transMoney(String sendMoney) {
		// Joining the comma-split pieces drops every comma, e.g. "1,234.5" gives "1234.5".
		String money = "";
		if (sendMoney.contains(",")) {
			String[] moneys = sendMoney.split(",");
			for (int i = 0; i < moneys.length; i++) {
				money = money + moneys[i];
			}
		} else {
			money = sendMoney;
		}
		return money;
	}
	
	/**
	 * Keeps the first and last four digits around eight asterisks after cutting any F padding, so
	 * "6222021234567890FF" gives "6222********7890"; empty or null input gives "".
	 */
	public static String cardPanFormat(String s){
	        String ss="";
	        if(TextUtils.isEmpty(s)){
	        	return ss;
	        }
	        LogUtils.logi("StringUtils::cardPanFormat","length"+s.length());
	        if (s.contains("F")) {
				s = StringUtils.subString(s, 0, s.indexOf("F"));
			}
	        int nLen=s.length();
	        String sHead=StringUtils.subString(s, 0, 4);
	        String sEnd=StringUtils.subString(s, nLen-4, nLen);
	        ss=sHead+genStr(8, "*")+sEnd;
	        return ss;
	        
	    }
	 /**
	  * A num of zero or less returns an empty string.
	  */
	 public static String genStr(int num, String s1) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < num; i++) {
				sb.append(s1);
			}
			return sb.toString();
	 }
	
	 /**
	  * Only cuts before the first F, without masking; empty or null input gives "".
	  */
	 public static String subCard(String s){
	        String ss="";
	        if(TextUtils.isEmpty(s)){
	        	return ss;
	        }
	        LogUtils.logi("StringUtils::cardPanFormat","length"+s.length());
	        if (s.contains("F")) {
				s = StringUtils.subString(s, 0, s.indexOf("F"));
			}
	        ss=s;
	        return ss;
	        
	    }
	 /**
	 * 将javabean转化为json字符串
	 */
	public static String transToJsonStr(Object object){
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
	/**
	 * 将json字符串转化为bean，解析失败时返回null
	 */
	public static<T> T transToBean(String jsonString,Class<T> cls){
		T t = null ;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (Exception e) {
		}
		return t ;
	}
	
	/**
	 * 计算充值后的余额
	 */
	public static double caculateAdd(String origAmount,String rechargeAmount){
		Double transResult = 0.0;
		
		// Either string failing to parse as a double throws NumberFormatException.
		Double origMoney = Double.parseDouble(origAmount);
		Double rechargeMoney = Double.parseDouble(rechargeAmount);
		
		transResult = origMoney + rechargeMoney;
		
		return transResult;
	}
}
