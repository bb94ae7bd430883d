/*
 * Reads a simulated bank IC card through PBOCMgr. tap turns a BankIcCard into an NFC tag, connects
 * its IsoDep and installs it as SmartCardUtil's IC handler. After that, getAccount reads the card
 * number and getAll reads the transaction log. The class's shadows route IsoDep commands to the
 * simulated card.
 */
package com.quarotor.pay.pulgin.cardApplet;

import static org.junit.Assert.assertEquals;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.quarotor.pay.pulgin.card.SmartCardTransMgr;
import com.quarotor.pay.pulgin.card.SmartCardUtil;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.card.BankIcCard;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class PBOCMgrTest {

    /** As the tap-to-pay screen does: the tapped IsoDep becomes the IC channel. */
    private static void tap(BankIcCard card) throws Exception {
        Tag tag = card.tap().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isodep = IsoDep.get(tag);
        // connect has to come first; otherwise ShadowSimTagTechnology's checkConnected throws on
        // every command the handler sends.
        isodep.connect();
        SmartCardUtil.setICHandler(new SmartCardTransMgr(isodep));
        TerminalDataMgr.setPbocLibTransRecallCardType(2);
    }

    @Test
    public void getAccountReadsTheCardNumberOfTheTappedCard() throws Exception {
        tap(new BankIcCard("6217001234567890123", "2912", 0));

        assertEquals("6217001234567890123", PBOCMgr.getAccount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getAllReturnsTheCardsLogNewestFirst() throws Exception {
        tap(new BankIcCard("6217001234567890123", "2912", 5000)
                .logged("240102093000", 1250, "00").logged("240315181500", 20000, "60"));

        List<Map<String, String>> log = (List<Map<String, String>>) PBOCMgr.getAll("000000000100").get("transRecord");
        assertEquals(2, log.size());
        // The entry logged second comes back first. Joining its date and time gives back the
        // 12-digit stamp it was logged with.
        assertEquals("240315181500", log.get(0).get("date") + log.get(0).get("time"));
        // The amount 20000 comes back left-padded with zeros to 12 digits.
        assertEquals("000000020000", log.get(0).get("money"));
        assertEquals("240102", log.get(1).get("date"));
    }
}
