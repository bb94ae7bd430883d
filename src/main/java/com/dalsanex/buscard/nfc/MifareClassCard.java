/*
 * Stores only the sector count given at construction. There is no setter, so the count stays fixed
 * for the object's life.
 */
package com.dalsanex.buscard.nfc;

/**
 * M1卡：扇区数
 */
public class MifareClassCard {
    private int sectorCount;

    public MifareClassCard(int sectorCount) {
        this.sectorCount = sectorCount;
    }

    public int getSectorCount() {
        return sectorCount;
    }
}
