/*
 * Drives the bank card list screen under Robolectric against stub TSM and server support. Each
 * test starts with one bank card app registered and the card service running, waits for the list
 * to fill, then works the list through long-press dialogs. The first test makes the app the
 * default pay card and checks the row's marker and the SIM's default list. It then deletes the app
 * and expects the server row gone, the SIM list empty and an uninstall request for the app's
 * package. The second test empties the server's app rows first, so the deletion is refused, the
 * entry stays and nothing is uninstalled.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.PassThrough;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tsm.func.TSMApis;
import com.dalsanex.tsm.object.DefaultPayCardApp;
import com.dalsanex.tsm.smartcard.SmartCardMgr;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;
import stubs.tsm.TsmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BankOpenActivityTest {

    private static final String AID = "A000000333010101";

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh stub state. The app is registered before the card service
        // runs, and the pass-through start must answer "0" before any screen is built.
        TsmTestSupport.setUp();
        TsmTestSupport.bankCardApp("1", AID, "com.example.bank.one");
        TsmTestSupport.runCardService();
        assertEquals("0", new PassThrough(RuntimeEnvironment.getApplication(), "1")
                .PassThroughStart(TsmTestSupport.USER, "02", "", "", "", "", ""));
    }

    /**
     * Calls the list's long-click listener directly with a freshly built row instead of a real
     * touch; the position is passed as both position and id.
     */
    private static View longPress(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row;
    }

    @Test
    public void aCardAppOnTheSimIsSetAsDefaultPayCardAndDeleted() throws Exception {
        final BankOpenActivity screen = Robolectric.buildActivity(BankOpenActivity.class).setup().get();
        // Building the screen starts CardService.
        assertEquals(CardService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        final ListView list = (ListView) screen.findViewById(R.id.myfinlistview_lv);
        // The adapter is filled asynchronously, so the test polls until it is set and holds
        // exactly the one registered app.
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.defaultpay).getVisibility());

        longPress(list, 0);
        // The left button of the long-press dialog makes the app the default pay card; the wait
        // polls a rebuilt row until its default-pay marker shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left).performClick();
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getView(0, null, list).findViewById(R.id.defaultpay).getVisibility() == View.VISIBLE;
            }
        });
        List<DefaultPayCardApp> onSim = new TSMApis(screen).getDefaultPayAppList(SmartCardMgr.getInstance(0));
        assertTrue(onSim.get(0).isbActive());

        longPress(list, 0);
        // The right button leads to a second confirmation dialog, whose left button carries out
        // the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_left).performClick();
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });

        assertTrue(StubServers.store().rows("tsmSeApps").isEmpty());
        assertNull(new TSMApis(screen).getDefaultPayAppList(SmartCardMgr.getInstance(0)));
        // Deletion also asks the system to uninstall the bank app, which is recorded as an
        // ACTION_DELETE intent for its package.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bank.one", uninstall.getDataString());
    }

    @Test
    public void aDeletionTheTsmRefusesKeepsTheBankAppAndItsEntry() throws Exception {
        final BankOpenActivity screen = Robolectric.buildActivity(BankOpenActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.myfinlistview_lv);
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // With no server-side app rows, the TSM answers that the card app was never downloaded,
        // which is the toast waited for below.
        StubServers.store().rows("tsmSeApps").clear();

        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left).performClick();
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该卡应用未下载".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(1, list.getAdapter().getCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
