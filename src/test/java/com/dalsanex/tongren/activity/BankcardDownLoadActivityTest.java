/*
 * Tests downloading a bank card app from the catalogue onto the SIM. download() taps the entry at
 * a position and builds BankcardDownLoadActivity from the started intent. It runs the card service
 * the screen started, waits for the loading dialog to close, presses the download button, and
 * returns the installer intent. The tests check the APK file and its contents, the server's
 * tsmSeApps row, the SIM's default pay list, and the PAN that BankOpenActivity then shows. They
 * also check that an app the server already lists on the SE is not personalised again.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tsm.func.TSMApis;
import com.dalsanex.tsm.object.DefaultPayCardApp;
import com.dalsanex.tsm.smartcard.SmartCardMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;
import stubs.tsm.TsmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BankcardDownLoadActivityTest {

    private static final String AID = "A000000333010101";

    @Before
    public void setUp() throws Exception {
        TsmTestSupport.setUp();
    }

    /** Opens the card app at position of the catalogue (apps long) and downloads it; the installer's intent. */
    private static Intent download(final int apps, int position) throws Exception {
        // A fresh catalogue is built on each call, so two downloads in one test each start from
        // the list.
        final BankCardActivity catalogue = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final ListView list = (ListView) catalogue.findViewById(R.id.listview_reqcard);
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the exact count ensures every row is in before a position is chosen.
                return list.getAdapter().getCount() == apps;
            }
        });
        list.getAdapter().getView(position, null, list).findViewById(R.id.img_reqcard_card).performClick();
        Intent open = shadowOf(catalogue).getNextStartedActivity();

        final BankcardDownLoadActivity screen = Robolectric.buildActivity(BankcardDownLoadActivity.class, open).setup().get();
        // Robolectric records a started service but does not run it, so runCardService runs it by
        // hand.
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(CardService.class.getName(), service.getComponent().getClassName());
        TsmTestSupport.runCardService();
        final Button down = (Button) screen.findViewById(R.id.appdown_downbtn);
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen is ready once its latest dialog (the loading one) is no longer
                // showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        down.performClick();
        // A one-element array lets the anonymous Callable hand the intent back, since it can only
        // capture final locals.
        final Intent[] install = new Intent[1];
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started activity off the queue, and the first non-null
                // one is kept in install[0].
                install[0] = shadowOf(screen).getNextStartedActivity();
                return install[0] != null;
            }
        });
        // After the download the button reads 安装.
        assertEquals("安装", down.getText().toString());
        return install[0];
    }

    @Test
    public void downloadingPutsThePersonalisedCardAppOnTheSimFetchesItsApkAndBankOpenListsIt() throws Exception {
        TsmTestSupport.bankCardApp("1", AID, "com.example.bank.one");
        Intent install = download(1, 0);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data is a file uri, and its path is the APK on disk.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.exists());
        JSONObject onSe = StubServers.store().rows("tsmSeApps").get(0);
        assertEquals(AID, onSe.getString("AID"));
        List<DefaultPayCardApp> onSim = new TSMApis(RuntimeEnvironment.getApplication()).getDefaultPayAppList(SmartCardMgr.getInstance(0));
        assertEquals(1, onSim.size());
        assertEquals(AID, onSim.get(0).getAid());

        final BankOpenActivity opened = Robolectric.buildActivity(BankOpenActivity.class).setup().get();
        final ListView cards = (ListView) opened.findViewById(R.id.myfinlistview_lv);
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getAdapter().getCount() == 1;
            }
        });
        TextView pan = (TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.mycard_pan);
        // The PAN shown by BankOpenActivity must equal the one the server recorded when the app
        // was put on the SE.
        assertEquals(onSe.getString("PAN"), pan.getText().toString());
    }

    @Test
    public void twoCardAppsDownloadedOneAfterTheOtherEachGetTheirOwnApk() throws Exception {
        TsmTestSupport.bankCardApp("1", AID, "com.example.bank.one");
        TsmTestSupport.bankCardApp("2", "A000000333010102", "com.example.bank.two");

        File one = new File(download(2, 0).getData().getPath());
        // Two downloads in a row must give two separate files, so the second does not overwrite
        // the first.
        File two = new File(download(2, 1).getData().getPath());

        assertEquals("APK com.example.bank.one 1.0", new String(Files.readAllBytes(one.toPath()), "UTF-8"));
        assertEquals("APK com.example.bank.two 1.0", new String(Files.readAllBytes(two.toPath()), "UTF-8"));
    }

    @Test
    public void aCardAppTheSimAlreadyHoldsIsNotDownloadedAgain() throws Exception {
        TsmTestSupport.bankCardApp("1", AID, "com.example.bank.one");
        // This row puts the card app on the server's SE list before the card service runs.
        StubServers.store().add("tsmSeApps", new JSONObject().put("SEID", "FFFFFFFFFFFFFFFF")
                .put("CardAppIndex", "1").put("AID", AID).put("PAN", "6217990000000001").put("IsActive", "1"));
        TsmTestSupport.runCardService();

        // Personalisation still reports "0", yet the table keeps its one row and the SIM gets no
        // default pay list, so nothing was written again.
        Object res = new com.dalsanex.tongren.cpf.PassThrough(RuntimeEnvironment.getApplication(), "1")
                .PassThroughStart(TsmTestSupport.USER, "02", "", "", "", "", "");

        assertEquals("0", res);
        assertEquals(1, StubServers.store().rows("tsmSeApps").size());
        assertEquals(null, new TSMApis(RuntimeEnvironment.getApplication()).getDefaultPayAppList(SmartCardMgr.getInstance(0)));
    }
}
