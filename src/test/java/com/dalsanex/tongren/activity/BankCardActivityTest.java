/*
 * Tests the bank card catalogue in BankCardActivity against the TSM rows that TsmTestSupport puts
 * on the server. With two apps, the second renamed 公交卡, the list shows one entry and msg stays
 * hidden. Tapping that entry's card image starts BankcardDownLoadActivity and points
 * BankCardActivity.element at app index 1. With no apps, msg becomes visible.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalsanex.tongren.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;
import stubs.tsm.TsmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest {

    @Before
    public void setUp() throws Exception {
        TsmTestSupport.setUp();
    }

    @Test
    public void theCatalogueListsTheServersBankCardAppsAndOpensTheDownloadOfOne() throws Exception {
        TsmTestSupport.bankCardApp("1", "A000000333010101", "com.example.bank.one");
        TsmTestSupport.bankCardApp("2", "A000000333010102", "com.example.bank.two");
        // After the second app is renamed 公交卡 the screen leaves it out, which is why the count
        // below is 1, not 2.
        StubServers.store().rows("tsmApps").get(1).put("AppName", "公交卡");

        final BankCardActivity screen = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview_reqcard);
        // The list is filled after a server reply, so the test waits until it has rows.
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
        // getView builds a fresh row with its listeners, and clicking that row's card image counts
        // as the tap.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_reqcard_card).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BankcardDownLoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", BankCardActivity.element.getApp().getCardAppIndex());
    }

    @Test
    public void anEmptyCatalogueShowsTheMessage() throws Exception {
        final BankCardActivity screen = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        // The test passes only if msg becomes visible before the wait times out; there is no
        // further assert.
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.msg).getVisibility() == View.VISIBLE;
            }
        });
    }
}
