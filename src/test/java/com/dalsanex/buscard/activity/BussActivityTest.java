/*
 * Checks that one tap of a simulated Guiyang bus card opens the amount screen with the card's
 * number, balance and city filled in.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalsanex.buscard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class BussActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    @Test
    public void aTapReadsTheCardsNumberAndBalance() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 12345678L, 805);

        BussActivity buss = Robolectric.buildActivity(BussActivity.class, card.tap()).setup().get();

        SelectAmountActivity amounts = NfcTestSupport.next(buss, SelectAmountActivity.class).get();
        // The number is the prefix "52010001" followed by the serial 12345678 as eight digits.
        assertEquals("5201000112345678", ((TextView) amounts.findViewById(R.id.tv_cardid)).getText().toString());
        // The balance of 805 fen is shown in yuan with two decimals: 805 / 100 gives "8.05".
        assertEquals("8.05", ((TextView) amounts.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("贵阳", ((TextView) amounts.findViewById(R.id.tv_cardcity)).getText().toString());
    }
}
