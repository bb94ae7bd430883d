/*
 * Wraps one smart-card channel, chosen by an integer card type, and sends APDUs over it. Type 1
 * goes through a SmartCardSim handler created in init, type 2 goes through an Android IsoDep given
 * to the constructor, and type 0 has no transport. The byte[] exchangeAPDU is the only point where
 * commands reach a card. The hex-string and Map overloads convert to and from hex around it, and
 * the Map form can follow a 61xx or 6Cxx status word with one further command. Callers build the
 * object, call init (type 1 needs it to create the SIM handler), exchange commands, then call
 * close.
 */
package com.quarotor.pay.pulgin.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.tech.IsoDep;

import com.quarotor.pay.pulgin.dataUtil.ConversionTools;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *操作数据
 */

public class SmartCardTransMgr implements SmartCardInterface,
                                          SmartCardSim.onCallBackSimCardListener {

    //--ApduTrans parameters define----
    public static final String EXCHANGE_MAP_RET    = "ret";
    /**
     * Together with EXCHANGE_MAP_RET, these are the keys of the map returned by
     * exchangeAPDU(Boolean, String): "ret" is "0" in every returned map, "sw" holds the four hex
     * digits of the status word, and "outdata" holds the response data without them.
     */
    public static final String EXCHANGE_MAP_SW     = "sw";
    public static final String EXCHANGE_MAP_OUTDATA= "outdata";

    public static final Boolean EXCHANGE_APDU_AUTO_GET_RESPONSE = true;

    //-----common parameters-----
    private String currentAID = null;
    private Context context   = null;
    /**
     * Receives the values that SmartCardSim reports through onReceiveCallBackData; it stays null
     * when the object is built from an IsoDep.
     */
    private onCallBackSmartCardListener listener = null;

    //-----private parameters-----
    private int currentCardType = 0;


    //-----other class parameters-----
    private SmartCardSim smartCardSimHandler = null;
    /**
     * Used only for card type 2; it is set by the IsoDep constructor and cleared by close.
     */
    @SuppressLint("NewApi")
    private IsoDep smartCardNFCIsoDep;
    //构造方法
    @SuppressLint("NewApi")
    public SmartCardTransMgr(IsoDep thisIsoDep){
        // The IsoDep is used as given and nothing connects it here, while Android's transceive
        // needs a connected tag; init does nothing for type 2, so this path needs no init.
        smartCardNFCIsoDep = thisIsoDep;
        //初始化卡类型
        currentCardType = 2;
    }

    /**
     * Implemented by the owner to receive the int that the SIM handler passes back.
     */
    public interface onCallBackSmartCardListener {
        void onReceiveCallBack(int data);
    }
    /**
     * cardType 0, 1 or 2 selects the channel; context and aid are only used by init for type 1. No
     * IsoDep is set here, so type 2 built this way returns null from every exchange.
     */
    public SmartCardTransMgr(onCallBackSmartCardListener listener, Context mContext, String aid, int cardType){
        this.listener = listener;
        this.context = mContext;
        this.currentAID = aid;
        this.currentCardType = cardType;
    }

    /**
     *  初始化卡通道
     *  0：成功
     *  1：失败
     */
    public int init(){
        // Types 0 and 2 need no setup and give 0; type 1 opens the SIM handler with the stored
        // context and AID and maps true to 0 and false to 1; any other type gives 1.
        int ret = 0;
        switch (currentCardType) {
            //读SD卡获取卡号
            case 0:
                break;
            //读SIM卡获取卡号
            case 1:
                // Registers this manager as the SIM handler's listener, so SIM events reach
                // onReceiveCallBackData.
                smartCardSimHandler = new SmartCardSim(this);
                ret = (smartCardSimHandler.init(context, currentAID) ? 0 : 1);
                break;
            case 2:
                break;
            default:
                return 1;
        }
        return ret;
    }

    /**
     *  send APDU to card(byte type)
     */
    @SuppressLint("NewApi")
    public byte[] exchangeAPDU(byte[] indata){
        // Returns the raw card reply with its status word still attached, or null for an unknown
        // type, a missing or closed channel, or any exception. The type is switched on twice:
        // first to choose the log prefix, then to choose the transport.
        byte[] outdata = null;
        String logHeader = null;
        try {
            switch (currentCardType) {
                case 0:
                    logHeader = "SD_";
                    break;
                case 1:
                    logHeader = "SIM_";
                    break;
                case 2:
                    logHeader = "IC_";
                    break;
                default:
                    return null;
            }
            // A null indata throws here, and the outer catch turns it into null.
            TerminalDataMgrTools.printLog(  logHeader + "IN :" +
                    ConversionTools.ByteArrayToString(indata,indata.length)
            );
            try {
                //发送命令收获数据
                switch (currentCardType) {
                    // Type 0 sends nothing, so outdata stays null; the response logging below then
                    // throws into the outer catch and the call returns null.
                    case 0:
                        break;
                    case 1:
                        // close sets the channel references to null, so an exchange after close
                        // returns null.
                        if( smartCardSimHandler == null )
                            return null;
                        outdata = smartCardSimHandler.exchangeAPDU(indata);
                        break;
                    case 2:
                        if( smartCardNFCIsoDep == null )
                            return null;
                        // Transport errors from transceive are caught by the inner catch and give
                        // null.
                        outdata = smartCardNFCIsoDep.transceive(indata);
                        break;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            TerminalDataMgrTools.printLog( logHeader + "OUT:" +
                    ConversionTools.ByteArrayToString(outdata,outdata.length)
            );
            return outdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  send APDU to card(HexString type);
     */
    public String exchangeAPDU(String indata){
        // Returns null if hex conversion fails or the byte call returns null, because
        // outdatabyte.length then throws inside the try.
        String outdata = null;
        try {
            byte[] indatabyte = ConversionTools.stringToByteArr(indata);
            byte[] outdatabyte = exchangeAPDU(indatabyte);
            outdata = ConversionTools.ByteArrayToString(outdatabyte,outdatabyte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outdata;
    }
    /**
     * exchangeAPDU_select_sim 通过SIM应用的AID选择应用
     * @param indata  SIM 应用的AID
     * */
    public String exchangeAPDU_select_sim(String indata){
        // Returns null when init has not created a SIM handler (the NullPointerException is
        // caught) or when Select throws.
        String outdata = null;
        try {
            outdata = smartCardSimHandler.Select(indata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outdata;
    }

    /**
     * With autoGetResponse false, the last two bytes of the reply become the SW and the bytes
     * before them become the data. With it true, a 61xx or 6Cxx SW triggers exactly one follow-up
     * exchange, and the map then describes that second reply. Any other SW, 9000 included, is
     * returned as it came. Returns null when the first or follow-up reply is missing or shorter
     * than two bytes.
     */
    public Map<String,Object> exchangeAPDU(Boolean autoGetResponse, String apdu){
        Map<String,Object> respMap = new HashMap<String, Object>();
        byte[] sw      = new byte[2];
        String swString = null;
        String respDataString = null;

        byte[] indata = ConversionTools.stringToByteArr(apdu);
        byte[] resp = exchangeAPDU(indata);
        // Every reply ends in SW1 SW2, so two bytes is the minimum length.
        if( resp == null || resp.length < 2 )
            return null;

        if( !autoGetResponse ) {

            sw[0] = resp[resp.length-2];
            sw[1] = resp[resp.length-1];
            swString = ConversionTools.ByteArrayToString(sw , sw.length);
            // Example: reply 12 34 90 00 gives sw "9000" and outdata "1234"; a bare 90 00 gives an
            // empty data string.
            if( (resp.length-2) == 0 ){
                respDataString = "";
            }
            else {
                respDataString = ConversionTools.ByteArrayToString(resp , resp.length-2);
            }


            //获取结果
            respMap.put(EXCHANGE_MAP_RET,"0");
            respMap.put(EXCHANGE_MAP_SW,swString);
            respMap.put(EXCHANGE_MAP_OUTDATA,respDataString);

        }else{
            // GET RESPONSE header 00 C0 00 00; the fifth byte (Le) is filled in from SW2 only when
            // SW1 is 61 or 6C.
            byte[] pGetRespCmd = new byte[5];

            System.arraycopy(new byte[]{	(byte) 0x00,
                    (byte) 0xC0,

                    (byte) 0x00,
                    (byte) 0x00,
            }, 0, pGetRespCmd, 0, 4);


            sw[0] = resp[resp.length-2];
            sw[1] = resp[resp.length-1];
            swString = ConversionTools.ByteArrayToString(sw , sw.length);

            // SW1 61 (more data available) and 6C (wrong Le) are the only cases that get a
            // follow-up, and only one, so a second 61xx reply is returned unchanged.
            if( !swString.equals("9000") ){
                if( sw[0] == 0x61 || sw[0] == 0x6C){
                    byte[] subRespCmd = new byte[1];
                    subRespCmd[0] = sw[1];
                    System.arraycopy(subRespCmd, 0, pGetRespCmd, 4, 1);

                    // For a reply ending 61 1A, this sends 00 C0 00 00 1A. For SW 6Cxx the original
                    // command is sent again with Le set to xx.
                    byte[] nextCmd = pGetRespCmd;
                    if( sw[0] == 0x6C ){
                        // noLe is true for a bare 4-byte header, or for a command whose length is
                        // exactly 5 plus Lc (read unsigned). These commands have no Le, so a byte
                        // is appended; otherwise the last byte is taken as Le and overwritten.
                        // Example: 00 B2 01 0C 00 answered with 6C 1D is resent as 00 B2 01 0C 1D.
                        boolean noLe = indata.length == 4 ||
                                (indata.length > 5 && indata.length == 5 + (indata[4] & 0xFF));
                        nextCmd = Arrays.copyOf(indata, noLe ? indata.length + 1 : indata.length);
                        nextCmd[nextCmd.length-1] = sw[1];
                    }
                    resp = exchangeAPDU(nextCmd);
                    // The follow-up reply gets the same length check, and its own status word
                    // replaces the first one.
                    if( resp == null || resp.length < 2 )
                        return null;

                    sw[0] = resp[resp.length-2];
                    sw[1] = resp[resp.length-1];
                    swString = ConversionTools.ByteArrayToString(sw , sw.length);
                }
            }

            // The data excludes the status word of whichever reply was kept.
            if( (resp.length-2) == 0 ){
                respDataString = "";
            }
            else {
                respDataString = ConversionTools.ByteArrayToString(resp , resp.length-2);
            }


            //获取结果
            respMap.put("ret",   "0"			);
            respMap.put("sw",    swString		);
            respMap.put("outdata", respDataString);

        }
        return respMap;
    }

    /*
     *  disconnect card
     */
    public void close() {
        // Each reference is set to null after closing, so a repeated close does nothing; types 0
        // and unknown types have nothing to release. Exceptions from closing are printed and not
        // rethrown.
        try {
            switch (currentCardType) {
                case 0:
                    break;
                case 1:
                    if( smartCardSimHandler != null ){
                        smartCardSimHandler.close();
                        smartCardSimHandler = null;
                    }
                    break;
                case 2:
                    if( smartCardNFCIsoDep != null ){
                        smartCardNFCIsoDep.close();
                        smartCardNFCIsoDep = null;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*****************************
    //***  call back proc
    //*****************************
    public void onReceiveCallBackData(int data) {
        // Forwards the SIM handler's value unchanged to the listener given to the four-argument
        // constructor.
        listener.onReceiveCallBack(data);
    }
}
