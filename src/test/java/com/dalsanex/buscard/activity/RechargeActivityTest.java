/*
 * Covers the receipt list reached from the query screen. A paid load order is seeded in
 * StubServers, a Guiyang card is tapped, and the test picks the receipt and prints it. The print
 * job captured by GpPrintService is decoded as GB2312 and checked for the card number, amount and
 * time. The order's print status must change afterwards.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalsanex.buscard.R;
import com.gprinter.service.GpPrintService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class RechargeActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
        // the printer service of the Gprinter SDK, bound by the receipt screen
        Intent printer = new Intent(RuntimeEnvironment.getApplication(), GpPrintService.class);
        // Registering the service's own binder for this intent makes bindService from the receipt
        // screen connect to a live GpPrintService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(printer,
                printer.getComponent(), Robolectric.setupService(GpPrintService.class).onBind(printer));
    }

    @Test
    public void aTappedCardsReceiptsAreListedAndPrinted() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170004L, 5805);
        JSONObject load = new JSONObject();
        load.put("orderId", "BC202401020304050001");
        // Equals the number the tapped card reports: the prefix "52010001" plus the serial
        // 20170004.
        load.put("cardId", "5201000120170004");
        load.put("city", "isGuiYang");
        load.put("reloadBal", "5000");
        load.put("state", "TRADE_SUCCESS");
        load.put("printStatus", "未打印");
        load.put("applyTime", "2024-01-02 03:04:05");
        StubServers.store().add("busCardOrders", load);
        // The job count is taken first, so the check below counts only the job this test adds,
        // whatever earlier jobs GpPrintService.jobs() already holds.
        int jobsBefore = GpPrintService.jobs().size();

        ActivityController<NFCQueryActivity> query = Robolectric.buildActivity(NFCQueryActivity.class).setup();
        query.newIntent(card.tap());
        final RechargeActivity receipts = NfcTestSupport.next(query.get(), RechargeActivity.class).get();
        final ListView list = (ListView) receipts.findViewById(R.id.listView);
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3; // header, the receipt, footer
            }
        });

        // Position 1 is the receipt, because position 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        receipts.findViewById(R.id.print).performClick();

        assertEquals(jobsBefore + 1, GpPrintService.jobs().size());
        String printed = new String(GpPrintService.jobs().get(jobsBefore), "GB2312");
        assertTrue(printed, printed.contains("5201000120170004"));
        // The reloadBal of 5000 fen prints in yuan with two decimals as "50.00".
        assertTrue(printed, printed.contains("50.00"));
        assertTrue(printed, printed.contains("2024-01-02 03:04:05"));
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂无数据".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The row checked is the same JSONObject added above, so the store's change to printStatus
        // shows up on it. The check runs only after the toast has appeared.
        assertEquals("已打印", load.getString("printStatus"));
    }
}
