/*
 * Performs single DES and two-key triple DES encryption, decryption and MAC calculation on hex
 * strings, along with SHA-1, XOR, bit inversion and 0x80 padding helpers. The public entry points
 * dispatch on DES_TYPE or MAC_TYPE to protected workers. Each worker decodes hex with StrUtil,
 * pads plaintext through Padding, builds a JCE key and a NoPadding cipher, and hex-encodes the
 * output. A 16-hex-character key selects single DES, and a 32-character key selects triple DES
 * with the first key half reused as the third key. Workers report every failure by returning an
 * empty string, and the static PAD and iv_zero arrays are only ever read.
 */
package com.prineno.tsm.fw.common.script;

import com.prineno.tsm.fw.common.util.TransUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps no instance fields, so each method works only on its arguments and the two static tables.
 */
public class DesUtil
{

  public DesUtil()
  {

  }

  /**
   * 
   * @param sKey
   *          hex
   * @param sData
   *          hex
   * @param nType
   * @param pad
   * @param sIv
   *          hex
   * @return hex
   */
  public String DesEnData(String sKey, String sData, DES_TYPE nType, PADDING pad, String sIv)
  {
    // Stays empty for types with no encryption case, such as DES2_ECB_Padding, so those return ""
    // rather than throwing.
    String sResult = "";
    // CBC variants pass sIv through, while ECB variants ignore it.
    switch (nType)
    {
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
   * 
   * @param sKey
   *          hex
   * @param sData
   *          hex
   * @param nType
   * @param sIv
   * @return hex
   */
  public String DesDeData(String sKey, String sData, DES_TYPE nType, String sIv)
  {
    String sResult = "";

    // Padding is never removed here, so the plaintext still ends with whatever pad bytes were
    // encrypted; the overload taking PADDING strips them.
    switch (nType)
    {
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
    // Only the decryption dispatcher handles this type, and its worker does the same triple DES
    // ECB decryption as DES2_ECB.
    case DES2_ECB_Padding:
      sResult = Des2DeEcbData_Padding(sKey, sData);
      break;
    default:
      break;
    }

    return sResult;
  }

  public String DesDeData(String sKey, String sData, DES_TYPE nType, String sIv, PADDING padding)
  {
    // An empty result means decryption failed or the input was empty, so there is nothing to
    // strip.
    String sResult = DesDeData(sKey, sData, nType, sIv);
    if (sResult == "" || sResult.length() == 0)
    {
      return sResult;
    }

    // PADDING strips trailing 00 bytes back to a final 80, ALLPADDING cuts at the last 80, and any
    // other value returns the plaintext unchanged.
    switch (padding)
    {
    case PADDING:
      sResult = RemovePadding(sResult);
      break;
    case ALLPADDING:
      sResult = RemoveAllPadding(sResult);
      break;
    default:
      break;
    }

    return sResult;
  }

  public String SHA_1(String sData)
  {
    MessageDigest md = null;
    try
    {
      md = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }

    // Digests the string's bytes in the platform default charset rather than hex-decoded bytes, so
    // "00" hashes two ASCII characters.
    byte[] szRcv = md.digest(sData.getBytes());
    return StrUtil.bytes2HexString(szRcv);
  }

  public String Mac(String sKey, String sData, MAC_TYPE nType, String sIv, PADDING pad)
  {
    String sResult = "";
    // ALG1 is a plain CBC-MAC, while ALG3 chains with single DES and encrypts only the final block
    // with triple DES.
    switch (nType)
    {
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

  public String xor(String sStr, String sStr1)
  {
    byte[] szData = StrUtil.hexString2Bytes(sStr);
    byte[] szData1 = StrUtil.hexString2Bytes(sStr1);

    // Loops over the first operand's length, so the second must decode to at least as many bytes,
    // and any extra bytes are ignored; for example, "0F0F" xor "FF00AA" gives the bytes F0 0F.
    for (int nItem = 0; nItem < szData.length; nItem++)
    {
      szData[nItem] ^= szData1[nItem];
    }

    String sRet = StrUtil.bytes2HexString(szData);

    return sRet;
  }

  public String negate(String sStr)
  {
    byte[] szData = StrUtil.hexString2Bytes(sStr);

    for (int nItem = 0; nItem < szData.length; nItem++)
    {
      // XOR with an all-ones int flips every bit of the byte, so 0x0F becomes 0xF0.
      szData[nItem] ^= 0xFFFFFFFF;
    }

    return StrUtil.bytes2HexString(szData);
  }

  /**
   * Encrypts the whole padded message in CBC mode and keeps only the final ciphertext block as the
   * MAC.
   */
  protected String Mac1(String sKey, String sData, String sIv, PADDING pad)
  {
    String sResult = "";
    // Key length in hex characters picks the cipher: 16 for single DES, 32 for two-key triple DES.
    switch (sKey.length())
    {
    case 16:
      sResult = DesEnData(sKey, sData, sIv, pad);
      break;
    case 32:
      sResult = Des2EnData(sKey, sData, sIv, pad);
      break;
    default:
      break;
    }

    // Keeps the last 16 hex characters, which is the last 8-byte block; for example, 24 padded
    // bytes give 48 characters, and substring(32) keeps the third block.
    return sResult.substring(sResult.length() - 16);
  }

  /**
   * Chains every block except the last with single DES under the first key half, then encrypts the
   * last block with triple DES, as in ISO 9797-1 MAC algorithm 3.
   */
  protected String Mac3(String sKey, String sData, String sIv, PADDING pad)
  {
    if (sKey.length() != 32)
    {
      return "";
    }
    String sResult;
    byte[] szKey = new byte[24];
    byte[] szBuf = new byte[sData.length() / 2];

    byte[] szTemp = StrUtil.hexString2Bytes(sKey);
    byte[] szData = StrUtil.hexString2Bytes(sData);
    byte[] iv = null;
    // An empty IV string selects the all-zero 8-byte IV.
    if (sIv.length() > 0)
    {
      iv = StrUtil.hexString2Bytes(sIv);
    }
    else
    {
      iv = iv_zero;
    }
    // Pads before counting blocks; with NOPADDING the data must already be a multiple of 8 bytes.
    szData = Padding(szData, pad);
    System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
    // Expands the 16-byte key K1|K2 to the 24-byte form K1|K2|K1 by appending the first 8 bytes
    // again.
    System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);

    byte[] cMac = null;
    byte[] ivForNextBlock = null;
    try
    {
      // Uses only bytes 0 to 7, the first key half, for the single DES chaining.
      SecretKeySpec desSingleKey = new SecretKeySpec(szKey, 0, 8, "DES");
      Cipher singleDesCipher = Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");
      int noOfBlocks = szData.length / 8; // length should be a multiple of
      // 8
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      int startIndex = 0;
      int i = 0;
      // Each pass encrypts one block under the running IV, and that ciphertext becomes the next
      // IV, so chaining is carried by hand across re-initialised ciphers; with 24 bytes, blocks at
      // offsets 0 and 8 go through here, and the block at 16 goes to triple DES.
      for (i = 0; i < noOfBlocks - 1; i++)
      {
        singleDesCipher.init(Cipher.ENCRYPT_MODE, desSingleKey, ivSpec);
        ivForNextBlock = singleDesCipher.doFinal(szData, startIndex, 8);
        startIndex += 8;
        ivSpec = new IvParameterSpec(ivForNextBlock);
      }
      // With a single block the loop is skipped, so the last block is encrypted under the original
      // IV.
      int offset = szData.length - 8;
      SecretKeySpec desKey = new SecretKeySpec(szKey, "DESede");
      Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", "SunJCE");
      cipher.init(Cipher.ENCRYPT_MODE, desKey, ivSpec);
      cMac = cipher.doFinal(szData, offset, 8);
      sResult = StrUtil.bytes2HexString(cMac);
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
      return "";
    }

    // The output is one 8-byte block, so this keeps all 16 hex characters.
    return sResult.substring(sResult.length() - 16, 16);
  }

  /**
   * Decrypts with single DES in CBC mode; with NoPadding, the ciphertext must be whole 8-byte
   * blocks, and any padding stays in the output.
   */
  protected String DesDeCbcData(String sKey, String sData, String sIv)
  {
    String sResult = "";
    try
    {
      if (sKey.length() != 16)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");

      byte[] szBuf = new byte[sData.length() / 2];

      byte[] szKey = StrUtil.hexString2Bytes(sKey);
      byte[] szData = StrUtil.hexString2Bytes(sData);
      StrUtil.hexString2Bytes(sIv);

      DESKeySpec kspec = new DESKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
      SecretKey key = kfact.generateSecret(kspec);
      IvParameterSpec IvSpec;

      // A null or empty IV string falls back to the all-zero IV.
      if (sIv != null && sIv.length() != 0)
      {
        byte[] iv = StrUtil.hexString2Bytes(sIv);
        System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
        IvSpec = new IvParameterSpec(iv);
      }
      else
      {
        IvSpec = new IvParameterSpec(iv_zero);
      }

      cipher.init(Cipher.DECRYPT_MODE, key, IvSpec);
      byte[] szTemp = cipher.doFinal(szData);
      sResult = StrUtil.bytes2HexString(szTemp);

    }
    catch (Exception e)
    {
      // Any failure, such as bad hex, wrong block length or a key error, yields "".
      return "";
    }

    return sResult;
  }

  /**
   * Decrypts each 8-byte block independently with single DES, using no IV.
   */
  protected String DesDeEcbData(String sKey, String sData)
  {
    String sResult = "";

    try
    {
      if (sKey.length() != 16)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

      byte[] szBuf = new byte[sData.length() / 2];

      byte[] szKey = StrUtil.hexString2Bytes(sKey);
      byte[] szData = StrUtil.hexString2Bytes(sData);

      DESKeySpec kspec = new DESKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
      SecretKey key = kfact.generateSecret(kspec);

      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] szTemp = cipher.doFinal(szData);

      sResult = StrUtil.bytes2HexString(szTemp);

    }
    catch (Exception e)
    {
      return "";
    }

    return sResult;
  }

  /**
   * Decrypts two-key triple DES in CBC mode; the key must be 32 hex characters, and the ciphertext
   * must be whole blocks.
   */
  protected String Des2DeCbcData(String sKey, String sData, String sIv)
  {
    String sResult;
    try
    {
      if (sKey.length() != 32)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");

      byte[] szKey = new byte[24];
      byte[] szBuf = new byte[sData.length() / 2];

      StrUtil.hexString2Bytes(sIv);
      byte[] szTemp = StrUtil.hexString2Bytes(sKey);
      byte[] szData = StrUtil.hexString2Bytes(sData);

      System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
      // Builds the 24-byte K1|K2|K1 key that DESedeKeySpec needs from the 16-byte key.
      System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);

      DESedeKeySpec kspec = new DESedeKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
      SecretKey key = kfact.generateSecret(kspec);
      IvParameterSpec IvSpec;

      if (sIv != null && sIv.length() != 0)
      {
        byte[] iv1 = StrUtil.hexString2Bytes(sIv);
        System.arraycopy(iv_zero, 0, iv1, iv1.length, 8 - iv1.length);
        IvSpec = new IvParameterSpec(iv1);
      }
      else
      {
        IvSpec = new IvParameterSpec(iv_zero);
      }

      cipher.init(Cipher.DECRYPT_MODE, key, IvSpec);
      byte[] szDeData = cipher.doFinal(szData);
      sResult = StrUtil.bytes2HexString(szDeData);
    }
    catch (Exception e)
    {
      System.out.println("de CBC Exception error info:" + e.getMessage());
      return "";
    }

    return sResult;
  }

  /**
   * Decrypts two-key triple DES in ECB mode, block by block, with no IV.
   */
  protected String Des2DeEcbData(String sKey, String sData)
  {
    String sResult;
    try
    {
      if (sKey.length() != 32)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

      byte[] szKey = new byte[24];
      byte[] szBuf = new byte[sData.length() / 2];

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
    catch (Exception e)
    {
      System.out.println("de ECB Exception error info:" + e.getMessage());
      return "";
    }

    return sResult;
  }

  /**
   * Performs the same decryption as Des2DeEcbData and leaves any padding bytes in place.
   */
  protected String Des2DeEcbData_Padding(String sKey, String sData)
  {
    String sResult;
    try
    {
      if (sKey.length() != 32)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

      byte[] szKey = new byte[24];
      byte[] szBuf = new byte[sData.length() / 2];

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
    catch (Exception e)
    {
      System.out.println("de ECB Exception error info:" + e.getMessage());
      return "";
    }

    return sResult;
  }

  /**
   * 
   * @param sKey
   *          hex
   * @param sData
   *          hex
   * @param sIv
   *          hex
   * @return hex
   */
  protected String DesEnData(String sKey, String sData, String sIv, PADDING pad)
  {
    // Encrypts with single DES in CBC mode after padding, returning "" for a key that is not 16
    // hex characters.
    String sResult = "";
    try
    {

      if (sKey.length() != 16)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");

      byte[] szBuf = new byte[sData.length() / 2];

      byte[] szKey = StrUtil.hexString2Bytes(sKey);
      byte[] szData = StrUtil.hexString2Bytes(sData);
      // Padding must come before encryption; with NOPADDING, input that is not a multiple of 8
      // bytes makes doFinal throw, so the method returns "".
      szData = Padding(szData, pad);

      DESKeySpec kspec = new DESKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
      SecretKey key = kfact.generateSecret(kspec);
      IvParameterSpec IvSpec;

      if (sIv != null && sIv.length() != 0)
      {
        byte[] iv = StrUtil.hexString2Bytes(sIv);
        System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
        IvSpec = new IvParameterSpec(iv);
      }
      else
      {
        IvSpec = new IvParameterSpec(iv_zero);
      }

      cipher.init(Cipher.ENCRYPT_MODE, key, IvSpec);
      byte[] szTemp = cipher.doFinal(szData);
      sResult = StrUtil.bytes2HexString(szTemp);
    }
    catch (Exception e)
    {
      return "";
    }

    return sResult;
  }

  /**
   * Encrypts each padded 8-byte block independently with single DES, using no IV.
   */
  protected String DesEnData(String sKey, String sData, PADDING pad)
  {
    String sResult = "";
    try
    {
      if (sKey.length() != 16)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

      byte[] szBuf = new byte[sData.length() / 2];

      byte[] szKey = StrUtil.hexString2Bytes(sKey);
      byte[] szData = Padding(StrUtil.hexString2Bytes(sData), pad);

      DESKeySpec kspec = new DESKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DES");
      SecretKey key = kfact.generateSecret(kspec);

      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] szTemp = cipher.doFinal(szData);
      sResult = StrUtil.bytes2HexString(szTemp);
    }
    catch (Exception e)
    {
      return "";
    }

    return sResult;
  }

  /**
   * Encrypts with two-key triple DES in CBC mode after padding; a wrong key length is printed and
   * returns "".
   */
  protected String Des2EnData(String sKey, String sData, String sIv, PADDING pad)
  {
    String sResult;

    try
    {

      if (sKey.length() != 32)
      {
        System.out.println("Key len error len:" + sKey.length());
        return "";
      }
      Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");

      byte[] szKey = new byte[24];
      byte[] szBuf = new byte[sData.length() / 2];

      byte[] szTemp = StrUtil.hexString2Bytes(sKey);
      byte[] szData = StrUtil.hexString2Bytes(sData);

      System.arraycopy(szTemp, 0, szKey, 0, szTemp.length);
      System.arraycopy(szTemp, 0, szKey, szTemp.length, szTemp.length / 2);
      // Pads the plaintext only; the key expansion above is independent of it.
      szData = Padding(szData, pad);

      DESedeKeySpec kspec = new DESedeKeySpec(szKey);
      SecretKeyFactory kfact = SecretKeyFactory.getInstance("DESede");
      SecretKey key = kfact.generateSecret(kspec);
      IvParameterSpec IvSpec;

      if (sIv != null && sIv.length() != 0)
      {
        byte[] iv = StrUtil.hexString2Bytes(sIv);
        System.arraycopy(iv_zero, 0, iv, iv.length, 8 - iv.length);
        IvSpec = new IvParameterSpec(iv);
      }
      else
      {
        IvSpec = new IvParameterSpec(iv_zero);
      }

      cipher.init(Cipher.ENCRYPT_MODE, key, IvSpec);
      byte[] szEnData = cipher.doFinal(szData);
      sResult = StrUtil.bytes2HexString(szEnData);

    }
    catch (Exception e)
    {
      System.out.println("Exception error info:" + e.getMessage());
      return "";
    }

    return sResult;
  }

  /**
   * Encrypts with two-key triple DES in ECB mode after padding, using no IV.
   */
  protected String Des2EnData(String sKey, String sData, PADDING pad)
  {
    String sResult = "";
    try
    {
      if (sKey.length() != 32)
      {
        return "";
      }
      Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

      byte[] szKey = new byte[24];
      byte[] szBuf = new byte[sData.length() / 2];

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
    catch (Exception e)
    {
      return "";
    }

    return sResult;
  }

  /**
   * Offers padding to callers that hold hex strings, converting through TransUtil around the byte
   * version.
   */
  public static String Padding(String sData, PADDING pad)
  {
    byte[] data = TransUtil.HexString2Bytes(sData);
    byte[] sPadd = Padding(data, pad);
    return TransUtil.Bytes2HexString(sPadd);

  }

  /**
   * Returns the input array itself for NOPADDING, a new padded array for PADDING or ALLPADDING,
   * and null for any other value.
   */
  protected static byte[] Padding(byte[] szData, PADDING pad)
  {
    int nLen = 0;
    byte[] szResult;
    switch (pad)
    {
    case NOPADDING:

      break;
    case PADDING:
      if (szData.length % 8 != 0)
      {
        // Rounds up to the next multiple of 8; for example, 5 bytes give 8 - 5 + 5 = 8, so 80 00
        // 00 is appended.
        nLen = 8 - szData.length % 8 + szData.length;
      }
      else
      {
        // Data already a multiple of 8 gets no pad bytes at all under PADDING.
        nLen = szData.length;
      }

      szResult = new byte[nLen];
      System.arraycopy(szData, 0, szResult, 0, szData.length);
      // Copies the pad run from PAD, so the first added byte is 0x80 and the rest are zeros.
      System.arraycopy(PAD, 0, szResult, szData.length, nLen - szData.length);
      szData = szResult;
      break;

    case ALLPADDING:
      // Always adds 1 to 8 bytes, so 8 bytes in give 16 out, with a full block of 80 followed by
      // seven zeros.
      nLen = 8 - szData.length % 8 + szData.length;
      szResult = new byte[nLen];
      System.arraycopy(szData, 0, szResult, 0, szData.length);
      System.arraycopy(PAD, 0, szResult, szData.length, nLen - szData.length);
      szData = szResult;
      break;
    default:
      szData = null;
      break;
    }

    return szData;
  }

  /**
   * Strips hex padding of the form 80 followed by zero or more 00 bytes, and returns the input
   * unchanged when no 80 precedes the trailing zeros.
   */
  protected String RemovePadding(String sData)
  {
    // Starts at the last whole hex byte, even for odd lengths; for example, "1122338000" walks
    // back from "00" at 8 to "80" at 6 and returns "112233".
    int last = sData.length() - (sData.length() % 2) - 2;
    while (last >= 0 && sData.substring(last, last + 2).equals("00"))
    {
      last -= 2;
    }
    if (last >= 0 && sData.substring(last, last + 2).equals("80"))
    {
      return sData.substring(0, last);
    }

    return sData;
  }

  protected String RemoveAllPadding(String sData)
  {
    // Cuts at the last occurrence of the text "80", whatever follows it; with no 80, the input
    // comes back whole.
    int last = sData.lastIndexOf("80");
    if (last != -1)
    {
      return sData.substring(0, last);
    }

    return sData;
  }

  /**
   * Holds 0x80 followed by seven zero bytes, and each pad run of 1 to 8 bytes is a prefix of it.
   */
  private static byte[] PAD =
    {
    (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
  /**
   * Serves as the default 8-byte IV whenever no IV string is given.
   */
  private static byte[] iv_zero = new byte[8];
}
