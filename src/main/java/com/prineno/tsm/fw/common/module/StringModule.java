package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.util.StrUtil;
import com.prineno.tsm.fw.common.util.TransUtil;

public class StringModule {
	StringModule() {

	}

	/**
	 * 按位获取字符串
	 * 
	 * @param sStr
	 *            要操作的字符串
	 * @param nBegin
	 *            起始位（英文字符）
	 * @param nEnd
	 *            结束位（英文字符）
	 * @return 返回获取到的字符串
	 */
	public static String substr(String sStr, Integer nBegin, Integer nEnd) {
		// nEnd is exclusive, so substr("ABCDEF", 1, 3) gives "BC". Indexes outside the string
		// throw.
		return sStr.substring(nBegin, nEnd);
	}

	/**
	 * 获取字符串长度
	 * 
	 * @param sStr
	 *            源字符串
	 * @return 字符串长度
	 */
	public static Integer len(String sStr) {
		return sStr.length();
	}

	/**
	 * 对字符串sStr和sStr1进行异或，结果为十六进制表示的字符串
	 * 
	 * @param sStr
	 *            十六进制字符串
	 * @param sStr1
	 *            十六进制字符串
	 * @return 异或结果
	 */
	public static String xor(String sStr, String sStr1) {
		// 将字符串转换为十六进制的byte数组
		byte[] szData = StrUtil.hexString2Bytes(sStr);
		byte[] szData1 = StrUtil.hexString2Bytes(sStr1);
		int nItem = 0;

		// 求异或
		for (nItem = 0; nItem < szData.length; nItem++) {
			// sStr decides the length. sStr1 must be at least as long, and any extra bytes in it
			// are ignored. Example: xor("0F", "FF") gives "F0".
			szData[nItem] ^= szData1[nItem];
		}

		String sRet = StrUtil.bytes2HexString(szData);
		return sRet;
	}

	/**
	 * 对字符串sStr取反，结果为十六进制表示的字符串
	 * 
	 * @param sStr
	 *            原字符串
	 * @return 取反结果
	 */
	public static String negate(String sStr) {
		// 将字符串转换为十六进制的byte数组
		byte[] szData = StrUtil.hexString2Bytes(sStr);
		int nItem = 0;

		// 取反
		for (nItem = 0; nItem < szData.length; nItem++) {
			// Flips every bit of each byte, so "0F00" gives "F0FF".
			szData[nItem] ^= 0xFF;
		}

		return StrUtil.bytes2HexString(szData);
	}

	/**
	 * 将十六进制表示的字符串转换为Integer
	 * 
	 * @param sStr
	 *            十六进制表示的字符串
	 * @return 整型数值
	 */
	public static Integer hexstrtoint(String sStr) {
		// Values above 7FFFFFFF, or non-hex input, throw NumberFormatException.
		Integer n = Integer.parseInt(sStr, 16);
		return n;
	}

	/**
	 * 将整形类型转为字符串类型
	 * 
	 * @param n
	 *            源数值
	 * @param nLen
	 *            输出的字符串长度（未使用）
	 * @return 字符串
	 */
	public static String int2string(Integer n, Integer nLen) {
		return n.toString();
	}

	/**
	 * 将整形数据转成为格式化十六进制字符串
	 * 
	 * @param n
	 *            源数值
	 * @param nLen
	 *            输出的字符串长度
	 * @return 格式化十六进制字符串
	 */
	public static String int2hexstring(Integer n, Integer nLen) {
		// nLen is a minimum width with zero fill. int2hexstring(10, 4) gives "000A", and longer
		// values are not cut.
		String sFromt = "%0" + nLen + "X";
		return String.format(sFromt, n);
	}

	/**
	 * 将字符串转换成ASCII码表示
	 * 
	 * @param sStr
	 *            源字符串
	 * @return ASCII码表示字符串
	 */
	public static String string2ascii(String sStr) {
		StringBuffer sbu = new StringBuffer();
		String s = "";
		try {
			byte[] chars = sStr.getBytes("US-ASCII");
			for (int i = 0; i < chars.length; i++) {
				if (i != chars.length - 1) {
					// Each byte becomes its hex code, so "AB" gives "4142".
					sbu.append(String.format("%02x", chars[i]));
				} else {
					sbu.append(String.format("%02x", chars[i]));
				}
			}
			return sbu.toString();
		} catch (Exception ex) {
		}
		return s;
	}

