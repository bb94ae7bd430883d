/*
 * Base class for reading or writing one block of a MIFARE Classic card. A subclass supplies the
 * sector and block, parses a read block in init(byte[]) and produces the bytes to write in
 * getByte(). readBlock and writeBlock share the MifareClassic connection held in mfc. They connect
 * through initNfc only when isConnect reports no live link, then authenticate the sector with the
 * default key A before touching the block. readBlock closes the connection after a successful
 * read, so the next call on the same object reconnects, while writeBlock leaves it open. httpGet
 * is a separate recharge request that returns the server's msg on success.
 */
package com.dalsanex.buscard.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import com.dalsanex.buscard.net.HttpClientUtil;
import com.dalsanex.buscard.utlis.Converter;
import com.dalsanex.buscard.utlis.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockSector {
    /**
     * sector and block start at 0 and are the target used by readBlock(Tag) when no other values
     * were set.
     */
    private int sector=0;
    private int block=0;
    private byte[] key=null;
    /**
     * Shared by readBlock and writeBlock; it stays null until initNfc runs and is replaced on
     * every initNfc call.
     */
    MifareClassic mfc;
    public BlockSector(int sector,int block){
        this.sector=sector;
        this.block=block;
    }
    public BlockSector(){

    }
    /**
     * MifareClassic.get returns null for a tag without MIFARE Classic support, which gives false.
     * An IOException from connect leaves mfc set but unconnected, so isConnect stays false and the
     * next read or write retries.
     */
    protected boolean initNfc(Tag tag) {
        boolean ret=false;

        mfc = MifareClassic.get(tag);
        if (mfc != null) {
            try {
                mfc.connect();
                ret=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    protected boolean isConnect(){
        if (mfc == null){
            return false;
        }else {
            return mfc.isConnected();
        }
    }

    protected byte[] getKey(){
        if(null==this.key){

        }
        return this.key;
    }

    /**
     * block goes unchanged to mfc.readBlock as the block index, while sector is used for
     * authentication. The result is true only when the read returned data.
     */
    public boolean readBlock(int sector,int block ,Tag tag) {
        boolean result=false;

        boolean bConnectSuccess = false;
        if (false == isConnect()){
            bConnectSuccess = initNfc(tag);
            if (bConnectSuccess == false){
                return result;
            }
        }

        // getSectorCount throws when the tag cannot be reached, and that ends the call with false
        // before any authentication.
        try {
            int secCount = mfc.getSectorCount();
            System.out.println("secCount:" + secCount);
            new MifareClassCard(secCount);
            new MifareSector();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        Log.i("success","连接成功");
        MifareSector mifareSector = new MifareSector();
        mifareSector.sectorIndex = sector;
        Log.i("info", "sector index : " + sector);
        try {
            // A failed key A authentication logs a key error and leaves the result false without
            // reading.
            boolean auth = mfc.authenticateSectorWithKeyA(
                    sector, MifareClassic.KEY_DEFAULT);
            mifareSector.authorized = auth;
            if (auth) {
                int bCount = mfc.getBlockCountInSector(sector);
                // The count is capped at 4 blocks, so a 16-block sector gives 4; both values are
                // only printed.
                bCount = Math.min(bCount,4);
                int bIndex = mfc.sectorToBlock(sector);
                System.out.println("bcount"+bCount);
                System.out.println("bIndex"+bIndex);

                byte[] data = mfc.readBlock(block);
                System.out.println("data:"+Converter.getHexString(data,data.length));
                // init's return value does not affect the result, and the connection is closed
                // only on this path.
                if(data != null){
                    init(data);
                    mfc.close();
                    result=true;
                }
            } else {
                Log.i("false", "秘钥错误" );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    public boolean readBlock(Tag tag) {
        return readBlock(this.sector,this.block,tag);
    }

    /**
     * Reads the block before writing getByte() to it. It returns true only when the read returned
     * data and neither call threw an IOException; an IOException from writeBlock leaves the result
     * false.
     */
    public  boolean writeBlock(int sector,int block ,Tag tag){
        boolean reslut=false;

        boolean bConnectSuccess = false;
        if (false == isConnect()){
            bConnectSuccess = initNfc(tag);
            if (bConnectSuccess == false){
                return reslut;
            }
        }

        try {
            int secCount = mfc.getSectorCount();
            System.out.println("secCount:" + secCount);
            new MifareClassCard(secCount);
            new MifareSector();
        } catch (Exception e) {
            e.printStackTrace();
            return reslut;
        }

        Log.i("success","连接成功");
        MifareSector mifareSector = new MifareSector();
        mifareSector.sectorIndex = sector;
        Log.i("info", "sector index : " + sector);
        try {
            boolean auth = mfc.authenticateSectorWithKeyA(
                    sector, MifareClassic.KEY_DEFAULT);
            mifareSector.authorized = auth;
            if (auth) {
                mfc.getBlockCountInSector(sector);
                mfc.sectorToBlock(sector);

                byte[] data = mfc.readBlock(block);
                System.out.println("data:"+Converter.getHexString(data,data.length));
                // MifareClassic.writeBlock needs exactly 16 bytes, so a subclass must override
                // getByte, because the base version returns null.
                mfc.writeBlock(block, getByte());
                if(data != null){
                    reslut=true;
                }
            } else {
                Log.i("false", "秘钥错误" );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reslut;
    }
    /**
     * Base defaults: subclasses override init and getByte; these versions report failure or return
     * null.
     */
    public boolean writeBlock(){
        return false;
    }

    public byte[] getByte(){
        return null;
    }

    public boolean init(byte[] data){
        return  false;
    }
    public boolean init(String data){
        return  false;
    }

    public int getSector() {
        return sector;
    }
    public void setSector(int sector) {
        this.sector = sector;
    }
    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }


    /**
     * 卡充值请求
     */
    public  String httpGet() {
        // The response body is parsed as JSON. msg is returned only when success is true;
        // otherwise a toast asks the user to check the network and null is returned. A body that
        // is not JSON also ends with null.
        String url = "http://www.buscard.example:65090/http://www.buscard.example:65090/paymentBusCard/business/BC/busCardInfo/creditLoad.do?";
        HttpClientUtil httpCli = new HttpClientUtil();
        String retu = httpCli.doGet(url);
        Log.i("TAG",retu);
        try {
            JSONObject jsonObject = new JSONObject(retu);
            Boolean success = jsonObject.optBoolean("success");
            if(success){
                String message = jsonObject.optString("msg");
                return message;
            }else {
                ToastUtils.showLongToast("请检查网络是否正常!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
