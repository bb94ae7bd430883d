/*
 * Checks that the query screen still reads a tapped MIFARE card, simulated by SimM1Card with a
 * four-byte UID, and answers with its unsupported-card toast.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimM1Card;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class NFCQueryActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    @Test
    public void aMifareCardIsReadAndGetsItsMessage() throws Exception {
        SimM1Card card = new SimM1Card(new byte[]{0x1A, 0x2B, 0x3C, 0x4D});

        ActivityController<NFCQueryActivity> query = Robolectric.buildActivity(NFCQueryActivity.class).setup();
        // The screen is built without a card, and the tap arrives through newIntent, as it does
        // when the screen is already open.
        query.newIntent(card.tap());

        assertEquals("暂不支持卡类型，敬请期待！", ShadowToast.getTextOfLatestToast());
        // The card's command log is the failure message, so a failing run shows every command the
        // card received.
        assertTrue(card.log().toString(), card.log().contains("3002")); // sector 0, block 2 read
    }
}
