/*
 * Returns a fixed block: version 02, count 0003 and check 00 fill 8 hex digits, and 24 zeros pad
 * the string to 32 digits before hexString2Bytes converts it.
 */
package com.dalsanex.buscard.M1Utils;

import com.dalsanex.buscard.nfc.BlockSector;
import com.dalsanex.buscard.nfc.StrUtil;

/**
 * 第二扇区块2：版本、充值次数、校验
 */
public class s1b2 extends BlockSector {
    private String version = "02";
    private String rechargetimes = "0003";
    private String cheack = "00";

    @Override
    public byte[] getByte() {
        return StrUtil.hexString2Bytes(version + rechargetimes + cheack + "000000000000000000000000");
    }
}
