/*
 * Plays a bus reader against BusService, the host card emulation service, by feeding it hex
 * command APDUs and checking the hex replies, the stub server's card row and the trades stored by
 * ResourceMgr. The purchase test recomputes the session key, MAC1, MAC2 and TAC with the same
 * WalletAlg calls, keyed from the server row, so the card's answers are checked against those
 * keys. A card with 5000 fen is synced in setUp, so every balance read starts at 00001388, 5000 in
 * hex, followed by the 9000 status.
 */
package com.draledor.buscardhce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draledor.card.TradeDetail;
import com.draledor.hce.ResourceMgr;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.util.TransUtil;
import com.prineno.common.DES_TYPE;
import com.prineno.common.MAC_TYPE;
import com.prineno.common.PADDING;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bus reader talking to the cloud card through host card emulation. */
@RunWith(RobolectricTestRunner.class)
public class BusServiceTest {

    private static final String TERMINAL = "112233445566";

    private BusService card;
    private JSONObject serverCard;
    private final WalletAlg alg = new WalletAlg();

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
        serverCard = HceTesting.tongrenCardInUse(5000);
        card = Robolectric.setupService(BusService.class);
    }

    @Test
    public void aPurchaseLowersTheBalanceAndLeavesAProvableRecord() throws Exception {
        String fci = send("00A404000E325041592E5359532E444446303100");
        assertTrue(fci, fci.endsWith("9000"));
        // The eight-byte AID is the 16 hex digits after the first 4F08 in the reply; it is then
        // selected on its own.
        String aid = fci.substring(fci.indexOf("4F08") + 4, fci.indexOf("4F08") + 20);
        assertEquals("6F158408A0000006320101058801179F160563636172649000", send("00A4040008" + aid + "00"));
        String file15 = send("00B0950000");
        assertEquals(serverCard.getString("cardno"), file15.substring(20, 40));
        assertEquals("000013889000", send("805C000204"));

        // The command carries the amount 000001F4, 500 fen, and TERMINAL; the 17-byte reply holds
        // the balance in hex digits 0–8, the sequence in 8–12 and the card's random in 22–30.
        String init = send("805001020B01000001F4" + TERMINAL + "0F");
        assertEquals(34, init.length());
        assertEquals("00001388", init.substring(0, 8));
        String seq = init.substring(8, 12);
        String random = init.substring(22, 30);
        // Session key: random, sequence and "0001" encrypted under the purchase key with two-key
        // DES in ECB mode and no padding.
        String session = alg.DesEnData(serverCard.getString("purchaseKey"), random + seq + "0001", DES_TYPE.DES2_ECB, PADDING.NOPADDING, "");
        String when = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // MAC1 covers the amount, the 06 byte, the terminal id and the time; mac() keeps the first
        // 8 hex digits, i.e. 4 bytes.
        String mac1 = mac(session, "000001F4" + "06" + TERMINAL + when);

        String purchase = send("805401000F" + "00000001" + when + mac1 + "08");
        assertEquals(20, purchase.length());
        String tac = purchase.substring(0, 8);
        String mac2 = purchase.substring(8, 16);
        // MAC2 is the session MAC of the amount alone.
        assertEquals(mac(session, "000001F4"), mac2);
        String tacKey = serverCard.getString("tacKey");
        // The TAC key is the XOR of the two halves of tacKey; the TAC covers amount, 06, terminal,
        // the 00000001 sent in the purchase and the time.
        assertEquals(mac(alg.xor(tacKey.substring(0, 16), tacKey.substring(16)), "000001F4" + "06" + TERMINAL + "00000001" + when), tac);

        // 0x1388 − 0x1F4 = 0x1194: 5000 − 500 = 4500 fen.
        assertEquals("000011949000", send("805C000204"));
        // The record read returns the sequence, amount, terminal and time of this purchase, and
        // the read by sequence returns MAC2 and TAC again.
        assertEquals(seq + "000000" + "000001F4" + "06" + TERMINAL + when + "9000", send("00B201C417"));
        assertEquals(mac2 + tac + "9000", send("805A000602" + seq));
        List<TradeDetail> trades = ResourceMgr.getInstance().getTrades("0trgj");
        assertEquals(1, trades.size());
        assertEquals("500", trades.get(0).getMoney());
    }

    @Test
    public void aWrongMac1IsRefusedAndNothingIsTaken() throws Exception {
        send("00A4040008A00000063201010500");
        String init = send("805001020B01000001F4" + TERMINAL + "0F");
        String when = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

        // With a wrong MAC1 the purchase gets 6581, the balance stays at 5000 on server and phone,
        // no trade is stored, and the later read by sequence also gets 6581.
        assertEquals("6581", send("805401000F" + "00000001" + when + "0BADC0DE" + "08"));
        assertEquals(5000, serverCard.getLong("money"));
        assertEquals("000013889000", send("805C000204"));
        assertEquals(null, ResourceMgr.getInstance().getTrades("0trgj"));
        assertEquals("6581", send("805A000602" + init.substring(8, 12)));
    }

    @Test
    public void aSelectOfAnotherEightByteAidIsAnsweredAndTheCardStillSelects() throws Exception {
        // An unknown AID gets 7F00 and does not spoil a following select of the card's own AID.
        assertEquals("7F00", send("00A4040008A00000063201010600"));
        assertEquals("6F158408A0000006320101058801179F160563636172649000", send("00A4040008A00000063201010500"));
    }

    @Test
    public void aReadAfterAPageLoginShowsTheServersBalance() throws Exception {
        // Signing in through the page bridge fetches the card list and refreshes
        // ResourceMgr.balance off the main thread; the wait ends when it leaves the 00000000 set
        // by setUp.
        HceTesting.gztObj(HceTesting.page("https://front.transit.example/account/login/theLogin.html"))
                .saveGztUserId(HceTesting.USER, "铜仁", "0", "token");
        HceTesting.runUntil(() -> !"00000000".equals(ResourceMgr.getInstance().balance));
        assertEquals("000013889000", send("805C000204"));
    }

    private String mac(String key, String data) {
        return alg.Mac(key, data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING).substring(0, 8);
    }

    /**
     * Converts the hex command to bytes, passes it with no extras to processCommandApdu and
     * returns the reply as hex.
     */
    private String send(String apdu) {
        return TransUtil.Bytes2HexString(card.processCommandApdu(TransUtil.HexString2Bytes(apdu), null));
    }
}