	/**
	 * 去除文件扩展名
	 * 
	 * @param sFileName
	 *            源文件名
	 * @return 无扩展名的文件名
	 */
	public static String clearSuffix(String sFileName) {
		sFileName = sFileName.substring(sFileName.lastIndexOf("/") + 1);

		// Only the last extension is removed: "/a/b.tar.gz" gives "b.tar". A name with no dot
		// throws.
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("."));

		return sFileName;
	}

	/**
	 * 获取文件名（含扩展名）
	 * 
	 * @param sFileName
	 *            文件所在绝对路径
	 * @return 文件名
	 */
	public static String getFileName(String sFileName) {
		sFileName = sFileName.substring(sFileName.lastIndexOf("/") + 1);

		return sFileName;
	}

	/**
	 * 获取文件所在路径
	 * 
	 * @param sFileName
	 *            文件所在绝对路径
	 * @return 文件所在路径
	 */
	public static String getFilePath(String sFileName) {
		// "/a/b/c.txt" gives "/a/b". A name with no "/" throws.
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("/"));

		return sFileName;
	}

	/**
	 * 获取文件所在父路径
	 * 
	 * @param sFileName
	 *            文件所在绝对路径
	 * @return 文件所在父路径
	 */
	public static String getFileParentPath(String sFileName) {
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("/"));

		// Drops two levels: "/a/b/c.txt" gives "/a".
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("/"));

		return sFileName;
	}

	public static String ascii2string(String ASCIIs) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = new String[ASCIIs.length() / 2];
		// Reads two hex digits per character, so "4142" gives "AB". A trailing odd digit is
		// ignored.
		for (int nItem = 0; nItem < ASCIIs.length() / 2; nItem++) {
			chars[nItem] = ASCIIs.substring(nItem * 2, nItem * 2 + 2);
		}
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i], 16));
		}

		return sbu.toString();
	}

	/**
	 * key奇校验
	 * 
	 * @param sStr
	 *            需要算校验的key
	 * @return 奇校验后的Key
	 */
	public static String ParityCheck(String sStr) {
		byte[] szData = StrUtil.hexString2Bytes(sStr);
		int nItem = 0;
		int nCount = 0;// 计算出 1 的个数
		byte chIn = 0;// 输入字节
		byte chOut = 0;// 输出字节

		for (nItem = 0; nItem < szData.length; nItem++) {
			chIn = szData[nItem];
			nCount = 0;
			// Counts only bits 1 to 7, then sets or clears bit 0 so that each byte has an odd
			// number of 1 bits. Example: 00 becomes 01, and 03 becomes 02.
			for (int nBit = 1; nBit < 8; nBit++) {
				if (((chIn >> nBit) & 0x1) == 0x1)
					nCount++;
			}

			if (nCount % 2 == 0)
				chOut = (byte) (chIn | 0x1);
			else
				chOut = (byte) (chIn & 0xFE);

			szData[nItem] = chOut;
		}
		return StrUtil.bytes2HexString(szData);
	}

	public static String StrToAcsii(String sMsg) {
		return TransUtil.StrToAcsii(sMsg);
	}

	public String AcsiiToStr(String sMsg) {
		return TransUtil.ascii2string(sMsg);
	}

	public static String ClearPadding(String sData) {
		// Drops the trailing "00" bytes and the "80" byte before them. Returns "" when that
		// padding is missing.
		int nEnd = sData.length();
		while (nEnd >= 2 && sData.substring(nEnd - 2, nEnd).equals("00"))
			nEnd -= 2;
		if (nEnd >= 2 && sData.substring(nEnd - 2, nEnd).equals("80"))
			return sData.substring(0, nEnd - 2);
		else
			return "";
	}

	public static String ClearHeaderZero(String sData) {
		// Strips only one leading "00". Input shorter than 2 characters throws.
		if (sData.substring(0, 2).equals("00"))
			return sData.substring(2, sData.length());
		else
			return sData;
	}
}
