/*
 * Selects the standard PBOC application by its AID and otherwise behaves exactly as PBOCApplet.
 * Every override forwards to super with unchanged arguments.
 */
package com.pelledex.util.applet.pboc;

import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

/**
 * PBOC 标准应用
 */
public class PBOCStandard extends PBOCApplet implements CardApplet {

    public PBOCStandard() {
        // This hex AID, written into the inherited field, is the only thing this class adds. The
        // overrides below change nothing.
        m_szAID = "A0000003330101";
    }

    @Override
    public String getCardOffLineInfo(Iso7816_nfc.Tag nfcTag, int nTradeType) {
        return super.getCardOffLineInfo(nfcTag, nTradeType);
    }

    @Override
    public HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag nfcTag,
                                                              String sLoadInfo) {
        return super.getMapForHostTradeResponse(nfcTag, sLoadInfo);
    }

    @Override
    public HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag nfcTag,
                                                             String szParames) {
        return super.getMapForOnlineStartTrade(nfcTag, szParames);
    }

    @Override
    public void initCache() {
        super.initCache();
    }

}
