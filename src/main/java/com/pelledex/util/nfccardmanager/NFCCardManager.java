/*
 * Routes card reads and host trade steps for the app. The static initNfcEnvironment stores the
 * card; the card-facing methods wrap it in a fresh Iso7816_nfc.Tag and pass it to the applet; the
 * host-facing methods forward to the AppletHost chosen by setHost or startTrade. The card is
 * static and guarded by CARD_LOCK, while the host and the applet belong to each instance. An
 * intent must be given before any card call, or the card calls answer ERR_NFCENVIRONMENT.
 */
package com.pelledex.util.nfccardmanager;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelledex.minipaynfc.direction.AppletHost;
import com.pelledex.minipaynfc.direction.AppletHostFactory;
import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.applet.factory.CardAppletFactory;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

/**
 * Front end of the mini-pay card layer: it joins one card applet (CardAppletFactory type given to
 * the constructor, 1 = PBOC) with one mini-pay host (AppletHostFactory type 1 UAT, 2 PM,
 * 3 production). The card is the IsoDep of the last NFC intent given to initNfcEnvironment; it
 * is shared by every instance, and card commands of different instances never interleave.
 */
public class NFCCardManager {
    /**
     * A class-wide monitor, so one instance's applet step runs to its end before another
     * instance's step starts on the same card.
     */
    private static final Object CARD_LOCK = new Object();
    /**
     * volatile, so a card stored from one thread is seen by calls on other threads without taking
     * CARD_LOCK.
     */
    private static volatile IsoDep sIsoDep;

    private final CardApplet mCardApplet;
    private AppletHost mHost;
    private int mHostType;

    public NFCCardManager(int nAppletType) {
        // An unknown type gives a null applet; the manager is still built, and its card calls then
        // answer ERR_NFCINIT.
        mCardApplet = CardAppletFactory.getCardApplet(nAppletType);
        // initCache runs once per manager, before any card call of this instance.
        if (mCardApplet != null)
            mCardApplet.initCache();
    }

    /**
     * Takes the card of an NFC intent (EXTRA_TAG). 0 when it is an IsoDep card, 1 when the intent
     * has no tag, 2 when the tag is not IsoDep.
     */
    public static int initNfcEnvironment(Intent intent) {
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return 1;
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null)
            return 2;
        // Only a usable IsoDep replaces the stored card; results 1 and 2 leave the previous card
        // in place.
        sIsoDep = isoDep;
        return 0;
    }

    /**
     * True while the card of the last intent is connected.
     */
    public static boolean isConnected() {
        IsoDep isoDep = sIsoDep;
        return isoDep != null && isoDep.isConnected();
    }

    /**
     * Card data as a result string: outCode 0x9000 with the value, or 0x9002 with an error of
     * NFCCardDef. nType as for getCardOffLineInfoSimple.
     */
    public String getCardOffLineInfo(int nType) {
        String value = getCardOffLineInfoSimple(nType);
        // Errors are told apart from data by exact match: "ERR_NFCENVIRONMENT" becomes outCode
        // 0x9002 (36866), and any other text becomes outCode 0x9000 (36864).
        if (NFCCardDef.ERR_STRARRAY.contains(value))
            return NFCCardManagerUtil.getJsonResultString(0x9002, value);
        return NFCCardManagerUtil.getJsonResultString(0x9000, value);
    }

    /**
     * Card data read by the applet without the host (PBOC: 1 e-cash balance in fen, 2 card
     * number, 9 e-cash balance limit in fen), or an error of NFCCardDef.
     */
    public String getCardOffLineInfoSimple(int nType) {
        synchronized (CARD_LOCK) {
            String err = checkEnvironment();
            if (err != null)
                return err;
            // Each call builds a new Tag around the shared card, so one call's answer buffer never
            // carries into the next.
            return mCardApplet.getCardOffLineInfo(new Iso7816_nfc.Tag(sIsoDep), nType);
        }
    }

    /**
     * Passes szParames to the applet's online-trade start under the card lock; a missing card or
     * applet gives a one-entry map with that error as ResultCode.
     */
    public HashMap<String, String> getMapForOnlineStartTrade(String szParames) {
        synchronized (CARD_LOCK) {
            String err = checkEnvironment();
            if (err != null)
                return NFCCardManagerUtil.getHashMapError(err);
            return mCardApplet.getMapForOnlineStartTrade(new Iso7816_nfc.Tag(sIsoDep), szParames);
        }
    }

    /**
     * Hands szResponse and the card to the applet under the same lock and the same checks as
     * above.
     */
    public HashMap<String, String> getMapForHostTradeResponse(String szResponse) {
        synchronized (CARD_LOCK) {
            String err = checkEnvironment();
            if (err != null)
                return NFCCardManagerUtil.getHashMapError(err);
            return mCardApplet.getMapForHostTradeResponse(new Iso7816_nfc.Tag(sIsoDep), szResponse);
        }
    }

    /**
     * Chooses the mini-pay host; an unknown type leaves no host.
     */
    public void setHost(int nHostType) {
        // The type is kept even when the factory returns null; startTrade then asks the factory
        // again only because mHost is null.
        mHostType = nHostType;
        // The factory is given this manager, so the host can reach the card through it.
        mHost = AppletHostFactory.getHost(nHostType, this);
    }

    /**
     * MINIPAY_TERID or MINIPAY_USERID of the host; null without a host.
     */
    public String getHostInfo(String szParame) {
        if (mHost == null)
            return null;
        return mHost.getHostInfo(szParame);
    }

    /**
     * Start message of a trade for the host of nHostType (chosen here if it is not the current
     * one).
     */
    public String startTrade(String szParames, int nHostType) {
        // The same type with a host present keeps that host and its state, while another type
        // replaces it: after setHost(1), startTrade(p, 3) switches to the production host.
        if (mHost == null || mHostType != nHostType)
            setHost(nHostType);
        if (mHost == null)
            return NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
        return mHost.startTrade(szParames);
    }

    /**
     * Host steps do not take CARD_LOCK here. They need a host from setHost or startTrade first,
     * otherwise they answer outCode 2 with ERR_PARAMESVALUE.
     */
    public String tradeProcess(String szDownData) {
        if (mHost == null)
            return NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
        return mHost.tradeProcess(szDownData);
    }

    public String setPin(String szPinData) {
        if (mHost == null)
            return NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
        return mHost.setPin(szPinData);
    }

    public String getUserConFirm() {
        if (mHost == null)
            return NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
        return mHost.UserConfirm();
    }

    private String checkEnvironment() {
        // A missing card is reported before a missing applet; whether the card is connected is not
        // checked here.
        if (sIsoDep == null)
            return "ERR_NFCENVIRONMENT";
        if (mCardApplet == null)
            return "ERR_NFCINIT";
        return null;
    }
}
