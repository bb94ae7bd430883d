/*
 * Turns PBOCApplet into one specific application by setting its AID in the constructor and
 * answering trade type 7 itself. Every other query, cache reset and map builder is handed
 * unchanged to the parent implementation.
 */
package com.pelledex.util.applet.pboc;

import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

/**
 * 交通部电子现金应用
 */
public class MOTDC extends PBOCApplet implements CardApplet {

    /**
     * Hex string copied into the inherited m_szAID field when an instance is built.
     */
    private static final String SZMOTDC = "A0000006324D4F542E43505449433031";

    public MOTDC() {
        m_szAID = SZMOTDC;
    }

    @Override
    public String getCardOffLineInfo(Iso7816_nfc.Tag nfcTag, int nTradeType) {
        String szOfflineInfo = null;
        switch (nTradeType) {
            // Type 7 returns a fixed label and never touches nfcTag.
            case 7:
                szOfflineInfo = "交通部电子现金应用";
                break;

            // All other trade types, including unknown ones, get whatever the parent returns for
            // the same tag and type.
            default:
                szOfflineInfo = super.getCardOffLineInfo(nfcTag, nTradeType);
                break;
        }
        return szOfflineInfo;
    }

    @Override
    public void initCache() {
        super.initCache();
    }

    @Override
    public HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag nfcTag, String szParames) {
        return super.getMapForOnlineStartTrade(nfcTag, szParames);
    }

    @Override
    public HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag nfcTag, String sLoadInfo) {
        return super.getMapForHostTradeResponse(nfcTag, sLoadInfo);
    }
}
