/*
 * Provides string and hex helpers that Script registers under the name "StringUtil". Most methods
 * convert hex text to bytes through StrUtil, change the bytes and convert back, so inputs are
 * expected to be hex strings. The last two delegate to TransUtil.
 */
package com.prineno.tsm.fw.common.script;

import com.prineno.tsm.fw.common.util.TransUtil;

public class StringUtil {

    StringUtil () {
    }

    /**
     * End index is exclusive, so substr("ABCDEF", 1, 3) gives "BC"; a null index throws when
     * unboxed.
     */
    String substr(String sStr, Integer nBegin, Integer nEnd) {
        return sStr.substring(nBegin, nEnd);
    }

    Integer len (String sStr) {
        return sStr.length();
    }

    /**
     * Loops over the first string's bytes, so the second must decode to at least as many bytes or
     * an ArrayIndexOutOfBoundsException follows; for example 0x0F xor 0xFF gives byte 0xF0.
     */
    String xor (String sStr, String sStr1) {
        byte[]  szData      = StrUtil.hexString2Bytes(sStr);
        byte[]  szData1     = StrUtil.hexString2Bytes(sStr1);
        for (int nItem=0; nItem < szData.length; nItem++) {
            szData[nItem] ^= szData1[nItem];
        }

        String sRet = StrUtil.bytes2HexString(szData);
        return sRet;
    }

    /**
     * Folds the array in half, XORing byte i with byte i plus half; with length 5 the half is 2,
     * so bytes 0 and 2, then 1 and 3, are combined and byte 4 is ignored.
     */
    byte[] xor (byte[] data) {
        byte[] tmp1 = new byte[data.length/2];
        byte[] tmp  = new byte[data.length/2];

        for (short nItem=0; nItem < data.length/2; nItem++) {
            tmp[nItem] = (byte) (data[nItem] ^ data[nItem + data.length/2]);
        }

        return tmp;
    }

    String negate (String sStr) {
        byte[]  szData      = StrUtil.hexString2Bytes(sStr);
        for (int nItem=0; nItem < szData.length; nItem++) {
            // The compound assignment narrows back to a byte, so each byte has all eight bits
            // flipped, turning 0x3C into 0xC3.
            szData[nItem] ^= 0xFFFFFFFF;
        }
        return StrUtil.bytes2HexString(szData);
    }

    /**
     * Reads hex text, so "FF" gives 255; text above 7FFFFFFF or with non-hex characters throws
     * NumberFormatException, which is not caught.
     */
    Integer hexstrtoint (String sStr) {
        Integer nValue = Integer.parseInt(sStr, 16);
        return  nValue;
    }
    String int2string(Integer nValue, Integer nLen) {
        return nValue.toString();
    }
    String int2hexstring(Integer nValue, Integer nLen) {
        // Builds a format such as "%04X", so (255, 4) gives "00FF"; longer values are not
        // truncated, and -1 gives "FFFFFFFF".
        String sFromt = "%0" + nLen + "X";
        return String.format(sFromt, nValue);
    }

    /**
     * Encodes each character as two lowercase hex digits of its US-ASCII byte, so "AB" gives
     * "4142"; any exception yields "".
     */
    String string2ascii (String sStr) {
        StringBuffer    sbu =   new StringBuffer();
        String          s   =   "";
        try {
            byte[] chars = sStr.getBytes("US-ASCII");
            for(int i = 0; i<chars.length; i++) {
                if(i != chars.length - 1) {
                    sbu.append(String.format("%02x", chars[i]));
                }else {
                    sbu.append(String.format("%02x", chars[i]));
                }
            }
            return sbu.toString();
        }catch(Exception e) {
            return s;
        }
    }
    /**
     * Reads pairs of hex digits as character codes, so "4142" gives "AB"; a trailing odd digit is
     * dropped and a non-hex pair throws NumberFormatException.
     */
    String ascii2string(String ASCIIs) {
        StringBuffer sbu = new StringBuffer();
        String[] chars = new String[ASCIIs.length() / 2];
        for(int nItem=0; nItem< ASCIIs.length() /2; nItem++) {
            chars[nItem] = ASCIIs.substring(nItem *2, nItem *2 +2);
        }
        for(int i = 0; i<chars.length; i++) {
            sbu.append((char) Integer.parseInt(chars[i], 16));
        }
        return sbu.toString();
    }
    // sets the low bit of each byte so that every byte has odd parity
    String ParityCheck(String sStr) {
        byte[]  szData      = StrUtil.hexString2Bytes(sStr);
        for (int nItem=0; nItem < szData.length; nItem++) {
            int nCount = 0;
            byte chIn = szData[nItem];
            // Counts set bits 1 through 7 only, leaving bit 0 to be chosen.
            for (int nBit=1; nBit<8; nBit++) {
                if (((chIn>>nBit)&0x01) == 0x01) {
                    nCount++;
                }

            }
            byte chOut;
            // An even count needs bit 0 set, so 0x00 becomes 0x01; an odd count clears it, so 0x03
            // becomes 0x02.
            if (nCount%2 == 0) {
                chOut = (byte) (chIn | 0x01);
            }
            else {
                chOut = (byte) (chIn & 0xfe);
            }
            szData[nItem] = chOut;
        }
        return StrUtil.bytes2HexString(szData);
    }

    public  String  StrToAcsii(String sMsg) {
        return  TransUtil.StrToAcsii(sMsg);
    }
    public String AcsiiToStr (String sMsg) {
        return TransUtil.ascii2string(sMsg);
    }
}
