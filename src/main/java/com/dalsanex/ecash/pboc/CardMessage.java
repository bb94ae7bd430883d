/*
 * Reads an electronic-cash balance, the card number and up to ten transaction log records from a
 * contactless PBOC card, sending raw APDUs through PbocCard over an IsoDep link. Both public
 * methods first select the PPSE, take an SFI from its reply, read record 1 of that SFI to pull out
 * an AID, and SELECT that AID before sending their own commands. Each command is built in one
 * reused 256-byte buffer. Each reply is read back from the shared AcquiringData.APDU_Response_Byte
 * array, using the length PbocCard returns. The IsoDep handle, the last parsed log fields and the
 * card number written into AcquiringData are static, so every call replaces them.
 */
package com.dalsanex.ecash.pboc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;
import android.util.Log;

import com.torsazo.icoverairload.util.Util;
import com.torsazo.sdlib.PbocCard;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardMessage {
    /**
     * Replaced at the start of each public method; every later command in that call goes through
     * this handle.
     */
    private static IsoDep isodep;
    /**
     * These three hold the most recently parsed log record and are cleared when a log read returns
     * a one-byte reply.
     */
    private static String TransDate;
    private static String TransDesc;
    private static String TransactionAmount;
    StringBuffer request;


    /**
     * Returns the balance as a trimmed decimal string such as "123.45", or null when any step
     * fails; as a side effect it may set AcquiringData.BANKCARD_NUMBER_STRING from the card's
     * Track 2 data.
     */
    public static String getBalanceWithoutSD(Parcelable parcelable) throws UnsupportedEncodingException {
        byte SFI;
        Tag tag = (android.nfc.Tag) parcelable;
        String newBalanceStringFinal = null;
        int APDU_Len;

        isodep =  IsoDep.get(tag);

        // The code goes on only when SelectPPSE returns 0 and then reads the PPSE reply from
        // AcquiringData.PBOC_PPSE_Response_ByteArray.
        APDU_Len = PbocCard.SelectPPSE(isodep);
        System.out.println("VVVVVVVVVVVVVVVVV");
        if(APDU_Len == 0) {
            SFI = 0;
            APDU_Len = AcquiringData.PBOC_PPSE_Response_ByteArray.length;
            // With fewer than 22 bytes the method returns null; the SFI itself sits at index 22,
            // hence the extra APDU_Len > 22 test, and if the layout does not match, SFI stays 0.
            if(APDU_Len >= 22) {
                // Expected layout: 0x6F at 0, 0x84 at 2 with length 0x0E so the name fills 4..17,
                // 0xA5 at 18, then 0x88 at 20 with length 1, which puts the SFI byte at 22.
                if((AcquiringData.PBOC_PPSE_Response_ByteArray[0] == 0x6f) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[2] == (byte)0x84) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[3] == 0x0E) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[18] == (byte)0xA5) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[20] == (byte)0x88) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[21] == (byte)0x01) &&
                        (APDU_Len > 22) ) {

                    SFI = AcquiringData.PBOC_PPSE_Response_ByteArray[22];
                }

                byte[] APDUCommandByteArray = new byte[256];
                byte[] APDUResponseByteArray = new byte[256];

                APDUCommandByteArray[0] = 0x00;
                APDUCommandByteArray[1] = (byte)0xB2;
                APDUCommandByteArray[2] = 0x01;
                // P2 carries the SFI in its top five bits; the low three bits are zero after the
                // shift, so ^4 acts as |4, e.g. SFI 1 gives 0x0C.
                APDUCommandByteArray[3] = (byte)((SFI << 3) ^ 4);
                APDUCommandByteArray[4] = 0x00;

                APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5);
                // A zero length skips everything below and ends at the final return with null.
                if(APDU_Len != 0) {
                    System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                    byte[] AID = new byte[20];
                    byte AIDLen = 0;
                    // The AID is taken only when 0x61 is at offset 2 and 0x4F at 4, with its
                    // length at 5 and its bytes from 6; otherwise AIDLen stays 0 and the SELECT
                    // below carries no AID bytes.
                    if((APDUResponseByteArray[2] == (byte)0x61) &&
                            (APDUResponseByteArray[4] == 0x4F)) {
                        AIDLen = APDUResponseByteArray[5];
                        // AIDLen is a signed byte, so a length byte of 0x80 or more reads as
                        // negative; both that and anything over the 20-byte buffer end the method
                        // with null.
                        if(AIDLen < 0 || AIDLen > AID.length) {
                            return null;
                        }

                        for(int i = 0; i < AIDLen; i++) {
                            AID[i] = APDUResponseByteArray[i+6];
                        }
                    }

                    /*************************************************************
                     *     SELECT Application
                     *************************************************************/
                    //send SELECT APDU command to IC card
                    APDUCommandByteArray[0] = 0x00;
                    APDUCommandByteArray[1] = (byte)0xA4;
                    APDUCommandByteArray[2] = 0x04;
                    APDUCommandByteArray[3] = 0x00;
                    // Lc is the AID length, so the command sent is 5 + AIDLen bytes long.
                    APDUCommandByteArray[4] = AIDLen;


                    System.arraycopy(AID, 0, APDUCommandByteArray, 5, AIDLen);
                    APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5 + AIDLen);
                    // The SELECT reply is copied but not inspected; only a zero length aborts.
                    if(APDU_Len != 0)
                    {
                        System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                    }
                    else
                    {
                        return null;
                    }

                    /*************************************************************
                     *     Get Balance from IC card
                     *************************************************************/
                    //send Get Balance(figure ECASH) command
                    APDUCommandByteArray[0] = (byte)0x80;
                    APDUCommandByteArray[1] = (byte)0xCA;
                    // P1 and P2 together name tag 9F79, the value the reply below is checked
                    // against.
                    APDUCommandByteArray[2] = (byte)0x9F;
                    APDUCommandByteArray[3] = (byte)0x79;
                    APDUCommandByteArray[4] = (byte)0x00;

                    APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5);
                    if(APDU_Len != 0)
                    {
                        System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                    }
                    else
                    {
                        return null;
                    }

                    byte[] newBalanceByte = new byte[6];
                    // The reply must begin with the two tag bytes 9F 79; the six value bytes are
                    // taken from offset 3, after the length byte at offset 2.
                    if((APDUResponseByteArray[0] == (byte)0x9F) &&
                            (APDUResponseByteArray[1] == (byte)0x79) ) {

                        for(int i=0; i<6; i++) {
                            newBalanceByte[i] = APDUResponseByteArray[i+3];
                        }
                    }
                    else {
                        return null;
                    }

                    // Six bytes become twelve digits, and a point is put before the last two, e.g.
                    // "000000012345" becomes "0000000123.45" (13 characters).
                    String newBalanceString = Util.ByteArrayToString(newBalanceByte, 6);
                    newBalanceString = newBalanceString.substring(0, 10) + "." + newBalanceString.substring(10, 12);

                    int i = 0;
                    newBalanceStringFinal = "";
                    // Leading zeros of the ten-digit integer part are dropped by cutting from the
                    // first non-zero digit to the end, e.g. a first non-zero at i=7 gives
                    // "123.45".
                    for(i=0; i<10;i++) {
                        if(!newBalanceString.substring(i, i +1).equals("0")) {
                            newBalanceStringFinal = newBalanceString.substring(i, 13);
                            break;
                        }
                    }
                    // When all ten integer digits are zero the loop ends with i == 10, and the
                    // result keeps a single zero, e.g. "0000000000.07" becomes "0.07".
                    if(i == 10) {
                        newBalanceStringFinal = "0." + newBalanceString.substring(11, 13);
                    }


                    /*************************************************************
                     *     READ RECORD
                     *************************************************************/
                    //send read record command to IC card
                    APDUCommandByteArray[0] = 0x00;
                    APDUCommandByteArray[1] = (byte)0xB2;
                    APDUCommandByteArray[2] = 0x01;
                    // P2 0x0C is SFI 1 in the same encoding as the first READ RECORD.
                    APDUCommandByteArray[3] = (byte)0x0C;
                    APDUCommandByteArray[4] = 0x00;

                    APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5);
                    if(APDU_Len != 0)
                    {
                        System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                    }
                    else
                    {
                        return null;
                    }

                    // locate the Track 2 data (tag 0x57) in the record
                    short TrackPos;
                    // A second byte of 0x81 means the record length is in byte 2 and the content
                    // starts at 3; otherwise the length is byte 1 and the content starts at 2.
                    if(APDUResponseByteArray[1] == (byte)0x81) {
                        TrackPos = BankCardInfo.SearchDataByTagsFromRAM(APDUResponseByteArray, (short)3, (short)(APDUResponseByteArray[2] & 0xFF), (short)0x57);
                    } else {
                        TrackPos = BankCardInfo.SearchDataByTagsFromRAM(APDUResponseByteArray, (short)2, (short)(APDUResponseByteArray[1] & 0xFF), (short)0x57);
                    }

                    // TrackPos points at the tag, with the length byte after it; the value must be
                    // non-negative and fit in the buffer after those two bytes, otherwise the card
                    // number is left unchanged.
                    if(TrackPos >= 0 && TrackPos + 2 <= APDUResponseByteArray.length &&
                            APDUResponseByteArray[TrackPos + 1] >= 0 &&
                            APDUResponseByteArray[TrackPos + 1] <= APDUResponseByteArray.length - TrackPos - 2) {
                        byte[] tmp = new byte[APDUResponseByteArray[TrackPos + 1]];
                        System.arraycopy(APDUResponseByteArray, TrackPos + 2, tmp, 0, tmp.length);

                        // The Track 2 bytes become a digit string that is cut at the first 'D'
                        // separator, with a padding 'F' just before it dropped, e.g.
                        // "123456789012345FD..." gives "123456789012345".
                        String TrackData2 = Util.ByteArrayToString(tmp, (short)tmp.length);
                        for (i = 0; i < TrackData2.length(); i++) {
                            if(TrackData2.substring(i, i+1).equalsIgnoreCase("D"))  {
                                if(i > 0 && TrackData2.substring(i-1, i).equalsIgnoreCase("F")) {
                                    AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i-1);
                                } else {
                                    AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i);
                                }
                                break;
                            }
                        }
                    }
                    Log.d("WalletTansaction", "getBalanceWithoutSD() : newBalanceStringFinal=" + newBalanceStringFinal);

                    return newBalanceStringFinal;
                }
            }
        }

        // Reached with null when PPSE selection fails, the PPSE reply is shorter than 22 bytes, or
        // the first READ RECORD returns no data.
        return newBalanceStringFinal;
    }

    /**
     * Returns one map per log record with keys TransDate, TransDesc and TransactionAmount. It
     * returns null if the PPSE read, the first READ RECORD or the SELECT fails, or if the first
     * log read returns nothing. It returns an empty list if the first log reply is shorter than 12
     * bytes.
     */
    public static ArrayList<Map<String, String>> pboc_app_get_log(Parcelable parcelable) throws
            UnsupportedEncodingException {

        Tag tag;
        String newBalanceStringFinal = "";
        int APDU_Len;
        byte SFI = 0;
        int i;
        int logNum = 0;

        tag = (Tag) parcelable;
        isodep = IsoDep.get(tag);

        ArrayList<Map<String, String>> mArrayList = null;

        APDU_Len = PbocCard.SelectPPSE(isodep);
        if(APDU_Len == 0) {
            // Unlike the balance method there is no length check here; a reply too short for these
            // indexes throws, and the catch returns null.
            try {
                if((AcquiringData.PBOC_PPSE_Response_ByteArray[0] == 0x6f) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[2] == (byte)0x84) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[3] == 0x0E) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[18] == (byte)0xA5) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[20] == (byte)0x88) &&
                        (AcquiringData.PBOC_PPSE_Response_ByteArray[21] == (byte)0x01) ) {

                    SFI = AcquiringData.PBOC_PPSE_Response_ByteArray[22];
                }
            } catch (RuntimeException e) {
                return mArrayList;
            }

            byte[] APDUCommandByteArray = new byte[256];
            byte[] APDUResponseByteArray = new byte[256];

            APDUCommandByteArray[0] = 0x00;
            APDUCommandByteArray[1] = (byte)0xB2;
            APDUCommandByteArray[2] = 0x01;
            APDUCommandByteArray[3] = (byte)((SFI << 3) ^ 4);
            APDUCommandByteArray[4] = 0x00;

            APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5);
            if(APDU_Len != 0) {
                System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                byte[] AID = new byte[20];
                byte AIDLen = 0;
                if((APDUResponseByteArray[2] == (byte)0x61) &&
                        (APDUResponseByteArray[4] == 0x4F)) {
                    AIDLen = APDUResponseByteArray[5];
                    if(AIDLen < 0 || AIDLen > AID.length) {
                        return null;
                    }

                    for(i = 0; i < AIDLen; i++) {
                        AID[i] = APDUResponseByteArray[i+6];
                    }
                }

                /*************************************************************
                 *     SELECT Application
                 *************************************************************/
                //send SELECT APDU command to IC card
                APDUCommandByteArray[0] = 0x00;
                APDUCommandByteArray[1] = (byte)0xA4;
                APDUCommandByteArray[2] = 0x04;
                APDUCommandByteArray[3] = 0x00;
                APDUCommandByteArray[4] = AIDLen;


                System.arraycopy(AID, 0, APDUCommandByteArray, 5, AIDLen);
                APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5 + AIDLen);
                if(APDU_Len != 0)
                {
                    System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);
                }
                else
                {
                    return null;
                }

                mArrayList = new ArrayList<Map<String, String>>();
                // Record numbers 1 to 10 go in P1; P2 0x5C is (11 << 3) | 4, i.e. SFI 11 in the
                // encoding used above.
                for(byte j=1; j<=10; j++) {
                    APDUCommandByteArray[0] = 0x00;
                    APDUCommandByteArray[1] = (byte)0xB2;
                    APDUCommandByteArray[2] = j;
                    APDUCommandByteArray[3] = (byte)0x5C;
                    APDUCommandByteArray[4] = 0x00;

                    APDU_Len = PbocCard.directApduCmd(isodep, APDUCommandByteArray, 5);

                    // A zero length ends the loop; the result becomes null only if no record was
                    // parsed yet, so earlier records are kept.
                    if(APDU_Len == 0) {
                        if(logNum == 0) {
                            mArrayList = null;
                        }
                        break;
                    } else if(APDU_Len == 1) {
                        TransDate = "";
                        TransDesc = "";
                        TransactionAmount = "";
                        break;
                    } else if(APDU_Len < 12) {
                        break;
                    } else {
                        System.arraycopy(AcquiringData.APDU_Response_Byte, 0, APDUResponseByteArray, 0, APDU_Len);

                        TransDate = "";
                        TransDesc = "";
                        TransactionAmount = "";

                        // The first six bytes become twelve digits yyMMddHHmmss, which are rebuilt
                        // as "20yy.MM.dd HH:mm:ss".
                        TransDate = Util.ByteArrayToString(AcquiringData.APDU_Response_Byte, 6);
                        TransDate = "20" + TransDate.substring(0, 2) + "." + TransDate.substring(2, 4) + "." + TransDate.substring(4, 6) + " " + TransDate.substring(6, 8) + ":" + TransDate.substring(8, 10) + ":" + TransDate.substring(10, 12);

                        byte[] tmp = new byte[6];
                        // Bytes 6 to 11 hold the amount, which is formatted and trimmed in the
                        // same way as the balance in getBalanceWithoutSD.
                        System.arraycopy(AcquiringData.APDU_Response_Byte, 6, tmp, 0, 6);

                        TransactionAmount = Util.ByteArrayToString(tmp, 6);
                        TransactionAmount = TransactionAmount.substring(0, 10) + "." + TransactionAmount.substring(10, 12);

                        for(i=0; i<10;i++) {
                            if(!TransactionAmount.substring(i, i +1).equals("0")) {
                                newBalanceStringFinal = TransactionAmount.substring(i, 13);
                                break;
                            }
                        }
                        if(i == 10) {
                            newBalanceStringFinal = "0." + TransactionAmount.substring(11, 13);
                        }


                        tmp = new byte[1];
                        // The type byte is the fifth from the end of the reply; a high nibble of
                        // 0x6 marks a top-up ("充值"), and anything else marks a purchase ("消费").
                        System.arraycopy(AcquiringData.APDU_Response_Byte, APDU_Len - 5, tmp, 0, 1);

                        if((tmp[0] & 0xF0) == 0x60) {
                            TransDesc = "充值";
                        } else {
                            TransDesc = "消费";
                        }
                        // logNum counts parsed records so that a later empty reply does not
                        // replace the list with null.
                        logNum++;

                        /** Insert data to HashMap which key is what you defined, and value is dynamic */
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("TransDate", TransDate);
                        map.put("TransDesc", TransDesc);
                        map.put("TransactionAmount", newBalanceStringFinal);

                        /** Insert HashMap to mArrayList */
                        mArrayList.add(map);
                    }
                }
            }
        }

        return mArrayList;
    }

}
