/*
 * Plain holder with public fields; authorized stays false until it is set.
 */
package com.dalsanex.buscard.nfc;

/**
 * M1卡的一个扇区：序号及是否认证通过
 */
public class MifareSector {
    public int sectorIndex;
    public boolean authorized;
}
