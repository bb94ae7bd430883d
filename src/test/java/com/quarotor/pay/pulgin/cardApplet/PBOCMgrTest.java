package com.quarotor.pay.pulgin.cardApplet;

import static org.junit.Assert.assertEquals;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.quarotor.pay.pulgin.card.SmartCardTransMgr;
import com.quarotor.pay.pulgin.card.SmartCardUtil;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;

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

    /** As the tap-to-pay screen does: the tapped IsoDep becomes the IC channel, then the number is read. */
    @Test
    public void getAccountReadsTheCardNumberOfTheTappedCard() throws Exception {
        BankIcCard card = new BankIcCard("6217001234567890123", "2912", 0);
        Tag tag = card.tap().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isodep = IsoDep.get(tag);
        isodep.connect();
        SmartCardUtil.setICHandler(new SmartCardTransMgr(isodep));
        TerminalDataMgr.setPbocLibTransRecallCardType(2);

        assertEquals("6217001234567890123", PBOCMgr.getAccount());
    }
}
