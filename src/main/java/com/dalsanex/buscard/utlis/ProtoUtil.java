/*
 * Wraps text in a JSON envelope of two random divisors, encrypted data and a MAC. setCipher
 * Base64-encodes the UTF-8 text, encrypts it with the divisors and computes a MAC over divisor1 +
 * divisor2 + ciphertext. getDecipher checks that same MAC before decrypting and decoding, so a
 * string from one side can be read by the other.
 */
package com.dalsanex.buscard.utlis;

import android.util.Log;

import com.prineno.common.CipherUtil;
import com.prineno.common.TransUtil;
import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tongren.bean.TxnInfo;

import java.io.UnsupportedEncodingException;

public class ProtoUtil {

    /*
     * 校验MAC后解密并Base64解码
     */
    public static String getDecipher(String data){

        byte nsTmp[] = new byte[0];
        // If the MAC check fails or Base64 decoding throws, nsTmp stays the empty array and an
        // empty string is returned.
        TxnInfo infoVo = GsonTransUtils.transToBean(data, TxnInfo.class);
        String sDivisor1 = infoVo.getDeDivisor1();
        String sDivisor2 = infoVo.getDeDivisor2();
        String sMac = infoVo.getMac();
        String sEnData = infoVo.getEnData();
        // The MAC input order must match the order setCipher uses, or every check fails.
        boolean bCheck = CipherUtil.CheckMac(sDivisor1,sDivisor2,
                (sDivisor1+sDivisor2+sEnData), "",
                sMac);
        if (bCheck == true) {
            String sDataT = CipherUtil.DeData(sDivisor1, sDivisor2, sEnData);
            try {
                nsTmp = Base64.decode(sDataT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.i("getDeciphering：", "解密后的数据"+ nsTmp.toString());
        // new String uses the platform default charset, which is UTF-8 on Android and matches
        // setCipher's getBytes("UTF-8").
        String s = new String(nsTmp);
        return s;
    }

    /*
     * Base64编码后加密并计算MAC
     */
    public static String  setCipher(String data) throws Exception {
        String sDivisor1 = TransUtil.GetRan(8);
        String sDivisor2 = TransUtil.GetRan(8);
        byte nsTmp[] = data.getBytes("UTF-8");
        String a = Base64.encode(nsTmp);
        String sEnData = CipherUtil.EnData(sDivisor1,sDivisor2,a);
        String sMac =  CipherUtil.CipherMac(sDivisor1,sDivisor2,
                (sDivisor1+sDivisor2+sEnData),"");
        TxnInfo infoVo = new TxnInfo();
        infoVo.setDeDivisor1(sDivisor1);
        infoVo.setDeDivisor2(sDivisor2);
        infoVo.setEnData(sEnData);
        infoVo.setMac(sMac);
        Log.i("getEncryption：","加密后的数据"+GsonTransUtils.transToJsonStr(infoVo));
        return GsonTransUtils.transToJsonStr(infoVo);
    }

}
