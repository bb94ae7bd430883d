/*
 * Turns price text into a string with exactly two decimals by trimming or padding the digits after
 * the point, never rounding, and left-pads an integer with zeros to a fixed width.
 */
package com.melnevo.android.paytype;

/**
 * 货币格式化工具类
 * 
 */
public class PayUtlis {
	/**
	 * 格式化价格
	 * @param price 要格式化的价格
	 */
	public static String formatPrice(String price) {
		String result = price;
		if (result.contains(".")) {
			String[] str = result.split("\\.");
			// With more than one point, only the first two pieces are kept and formatted again, so
			// "1.2.3" becomes "1.20".
			if (str.length >= 3) {
				if (str[1]==null||str[1].length() <= 0) {
					result = formatPrice(str[0]);
				} else {
					result = formatPrice(str[0]+"."+str[1]);
				}
			} else if (str.length == 2) {
				// 如果是以.开头，那么结果为0
				if (str[0]==null||str[0].length()<=0) {
					result = "0.00";
				} else {
					// 如果首字母为0，也认为是0
					char[] chars = str[0].toCharArray();
					String first = chars[0] + "";
					
					if (chars.length > 1 && first.equals("0")) {
						result = "0.00";
					} 
					// 如果是正常的小数，看看尾数是不是2位或1位
					else { 
						char[] charsR = str[1].toCharArray();
						if (charsR.length == 1) {
							result += "0";
						} else if (charsR.length > 2) {
							// Extra fraction digits are cut, not rounded: "12.345" gives "12.34".
							result = str[0] + "." + charsR[0] + charsR[1];
						} 
					}
				}
			}
		} else {
			char[] chars = result.toCharArray();
			if(chars.length<=0){
				result="0.00";
			}else{
			String first = chars[0] + "";
			if (chars.length > 1 && first.equals("0")) {
				result = "0.00";
			} else {
				result += ".00";
			}
			}
		}
		return result;
	}

	public static String setPrice(int price, int ptf) {
		String p = price + "";
		int plen = p.length();
		// setPrice(5, 3) pads "5" with "00" to give "005"; when ptf is not above the digit count,
		// strCopy appends nothing and the number comes back unchanged.
		String pre = strCopy("0", ptf - plen);
		return pre + p;
	}

	public static String strCopy(String s, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
