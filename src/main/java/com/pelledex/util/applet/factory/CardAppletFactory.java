/*
 * Maps a numeric application type to a new CardApplet: 1 gives PBOCStandard, 3 MOTEP, 4 HFTong and
 * 5 HFTongDemo, with a fresh instance built on every call.
 */
package com.pelledex.util.applet.factory;

import com.pelledex.util.applet.edep.HFTong;
import com.pelledex.util.applet.edep.HFTongDemo;
import com.pelledex.util.applet.edep.MOTEP;
import com.pelledex.util.applet.pboc.PBOCStandard;

/**
 * Cardapplet 工厂
 */
public class CardAppletFactory {

    /**
     * 根据类型创建对应的 CardApplet
     *
     * @param nType 应用类型
     * @return 对应的 CardApplet，未知类型返回 null
     */
    public static CardApplet getCardApplet(int nType) {

        if (nType == 1) {
            return new PBOCStandard();

        } else if (nType == 3) {
            return new MOTEP();

        } else if (nType == 4) {
            return new HFTong();

            // Demo 标准
        } else if (nType == 5) {
            return new HFTongDemo();
        }

        // Any other value, including 0 and 2, falls through to null, so callers must check the
        // result before use.
        return null;
    }
}
