/*
 * Performs DES and two-key triple-DES encryption, decryption and MAC computation on hex-string
 * data, plus SHA-1 hashing, XOR and bit inversion of hex strings. The public methods DesEnData,
 * DesDeData and Mac switch on an enum and hand off to protected workers. Each worker decodes hex
 * through StrUtil, builds a JCE key, optionally pads with Padding, runs a NoPadding cipher and
 * re-encodes the result as hex. Key length in hex characters selects the variant: 16 for single
 * DES, 32 for triple DES, where the 16 key bytes K1K2 are expanded to K1K2K1. Wrong key lengths
 * and cipher failures yield an empty string rather than an exception.
 */
package com.prineno.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	/**
	 * Source of padding bytes: 0x80 followed by zeros. It is eight bytes long, so any pad of 1 to
	 * 8 bytes can be copied from its start.
	 */
	private static byte[] PAD = {(byte) 0x80,0,0,0,0,0,0,0};
	
	/**
	 * Eight zero bytes, used as the IV whenever no IV string is supplied.
	 */
	private static byte[] iv_zero = new byte[8];
	
	
	/**
	 * 
	 * @param sKey 密钥 16 或者 32位
	 * @param sData 明文数据
	 * @param nType DES的类型 DES2_CBC
	 * @param pad 填充方式 PADDING
	 * @param sIv 初始矢量 CBC必要字段
	 * @return 密文数据
	 */
	public String DesEnData(String sKey, String sData, DES_TYPE nType, 
					PADDING pad, String sIv){
		// Any mode not listed here, such as DES2_ECB_Padding, leaves the result as an empty
		// string.
		String sResult = "";
		
		switch(nType){
		case DES_CBC:
			sResult = DesEnData(sKey, sData, sIv, pad);
			break;
		case DES_ECB:
			sResult = DesEnData(sKey, sData, pad);
			break;
		case DES2_CBC:
			sResult = Des2EnData(sKey, sData, sIv, pad);
			break;
		case DES2_ECB:
			sResult = Des2EnData(sKey, sData, pad);
			break;
		default:
			break;
		}
		
		return sResult;
	}
	
	
	/**
	 * 解密DES
	 * @param sKey 密钥 16 或者 32位
	 * @param sData 密文数据
	 * @param nType DES的类型 DES2_CBC
	 * @param sIv 初始矢量 CBC必要字段
	 * @return 明文数据
	 */
	public String DesDeData(String sKey, String sData, DES_TYPE nType, String sIv){
		// No padding choice is passed down because every worker uses NoPadding. The hex ciphertext
		// must therefore decode to a whole number of 8-byte blocks, or the worker returns an empty
		// string.
		String sResult = "";
		
		switch(nType){
		case DES_CBC:
			sResult = DesDeCbcData(sKey, sData, sIv);
			break;
		case DES_ECB:
			sResult = DesDeEcbData(sKey, sData);
			break;
		case DES2_CBC:
			sResult = Des2DeCbcData(sKey, sData, sIv);
			break;
		case DES2_ECB:
			sResult = Des2DeEcbData(sKey, sData);
			break;
	    case DES2_ECB_Padding:
	    	sResult = Des2DeEcbData_Padding(sKey, sData);
	    	break;
		default:
			break;
		}
		
		return sResult;
	}
	
	/**
	 * 解密DES
	 * @param sKey 密钥 16 或者 32位
	 * @param sData 密文数据
	 * @param nType DES的类型 DES2_CBC
	 * @param sIv 初始矢量 CBC必要字段
	 * @param padding 填充方式 PADDING 或 ALLPADDING 时移除填充
	 * @return 明文数据
	 */
	public String DesDeData(String sKey, String sData, DES_TYPE nType, 
				String sIv, PADDING padding){
		// Decrypts first, then strips padding only from a non-empty result; NOPADDING returns the
		// plaintext hex with its padding still attached.
		String sResult = DesDeData(sKey, sData, nType, sIv); 
		
		if(sResult != "" && sResult.length() != 0){
			switch (padding){
			case PADDING:
				sResult = RemovePadding(sResult);
				break;
			case ALLPADDING:
				sResult = RemoveAllPadding(sResult);
				break;
			default:
				break;
			}
		}
		
		return sResult;
	}
	
	public String SHA_1(String sData){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The input is hex-decoded before hashing, so the caller passes raw bytes as hex, not
		// text; the 20-byte digest comes back as 40 hex chars.
		byte[] szRcv = md.digest(TransUtil.HexString2Bytes(sData));
		
		return StrUtil.bytes2HexString(szRcv);
	}
	
	/**
	 * 计算MAC，计算结果为8字节
	 * @param sKey 密钥 16 或者 32位
	 * @param sData 明文数据
	 * @param nType MAC算法类型
	 * @param sIv  初始矢量
	 * @param pad 填充方式
	 * @return 8字节的MAC码
	 */
	public String Mac(String sKey,String sData,MAC_TYPE nType,
				String sIv,PADDING pad){
		// ALG1 is a plain CBC-MAC over the padded data; ALG3 runs single DES over all blocks but
		// the last and triple DES on the last. Any other type gives an empty string.
		String sResult = "";
		
		switch(nType){
		case ALG1:
			sResult = Mac1(sKey, sData, sIv, pad);
			break;
		case ALG3:
			sResult = Mac3(sKey, sData, sIv, pad);
			break;
		default:
			break;
		}
		
		return sResult;
	}
	
	/**
	 * 两个16进制数据异或实现
	 * @param sStr 第一个原始16进制数据
	 * @param sStr1 第二个原始16进制数据
	 * @return 合并后的16进制字符串
	 */
	public String xor(String sStr, String sStr1){
		byte[] szData = StrUtil.hexString2Bytes(sStr);
		byte[] szData1 = StrUtil.hexString2Bytes(sStr1);
		
		// Output length follows the first operand: each of its bytes is XORed with the byte at the
		// same index of the second, which must be at least as long. Example: 0F and FF give F0.
		for(int nItem = 0; nItem < szData.length; nItem++){
			szData[nItem] ^= szData1[nItem];
		}
		
		String sRet = StrUtil.bytes2HexString(szData);

		return sRet;
	}
	
	/**
	 * 16进制数据按位取反
	 * @param sStr 原始16进制数据
	 * @return 取反后的16进制字符串
	 */
	public String negate(String sStr) {
		byte[] szData = StrUtil.hexString2Bytes(sStr);
		for (int nItem = 0; nItem < szData.length; nItem++) {
			// The compound assignment narrows the int mask back to a byte, so all eight bits flip:
			// 0x0F becomes 0xF0.
			szData[nItem] ^= 0xFFFFFFFF;
		}

		return StrUtil.bytes2HexString(szData);
	}

	/**
	 * MAC算法1实现 结果为16位
	 * @param sKey 16 或者 32位密钥
	 * @param sData 明文数据
	 * @param sIv 初始矢量
	 * @param pad 是否填充
	 * @return 16位MAC码
	 */
	protected String Mac1(String sKey,String sData,String sIv,PADDING pad){
		String sResult = "";
		
		// Key length in hex chars picks single DES (16) or triple DES (32). The data is
		// CBC-encrypted with padding applied, and only the last block is kept as the MAC.
		switch (sKey.length()) {
		case 16: // 单倍DES
			sResult = DesEnData(sKey, sData, sIv, pad);
			break;
		case 32: // 双倍DES3
			sResult = Des2EnData(sKey, sData, sIv, pad);
			break;
		default:
			break;
		}

		// The last 16 hex chars are the final 8-byte ciphertext block, which depends on every
		// earlier block through CBC chaining. Example: 16 bytes of padded data encrypt to 32 hex
		// chars, and chars 16 to 31 are returned.
		return sResult.substring(sResult.length() - 16);
	}
	
	/**
	 * 3DES实现 结果为8字节
	 * @param sKey 32位密钥
	 * @param sData 明文数据
	 * @param sIv 初始化矢量
	 * @param pad 是否填充
	 * @return 8字节的MAC码
	 */
	protected String Mac3(String sKey,String sData,String sIv,PADDING pad){
		String sResult = "";
		byte[] iv;

		// Only a 32-hex-char double-length key is accepted; any other length gives an empty MAC.
		if (sKey.length() != 32){
			sResult = "";
		}
		else{	
			byte[] szKey = new byte[24];
			byte[] bs = new byte[sData.length() / 2];
			byte[] szTemp = StrUtil.hexString2Bytes(sKey);
			byte[] szData = StrUtil.hexString2Bytes(sData);

			if (sIv.length() > 0){
				iv = StrUtil.hexString2Bytes(sIv);
			}		
			else{
				iv = iv_zero;
			}
			
			szData = Padding(szData, pad);
	
			// Expands K1K2 into the 24-byte K1K2K1 layout that DESede expects: all 16 bytes are
			// copied, then the first 8 are repeated at offset 16.
			System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
			System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);

			try {
				// The single-DES stage uses only the first 8 key bytes, K1.
				SecretKeySpec desSingleKey = new SecretKeySpec(szKey,0, 8, "DES");

				Cipher singleDesCipher = Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");

				int noOfBlocks = szData.length / 8;
				IvParameterSpec ivSpec = new IvParameterSpec(iv);
				int startIndex = 0;
				// Encrypts every block except the last, one block per init, and feeds each
				// ciphertext in as the next IV, which reproduces CBC chaining. Example: 24 bytes
				// make 3 blocks, so blocks 0 and 1 pass through here and block 2 is left for
				// triple DES.
				for (int i = 0; i < noOfBlocks - 1; i++) {
					singleDesCipher.init(Cipher.ENCRYPT_MODE, desSingleKey,	ivSpec);
					byte[] ivForNextBlock = singleDesCipher.doFinal(szData,	startIndex, 8);
					startIndex += 8;
					ivSpec = new IvParameterSpec(ivForNextBlock);

				}

				// The final block is encrypted under triple DES with the chained IV. With a single
				// block the loop does nothing, so the caller's IV is used directly.
				int offset = szData.length - 8;

				SecretKeySpec desKey = new SecretKeySpec(szKey,"DESede");

				Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding","SunJCE");

				cipher.init(Cipher.ENCRYPT_MODE, desKey, ivSpec);

				byte[] cMac = cipher.doFinal(szData, offset, 8);

				sResult = StrUtil.bytes2HexString(cMac);
			}
			 catch (Exception e) {
				// Any provider or cipher failure, including the SunJCE provider being unavailable,
				// is printed and gives an empty MAC.
				System.out.println(e.getMessage());
				return "";
			}
			// cMac is 8 bytes, so its hex is 16 chars and this keeps all of them.
			sResult = sResult.substring(sResult.length() - 16, 16);
		}

		return sResult;
	}


	/** 
	 * 单倍CBC解密方式
	 * @param sKey 16位密钥
	 * @param sData 密文数据
	 * @param sIv 初始化矢量
	 * @return 明文数据
	 */
	protected String DesDeCbcData(String sKey, String sData, String sIv){
		Cipher cipher;
		String sResult = "";

		try {
			// Single DES requires a 16-hex-char (8-byte) key; other lengths return an empty
			// string.
			if (sKey.length() != 16){
				sResult = "";
			}
			else{
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szKey = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
				
				byte[] iv = StrUtil.hexString2Bytes(sIv);
	
				DESKeySpec kspec = new DESKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
				SecretKey key = kfact.generateSecret(kspec);
	
				IvParameterSpec IvSpec = null;
				// A non-empty IV string is decoded from hex; a null or empty one falls back to
				// eight zero bytes.
				if (sIv != null && sIv.length() != 0){
					iv = StrUtil.hexString2Bytes(sIv);					
					System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
					IvSpec = new IvParameterSpec(iv);
				}
				else{
					IvSpec = new IvParameterSpec(iv_zero);
				}
				
				cipher.init(Cipher.DECRYPT_MODE, key, IvSpec);
	
				// With NoPadding, the plaintext comes back with any padding still attached.
				// Ciphertext that is not a multiple of 8 bytes throws here, and the empty catch
				// turns that into an empty result.
				byte[] szTemp = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szTemp);
			}
			
		} catch (Exception e) {}
	
		return sResult;
	}


	/**
	 * 单倍ECB解密
	 * @param sKey 16位密钥
	 * @param sData 密文数据
	 * @return 明文数据
	 */
	protected String DesDeEcbData(String sKey, String sData){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 16){
				sResult = "";
			}
			else{
				// Same steps as DesDeCbcData but without an IV: each 8-byte block is decrypted on
				// its own.
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szKey = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				DESKeySpec kspec = new DESKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
				SecretKey key = kfact.generateSecret(kspec);

				cipher.init(Cipher.DECRYPT_MODE, key);
	
				byte[] szTemp = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szTemp);
			}
		} catch (Exception e) {}
	
		return sResult;
	}

	
	/**
	 * 3DES的CBC解密
	 * @param sKey 32位密钥
	 * @param sData 密文数据
	 * @param sIv 初始化矢量
	 * @return 明文数据
	 */
	protected String Des2DeCbcData(String sKey, String sData, String sIv){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 32){
				sResult = "";
			}
			else{
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
	
				byte[] szKey = new byte[24];
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] iv = StrUtil.hexString2Bytes(sIv);
	
				byte[] szTemp = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				// Builds the K1K2K1 key exactly as Mac3 does.
				System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
	
				System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
	
				DESedeKeySpec kspec = new DESedeKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
				SecretKey key = kfact.generateSecret(kspec);
	
				IvParameterSpec IvSpec = null;
				if (sIv != null && sIv.length() != 0){
					iv = StrUtil.hexString2Bytes(sIv);
					System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
					IvSpec = new IvParameterSpec(iv);
				}
				else{
					IvSpec = new IvParameterSpec(iv_zero);
				}
				
				cipher.init(Cipher.DECRYPT_MODE, key, IvSpec);
	
				byte[] szDeData = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szDeData);
			}
		} catch (Exception e) {
			// The failure is printed to standard output and reported to the caller as an empty
			// string.
			System.out.println("de CBC Exception error info:" + e.getMessage());
			sResult = "";
		}
	
		return sResult;
	}
	
	
	/**
	 * 3DES的ECB解密
	 * @param sKey  32位密钥
	 * @param sData 密文数据
	 * @return 明文数据
	 */
	protected String Des2DeEcbData(String sKey, String sData){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 32){
				sResult = "";
			}
			else{
				// ECB counterpart of Des2DeCbcData: same key check and expansion, no IV.
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	
				byte[] szKey = new byte[24];
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szTemp = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
	
				System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
	
				DESedeKeySpec kspec = new DESedeKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
				SecretKey key = kfact.generateSecret(kspec);

				cipher.init(Cipher.DECRYPT_MODE, key);
	
				byte[] szDeData = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szDeData);
			}
		} catch (Exception e) {
			System.out.println("de ECB Exception error info:" + e.getMessage());
			sResult = "";
		}
	
		return sResult;
	}
	
	/**
	 * 3DES的ECB解密
	 * @param sKey 32位密钥
	 * @param sData 密文数据
	 * @return 明文数据
	 */
	protected String Des2DeEcbData_Padding(String sKey, String sData){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 32){
				sResult = "";
			}
			else{
				// Performs the same steps as Des2DeEcbData; the result still carries its padding,
				// which callers strip through the DesDeData overload that takes a PADDING.
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	
				byte[] szKey = new byte[24];
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szTemp = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
	
				System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
	
				DESedeKeySpec kspec = new DESedeKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
				SecretKey key = kfact.generateSecret(kspec);

				cipher.init(Cipher.DECRYPT_MODE, key);
	
				byte[] szDeData = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szDeData);
			}
		} catch (Exception e) {
			System.out.println("de ECB Exception error info:" + e.getMessage());
			sResult = "";
		}
	
		return sResult;
	}

	
	
	/**
	 * 单倍CBC加密
	 * @param sKey 16位密钥
	 * @param sData 明文数据
	 * @param sIv 初始化矢量
	 * @param pad 是否填充
	 * @return 密文数据
	 */
	protected String DesEnData(String sKey, String sData, String sIv, PADDING pad){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 16){
				sResult = "";
			}
			else{
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szKey = StrUtil.hexString2Bytes(sKey);	
	
				byte[] szData = StrUtil.hexString2Bytes(sData);	
	
				// Padding is applied to the decoded bytes before encryption. With NOPADDING the
				// input must already be a whole number of 8-byte blocks, or doFinal throws and an
				// empty string is returned.
				szData = Padding(szData, pad);
	
				DESKeySpec kspec = new DESKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
				SecretKey key = kfact.generateSecret(kspec);
	
				IvParameterSpec IvSpec = null;
				if (sIv != null && sIv.length() != 0){
					byte[] iv = StrUtil.hexString2Bytes(sIv);					
					System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
					IvSpec = new IvParameterSpec(iv);
				}
				else{
					IvSpec = new IvParameterSpec(iv_zero);
				}
				
				cipher.init(Cipher.ENCRYPT_MODE, key, IvSpec);
	
				byte[] szTemp = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szTemp);
			}
		} catch (Exception e) {}
	
		return sResult;
	}
	
	
	/**
	 * 单倍ECB加密
	 * @param sKey 16位密钥
	 * @param sData 明文数据
	 * @param pad 是否填充
	 * @return 密文数据
	 */
	protected String DesEnData(String sKey, String sData, PADDING pad){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 16){
				sResult = "";
			}
			else{
				// No IV chains the blocks in ECB, so identical 8-byte plaintext blocks produce
				// identical ciphertext blocks.
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szKey = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				szData = Padding(szData, pad);
	
				DESKeySpec kspec = new DESKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
				SecretKey key = kfact.generateSecret(kspec);
	
				cipher.init(Cipher.ENCRYPT_MODE, key);
	
				byte[] szTemp = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szTemp);
			}
			
		} catch (Exception e) {}
	
		return sResult;
	}
	
	
	/**
	 * 3DES的CBC加密
	 * @param sKey 32位密钥
	 * @param sData 明文数据
	 * @param sIv 初始化矢量
	 * @param pad 是否填充
	 * @return 密文数据
	 */
	protected String Des2EnData(String sKey, String sData, String sIv, PADDING pad){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 32){
				// Unlike the other workers, this one also prints a wrong key length before
				// returning an empty string.
				System.out.println("Key len error len:" + sKey.length());
				sResult = "";
			}
			else{
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");

				byte[] szKey = new byte[24];
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szTemp = StrUtil.hexString2Bytes(sKey);
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				// K1K2K1 key expansion, as in Mac3.
				System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
				System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
	
				szData = Padding(szData, pad);
	
				DESedeKeySpec kspec = new DESedeKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
				SecretKey key = kfact.generateSecret(kspec);
	
				IvParameterSpec IvSpec = null;
				if (sIv != null && sIv.length() != 0){
					byte[] iv = StrUtil.hexString2Bytes(sIv);					
					System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
					IvSpec = new IvParameterSpec(iv);
				}
				else{
					IvSpec = new IvParameterSpec(iv_zero);
				}
				
				cipher.init(Cipher.ENCRYPT_MODE, key, IvSpec);
	
				byte[] szEnData = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szEnData);
			}
		} catch (Exception e) {
			System.out.println("Exception error info:" + e.getMessage());
			sResult = "";
		}

		return sResult;
	}
	
	/**
	 * 3DES的ECB加密
	 * @param sKey 32位密钥
	 * @param sData 明文数据
	 * @param pad 是否填充
	 * @return 密文数据
	 */
	protected String Des2EnData(String sKey, String sData, PADDING pad){
		Cipher cipher;
		String sResult = "";

		try {
			if (sKey.length() != 32){
				sResult = "";
			}
			else{
				// Triple-DES ECB encryption with the same key expansion and padding steps as the
				// CBC variant above.
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	
				byte[] szKey = new byte[24];
	
				byte[] bs = new byte[sData.length() / 2];
	
				byte[] szTemp = StrUtil.hexString2Bytes(sKey);
	
				byte[] szData = StrUtil.hexString2Bytes(sData);
	
				System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
	
				System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
	
				szData = Padding(szData, pad);
	
				DESedeKeySpec kspec = new DESedeKeySpec(szKey);
				SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
				SecretKey key = kfact.generateSecret(kspec);
	
				cipher.init(Cipher.ENCRYPT_MODE, key);
	
				byte[] szEnData = cipher.doFinal(szData);
	
				sResult = StrUtil.bytes2HexString(szEnData);
			}
		} catch (Exception e) {}
	
		return sResult;
	}
	
	/**
	 * 填充数据到总长是8的倍数
	 * @param szData 数据
	 * @param pad 填充方式
	 * @return 填充后数据
	 */
	protected byte[] Padding(byte[] szData, PADDING pad){
		byte[] szResult;
		int nLen;

		// PADDING adds 0x80 and zeros only when the length is not already a multiple of 8, while
		// ALLPADDING always adds 1 to 8 bytes. Example: 5 bytes become 8 under both, with 80 00 00
		// appended; 8 bytes stay 8 under PADDING but become 16 under ALLPADDING.
		switch (pad) {
		// NOPADDING returns the same array, unchanged.
		case NOPADDING:
			break;
		case PADDING:
			if (szData.length % 8 != 0)
				nLen = 8 - szData.length % 8 + szData.length;
			else
				nLen = szData.length;
			szResult = new byte[nLen];
			System.arraycopy(szData, 0, szResult, 0, szData.length);
			System.arraycopy(PAD, 0, szResult, szData.length, nLen	- szData.length);
			szData = szResult;
			break;
		case ALLPADDING:
			nLen = 8 - szData.length % 8 + szData.length;
			szResult = new byte[nLen];
			System.arraycopy(szData, 0, szResult, 0, szData.length);
			System.arraycopy(PAD, 0, szResult, szData.length, nLen - szData.length);
			szData = szResult;
			break;
		default:
			// A pad value matched by none of the cases above yields null instead of data.
			szData = null;
			break;
		}

		return szData;
	}

	
	/**
	 * 移除数据填充
	 * @param sData 已填充数据
	 * @return 未填充数据
	 */
	protected String RemovePadding(String sData){
		int nItem;

		nItem = sData.length();
		// Scans back over at most six trailing 00 bytes, two hex chars each, and stops at the
		// first pair that is not 00.
		while (nItem >= 2 && sData.length() - nItem < 12 && sData.startsWith("00", nItem - 2)) {
			nItem -= 2;
		}
		
		// Cuts only when an 80 byte comes right before those zeros; otherwise the string is
		// returned whole, trailing zeros included. Example: 1122338000 becomes 112233, while
		// 11220000 is returned unchanged.
		if (sData.length() % 2 == 0 && nItem >= 2 && sData.startsWith("80", nItem - 2)) {
			sData = sData.substring(0, nItem - 2);
		}

		return sData;
	}

	
	/**
	 * 补齐移除
	 * @param sData 原始数据
	 * @return 补齐前数据
	 */
	protected String RemoveAllPadding(String sData){
		int nItem;

		// Truncates at the last occurrence of 80 anywhere in the hex string; if there is none, the
		// string is returned unchanged. Example: 11228000 becomes 1122.
		nItem = sData.lastIndexOf("80");

		if (nItem != -1)
			sData = sData.substring(0, nItem);
		return sData;
	}

}
