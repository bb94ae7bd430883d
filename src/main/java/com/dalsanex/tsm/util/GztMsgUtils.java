/*
 * Builds and parses encrypted messages framed as a 4-byte length, two one-byte header fields, an
 * 8-byte random value and a triple DES body, all Base64-encoded. Each message gets its own 24-byte
 * key, derived from the random value and a stored key that KeyManager returns by index. Sender and
 * receiver therefore share only the stored keys, while the random travels in clear.
 * assembleMessage and decryptMessage form the byte-based pair, and assembleMessageXml builds a
 * similar frame through ConversionTools string conversion. One SecureRandom instance supplies all
 * random values and key indexes.
 */
package com.dalsanex.tsm.util;

import android.content.Context;
import android.util.Base64;

import com.dalsanex.buscard.utlis.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class GztMsgUtils {
    private static Random random = new SecureRandom();

    public static String decryptMessage(String encMsg) {

        try {
            // The exception thrown here is caught below, so null or empty input ends in a null
            // return like any other failure.
            if (encMsg == null || "".equals(encMsg)) {
                throw new IllegalArgumentException("encMsg格式不允许为空");
            }
            byte[] encBytes = Base64.decode(encMsg, Base64.DEFAULT);

            // layout: 4-byte length, 1-byte key index, 1-byte version, 8-byte random, encrypted body
            byte[] lenBytes = new byte[4];
            System.arraycopy(encBytes, 0, lenBytes, 0, 4);
            // The length counts everything after the length field: 1 index byte, 1 version byte
            // and 8 random bytes make 10, so the body is len - 10 bytes from offset 14. For
            // example, a 16-byte body gives len 26 and a 30-byte frame.
            int len = DigitUtils.bytes2Int(lenBytes);

            byte[] byteIndex = new byte[1];
            System.arraycopy(encBytes, 4, byteIndex, 0, 1);
            // The index byte is an ASCII digit that parseInt turns into the stored key slot;
            // assembleMessage writes '1' to '4' here.
            String index = new String(byteIndex, "UTF-8");

            byte[] byteVersion = new byte[1];
            System.arraycopy(encBytes, 5, byteVersion, 0, 1);
            String version = new String(byteVersion, "UTF-8");

            byte[] bytesRandom = new byte[8];
            System.arraycopy(encBytes, 6, bytesRandom, 0, 8);
            byte[] bytesEncBody = new byte[len - 10];
            System.arraycopy(encBytes, 14, bytesEncBody, 0, bytesEncBody.length);
            // Rebuilds the key the same way assembleKey does; encrypting 8 bytes with padding
            // yields 16, and only the first 8 go into the middle of the key.
            byte[] encRandom = DESedeCoder.encrypt(
                    bytesRandom,
                    Hex.decodeHex(KeyManager.getKey(ContextUtil.getInstance(),Integer.parseInt(index)).toCharArray()));
            byte[] newKey = new byte[24];
            byte[] notRandom = not(bytesRandom);
            System.arraycopy(notRandom, 0, newKey, 0, 8);
            System.arraycopy(encRandom, 0, newKey, 8, 8);
            System.arraycopy(notRandom, 0, newKey, 16, 8);


            // Decrypting with the rebuilt key and decoding as UTF-8 gives the original text; any
            // parse, length or crypto error returns null.
            byte[] decryptBytesBody = DESedeCoder.decrypt(bytesEncBody, newKey);
            String decryptMessage = new String(decryptBytesBody, "UTF-8");
            return decryptMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String assembleMessageXml(String data, Context context) {
        String result = null;
        try {
            // The key index is fixed at 1 here; its text form goes into the frame after the key
            // version.
            String keyIndex = "01";
            // getKeyVersion seeds the version and key slot 1 on first use, so key 1 is normally
            // present after this call; a null version or key skips encryption and the method
            // returns null.
            String keyVersion = KeyManager.getKeyVersion(context);
            if (keyVersion != null) {
                String key = KeyManager.getKey(context, Integer.parseInt(keyIndex));
                if (key != null) {
                    // 16 hex characters stand for the 8 random bytes that the key derivation
                    // needs.
                    String ranHex = getRandomHexString(16);
                    String utf8Data = ConversionTools.string2UTF8(data);
                    byte[] newKey = assembleKey(ConversionTools.stringToByteArr(ranHex),
                            ConversionTools.stringToByteArr(key));
                    // The derived key goes back to string form because encryptStr takes its key as
                    // a string.
                    key = ConversionTools.ByteArrayToString(newKey, newKey.length);
                    String encData = DESedeCoder.encryptStr(utf8Data, key);

                    // hex string: two characters per byte
                    byte[] bytesLen = DigitUtils.int2Bytes(encData.length() / 2);
                    String totalLen = ConversionTools.ByteArrayToString(bytesLen, bytesLen.length);
                    // The frame is joined in the order length, key version, key index, random,
                    // body; it is then converted to bytes and Base64-encoded without line breaks.
                    String finalData = totalLen + keyVersion + keyIndex + ranHex + encData;
                    result = Base64.encodeToString(ConversionTools.stringToByteArr(finalData), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only reverses the Base64 and the ConversionTools conversions; no decryption happens here,
     * and any failure gives null.
     */
    public static String disAssembleMessageXml(String data) {
        String result;
        try {
            byte[] dataByte = Base64.decode(data, Base64.NO_WRAP);
            String dataString = ConversionTools.ByteArrayToString(dataByte, dataByte.length);
            result = ConversionTools.UTF82String(dataString);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    public static String assembleMessage(String msgBody) {
        ByteArrayOutputStream bos = null;
        String base64text = null;

        try {


            String ranHex = getRandomHexString(16);
            byte[] bytesRan = Hex.decodeHex(ranHex.toCharArray());
            // nextInt(4) + 1 picks a stored key slot from 1 to 4 with equal chance; slot 5 is
            // never chosen here.
            int index = random.nextInt(4) + 1;
            String indexStr = String.valueOf(index);
            // If that slot is empty, getKey returns null and key.toCharArray throws; the catch
            // then leaves the result null.
            String key = KeyManager.getKey(ContextUtil.getInstance(), Integer.parseInt(indexStr));
            byte[] bytesKey = Hex.decodeHex(key.toCharArray());
            byte[] newKey = assembleKey(bytesRan, bytesKey);

            byte[] encryptMsgBody = DESedeCoder.encrypt(
                    msgBody.getBytes("UTF-8"),
                    newKey);

            // The +10 covers the two header characters and the 8 random bytes, which matches the
            // len - 10 in decryptMessage.
            byte[] bytesLen = DigitUtils.int2Bytes(encryptMsgBody.length + 10);
            // The index digit is written twice, into the index and version positions; a single
            // digit is one UTF-8 byte, so the header stays at 2 bytes.
            String iv = indexStr + indexStr;


            bos = new ByteArrayOutputStream();
            bos.write(bytesLen);
            bos.write(iv.getBytes("UTF-8"));
            bos.write(bytesRan);
            bos.write(encryptMsgBody);
            base64text = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64text;
    }


    // session key: ~random | 3DES(random, key) | ~random
    public static byte[] assembleKey(byte[] bytesRandom, byte[] key) throws Exception {
        byte[] notRandom = not(bytesRandom);
        byte[] encRandom = DESedeCoder.encrypt(bytesRandom, key);
        byte[] newKey = new byte[24];
        System.arraycopy(notRandom, 0, newKey, 0, 8);
        System.arraycopy(encRandom, 0, newKey, 8, 8);
        System.arraycopy(notRandom, 0, newKey, 16, 8);
        return newKey;
    }

    /**
     * Takes the bitwise complement of each byte, so 0x0F becomes 0xF0 and 0x00 becomes 0xFF.
     */
    private static byte[] not(byte[] src) {
        byte[] res = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            res[i] = (byte) ~src[i];
        }
        return res;
    }

    /**
     * Each character is drawn independently from the 16 hex digits, so a length of 16 decodes to 8
     * random bytes.
     */
    public static String getRandomHexString(int length) {
        String result = "";
        String hexDigits = "0123456789ABCDEF";
        for (int i = 0; i < length; i++) {
            result += hexDigits.charAt(random.nextInt(16));
        }
        return result;
    }

    /**
     * Returns the 16 characters starting at the first "gztsm."; if that text is missing, indexOf
     * gives -1 and substring throws, and it also throws when fewer than 16 characters follow.
     */
    public static String getMsgType(String message) {
        int beginIndex = message.indexOf("gztsm.");
        return message.substring(beginIndex, beginIndex + 16);
    }


    /**
     * The decoded bytes are converted by ConversionTools rather than by a charset; malformed
     * Base64 throws IllegalArgumentException, which is not caught here.
     */
    public static String decodeBase64(String indata) {
        byte[] outByte = Base64.decode(indata, Base64.DEFAULT);
        String base64Reponse = ConversionTools.ByteArrayToString(outByte, outByte.length);
        return base64Reponse;
    }


    /**
     * Reads the value as bytes, turns them into an int with DigitUtils, adds one and converts
     * back; Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE, and any exception gives null.
     */
    public static String transNumPlusOne(String transNum) {
        String finalTransNum = null;
        try {
            byte[] tmpByte = ConversionTools.stringToByteArr(transNum);
            int tmpInt = DigitUtils.bytes2Int(tmpByte);
            byte[] finalByte = DigitUtils.int2Bytes(tmpInt + 1);
            finalTransNum = ConversionTools.ByteArrayToString(finalByte, finalByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalTransNum;
    }

    /**
     * Builds a new SimpleDateFormat on each call with the default locale and time zone; an invalid
     * pattern throws IllegalArgumentException.
     */
    public static String getSystemTime(String theFormat) {
        SimpleDateFormat format = new SimpleDateFormat(theFormat);
        String nowTime = format.format(new Date());
        return nowTime;
    }


}
