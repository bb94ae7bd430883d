/*
 * Runs card transactions through the shared SDAndICLib handle: connect, begin a transaction with a
 * six-digit date, a six-digit time, an amount and a code, continue it, then read results.
 * getResultNotificationData collects the issuer data, the card serial number and the caller's
 * amount into a map. It returns null if any step fails and uninitializes the library in finally.
 * cardType2TransType turns the stored recall card type into the connection argument. test runs
 * only the connect and begin steps with fixed values and logs any failure.
 */
package com.quarotor.pay.pulgin.cardApplet;

import com.torsazo.SDAndIC.CUPMobileApdu;
import com.torsazo.SDAndIC.SDAndICLib;
import com.quarotor.pay.pulgin.card.SmartCardInterface;
import com.quarotor.pay.pulgin.dataUtil.DeviceInfoManager;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * pboc卡进行处理的类
 */
public class PBOCManager implements PBOCInferface,SmartCardInterface{

    /**
     * Static, so every PBOCManager instance works through the same library handle.
     */
    public static SDAndICLib sdAndIcLib=SDAndICLib.getSDAndICLibInstance();
    /**
     * Uses connection argument 1 and a fixed date, time and amount; both results are only logged.
     */
    public void test(){
        Boolean ret=false;
        try{
            //连接小板
            ret=sdAndIcLib.Pboc_Init_Connection((byte) 1);
            if(!ret){
              TerminalDataMgrTools.printLog(ret+"");
            }else{
              //连接小板成功
               ret=sdAndIcLib.Pboc_App_Begin_Transation("140401", "111111","000000000001", "60");
                if(!ret){
                   TerminalDataMgrTools.printLog(ret+"");
                }
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }
        /**
         * Returns null when connecting, beginning, continuing or reading the serial number fails,
         * or when anything throws. Otherwise it returns a map holding DCData, ICNumber and
         * transAmount. The library is given a zero amount, and sum is only copied into the map.
         */
        public  Map<String, String> getResultNotificationData(String sum){
           Map<String,String> resultData=null;
        try {
            resultData=new HashMap<String, String>();

                Boolean ret=false;
                //连接小板
                ret=sdAndIcLib.Pboc_Init_Connection(cardType2TransType(TerminalDataMgr.getPbocLibTransRecallCardType()));
                if(!ret){
                  TerminalDataMgrTools.printLog("NOTICE: Init pboc fail!");
                    resultData=null;
                }else{
                        // From yyyyMMddHHmmss, characters 2 to 7 give yyMMdd and characters 8 to
                        // 13 give HHmmss.
                        String  sysTime= DeviceInfoManager.getSystemTime("yyyyMMddHHmmss");
                        String data = sysTime.substring(2,8);
                        String time = sysTime.substring(8,14);
                        ret=sdAndIcLib.Pboc_App_Begin_Transation(data,time, "000000000000", "60");
                            if(!ret){
                                TerminalDataMgrTools.printLog("NOTICE: begin transation fail!");
                                resultData=null;
                            }else{
                                ret=sdAndIcLib.Pboc_App_Continue_Transaction();
                                    if(!ret){
                                      TerminalDataMgrTools.printLog("NOTICE: continue transation fail!");
                                        resultData=null;
                                    }else{
                                        // Read from CUPMobileApdu's library field after the
                                        // transaction has continued, and upper-cased with
                                        // Locale.US so the hex letters do not depend on the device
                                        // locale.
                                        String dcData = CUPMobileApdu.sdAndIcLib.g_Up55Diagram;
                                        dcData = dcData.toUpperCase(Locale.US);
                                        ret=CUPMobileApdu.sdAndIcLib.Pboc_App_Get_Info(3L,0L);//序列号
                                        if(!ret){
                                          TerminalDataMgrTools.printLog("NOTICE: pboc app get info fail!");
                                            resultData=null;
                                        }else{
                                                  String iCNumber = CUPMobileApdu.sdAndIcLib.g_InfoString;
                                                  // A leading "0" is added to the returned string
                                                  // before it is stored.
                                                  iCNumber = "0"+iCNumber;
                                        resultData.put("DCData", dcData);    //获取发卡行电文
                                        resultData.put("ICNumber",iCNumber); //获取序列号
                                        resultData.put("transAmount", sum);
                                    }
                                 }
                              }

                    }

        } catch (Exception e) {
            e.printStackTrace();
          resultData=null;
        } finally {
            // Runs on every exit, including the null returns and the exception path.
            sdAndIcLib.Pboc_App_Uninit();
        }

    return resultData;
}
	/**
	 * 卡类型转交易类型
	 *@param cardType
	 *@return
	 */

	public byte cardType2TransType (int cardType) {
			// Card types 1 and 2 give 1, type 0 gives 0, and anything else gives 100.
			byte ret = 0;

		 switch (cardType) {
			case 1:
				ret = 1;
				break;
			case 2:
				ret = 1;
				break;
			case 0:
				ret = 0;
				break;
			default:
				ret = 100;
		}

		return ret;
	}

}
