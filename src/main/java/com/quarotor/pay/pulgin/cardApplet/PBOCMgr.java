/*
 * Reads data from a PBOC card through the SDAndICLib singleton and parses the BER-TLV replies.
 * Most static methods share one pattern: connect with argument 1, in most cases begin and continue
 * a transaction using the current yyMMdd date and HHmmss time, read values through
 * Pboc_App_Get_Info or Pboc_App_Get_Log, and uninitialize in finally. getAccount instead sends a
 * fixed command straight to the card and uses SearchDataByTagsFromRAM to find tag 57, then cuts
 * the account digits out of it. bPbocAlreadyPersonalized uses a SmartCardTransMgr instead and
 * judges only the status word of its reply.
 */
package com.quarotor.pay.pulgin.cardApplet;

import com.melnevo.android.utils.Comms;
import com.dalsanex.ecash.pboc.AcquiringData;
import com.torsazo.SDAndIC.CUPMobileApdu;
import com.torsazo.SDAndIC.SDAndICLib;
import com.quarotor.pay.pulgin.card.SmartCardInterface;
import com.quarotor.pay.pulgin.card.SmartCardTransMgr;
import com.quarotor.pay.pulgin.dataUtil.ConversionTools;
import com.quarotor.pay.pulgin.dataUtil.DeviceInfoManager;
import com.quarotor.pay.pulgin.dataUtil.SumaConstants;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PBOCMgr implements SumaConstants,
                                PBOCInferface,
                                SmartCardInterface{
    /**
     * Walks BER-TLV elements from srcoffset across srclen bytes, clipped to src.length. It returns
     * the offset of the first element whose tag equals tag, or -1 if there is none. It skips over
     * values without looking inside them, so the range must already cover the level that holds the
     * tag. Example: for 5A 02 12 34 57 03, starting at 0 and searching for 57, 5A does not match,
     * its length 2 moves i to 4, and 57 matches there, so 4 is returned.
     */
    public static short SearchDataByTagsFromRAM(byte[] src, short srcoffset,
                                                short srclen, short tag) {
        short i, len;
        int end = Math.min(srcoffset + srclen, src.length);
        for (i = srcoffset; i >= 0 && i < end;) {
            // Low five bits all set mark a two-byte tag; both bytes are compared with tag, and the
            // length byte follows at i+2.
            if ((byte) (src[i] & (0x1F)) == (byte) (0x1F)) {
                if (i + 2 >= end)
                    return -1;
                if (ConversionTools.getShort(src, i) == tag)
                    break;

                else {
                    // Length form 81 puts the length in the next byte, and the extra i += 1
                    // accounts for that byte. Any other length byte is read signed, so values of
                    // 0x80 and above, 82 included, end the search with -1.
                    if (src[i + 2] == (byte) 0x81) {
                        if (i + 3 >= end)
                            return -1;
                        len = (short) (((short) src[i + 3]) & 0xff);
                        i += 1;
                    } else
                        len = (short) (src[i + 2]);

                    if (len < 0)
                        return -1;
                    // Moves past the two tag bytes, the length byte and the value.
                    i += 3 + len;
                }
                continue;
            } else if ((short) (((short) src[i]) & 0xff) == tag)
                break;

            else {
                // A one-byte tag that did not match follows the same length rules, with the length
                // byte at i+1.
                if (i + 1 >= end)
                    return -1;
                if (src[i + 1] == (byte) 0x81) {
                    if (i + 2 >= end)
                        return -1;
                    len = (short) (((short) src[i + 2]) & 0xff);
                    i += 1;
                } else
                    len = (short) (src[i + 1]);
                if (len < 0)
                    return -1;
                i += 2 + len;
            }
        } // end for()
        // The loop also stops when a value length carries i past end, and that case is reported as
        // not found.
        if (i < 0 || i >= end)
            i = -1;
        return i;
    } // end procedure of FindDataByTagsFromRAM


    /**
     * 获取卡号 ，先连接通道（连接卡号，连接的时候返回卡号等信息）
     */
    public static String getAccount() {
        // Connects with argument 1 and sends a fixed command to the card; on SW 9000 it takes the
        // account digits from tag 57 in the reply. Returns null on any failed step or malformed
        // reply. Exceptions are not caught here and reach the caller, but finally still
        // uninitializes.
        SDAndICLib sdAndIcLib = SDAndICLib.getSDAndICLibInstance();
        String APP_TEST_CMD = "00B2010C00";
        // Fixed 256-byte buffer; the offsets computed below are checked against its length.
        byte[] Response = new byte[256];
        try {
            if (sdAndIcLib.Pboc_Init_Connection((byte) 1) == false) {
                return null;
            } else {
                if (sdAndIcLib.Direct_Command_To_Card((byte) 1,
                        ConversionTools.stringToByteArr(APP_TEST_CMD), 5L) == true) {
                    String Response_SW = ConversionTools.ByteArrayToString(sdAndIcLib.g_SW , sdAndIcLib.g_SW .length);

                    if(Response_SW.equals("9000")){

                        // Copies no more than 256 bytes, no more than g_Response holds and no more
                        // than g_RespLen says; a negative g_RespLen copies nothing.
                        int respLen = Math.max(0, Math.min(sdAndIcLib.g_RespLen,
                                Math.min(Response.length, sdAndIcLib.g_Response.length)));
                        System.arraycopy(sdAndIcLib.g_Response, 0, Response, 0, respLen);

                        //Track 2 Equivalent Data (tag 0x57)
                        short account_pos = 0;
                        // The reply starts with a tag byte and its length. With length form 81 the
                        // length is Response[2] and the contents start at 3; otherwise the length
                        // is Response[1] and the contents start at 2. Example: xx 81 9A searches
                        // 154 bytes starting at offset 3.
                        account_pos = (Response[1] == (byte) 0x81) ? SearchDataByTagsFromRAM(
                                Response, (short) (3), (short) (((short) Response[2]) & 0xff),
                                (short) (0x57)) : SearchDataByTagsFromRAM(Response, (short) (2),
                                (short) (((short) Response[1]) & 0xff), (short) (0x57));

                        if (account_pos < 0 || account_pos + 2 > Response.length) {
                            return null;
                        }
                        // account_pos points at the tag byte, so the length is the next byte and
                        // the value starts two bytes later. A length byte of 0x80 or more is
                        // negative as an int and gives null.
                        int panLen = Response[account_pos+1];
                        if (panLen < 0 || account_pos + 2 + panLen > Response.length) {
                            return null;
                        }
                        byte[] Pan_sn = new byte[panLen];
                        System.arraycopy(Response, account_pos+2, Pan_sn, 0, Pan_sn.length);
                        String TrackData2 = ConversionTools.ByteArrayToString(Pan_sn,(short)Pan_sn.length);

                        // The hex digits before the first D form the account, and an F just before
                        // the D is dropped. Example: 1234567D89 gives 1234567, and 123456FD89
                        // gives 123456. If no D appears, the static field keeps its earlier value
                        // and that value is returned.
                        for (int i = 0; i < TrackData2.length(); i++){
                            if (TrackData2.substring(i, i+1).equalsIgnoreCase("D")){
                                if(i > 0 && TrackData2.substring(i-1,i).equalsIgnoreCase("F")){
                                    AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i-1);
                                }else {
                                    AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i);
                                }

                                break;
                            }
                        }
                        return  AcquiringData.BANKCARD_NUMBER_STRING;
                    }
                    return null;
                }
                return null;
            }
        } finally {
            sdAndIcLib.Pboc_App_Uninit();
        }
    }

    /**
     * Connects and reads info code 2 without beginning a transaction, then removes every F and f
     * from the string. Returns null if connecting fails or anything throws, for example when
     * g_InfoString is null and replace throws.
     */
    public static String getCardAccount(){
        SDAndICLib sdAndIcLib = null;
        try{
            Boolean ret=false;
            sdAndIcLib = SDAndICLib.getSDAndICLibInstance();
            ret=sdAndIcLib.Pboc_Init_Connection((byte) 1);
            if(!ret){
                return null;
            }else{
                String  sysTime        =  DeviceInfoManager.getSystemTime("yyyyMMddHHmmss");
                String data = sysTime.substring(2,8);
                String time = sysTime.substring(8,14);

                CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(2L, 0L);
                String iCNumber=CUPMobileApdu.sdAndIcLib.g_InfoString;
                iCNumber = iCNumber.replace("F", "");
                iCNumber = iCNumber.replace("f", "");

                return iCNumber;

            }
        }catch(Exception e){
            e.printStackTrace();

        }finally{
            if(sdAndIcLib!=null){
                sdAndIcLib.Pboc_App_Uninit();
            }
        }
        return null;
    }
    /**
     * 获取卡余额
     * @return
     */
    public static String getBalance(){
        // Info code 5 is read only after a transaction has begun and continued, and the raw string
        // then goes through ConversionTools.format2Amount. Returns null on any failed step, a null
        // info string or an exception. The library is uninitialized in finally whenever it was
        // obtained.
        SDAndICLib sdAndIcLib = null;
        try{
            Boolean ret=false;
            sdAndIcLib = SDAndICLib.getSDAndICLibInstance();
            //连接小板
            ret=sdAndIcLib.Pboc_Init_Connection((byte) 1);
            if(!ret){
                return null;
            }else{
                String  sysTime        =  DeviceInfoManager.getSystemTime("yyyyMMddHHmmss");
                String data = sysTime.substring(2,8);
                String time = sysTime.substring(8,14);
                // The amount of 000000000000 and the code "60" match the other read-only paths in
                // this class and in PBOCManager.
                ret=sdAndIcLib.Pboc_App_Begin_Transation(data,time, "000000000000", "60");
                if(!ret){
                    return null;
                }
                ret=sdAndIcLib.Pboc_App_Continue_Transaction();
                if(!ret){
                    TerminalDataMgrTools.printLog("NOTICE: continue transation fail!");
                    return null;
                }else{
                    CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(5L, 0L);
                    String balance=CUPMobileApdu.sdAndIcLib.g_InfoString;
                    if(balance==null){
                        return null;
                    }
                    balance= ConversionTools.format2Amount(balance);
                    return balance;
                }
            }
        }catch(Exception e){
            e.printStackTrace();

        }finally{
            if(sdAndIcLib!=null){
                sdAndIcLib.Pboc_App_Uninit();
            }
        }

        return null;
    }


        /**
         * Runs one transaction for inputsum and gathers the balance, account, transaction log,
         * issuer data, serial number and a combined Ci value into one map. Returns null if
         * connecting, beginning, continuing or the serial read fails, or on any exception; the
         * library is uninitialized in finally whenever it was obtained.
         */
        public static Map<String, Object> getAll(String inputsum){
            SDAndICLib sdAndIcLib = null;
            try{
                Boolean ret=false;
                sdAndIcLib = SDAndICLib.getSDAndICLibInstance();
                //连接小板
                ret=sdAndIcLib.Pboc_Init_Connection((byte) 1);
                if(!ret){
                    return null;
                }else{
                    String  sysTime        =  DeviceInfoManager.getSystemTime("yyyyMMddHHmmss");
                    String data = sysTime.substring(2,8);
                    String time = sysTime.substring(8,14);
                    // Unlike the other methods here, the amount is the caller's inputsum and the
                    // last argument is "00" rather than "60".
                    ret=sdAndIcLib.Pboc_App_Begin_Transation(data,time, inputsum, "00");
                    Comms.printLogDebug("PBOCMgr---------------",inputsum);
                    if(!ret){
                        return null;
                    }else{
                        ret=sdAndIcLib.Pboc_App_Continue_Transaction();
                        if(!ret){
                            TerminalDataMgrTools.printLog("NOTICE: continue transation fail!");
                            return null;
                        }else{
                            //发卡行返回数据
                            String dcData = CUPMobileApdu.sdAndIcLib.g_Up55Diagram;
                            dcData = dcData.toUpperCase(Locale.US);


                            //Ci值
                            CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(1L, 0x57);
                            String Ci=CUPMobileApdu.sdAndIcLib.g_InfoString;

                            //余额
                            CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(5L, 0L);
                            String balance=CUPMobileApdu.sdAndIcLib.g_InfoString;
                            balance= ConversionTools.format2Amount(balance);

                            //账号
                            CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(2L, 0L);
                            String account=CUPMobileApdu.sdAndIcLib.g_InfoString;
                            // Every F and f is removed, wherever it appears in the string.
                            account = account.replace("F", "");
                            account = account.replace("f", "");

                            //卡序列号
                            ret=CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(3L,0L);//序列号
                            // The serial-number read is the only one whose return value can stop
                            // the method.
                            if(!ret){
                                return null;
                            }
                            String iCNumber = CUPMobileApdu.sdAndIcLib.g_InfoString;
                            // 0 + iCNumber is string concatenation, so a "0" is put in front, as
                            // PBOCManager also does.
                            iCNumber = new StringBuilder(0 + iCNumber).toString();

                            //交易流水
                            List<Map<String, String>> transRecord = sdAndIcLib.Pboc_App_Get_Log();
                            // An empty list replaces null, so the map always holds a list under
                            // transRecord.
                            if(transRecord==null){
                                transRecord=new ArrayList<Map<String, String>>();
                            }

                            CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(1L, 0x5F34);
                            String s5F34=CUPMobileApdu.sdAndIcLib.g_InfoString;
                            System.out.println("5F34 =========="+s5F34);

                            Map<String,Object> resultData=new HashMap<String, Object>();
                            resultData.put("balance", balance);
                            resultData.put("account", account);
                            resultData.put("transRecord", transRecord);
                            resultData.put("DCData", dcData);
                            resultData.put("ICNumber",iCNumber); //获取序列号
                            // Ci is the 5F34 value followed by the tag-57 value, joined as
                            // strings; a null part shows up as "null".
                            resultData.put("Ci",s5F34+Ci);

                            Comms.printLogDebug("balance==========",balance);
                            Comms.printLogDebug("account==========",account);
                            Comms.printLogDebug("transRecord==========",transRecord+"");
                            Comms.printLogDebug("DCData==========",dcData);
                            Comms.printLogDebug("ICNumber==========",iCNumber);
                            Comms.printLogDebug("Ci==========",Ci);
                            return resultData;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();

            }finally{
                if(sdAndIcLib!=null){
                    sdAndIcLib.Pboc_App_Uninit();
                }
            }

            return null;
        }

    //当前卡是否已经个人化
    public static String bPbocAlreadyPersonalized(SmartCardTransMgr smartCardHandler) {
        // Sends a fixed command through the given manager. Returns "00" when the reply ends in
        // 9000 and "01" for any other ending. Returns "02" when anything throws, such as a null
        // reply from exchangeAPDU or a reply shorter than four characters.
        String ret = null;
        try {
            String requestDataStr = "80CA9F4F00";

            String pbocRespData = smartCardHandler.exchangeAPDU(requestDataStr);

            if( !pbocRespData.substring(pbocRespData.length()-4).equals("9000") ) {
                ret = "01";//未个人化
            }
            else {
                ret = "00";//已经个人化
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "02";
            return ret;
        }



        return ret;
    }
    /*
     *
     * 获取交易记录列表
     */
    public static List<Map<String, String>> pbocGetLogList(){
        // Begins and continues a transaction with amount 000000000000, then returns the library's
        // log list as it came, which may itself be null. Returns null when a step fails or throws;
        // the library is uninitialized in finally once it was obtained.
        SDAndICLib sdAndIcLib = null;
        List<Map<String, String>> result = null;
        try {
            Boolean ret=false;
            //连接小板

            sdAndIcLib = SDAndICLib.getSDAndICLibInstance();

            ret=sdAndIcLib.Pboc_Init_Connection((byte) 1);
            if(!ret){
                return null;
            }else{
                String  sysTime        =  DeviceInfoManager.getSystemTime("yyyyMMddHHmmss");
                String data = sysTime.substring(2,8);
                String time = sysTime.substring(8,14);
                ret=sdAndIcLib.Pboc_App_Begin_Transation(data,time, "000000000000", "60");
                if(!ret){
                    return null;
                }else{
                    ret=sdAndIcLib.Pboc_App_Continue_Transaction();
                    if(!ret){
                        TerminalDataMgrTools.printLog("NOTICE: continue transation fail!");
                        return null;
                    }else{
                        result = sdAndIcLib.Pboc_App_Get_Log();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }finally{
            if(sdAndIcLib!=null){
                sdAndIcLib.Pboc_App_Uninit();
            }
        }
        return result;
    }
}
