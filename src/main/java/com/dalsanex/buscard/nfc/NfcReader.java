/*
 * Singleton around the device NFC adapter and an IsoDep link used to exchange APDUs as hex
 * strings. init must succeed before the foreground dispatch methods run, since they use mAdapter.
 * connect must succeed before send, which uses isodep. connect closes any earlier link first, and
 * freeInstance closes the link before dropping the singleton.
 */
package com.dalsanex.buscard.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;

public class NfcReader {

    private static NfcReader instance; //单例对象

    private NfcAdapter mAdapter;
    private IsoDep isodep;

    private boolean isInit = false;

    public static NfcReader getInstance(){
        if(instance == null){
            instance = new NfcReader();
        }
        return instance;
    }

    public static void freeInstance(){
        if(instance != null){
            instance.close();
            instance = null;
        }
    }
    /*******************  接口  ************************
     * 1、初始化设备
     * 2、判断是否发现nfc设备
     * 3、连接设备
     * 4、发送命令
     * 5、关闭设备
     * **********************************************/

    public  boolean init(Context context){
        // getDefaultAdapter returns null on devices without NFC hardware, and isInit records that.
        mAdapter=NfcAdapter.getDefaultAdapter(context);

        if (mAdapter == null) {
            isInit = false;
            return false;
        }else {
            isInit = true;
            return true;
        }
    }

    public boolean isInit(){
        return this.isInit;
    }

    /**
     * Only ACTION_TECH_DISCOVERED counts, so NDEF or tag discovered actions return false.
     */
    public boolean isDiscoverCard(String action){
        boolean isDiscover = false;
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
            isDiscover =  true;
        }
        return isDiscover;
    }

    /**
     * IsoDep.get returns null for a tag without ISO-DEP. The NullPointerException that follows is
     * caught with connect's own failures, and both give false.
     */
    public boolean connect(Tag tag){
        try {
            close();
            isodep=IsoDep.get(tag);
            isodep.connect();
        } catch (Exception e) {
            Log.e("connnect","ERROR:"+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Takes and returns hex strings. Any failure, including a missing or closed link, returns an
     * empty string rather than throwing.
     */
    public String send(String cmd){
        try {
            String sIcRet = "";
            byte[] mfRsp = isodep.transceive(StrUtil.hexString2Bytes(cmd));
            // ISO 7816 status 61xx means xx more response bytes are waiting, so GET RESPONSE 00 C0
            // 00 00 is sent with Le = xx. For example, a reply of 61 1C sends 00 C0 00 00 1C, and
            // that second response is returned instead.
            if (mfRsp.length == 2 && 0x61 == mfRsp[0]) {
                byte[] szCmd = new byte[5];
                szCmd[0] = 0x00;
                szCmd[1] = (byte)0xC0;
                szCmd[2] = 0x00;
                szCmd[3] = 0x00;
                szCmd[4] = mfRsp[1];
                byte[] szRet = isodep.transceive(szCmd);
                sIcRet =  StrUtil.bytes2HexString(szRet);
            } else {
                sIcRet = StrUtil.bytes2HexString(mfRsp);
            }
            return sIcRet;
        } catch (Exception e) {
            Log.e("connnect","ERROR:"+e.getMessage());
        }
        return "";
    }


    /**
     * Does nothing when there is no link or it is already closed.
     */
    public void close(){
        try {
            if(isodep != null && isodep.isConnected()==true)
                isodep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both dispatch methods throw NullPointerException if init has not found an adapter.
     */
    public void disableForegroundDispatch(Activity main){
        mAdapter.disableForegroundDispatch(main);
    }

    public void  enableForegroundDispatch(Activity main, PendingIntent mPendingIntent,IntentFilter[] mFilters, String[][] mTechLists){
        mAdapter.enableForegroundDispatch(main, mPendingIntent, mFilters, mTechLists);
    }
}
