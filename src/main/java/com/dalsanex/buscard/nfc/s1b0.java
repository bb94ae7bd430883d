/*
 * Reader for one MIFARE block that converts the raw bytes to a hex string and hands it to
 * init(String), which returns true for any input.
 */
package com.dalsanex.buscard.nfc;

import com.prineno.common.TransUtil;

public class s1b0 extends BlockSector {
    private String city="";
    private String effectivedata="20991231";//有效期
    private String enabledata="20160506";//启用日期
    private String version="02";
    private String rechargetimes="0003";
    private String cheack="00";


    /**
     * The sector and block given here become the default target for readBlock(Tag).
     */
    public s1b0(int sector,int block){
        super(sector,block);
    }

    public s1b0(){

    }


    @Override
    public boolean init(String data){

        return true;
    }

    @Override
    public boolean init(byte[] data){
        String str = TransUtil.Bytes2HexString(data);
        return init(str);
    }

}
