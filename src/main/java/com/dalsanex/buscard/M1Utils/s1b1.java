/*
 * Returns a fixed block built from a 32-hex-digit string: 8 enable-date digits, 8 validity digits
 * and 16 zero digits, which is enough for 16 bytes at two digits per byte.
 */
package com.dalsanex.buscard.M1Utils;

import com.dalsanex.buscard.nfc.BlockSector;
import com.dalsanex.buscard.nfc.StrUtil;

/**
 * 第二扇区块1：启用日期、有效期(BCD)
 */
public class s1b1 extends BlockSector {
    private String enabledata = "20160506";// 启用日期
    private String effectivedata = "20991231";// 有效期

    @Override
    public byte[] getByte() {
        return StrUtil.hexString2Bytes(enabledata + effectivedata + "0000000000000000");
    }
}
