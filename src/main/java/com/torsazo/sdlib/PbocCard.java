/*
 * Drives a contactless payment card over an Android IsoDep link through static one-shot commands,
 * keeping every result in static fields of AcquiringData. Each method wraps the given IsoDep in a
 * fresh Tag and sends one command or a short run of them. Success is reported as 0 and failure as
 * 1, except in directApduCmd, which returns a response length. The parse methods read only what
 * earlier calls stored. Search_PPSE_Res_AID needs a prior successful SelectPPSE, and
 * Search_GPO_Res_AFL and qPBOC_ReadRecords_fromGPORes need a prior successful GPO, in that order.
 */
package com.torsazo.sdlib;

import android.nfc.tech.IsoDep;

import com.dalsanex.ecash.pboc.AcquiringData;
import com.dalsanex.ecash.pboc.Iso7816;
import com.torsazo.icoverairload.util.Util;
import com.torsazo.sdlibIC.Tag;

public class PbocCard {
    private static final int SFI_EXTRA = 21;
    private static final int SFI_LOG = 24;
    private static final byte[] name_PSF = {
            (byte) 0x31, (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2E, (byte) 0x44,
            (byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31
    };
    private static final byte[] name_PAY = {
            (byte) 0x50
    };

    /**
     * The Tag wrapper is connected and 0 is always returned, so a failed connect is not reported
     * by this method.
     */
    public static int ConncetPbocCard(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        tag.connect();
        return 0;
    }
    
    public static int ClosePbocCard(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        tag.close();
        return 0;
    }

    /**
     * A response must hold at least the two status bytes and must fit
     * AcquiringData.APDU_Response_Byte, because a usable response is copied there whole.
     */
    private static boolean isApduResponseUsable(byte[] res) {
        return res != null && res.length >= 2 && res.length <= AcquiringData.APDU_Response_Byte.length;
    }

    /**
     * Returns the response length when the card answers 90 00 or 61xx, 1 for 6A 83, and 0 for
     * anything else, including an unusable response. Returned lengths are at least 2, so they
     * never clash with the 1.
     */
    public static int directApduCmd(IsoDep mTag, byte[] Apdu, int ApduLen) {
        Tag tag = new Tag(mTag);
        byte[] t_ApduArray = new byte[ApduLen];
        // ApduLen must not exceed Apdu.length or arraycopy throws. The copy is what gets patched
        // on a retry, so the caller's array is never changed.
        System.arraycopy(Apdu, 0, t_ApduArray, 0, ApduLen);
        byte[] t_RestApduRes = tag.apduCmd(t_ApduArray);
        if (!isApduResponseUsable(t_RestApduRes)) {
            return 0;
        }
        // && binds tighter than ||, so this accepts 90 00, or any status whose first byte is 61.
        // For example, a 12-byte reply ending 90 00 is copied and 12 is returned.
        if (t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x90 && t_RestApduRes[t_RestApduRes.length - 1] == (byte) 0x00 || t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x61) {
            System.arraycopy(t_RestApduRes, 0, AcquiringData.APDU_Response_Byte, 0, t_RestApduRes.length);
            return t_RestApduRes.length;
        } else if (t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x6C) {
            /*P3=长度错误返回对的长度*/
            t_ApduArray[4] = t_RestApduRes[t_RestApduRes.length - 1];
            // Retries once with byte 4 replaced by the second status byte. A reply of 6C 10
            // resends the command with byte 4 set to 0x10, so ApduLen must be at least 5. Any
            // other status on the retry falls through to 0.
            t_RestApduRes = tag.apduCmd(t_ApduArray);
            if (!isApduResponseUsable(t_RestApduRes)) {
                return 0;
            }
            if (t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x90 && t_RestApduRes[t_RestApduRes.length - 1] == (byte) 0x00 || t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x61) {
                System.arraycopy(t_RestApduRes, 0, AcquiringData.APDU_Response_Byte, 0, t_RestApduRes.length);
                return t_RestApduRes.length;
            } else if (t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x6A && t_RestApduRes[t_RestApduRes.length - 1] == (byte) 0x83) {
                return 1;
            }
        } else if (t_RestApduRes[t_RestApduRes.length - 2] == (byte) 0x6A && t_RestApduRes[t_RestApduRes.length - 1] == (byte) 0x83) {
            /*应用(文件)找不到*/
            return 1;
        }
        return 0;
    }


    /**
     * Selects by the fixed name bytes and keeps nothing of the response. 0 means the card answered
     * OK.
     */
    public static int SelectPSE(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        Iso7816.Response SRV = tag.selectByAID((byte) 0x31,(byte) 0x50,(byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte)  0x53, (byte) 0x59,
                (byte) 0x53, (byte) 0x2E, (byte)  0x44, (byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31);

        return !SRV.isOkey()? 1:0;
    }

    public static int SelectPPSE(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        // Uses the same name bytes as SelectPSE but stores the response for Search_PPSE_Res_AID to
        // parse.
        Iso7816.Response SRV = tag.selectByAID((byte) 0x31,(byte) 0x50,(byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte)  0x53, (byte) 0x59,
                (byte) 0x53, (byte) 0x2E, (byte)  0x44, (byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31);
        if( !SRV.isOkey()) {
            return 1;
        }
        else
        {
            AcquiringData.PBOC_PPSE_Response_ByteArray = SRV.getBytes();
            return 0;
        }
    }

    public static int SelectPBOC(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        byte[] AID;
        // Bytes 1 and 2 are left at zero from array initialisation.
        AID = new byte[8];
        AID[0] = (byte) 0xa0;
        AID[3] = (byte) 0x03;
        AID[4] = (byte) 0x33;
        AID[5] = (byte) 0x01;
        AID[6] = (byte) 0x01;
        AID[7] = (byte) 0x01;
        Iso7816.Response SRV = tag.selectByAID(AID);
        return SRV.isOkey()? 0:1;
    }

    public static int SelectqPBOC(IsoDep mTag, byte[] AID) {
        Tag tag = new Tag(mTag);
        Iso7816.Response SRV = tag.selectByAID(AID);
        return !SRV.isOkey()? 1:0;
    }

    public static int GetRand(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        Iso7816.Response SRV = tag.getRand();
        return !SRV.isOkey()? 1:0;
    }

    public static int GPO(IsoDep mTag, byte Lc, byte[] Data) {
        Tag tag = new Tag(mTag);
        Iso7816.Response SRV = tag.gpo(Lc, Data);
        if( !SRV.isOkey()) {
            return 1;
        }
        else
        {
            // The whole response is stored for Search_GPO_Res_AFL. A failed GPO leaves any
            // previous response in place.
            AcquiringData.PBOC_GPO_Response_ByteArray = SRV.getBytes();
            return 0;
        }
    }

    public static int ReadRecord(IsoDep mTag, byte Record, byte Sfi) {
        Tag tag = new Tag(mTag);
        // Builds the record-reference byte with the SFI in the top five bits and low bits 100, so
        // SFI 1 gives 0x0C. Record contents are discarded and only the status counts.
        byte newSfi = (byte)((Sfi<<3) | 0x04);
        Iso7816.Response SRV = tag.readRecord(Record, newSfi);
        return !SRV.isOkey()? 1:0;
    }

    public static int GetBalance(IsoDep mTag) {
        Tag tag = new Tag(mTag);
        Iso7816.Response SRV = tag.getBalance();
        if( !SRV.isOkey()) {
            return 1;
        }
        else
        {
            byte[] t_Balance = SRV.getBytes();
            // Keeps the string from Util.ByteArrayToString minus its first six characters. A
            // string shorter than six characters makes substring throw.
            AcquiringData.PBOC_Balance = Util.ByteArrayToString(t_Balance, (short)t_Balance.length).substring(6);
            return 0;
        }
    }

    /**
     * All Search_PPSE_Res_AID error codes collapse to 1, and 0 means the AID was stored.
     */
    public static int qPBOC_Parse_Deal_PPSE_Res(){
        /*解析PPSE返回数据*/
        return !Search_PPSE_Res_AID().equals("0x00")?1:0;
    }

    /**
     * All Search_GPO_Res_AFL error codes collapse to 1, and 0 means the AFL was stored.
     */
    public static int qPBOC_Parse_Deal_GPO_Res(){
        /*解析GPO返回数据*/
        return !Search_GPO_Res_AFL().equals("0x00")?1:0;
    }
    
    public static int qPBOC_ReadRecords_fromGPORes(IsoDep mTag){
    	int i = 0;
    	int j = 0;
    	// Each AFL entry is four bytes, so a 12-byte AFL gives three entries and any remainder is
    	// ignored.
    	int RecordSum = AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len/4;
    	byte SFI  = (byte) 0x00;
    	byte RecordNo = (byte) 0x00;
    
    	for(i = 0; i<RecordSum;i++)
    	{
    		// The first entry byte carries the SFI in its top five bits, and ReadRecord shifts it
    		// back. For example, 0x08 becomes SFI 1 and then record reference 0x0C.
    		SFI = (byte)(AcquiringData.PBOC_GPO_Response_ByteArray_AFL[i*4] >> 3);
    		// The second and third bytes are the first and last record numbers, both inclusive.
    		// For example, entry 10 01 03 00 reads records 1 to 3 of SFI 2. The fourth byte is not
    		// used.
    		for(j = AcquiringData.PBOC_GPO_Response_ByteArray_AFL[i*4+1];j <= AcquiringData.PBOC_GPO_Response_ByteArray_AFL[i*4+2] ;j++ )
    		{
    			RecordNo = (byte)j;
    			
    			// Stops at the first failed read, leaving the remaining records unread.
    			if(ReadRecord(mTag, RecordNo, SFI)!= 0)
    		    	return 1;
    		}		
    	}
    	return 0;
    }

    /**
     * Walks the stored select response as a fixed chain of tags, each with a one-byte length.
     * Returns "0x00" on success, or an F-code naming the step that failed, from F1 (nothing
     * stored) to F7 (AID tag missing or too long). The lengths of the A5, BF 0C and 61 templates
     * are skipped, not checked.
     */
    public static String Search_PPSE_Res_AID() {
        int i = 0;
        if (AcquiringData.PBOC_PPSE_Response_ByteArray == null) {
            return "0xF1";
        }
        // The outer 6F length byte must equal the array length minus its tag and length bytes, for
        // example 0x1E for a 32-byte response.
        int len = AcquiringData.PBOC_PPSE_Response_ByteArray.length;

    /*FCI模版*/
        if (len < 2 || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x6F || AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1] != AcquiringData.PBOC_PPSE_Response_ByteArray.length - 2) {
            return "0xF2";
        }

        /*DF名(专用文件)*/
        i += 2;
        if (i + 1 >= len || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x84) {
            return "0xF3";
        }

        /*目录等级（一级名录）跳转至FCI专有数据模版*/
        i += (2 + (int) (AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1]));
        // The 84 element is skipped by its own length byte, so 84 0E moves i from 2 to 18, where
        // A5 must sit. A negative result from a high length byte is rejected.
        if (i < 0 || i >= len || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0xA5) {
            return "0xF4";
        }

        /*FCI发卡行自定义数据*/
        i += 2;
        // Only two bytes are skipped here, past the A5 tag and its length, to land on BF 0C.
        if (i + 1 >= len || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0xBF || AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1] != 0x0C) {
            return "0xF5";
        }

        /*FCI发卡行发现应用模版*/
        i += 3;
        // Three bytes cover the two-byte BF 0C tag and its length byte.
        if (i >= len || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x61) {
            return "0xF6";
        }

        /*FCI APP模板*/
        i += 2;
        if (i + 1 >= len || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x4F) {
            return "0xF7";
        }
        // aidLen is signed, so a length byte of 0x80 or more is negative and rejected. A length
        // that overruns the response or the AID buffer is also rejected.
        int aidLen = AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1];
        if (aidLen < 0 || i + 2 + aidLen > len || aidLen > AcquiringData.PBOC_PPSE_Response_ByteArray_AID.length) {
            return "0xF7";
        }
        System.arraycopy(AcquiringData.PBOC_PPSE_Response_ByteArray, i + 2,
                AcquiringData.PBOC_PPSE_Response_ByteArray_AID, 0, AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1]);
        AcquiringData.PBOC_PPSE_Response_ByteArray_AID_len = AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1];
        return "0x00";
    }

    /**
     * Finds the AFL in a stored GPO response of template 77 form. Returns "0x00", or F1 when
     * nothing is stored, F2 when the template tag is not 77, F3 when no 82 element follows, and F4
     * when no usable 94 element is found.
     */
    public static String Search_GPO_Res_AFL() {
        int i = 0;
        if (AcquiringData.PBOC_GPO_Response_ByteArray == null) {
            return "0xF1";
        }
        int len = AcquiringData.PBOC_GPO_Response_ByteArray.length;

    /*响应报文模版*/
        if (len < 2 || AcquiringData.PBOC_GPO_Response_ByteArray[i] != (byte) 0x77) {
            return "0xF2";
        }

        /*应用数据*/
        i += (AcquiringData.PBOC_GPO_Response_ByteArray[1] == (byte) 0x81) ? 3 : 2;
        // A template length byte of 0x81 means one more length byte follows, so the first inner
        // tag sits at index 3 instead of 2. Longer length forms are not handled.
        if (i + 1 >= len || AcquiringData.PBOC_GPO_Response_ByteArray[i] != (byte) 0x82) {
            return "0xF3";
        }

        /*AIP字段结束紧跟着是应用文件定位器AFL*/
        i += (2 + (int) AcquiringData.PBOC_GPO_Response_ByteArray[i + 1]);
        // The 82 element is skipped by its length, so 82 02 at index 3 moves i to 7, where 94 must
        // follow.
        if (i < 0 || i + 1 >= len || AcquiringData.PBOC_GPO_Response_ByteArray[i] != (byte) 0x94) {
            return "0xF4";
        }
        int aflLen = AcquiringData.PBOC_GPO_Response_ByteArray[i + 1];
        if (aflLen < 0 || i + 2 + aflLen > len || aflLen > AcquiringData.PBOC_GPO_Response_ByteArray_AFL.length) {
            return "0xF4";
        }
        // The length is stored alongside the copy, and qPBOC_ReadRecords_fromGPORes divides it by
        // 4 to count entries.
        AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len = AcquiringData.PBOC_GPO_Response_ByteArray[i + 1];
        System.arraycopy(AcquiringData.PBOC_GPO_Response_ByteArray, (i + 2), AcquiringData.PBOC_GPO_Response_ByteArray_AFL, 0, (int) AcquiringData.PBOC_GPO_Response_ByteArray[i + 1]);
        return "0x00";
    }

}
