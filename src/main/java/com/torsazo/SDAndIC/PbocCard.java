/*
 * Drives a contactless payment card over an Android IsoDep link by sending ISO 7816 commands and
 * checking their status words. Each public method wraps the given IsoDep in a fresh Tag, sends one
 * kind of command and returns 0 on success or 1 on failure, except directApduCmd, which returns a
 * length. Results are handed on through static fields of AcquiringData rather than through return
 * values. SelectPPSE stores the response that Search_PPSE_Res_AID parses for an AID. GPO stores
 * the response that Search_GPO_Res_AFL parses for the AFL, which qPBOC_ReadRecords_fromGPORes then
 * walks, so each parse step must follow the command that fills its input.
 */
package com.torsazo.SDAndIC;

import android.nfc.tech.IsoDep;

import com.quarotor.pay.pulgin.dataUtil.ConversionTools;
import com.quarotor.pay.pulgin.dataUtil.SumaConstants;

public class PbocCard implements SumaConstants{
    /**
     * Payment system directory name, one ASCII byte per element; SelectPPSE reuses elements 1 to
     * 13 with a different first byte.
     */
    private final static byte name_PSF[] = {(byte) '1', (byte) 'P', (byte) 'A', (byte) 'Y', (byte) '.', (byte) 'S', (byte) 'Y', (byte) 'S', (byte) '.', (byte) 'D', (byte) 'D', (byte) 'F', (byte) '0', (byte) '1'};
    private final static byte name_PAY[] = { (byte) 'P'};

    private final static int SFI_EXTRA = 21;
    private final static int SFI_LOG = 24;


    /*
    	 *	ConncetPbocCard,连接PBOC专用卡
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 */
    public static int ConncetPbocCard(IsoDep tech) {
        // rv is never changed, so this always reports success; a failure inside connect is not
        // turned into a non-zero code here.
        int rv = 0;
        Tag ctl = new Tag(tech);
        ctl.connect();

        return rv;
    }

    /*
    	 *	ClosePbocCard,关闭连接PBOC专用卡
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 */
    public static int ClosePbocCard(IsoDep tech) {

        int rv = 0;
        Tag ctl = new Tag(tech);
        ctl.close();

        return rv;
    }

