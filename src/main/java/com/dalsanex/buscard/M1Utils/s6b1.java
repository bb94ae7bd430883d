/*
 * Returns 32 zero hex digits, made of the 2-digit pointer 00 followed by 30 zeros, so the pointer
 * byte and the rest of the block are all zero.
 */
package com.dalsanex.buscard.M1Utils;

import com.dalsanex.buscard.nfc.BlockSector;
import com.dalsanex.buscard.nfc.StrUtil;

/**
 * 第七扇区块1：交易记录指针，清空
 */
public class s6b1 extends BlockSector {
    private String pointer = "00";

    @Override
    public byte[] getByte() {
        return StrUtil.hexString2Bytes(pointer + "000000000000000000000000000000");
    }
}
