/*
 * Common operations on an NFC bus card: read card info, read card info for the key request, write
 * a recharge and report the result through a callback, and run a pending check keyed by the
 * request key.
 */
package com.lannenex.buscard.nfc;

import android.nfc.Tag;

import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;

public interface NfcBusCard {

    /**
     * 读取卡片详细信息
     * */
    Card getValidateCardInfo(Tag tag);

    void writeCard(Cmd cmd,Tag tag,WriteCardCallback callback);

    /**
     * 请求圈存卡片信息
     * */
    Card getRequestKeyCardInfo(Tag tag);

    String isPending(String requestKey);

}