    /**
     * Sends a raw APDU and copies a good response, status word included, into
     * AcquiringData.APDU_Response_Byte. It returns the response length (at least 2) on 9000 or
     * 61xx, 1 on 6A83, and 0 on any other status, on a response shorter than 2 bytes, or on one
     * too long for the buffer. Since a success is never below 2, a result of 1 can't be mistaken
     * for one.
     */
    public static int directApduCmd(IsoDep tech, byte apdu[], int len) {

        byte[] Command = new byte[len];
        byte[] Response;
        int CommandLen = 0;
        int ResponseLen = 0;
        Tag ctl = new Tag(tech);

        CommandLen = len;

        // Only the first len bytes of apdu are sent, so apdu must hold at least len bytes.
        System.arraycopy(apdu, 0, Command, 0, CommandLen);
        Response = ctl.apduCmd(Command);
        ResponseLen = Response.length;
        if (ResponseLen < 2) {
            return 0;
        }

        if (((Response[ResponseLen - 2] == (byte) 0x90) && (Response[ResponseLen - 1] == 0x00)) ||
                (Response[ResponseLen - 2] == 0x61)) { // if 9000 or 61xx
            // Refusing an oversized response keeps the arraycopy below from throwing on the
            // fixed-size shared buffer.
            if (ResponseLen > AcquiringData.APDU_Response_Byte.length) {
                return 0;
            }
            System.arraycopy(Response, 0, AcquiringData.APDU_Response_Byte, 0, ResponseLen);
            return ResponseLen;
        } else if (Response[ResponseLen - 2] == (byte) 0x6C) {    // if 6Cxx
            byte Lx = 0;
            Lx = Response[ResponseLen - 1];
            Command[4] = Lx;
            Response = ctl.apduCmd(Command);
            ResponseLen = Response.length;
            if (ResponseLen < 2) {
                return 0;
            }
            if (((Response[ResponseLen - 2] == (byte) 0x90) && (Response[ResponseLen - 1] == 0x00)) ||
                    (Response[ResponseLen - 2] == 0x61)) { // if 9000 or 61xx
                if (ResponseLen > AcquiringData.APDU_Response_Byte.length) {
                    return 0;
                }
                System.arraycopy(Response, 0, AcquiringData.APDU_Response_Byte, 0, ResponseLen);
                return ResponseLen;
            } else if ((Response[ResponseLen - 2] == (byte) 0x6A) && (Response[ResponseLen - 1] == (byte) 0x83)) {
                // if 6A83
                return 1;
            } else {
                return 0;

            }
        } else if ((Response[ResponseLen - 2] == (byte) 0x6A) && (Response[ResponseLen - 1] == (byte) 0x83)) {
            // if 6A83
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Selects the directory named by name_PSF; only the status is checked and the response is not
     * stored.
     */
    public static int SelectPSE(IsoDep tech) {
        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        SRV = ctl.selectByAID(name_PSF[0],
                name_PSF[1],
                name_PSF[2],
                name_PSF[3],
                name_PSF[4],
                name_PSF[5],
                name_PSF[6],
                name_PSF[7],
                name_PSF[8],
                name_PSF[9],
                name_PSF[10],
                name_PSF[11],
                name_PSF[12],
                name_PSF[13]
        );
        if (!SRV.isOkey()) {
            rv = 1;
        }

        return rv;
    }

    /*
    	 *	SelectPPSE,选择PPSE文件
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int SelectPPSE(IsoDep tech) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        // Same name as SelectPSE but starting with '2' instead of '1'. The response body is kept
        // because qPBOC_Parse_Deal_PPSE_Res reads it from AcquiringData.
        SRV = ctl.selectByAID((byte) '2',
                name_PSF[1],
                name_PSF[2],
                name_PSF[3],
                name_PSF[4],
                name_PSF[5],
                name_PSF[6],
                name_PSF[7],
                name_PSF[8],
                name_PSF[9],
                name_PSF[10],
                name_PSF[11],
                name_PSF[12],
                name_PSF[13]
        );
        if (!SRV.isOkey()) {
            rv = 1;
        } else {
            AcquiringData.PBOC_PPSE_Response_ByteArray = SRV.getBytes();
            rv = 0;
        }
        return rv;
    }

    /*
    	 *	SelectPBOC,选择PBOC文件
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int SelectPBOC(IsoDep tech) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        // Fixed AID used instead of one parsed from the PPSE response.
        byte[] AID_Data = new byte[]
                {(byte) 0xA0,
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x03,
                        (byte) 0x33,
                        (byte) 0x01,
                        (byte) 0x01,
                        (byte) 0x01,
                };

        SRV = ctl.selectByAID(AID_Data);
        if (!SRV.isOkey()) {
            rv = 1;
        } else {
            rv = 0;
        }
        return rv;
    }

    /*
    	 *	SelectqPBOC,选择qPBOC文件
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * 		 [in] AID:  在PPSE指定目录下获得AID数组
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int SelectqPBOC(IsoDep tech, byte AID[]) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);

        SRV = ctl.selectByAID(AID);
        if (!SRV.isOkey()) {
            rv = 1;
        }
        return rv;
    }

    /*
    	 *	GetRand,取随机数
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int GetRand(IsoDep tech) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);

        SRV = ctl.getRand();
        if (!SRV.isOkey()) {
            rv = 1;
        }
        return rv;
    }

    /*
    	 *	GPO,执行GPO
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * 		 [in] Lc:  数据长度
    	 * 		 [in] Data:  PDOL数据
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int GPO(IsoDep tech, byte Lc, byte Data[]) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        SRV = ctl.gpo(Lc, Data);
        if (!SRV.isOkey()) {
            rv = 1;
        } else {
            // Saved for Search_GPO_Res_AFL, which reads it to find the AFL.
            AcquiringData.PBOC_GPO_Response_ByteArray = SRV.getBytes();
            rv = 0;
        }
        return rv;
    }

    /*
    	 *	ReadRecord,执行读记录
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 *	[in]RecNo:需要读取的记录号
    	 *	[in]SFI:读取的SFI信息
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int ReadRecord(IsoDep tech, byte RecNo, byte SFI) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        // P2 puts the SFI in the top five bits and sets the low bits to 100, which asks for the
        // record numbered in P1; for SFI 1 this gives 0x0C, for SFI 2 0x14. Only the status word
        // is checked; the record data is not kept here.
        SRV = ctl.readRecord(RecNo, (byte) ((SFI << 3) | 0x04));
        if (!SRV.isOkey()) {
            rv = 1;
        }
        return rv;
    }

    /*
    	 *	GetBalance,提取账户余额信息，存入AcquiringData.PBOC_Balance
    	 * Parms ([in] tech): PBOC专用卡连接类
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int GetBalance(IsoDep tech) {

        Iso7816.Response SRV = null;
        int rv = 0;
        Tag ctl = new Tag(tech);
        byte[] temp;

        SRV = ctl.getBalance();
        if (!SRV.isOkey()) {
            rv = 1;
        } else {
            temp = SRV.getBytes();
            String balance = ConversionTools.ByteArrayToString(temp, (short) temp.length);
            // The first six characters of the converted response are dropped, so a string of ten
            // characters leaves four as the balance; anything shorter than six counts as failure.
            if (balance == null || balance.length() < 6) {
                rv = 1;
            } else {
                AcquiringData.PBOC_Balance = balance.substring(6);
            }
        }
        return rv;
    }

    /*
    	 *	qPBOC_Parse_Deal_PPSE_Res,解析PPSE指令返回数据，获得AID信息
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int qPBOC_Parse_Deal_PPSE_Res() {
        String Err_Param;
        int rv = 0;

        Err_Param = Search_PPSE_Res_AID();
        // Search_PPSE_Res_AID reports success as the string "0x00" and each failing step as its
        // own code from "0xF1" to "0xF7", which this collapses to 1.
        if (!Err_Param.equals("0x00")) {
            rv = 1;
        }
        return rv;
    }

    /*
    	 *	qPBOC_Parse_Deal_GPO_Res，解析GPO返回数据表，获取AFL信息
    	 * Return:0 成功
    	 * 		 非0 返回失败错误码
    	 */
    public static int qPBOC_Parse_Deal_GPO_Res() {
        String Err_Param;
        int rv = 0;

        Err_Param = Search_GPO_Res_AFL();
        // Same mapping as above, applied to the codes from Search_GPO_Res_AFL.
        if (!Err_Param.equals("0x00")) {
            rv = 1;
        }
        return rv;
    }

    /**
     * Reads every record the stored AFL lists, stopping and returning 1 at the first failed read.
     * Each AFL entry is four bytes: SFI in the top five bits of the first byte, then first and
     * last record numbers; the fourth byte is not used here. For entry 08 01 03 00 this reads
     * records 1, 2 and 3 of SFI 1.
     */
    public static int qPBOC_ReadRecords_fromGPORes(IsoDep tech) {
        int i, j;
        int SFI = 0;
        int RecNo = 0;
        int RecordSum = 0;

        // Integer division drops any trailing bytes that do not make a full four-byte entry; an
        // AFL length of 0 reads nothing and returns 0.
        RecordSum = AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len / 4;

        for (i = 0; i < RecordSum; i++) {
            SFI = (int) AcquiringData.PBOC_GPO_Response_ByteArray_AFL[(i * 4) + 0] >> 3;
            for (j = AcquiringData.PBOC_GPO_Response_ByteArray_AFL[i * 4 + 1]; j <= AcquiringData.PBOC_GPO_Response_ByteArray_AFL[i * 4 + 2]; j++) {
                RecNo = j;
                if (ReadRecord(tech, (byte) RecNo, (byte) SFI) != 0) {
                    return 1;
                } else {
                    continue;
                }
            }
        }
        return 0;
    }

    /**
     * Walks the stored PPSE response along one fixed tag path and copies the AID from the first 4F
     * it reaches. Each step checks the expected tag and bounds before moving on. Example: with 84
     * 0E at offset 2, i becomes 18 for A5, 20 for BF0C, 23 for 61, 25 for 4F, and the AID starts
     * at 27.
     */
    public static String Search_PPSE_Res_AID() {
        String Err_Param;
        int i = 0;

        if (AcquiringData.PBOC_PPSE_Response_ByteArray == null) {
            Err_Param = "0xF1";
            return Err_Param;
        }
        byte[] res = AcquiringData.PBOC_PPSE_Response_ByteArray;
        // The one-byte length after 6F must equal the array length minus 2, so the stored bytes
        // must hold exactly that template and nothing after it.
        if (res.length < 2
                || AcquiringData.PBOC_PPSE_Response_ByteArray[0] != 0x6F
                || AcquiringData.PBOC_PPSE_Response_ByteArray[1] != (AcquiringData.PBOC_PPSE_Response_ByteArray.length - 2)) {
            Err_Param = "0xF2";
            return Err_Param;
        }
        i = 2;

        if (!inBounds(res, i, 2) || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x84) {
            Err_Param = "0xF3";
            return Err_Param;
        }
        // Skips the 84 tag, its length byte and its value using the one-byte length.
        i += 2 + AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1];

        if (!inBounds(res, i, 1) || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0xA5) {
            Err_Param = "0xF4";
            return Err_Param;
        }
        // Steps over the A5 tag and its length byte into the template's contents rather than past
        // them.
        i += 2;

        if (!inBounds(res, i, 2)
                || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0xBF
                || AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1] != (byte) 0x0C) {
            Err_Param = "0xF5";
            return Err_Param;
        }
        // BF0C is a two-byte tag, so three bytes cover the tag and its one length byte.
        i += 3;

        if (!inBounds(res, i, 1) || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x61) {
            Err_Param = "0xF6";
            return Err_Param;
        }
        i += 2;

        if (!inBounds(res, i, 2) || AcquiringData.PBOC_PPSE_Response_ByteArray[i] != (byte) 0x4F) {
            Err_Param = "0xF7";
            return Err_Param;
        }
        int aidLen = AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1];
        if (!inBounds(res, i + 2, aidLen)
                || aidLen > AcquiringData.PBOC_PPSE_Response_ByteArray_AID.length) {
            Err_Param = "0xF7";
            return Err_Param;
        }
        System.arraycopy(AcquiringData.PBOC_PPSE_Response_ByteArray,
                (i + 2),
                AcquiringData.PBOC_PPSE_Response_ByteArray_AID,
                0,
                AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1]);        //获取AID
        // The stored length lets callers use only the valid prefix of the fixed-size AID buffer.
        AcquiringData.PBOC_PPSE_Response_ByteArray_AID_len = AcquiringData.PBOC_PPSE_Response_ByteArray[i + 1];

        Err_Param = "0x00";
        return Err_Param;
    }

    /**
     * Finds the AFL in a GPO response held in a 77 template: it skips the 82 element, then copies
     * the 94 value into the shared AFL buffer and records its length. Example: 77 81 LL 82 02 xx
     * xx 94 08 gives i = 3, then 7 for 94, and eight AFL bytes copied from offset 9.
     */
    public static String Search_GPO_Res_AFL() {
        String Err_Param;
        int i = 0;

        if (AcquiringData.PBOC_GPO_Response_ByteArray == null) {
            Err_Param = "0xF1";
            return Err_Param;
        }
        byte[] res = AcquiringData.PBOC_GPO_Response_ByteArray;
        if (res.length < 2 || AcquiringData.PBOC_GPO_Response_ByteArray[0] != 0x77) {
            Err_Param = "0xF2";
            return Err_Param;
        }
        i = 2;
        // A length byte of 0x81 means the real length is in the next byte, so the first inner tag
        // starts one byte later.
        if (AcquiringData.PBOC_GPO_Response_ByteArray[1] == (byte) 0x81) {
            i++;
        }

        if (!inBounds(res, i, 2) || AcquiringData.PBOC_GPO_Response_ByteArray[i] != (byte) 0x82) {
            Err_Param = "0xF3";
            return Err_Param;
        }
        // Jumps past the 82 tag, its length byte and its value to reach the AFL tag.
        i += 2 + AcquiringData.PBOC_GPO_Response_ByteArray[i + 1];

        if (!inBounds(res, i, 2) || AcquiringData.PBOC_GPO_Response_ByteArray[i] != (byte) 0x94) {
            Err_Param = "0xF4";
            return Err_Param;
        }
        int aflLen = AcquiringData.PBOC_GPO_Response_ByteArray[i + 1];
        // Checks both that the value fits in the response and that it fits the shared buffer
        // before copying.
        if (!inBounds(res, i + 2, aflLen)
                || aflLen > AcquiringData.PBOC_GPO_Response_ByteArray_AFL.length) {
            Err_Param = "0xF4";
            return Err_Param;
        }

        AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len = AcquiringData.PBOC_GPO_Response_ByteArray[i + 1];
        System.arraycopy(AcquiringData.PBOC_GPO_Response_ByteArray,
                (i + 2),
                AcquiringData.PBOC_GPO_Response_ByteArray_AFL,
                0,
                AcquiringData.PBOC_GPO_Response_ByteArray[i + 1]);

        Err_Param = "0x00";
        return Err_Param;
    }

    private static boolean inBounds(byte[] data, int offset, int count) {
        // Written as offset <= length - count rather than offset + count <= length so large values
        // can't overflow. For a 10-byte array, offset 8 with count 2 passes, count 3 fails.
        return offset >= 0 && count >= 0 && offset <= data.length - count;
    }

}
