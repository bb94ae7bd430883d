package com.pelledex.util.applet.factory;

import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

/**
 * A card application (PBOC debit/credit, transit purse, ...) as driven by NFCCardManager.
 */
public interface CardApplet {

    /**
     * Card data read without the host; nType picks the item (for example 1 balance, 2 card
     * number). Returns the value or an error of NFCCardDef.
     */
    String getCardOffLineInfo(Iso7816_nfc.Tag tag, int nType);

    /**
     * Starts an online trade on the card. szParames is "type&amp;terminal data". The map has
     * "ResultCode" ("STR_OK" or an error of NFCCardDef) and the card data for the host.
     */
    HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag tag, String szParames);

    /**
     * Gives the host answer to the card and completes the trade; same map as above.
     */
    HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag tag, String szResponse);

    /**
     * Forgets the card data read so far.
     */
    void initCache();
}
