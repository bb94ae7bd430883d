/*
 * Derives per-session DES keys from a ProtectKeyEntity and uses them to encrypt, decrypt and
 * re-encrypt data, compute MAC and TAC values, and guard stored amounts with a check value.
 * GetProtectedKey mixes a SHA-1 of the IMEI with the two 16-character random factors.
 * GetSessionKey encrypts a diversifier chosen by SessionKeyEnum under that protected key. The data
 * methods then use the resulting session key. Every stage returns an empty string on failure, and
 * each caller checks for it before going on. Formatting helpers turn cents into yuan strings and
 * 14-digit timestamps into readable dates.
 */
package com.draledor.hce.alg;

import com.prineno.common.DES_TYPE;
import com.prineno.common.DesUtil;
import com.prineno.common.MAC_TYPE;
import com.prineno.common.PADDING;
import com.prineno.common.TransUtil;

public class WalletAlg extends DesUtil {

	private static byte PAD[] = { (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte iv_zero[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };


	/**
	 * 生成保护密钥
	 * 
	 * @param keyentity
	 *            密钥数据实体类
	 * @return 密钥体字符串
	 */
    protected String GetProtectedKey(ProtectKeyEntity keyentity) {
        // Fails with "" when the IMEI is missing or either random factor is not exactly 16
        // characters.
        String sImei = keyentity.getimei();
        //卡随机因子
        String sCardRan = keyentity.getsalt();
        //云端随机因子
        String sCloudRan = keyentity.gethandshake();
        // 判断参数是否冲突
        if (sImei == null || sImei.length() == 0 || sCardRan.length() != 16 || sCloudRan.length() != 16) {
            return "";
        }

        // IMEI做SHA
        String sImeiKey = SHA_1(sImei);
        //判断SHA1的值是否正确
        if (sImeiKey.length() != 40) {
            // A hex SHA-1 digest is 40 characters. Any other length means hashing failed.
            return "";

        }
        // 类型判断，提取其中32字节
        String sBuff = new String();

        // Only versions 1 and 2 are defined. Any other version yields "", so every session key
        // derived from that entity fails as well.
        switch (keyentity.getalgversion()) {
            case 1:
                //v1密钥协商算法:key = SHA1(IMEI)的前半部分8字节并上SHA1(IMEI)的后半部分8字节
                String skey = sImeiKey.substring(0, 16) + sImeiKey.substring(sImeiKey.length() - 16);
                // The 40-character digest gives up its first 16 and last 16 characters, and its
                // middle 8 are dropped. The resulting 32 characters are xored with the 32
                // characters of card random plus cloud random.
                sBuff = xor(skey, sCardRan + sCloudRan);

                break;
            case 2:
                // Version 2 uses the same two 16-character slices in swapped order.
                skey = sImeiKey.substring(sImeiKey.length() - 16) + sImeiKey.substring(0, 16);
                sBuff = xor(skey, sCardRan + sCloudRan);

                break;
            default:
                return "";
        }

        return sBuff;
    }

	//获取会话密钥
	protected String GetSessionKey( ProtectKeyEntity keyentity, SessionKeyEnum keyenum)
	{
		String sRes = new String();
		//卡随机因子
	        String sCardRan = keyentity.getsalt();
	        //云端随机因子
	        String sCloudRan = keyentity.gethandshake();
	        // 判断参数是否冲突
	        if (sCardRan.length() != 16 || sCloudRan.length() != 16)
	        {
	            return "";

	        }
	        //Session加密分散因子
	        String sDiv1 = sCardRan.substring(0,12) + "F001" + sCloudRan.substring(0,12) + "0F01";
	        String sDiv2 = sCardRan.substring(0,12) + "F002" + sCloudRan.substring(0,12) + "0F02";
	        String sDiv3 = sCardRan.substring(0,12) + "F003" + sCloudRan.substring(0,12) + "0F03";

	        //生成保护密钥
	        String skey = GetProtectedKey(keyentity);
	        if (skey.equals("") || skey.length() == 0)
	        {
	            return "";
	        }
	        switch (keyenum)
	        {
	            case SESSION_DATA_KEY_E:
	            	sRes = DesEnData(skey, sDiv1, DES_TYPE.DES2_ECB, PADDING.PADDING,"");
	                break;
	            case SESSION_KEY_KEY_E:
	            	sRes = DesEnData(skey, sDiv2, DES_TYPE.DES2_ECB, PADDING.PADDING,"");
	                break;
	            case SESSION_MENOY_KEY_E:
	            	sRes = DesEnData(skey, sDiv3, DES_TYPE.DES2_ECB, PADDING.PADDING,"");
	                break;
	            default:
	            	sRes = "";
	        }

	        return sRes;
	}

	/**
	 * 解密数据函数
	 * 
	 * @param keyentity
	 *            密钥数据实体类
	 * @param keyenum
	 *            会话密钥枚举（解密用）
	 * @param sData
	 *            加密数据
	 * @return 明文字符串
	 */
	public String DeData(ProtectKeyEntity keyentity, SessionKeyEnum keyenum, String sData) {

		String sRes = new String();

		// 获取会话密钥
		String skey = GetSessionKey(keyentity, keyenum);

		// 判断会话密钥是否正确
		if (skey.equals("") || skey.length() == 0)
			return "";

		// 解密，返回明文
		sRes = DesDeData(skey, sData, DES_TYPE.DES2_ECB, "", PADDING.ALLPADDING);
        // The decrypted output is hex. It is turned back into bytes and then into text with the
        // platform default charset. This mirrors EnData, which hex-encodes the text's
        // default-charset bytes before encrypting.
        sRes = new String(TransUtil.HexString2Bytes(sRes));
		return sRes;
	}

	/**
	 * 接口：加密数据函数
	 * 
	 * @param keyentity
	 *            密钥数据实体类
	 * @param keyenum
	 *            会话密钥枚举（加密用）
	 * @param sData
	 *            待加密数据
	 * @return 密文字符串
	 */
	public String EnData(ProtectKeyEntity keyentity, SessionKeyEnum keyenum, String sData) {
		String sRes = new String();
		//根据数据选择对应的加密密钥
		String skey = GetSessionKey(keyentity, keyenum);
		//判断会话密钥是否正确
		 if (skey.equals("") || skey.length() == 0)
			 return "";
		//数据加密
		sRes = DesEnData(skey,TransUtil.Bytes2HexString(sData.getBytes()),DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		return sRes;
	}

	/**
	 * 数据级联接口：级联加解密数据
	 * 
	 * @param sData
	 *            待解密数据
	 * @param keyentity1
	 *            密钥数据实体类1（用于相对容器）
	 * @param keyenum1
	 *            会话密钥枚举1（解密用）
	 * @param keyentity2
	 *            密钥数据实体类2（用于相对容器）
	 * @param keyenum2
	 *            会话密钥枚举2（加密用）
	 * @return 密文字符串
	 */
	public String TransDes(String sData, ProtectKeyEntity keyentity1, SessionKeyEnum keyenum1,
			ProtectKeyEntity keyentity2, SessionKeyEnum keyenum2) {
		String sRes = new String();
		// 解密
		String sTemp = DeData(keyentity1, keyenum1, sData);
		// An empty result means the decryption under the first key context failed. Re-encryption
		// under the second context is skipped.
		if (sTemp.length() == 0)
			return "";

		// 加密
		sRes = EnData(keyentity2, keyenum2, sTemp);

		return sRes;
	}

	/**
	 * 接口：计算MAC
	 * 
	 * @param key
	 *            解密密钥
	 * @param sessionKey
	 *            PurseMAC密钥
	 * @param sDiv
	 *            加密分散因子
	 * @param data
	 *            加密数据
	 * @return 返回计算后的MAC
	 */
	public String Mac(ProtectKeyEntity key, KeyEntity sessionKey, String sDiv, String data) {
		// 解密SessionMAC
		SessionKeyEnum type = SessionKeyEnum.SESSION_KEY_KEY_E;
		// The session MAC key arrives encrypted. It is decrypted under the SESSION_KEY_KEY_E
		// session key of the given entity.
		String sKey = DeData(key, type, sessionKey.getenkey());
		String sSessionKey = new String();
		// 分散转换，分散因子无效时使用空密钥
		if(TransUtil.Judge(sDiv))
			sSessionKey = DesEnData(sKey, sDiv, DES_TYPE.DES2_ECB, PADDING.PADDING,"");

		// 计算MAC
		return Mac(sSessionKey,data,MAC_TYPE.ALG1,"",PADDING.ALLPADDING).substring(0,8);
	}

	/**
	 * 接口：取交易验证码
	 * 
	 * @param key
	 *            解密密钥
	 * @param sessionKey
	 *            PurseMAC密钥
	 * @param data
	 *            加密数据
	 * @return 返回计算后的TAC
	 */
	public String Tac(ProtectKeyEntity key, KeyEntity sessionKey, String data) {

		// 解密SessionMAC
		SessionKeyEnum type = SessionKeyEnum.SESSION_KEY_KEY_E;
		String sKey = DeData(key, type, sessionKey.getenkey());
		if (sKey.equals("") || sKey.length() == 0)
			return "";
		String sSessionKey = new String();

		// 左右两半异或得到TAC密钥
		sSessionKey = xor(sKey.substring(0, 16), sKey.substring(16));

		// 计算MAC
		return Mac(sSessionKey,data,MAC_TYPE.ALG1,"",PADDING.ALLPADDING).substring(0,8);
	}

	/**
	 * 金额校验
	 * 
	 * @param sData
	 *            传入原始数
	 * @return 金额字符串
	 */
	public String CheckMoney(String sData) {
		String szKey = "0000000000000000";
		String sRes = new String();
		String sTemp = new String();
		// 检查sData长度，应该是14
		if (sData.length() != 14) {
			return "";
		}
		// The input is 8 characters of amount followed by a 6-character check. The amount is
		// returned when the recomputed check matches, "0" when it does not, and "" when the length
		// is wrong.
		sRes = sData.substring(0, 8);
		sTemp = sData.substring(8, 14);
		// 通过DES产生校验
		String sDecCom = DesEnData(sRes + "00000000", szKey, DES_TYPE.DES_ECB,PADDING.PADDING,"").substring(0, 6);
		// 比较产生的校验是否正确
		if (!sDecCom.equals(sTemp))
			sRes = "0";
		return sRes;
	}

	/**
	 * 金额保护
	 * 
	 * @param sData
	 *            传入原始数
	 * @return 金额字符串
	 */
	public String StoreMoney(String sData) {
		String szKey = "0000000000000000";
		String sRes = new String();
		// 检查sData长度，应该是8
		if (sData.length() != 8) {
			return "";
		}
		// 通过DES产生校验
		sRes = DesEnData(sData + "00000000", szKey, DES_TYPE.DES_ECB,PADDING.PADDING,"").substring(0, 6);
		// 拼接校验值
		sRes = sData + sRes;
		return sRes;
	}

	public String StoreMoney(int data) {
		String szKey = "0000000000000000";
		String sRes = new String();
		String sTemp = new String();
		// %08x yields exactly 8 lowercase hex digits, for example 100 gives "00000064". A negative
		// int prints as its 8-digit two's-complement form, so this overload needs no length check.
		sTemp = String.format("%08x", data);
		sRes = sTemp;
		sTemp = DesEnData(sTemp + "00000000", szKey, DES_TYPE.DES_ECB,PADDING.PADDING,"");
		sRes += sTemp.substring(0, 6);
		return sRes;
	}

	/**
	 * 十进制分转元
	 * 
	 * @param 字符串分
	 * @return 字符串元
	 */

	public String ToMoney(String sMoney) {
		String sBalance = new String();
		String sTemp = new String();
		int nbalLen = 0;
		// Throws NumberFormatException for non-numeric input. For example, "5" gives "0.05" and
		// "12345" gives "123.45".
		int nMoney = Integer.parseInt(sMoney);
		if (nMoney == 0)
			sBalance = "0.00";
		else if (nMoney < 100)
			sBalance = "0." + String.format("%02d", nMoney);
		else {
			sBalance = "" + nMoney;
			nbalLen = sBalance.length();
			sTemp = sBalance.substring(0, nbalLen - 2);
			sTemp += "." + sBalance.substring(nbalLen - 2);
			sBalance = sTemp;
		}
		return sBalance;
	}

	public String ToMoney(int nMoney) {
		String sBalance = new String();
		if (nMoney == 0)
			sBalance = "0.00";
		else if (nMoney < 100)
			sBalance = "0." + String.format("%02d", nMoney);
		else {
			sBalance = nMoney + "";
			int nbalLen = sBalance.length();
			// Values of 100 or more get a point inserted before the last two digits, for example
			// 250 gives "2.50".
			sBalance = sBalance.substring(0, nbalLen - 2) + "." + sBalance.substring(nbalLen - 2);
		}
		return sBalance;
	}

	/**
	 * 十进制时间转年月日时分秒
	 * 
	 * @param 字符串时间
	 * @return 字符串年月日时分秒
	 */

	public String ToDate(String sStr) {
		String sYY = new String();
		String sMM = new String();
		String sDD = new String();
		String sHH = new String();
		String smm = new String();
		String ss = new String();

		// Expects at least 14 characters in yyyyMMddHHmmss order and returns "yyyy/MM/dd
		// HH:mm:ss". Shorter input throws StringIndexOutOfBoundsException.
		sYY = sStr.substring(0, 4);
		sMM = sStr.substring(4, 6);
		sDD = sStr.substring(6, 8);
		sHH = sStr.substring(8, 10);
		smm = sStr.substring(10, 12);
		ss = sStr.substring(12, 14);
		return sYY + "/" + sMM + "/" + sDD + " " + sHH + ":" + smm + ":" + ss;

	}
}
