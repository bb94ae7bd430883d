/*
 * Lets callers read or command any card type through one interface, given the tag from an NFC
 * intent. execCmd also takes a Handler and returns a Boolean.
 */
package com.dalsanex.buscard.nfc;

import android.nfc.Tag;
import android.os.Handler;

import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;

/**
 * 公交卡读写接口(IC卡、银联卡、M1卡)
 */
public interface NfcCard {

    Card getCardInfo(Tag tag);

    Boolean execCmd(Cmd cmd, Tag tag, Handler handler);

    void setCardFlag(String cardFlag);
}
