/*
 * NfcBusCard implementation for M1 cards that writes a fixed sequence of sector and block
 * positions through per-block helper classes. The validated read, the request-key read and the
 * pending check all return null, so callers get no card data from it.
 */
package com.lannenex.buscard.nfc;

import android.nfc.Tag;

import com.dalsanex.buscard.M1Utils.s1b1;
import com.dalsanex.buscard.M1Utils.s1b2;
import com.dalsanex.buscard.M1Utils.s2b0;
import com.dalsanex.buscard.M1Utils.s6b0;
import com.dalsanex.buscard.M1Utils.s6b1;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.nfc.s1b0;

public class M1CardManage implements NfcBusCard {
    @Override
    public Card getValidateCardInfo(Tag tag) {
        int sectorIndex = 0, blockIndex = 2; // 第一扇区，块2
        s1b0 m_s1b0 = new s1b0(sectorIndex, blockIndex);
        // The block is read but the result is not used, and null is returned regardless.
        m_s1b0.readBlock(tag);

        return null;
    }

    @Override
    public void writeCard(Cmd cmd, Tag tag, WriteCardCallback callback) {
        // 写第二扇区数据，块1
        s1b1 m_s1b1 = new s1b1();
        // Sector indices are zero-based, so writeBlock(1, 1) is the second sector named in the
        // comment. The writes run in this fixed order, and the callback is never invoked.
        m_s1b1.writeBlock(1, 1, tag);
        // 写第二扇区数据，块2
        s1b2 m_s1b2 = new s1b2();
        m_s1b2.writeBlock(1, 2, tag);
        // 写第三扇区数据，块0
        s2b0 m_s2b0 = new s2b0();
        m_s2b0.writeBlock(2, 0, tag);
        // 写第七扇区数据，块0
        s6b0 m_s6b0 = new s6b0();
        m_s6b0.writeBlock(6, 0, tag);
        // Sector 6 block 0 is written twice in a row by the same helper.
        m_s6b0.writeBlock(6, 0, tag);
        // 写第七扇区数据，块1
        s6b1 m_s6b1 = new s6b1();
        m_s6b1.writeBlock(6, 1, tag);
    }

    @Override
    public Card getRequestKeyCardInfo(Tag tag) {
        return null;
    }

    @Override
    public String isPending(String requestKey) {
        return null;
    }


}
