/*
 * Computes and checks message MACs with triple DES in CBC mode, and decrypts fields that may carry
 * a trailing F pad. CalcMac converts the key, data and a fixed IV string to bytes through
 * ConversionTools. It pads the data to 8-byte blocks, expands a 16-byte key to 24 bytes, and keeps
 * the last cipher block from tdes_cbc_encrypt as the MAC. All methods are static and share no
 * state.
 */
package com.quarotor.pay.pulgin.dataUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TSMUtil {

	public TSMUtil() {
	}

	/**
	 * 计算报文的MAC值
	 * 
	 * @param skmac
	 * @param indata
	 * @return mac
	 */
	public static String CalcMac(String skmac, String indata) {
		// The IV is fixed, so the same key and data always give the same MAC.
		String ivs = "0000000000000000";
		String data_str_padding = indata;

		// If the text length is a multiple of 16, an extra block is appended as text before byte
		// conversion. Other lengths rely on dataPadding to add the 0x80 marker.
		if (indata.length() % 16 == 0) {
			data_str_padding = indata + "8000000000000000";
		}

		byte[] keyByte = ConversionTools.stringToByteArr(skmac);
		byte[] dataByte = ConversionTools.stringToByteArr(data_str_padding);
		byte[] ivsByte = ConversionTools.stringToByteArr(ivs);
		// NoPadding CBC needs whole 8-byte blocks. keyPadding returns null unless the key converts
		// to exactly 16 bytes.
		byte[] dataBytePadding = dataPadding(dataByte);
		byte[] keyBytePadding = keyPadding(keyByte);
		

		byte[] output = tdes_cbc_mac(keyBytePadding, dataBytePadding, ivsByte);
		String macFinalString = ConversionTools.ByteArrayToString(output, output.length);
		return macFinalString;
	}

	public static Boolean VerifyMac(String mac, String indata) {
		Boolean result = false;

		try {
			// Recomputes the MAC with the key from KeyManager.getMAK. Any exception is printed and
			// the result stays false, so a failure reads as a mismatch.
			String macFinalString = CalcMac(KeyManager.getMAK(), indata);
			
			// Comparison ignores case.
			result = macFinalString.equalsIgnoreCase(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * An odd-length string gets a trailing F, so "123" becomes "123F". Even-length strings and
	 * null are returned unchanged.
	 */
	public static String paddingWithF(String data) { // DR,DW,MAKUP_SAVE中部分字段的F补位方法
		String result = null;
		if (data == null) {
			result = null;
		} else if (data.length() % 2 == 0) {
			result = data;
		} else {
			result = data + "F";
		}
		return result;
	}

	/**
	 * Only an even-length string ending in F or f loses its last character, so "123F" becomes
	 * "123" and "12FF" becomes "12F". Odd lengths, other endings and null come back unchanged.
	 */
	public static String unpaddingWithF(String data) { // DR,DW,MAKUP_SAVE中部分字段的F去补位方法
		String result = null;
		if (data == null) {
			result = null;
		} else if (data.length() % 2 == 1) {
			result = data;
		} else {
			if (data.substring(data.length() - 1).equalsIgnoreCase("F")) {
				result = data.substring(0, data.length() - 1);
			} else {
				result = data;
			}
		}
		return result;
	}

	/**
	 * Encryption pads before AlgoManager.TDesCryption, and decryption unpads the output
	 * afterwards.
	 */
	public static String TDesCryptionWithPaddingF(String key, String data, boolean encMode, Boolean algoCBC) { // DR,DW,MAKUP_SAVE中部分字段的F补位与F去补位加密方法
		String result = null;
		if (encMode == true) {
			result = AlgoManager.TDesCryption(key, paddingWithF(data), encMode, algoCBC);
		} else {

			String outdata = AlgoManager.TDesCryption(key, data, encMode, algoCBC);
			result = unpaddingWithF(outdata); // 把解密字符串去F补位
		}

		return result;
	}

	/**
	 * Pads to a multiple of 8 with 0x80 and then zeros. For 5 bytes, mod is 5 and paddingLength is
	 * 8, so byte 5 becomes 0x80 and bytes 6 and 7 become 0. An input that is already a multiple of
	 * 8, including an empty one, comes back as the same array with no marker.
	 */
	public static byte[] dataPadding(byte[] bytes) {
		// 数据补齐，以8整除(以0x80...)
		byte[] resultBytes;

		int length = bytes.length;
		int mod = length % 8;
		if (mod != 0) {
			int paddingLength = 8 - mod + length;
			resultBytes = new byte[paddingLength];
			System.arraycopy(bytes, 0, resultBytes, 0, bytes.length);
			resultBytes[length] = (byte) 0x80;

			int i = bytes.length + 1;
			if (paddingLength > i) {
				while (i < paddingLength) {
					resultBytes[i] = 0;
					i++;
				}
			}
		} else {
			resultBytes = bytes;
		}
		return resultBytes;
	}

	/**
	 * Turns a 16-byte key K1||K2 into the 24-byte K1||K2||K1 form. Any other length returns null.
	 */
	public static byte[] keyPadding(byte[] key) {
		// 密钥补齐
		// 密钥是16个byte，补8个byte，d = b || b[0:7]
		byte[] temp;
		int lengthkey = key.length;
		if (lengthkey == 16) {
			temp = new byte[lengthkey + 8];
			System.arraycopy(key, 0, temp, 0, lengthkey);
			System.arraycopy(key, 0, temp, lengthkey, 8);
		} else {
			temp = null;
		}
		return temp;
	}

	/**
	 * The MAC is the final 8-byte cipher block. For 16 bytes of data, bytes 8 to 15 of the output
	 * are copied.
	 */
	public static byte[] tdes_cbc_mac(byte[] key, byte[] data, byte[] iv_byte) {
		byte[] out_put_encrypt = tdes_cbc_encrypt(key, data, iv_byte);

		byte[] out_put = new byte[8];
		System.arraycopy(out_put_encrypt, out_put_encrypt.length - 8, out_put, 0, 8);

		return out_put;
	}

	/**
	 * 数据全部加密，加密算法为3-DES，
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            待加密数据
	 * @return 密文
	 */
	public static byte[] tdes_cbc_encrypt(byte[] key, byte[] data, byte[] iv_byte) {
		// Data length must be a multiple of 8 because NoPadding is used.
		IvParameterSpec iv = new IvParameterSpec(iv_byte);
		SecretKey secureKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, secureKey, iv);
		} catch (InvalidKeyException e2) {
			e2.printStackTrace();
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
		}

		byte[] encrypt_byte = null;

		// Checked exceptions are printed, not rethrown, so a failed doFinal returns null.
		try {
			encrypt_byte = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return encrypt_byte;
	}

	/**
	 * Decrypts the value under key in place, using KeyManager.getSK, then upper-cases it and
	 * optionally converts it with UTF82String. Null or empty values are left alone. Any exception
	 * replaces the value with an empty string. The same map is returned.
	 */
	public static Map<String, Object> DecMapData(Map<String, Object> mapData, String key, Boolean bUTF8, Boolean padF) {
		try {
			String data = (String) mapData.get(key);
			if (data != null && data.equals("") == false) {
				if (padF == true) {
					data = TDesCryptionWithPaddingF(KeyManager.getSK(), data, false, false).toUpperCase();
				} else {
					data = AlgoManager.TDesCryption(KeyManager.getSK(), data, false, false).toUpperCase();
				}

				if (bUTF8 == true) {
					data = ConversionTools.UTF82String(data);
				}

				mapData.put(key, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mapData.put(key, "");
		}

		return mapData;
	}
}
