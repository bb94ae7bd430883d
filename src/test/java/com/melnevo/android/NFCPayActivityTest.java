/*
 * Drives the QuickPass channel with a simulated contactless bank card: the checkout opens
 * NFCPayActivity, the card is tapped and read, and the PIN is then typed on the keypad. The
 * shadows in @Config stand in the card technology classes. setUp makes the device report NFC
 * hardware, the NFC feature and an enabled adapter; the channel needs all three to be offered and
 * used.
 */
package com.melnevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.card.BankIcCard;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class NFCPayActivityTest {

    @Before
    public void setUp() throws Exception {
        PayTesting.servers();
        // All three steps are needed: the adapter's presence, the package manager feature and the
        // enabled flag are each checked separately.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    public void aTappedBankCardIsReadAndPaysWithItsPin() throws Exception {
        PayTesting.channel("QUICKPASS", "闪付", "1");
        BankIcCard card = new BankIcCard("6222021234567890", "2812", 10000);
        // The store pairs the card's PAN with the PIN the server accepts; the same six digits are
        // typed below.
        StubServers.store().add("icCards", new JSONObject().put("pan", card.pan()).put("pin", "147258"));
        GZTPayActivity pay = GZTPayActivityTest.open("ORD-NFC-1");

        ActivityController<NFCPayActivity> tap = Robolectric.buildActivity(NFCPayActivity.class,
                GZTPayActivityTest.choose(pay, 0, NFCPayActivity.class)).setup();
        // The tag reaches the NFC screen as a new intent, as a real tap would; reading it finishes
        // that screen.
        tap.newIntent(card.tap());
        PayTesting.runUntil(() -> tap.get().isFinishing(), 10000);
        // The read card data is handed back to the checkout's fields, not the NFC screen's.
        assertEquals(card.pan(), pay.bankCode);
        // Track 2 holds the PAN followed by "D" and the card's expiry "2812"; upper-casing makes
        // the check independent of the hex case used.
        assertTrue(pay.Track2Data.toUpperCase().contains(card.pan() + "D2812"));
        // The card's log of received commands must contain this byte sequence, showing the read
        // went past the data needed for track 2.
        assertTrue(card.commands().toString().contains("80AE80"));

        InputPasswordActivity keypad = Robolectric.buildActivity(InputPasswordActivity.class,
                GZTPayActivityTest.next(pay, InputPasswordActivity.class)).setup().get();
        for (char digit : "147258".toCharArray()) {
            // The keypad's digit buttons use the digit as their id, except 0, which has id 10: '1'
            // clicks view 1, '0' clicks view 10.
            keypad.findViewById(digit == '0' ? 10 : digit - '0').performClick();
        }

        assertEquals("2", GZTPayActivityTest.result(pay));
        assertEquals("SUCCESS", PayTesting.order("ORD-NFC-1").getString("tradeStatus"));
    }
}
