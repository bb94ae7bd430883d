/*
 * Wraps text in a JSON TxnInfo envelope and unwraps it again. getEncryption Base64-encodes the
 * text, encrypts it with CipherUtil under two fresh factors, and signs the factors plus the
 * ciphertext with a MAC. getDeciphering parses the envelope, checks that MAC over the same
 * concatenation, then decrypts and Base64-decodes.
 */
package com.dalsanex.ecash.utils;

import android.util.Log;

import com.prineno.common.CipherUtil;
import com.prineno.common.TransUtil;
import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.ecash.bean.TxnInfo;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 数据的加密和解密
 */
public class DataUtils {
	/**
	 * 加密
	 * @param data 要加密的数据
	 * @param status 状态
	 * @return 加密后的数据
	 */
	public static String getEncryption(String data, String status) {
		String deDivisor1 = TransUtil.GetRan(8); // 传入8位可逆因子
		String deDivisor2 = TransUtil.GetRan(8);
		// The bytes use the platform default charset, as does new String in getDeciphering.
		String json = Base64.encode(data.getBytes());
		String sEnData = CipherUtil.EnData(deDivisor1, deDivisor2, json);
		// The MAC input is deDivisor1 + deDivisor2 + sEnData, the same order getDeciphering
		// rebuilds for CheckMac.
		String sMac = CipherUtil.CipherMac(deDivisor1, deDivisor2, deDivisor1+deDivisor2+sEnData, "");
		TxnInfo info= new TxnInfo();
		info.setStatus(status);
		info.setDeDivisor1(deDivisor1);
		info.setDeDivisor2(deDivisor2);
		info.setEnData(sEnData);
		info.setMac(sMac);
		Log.i("getEncryption：", "加密后的数据"+TransUtils.transToJsonStr(info));
		return TransUtils.transToJsonStr(info);

	}

	/**
	 * 解密
	 * 
	 * @param data 要解密的数据
	 * @return 解密后的数据
	 */
	public static String getDeciphering(String data) {
		byte[] json = new byte[]{};
		TxnInfo txnInfo=TransUtils.transToBean(data,TxnInfo.class);
		// Unparseable input yields an empty string; so do a failed MAC check and a decode error,
		// because json stays empty in both cases.
		if(txnInfo == null){
			return new String(json);
		}
		String deDivisor1 = txnInfo.getDeDivisor1();
		String deDivisor2 = txnInfo.getDeDivisor2();
		String mac = txnInfo.getMac();
		String enData = txnInfo.getEnData();
		boolean bVerRet = CipherUtil.CheckMac(deDivisor1, deDivisor2, deDivisor1+deDivisor2+enData, "", mac);
		if(bVerRet){
			String sEnData  = CipherUtil.DeData(deDivisor1, deDivisor2, enData);
			try {
				json = Base64.decode(sEnData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.i("getDeciphering：", "解密后的数据"+json.toString());
		String s = new String(json);
		return s;
	}
}
