/*
 * Returns a cleared block: 8 date digits, 6 time digits and 8 amount digits, all zero, plus 10
 * zero digits make 32 hex digits, so every byte is zero.
 */
package com.dalsanex.buscard.M1Utils;

import com.dalsanex.buscard.nfc.BlockSector;
import com.dalsanex.buscard.nfc.StrUtil;

/**
 * 第七扇区块0：交易记录(日期、时间、金额)，清空
 */
public class s6b0 extends BlockSector {
    private String txndate = "00000000";
    private String txntime = "000000";
    private String amount = "00000000";

    @Override
    public byte[] getByte() {
        return StrUtil.hexString2Bytes(txndate + txntime + amount + "0000000000");
    }
}
