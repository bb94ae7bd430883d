/*
 * Computes hashes and short check codes. getMac builds a key from the MD5 of the data,
 * DES-encrypts a fixed block with it, and keeps the outer twelve characters. validateMac
 * recomputes that code and compares. enHceCardData joins values with & and returns the lowercase
 * MD5 of the result.
 */
package com.draledor.util;

import com.prineno.common.DES_TYPE;
import com.prineno.common.DesUtil;
import com.prineno.common.PADDING;

import java.security.MessageDigest;

public class DataUtil {
    public static String getMac(String data) {
        String md5 = MD5Util.MD5Encode(data);
        // Joins the first and last 16 characters of the digest; for a 32-character digest this is
        // the whole digest, used as the double-length key for DES2_CBC.
        String key = md5.substring(0,16) + md5.substring(md5.length()-16, md5.length());
        String temp = "0000000000000000";
        DesUtil desUtil = new DesUtil();
        temp = desUtil.DesEnData(key, temp, DES_TYPE.DES2_CBC, PADDING.NOPADDING,"");
        // Keeps the first six and last six characters of the ciphertext; validateMac then compares
        // its twelve-character result with a case-sensitive equals.
        return temp.substring(0,6) + temp.substring(temp.length()-6, temp.length());
    }

    public static boolean validateMac(String data, String mac) {
        String temp = getMac(data);
        return temp.equals(mac);
    }


    /**
     * 参数用&进行拼接
     * 生成执行MD5加密
     *
     * 传进来的数据，必须是从小到大的排序
     * @param  dataArry
     * @return
     */

    public static String enHceCardData(String ...dataArry){


        StringBuffer data = new StringBuffer();

        // Values are joined in the given order with & only between them; for ("a","b") the hashed
        // text is "a&b", and an empty array hashes an empty string.
        for (String dataTmp : dataArry ) {
            if(data.length() > 0 ){
                data.append("&"+dataTmp);
            }else{
                data.append(dataTmp);
            }
        }

        String enResult = MD5(data.toString());

        String trueReult = enResult.toLowerCase();

        return trueReult;
    }

    /**
     * 计算字符串的MD5值
     */
    public final static String MD5(String input) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  'a', 'b', 'c', 'd', 'e', 'f' };
        String s = null;
        try {
            byte[] strTemp = input.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] tmp = mdTemp.digest();
            char strs[] = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // Each byte gives two hex digits, high nibble first; the & 0xF mask keeps negative
                // bytes in range 0 to 15. Returns null if hashing throws.
                strs[k++] = hexDigits[byte0 >>> 4 & 0xF];
                strs[k++] = hexDigits[byte0 & 0xF];
            }
            s = new String(strs).toUpperCase();
        } catch (Exception e) {

        }
        return s;
    }


    public static void main(String[] arys){
        String s = enHceCardData("13000000000","00112233445566778899AABBCCDDEEFF");
        System.out.println("result:" + s);
    }

}
