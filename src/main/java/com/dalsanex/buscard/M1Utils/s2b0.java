/*
 * Encodes the int value and the address into the 16-byte array returned by getByte, with each
 * four-byte copy of value stored low byte first.
 */
package com.dalsanex.buscard.M1Utils;

import com.dalsanex.buscard.nfc.BlockSector;

/**
 * 第三扇区块0：钱包值块(值、值取反、值、块地址及取反)
 */
public class s2b0 extends BlockSector {
    private int value = 0;
    private int address = 8;

    @Override
    public byte[] getByte() {
        byte[] block = new byte[16];
        for (int i = 0; i < 4; i++) {
            // Takes byte i of value, low byte first. With value 0 and address 8 the block is four
            // 00, four FF, four 00, then 08 F7 08 F7.
            byte b = (byte) (value >>> (8 * i));
            block[i] = b;
            block[4 + i] = (byte) ~b;
            block[8 + i] = b;
        }
        block[12] = (byte) address;
        block[13] = (byte) ~address;
        block[14] = (byte) address;
        block[15] = (byte) ~address;
        return block;
    }
}
