/*
 * Tests the seller's income list, reusing record, await and shown from
 * PersonSelectTradingActivityTest. setUp writes the seller's phone into the "gycbbApp"
 * preferences, which is where the screen looks for the seller. The first test seeds three rows and
 * expects only the seller's receipt from this week to be listed. The second test expects an empty
 * week to produce a toast and an empty list.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.PersonSelectTradingActivityTest.await;
import static com.dalsanex.tongren.activity.PersonSelectTradingActivityTest.record;
import static com.dalsanex.tongren.activity.PersonSelectTradingActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.tongren.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SelectTradingActivityTest {

    private static final String SELLER = "13700137000";

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        // the seller's cellphone, as the login keeps it
        RuntimeEnvironment.getApplication().getSharedPreferences("gycbbApp", 0).edit()
                .putString("SharePreferenceCellphone", SELLER).commit();
    }

    @Test
    public void theSellerSeesTheReceiptsOfTheWeekAsIncome() throws Exception {
        // Only this row is within the week in sellerTradeRecords. The 30-day row is outside the
        // range, and the tradeRecords row is in the user's own spending table, which this screen
        // does not read.
        record("sellerTradeRecords", SELLER, 1, "101500", "顾客", "WECHAT", "880");
        record("sellerTradeRecords", SELLER, 30, "101500", "一月前的顾客", "WECHAT", "100");
        record("tradeRecords", SELLER, 1, "111500", "本人的消费", "WECHAT", "990");
        SelectTradingActivity screen = Robolectric.buildActivity(SelectTradingActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.tradingList);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(list) == 1;
            }
        });
        // Position 1 skips the header row. 880 fen is shown as "+8.8", a plus sign where the
        // user's own list shows a minus.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("+8.8", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("交易成功", ((TextView) row.findViewById(R.id.tradingState)).getText().toString());
    }

    @Test
    public void aWeekWithoutReceiptsSaysSo() throws Exception {
        SelectTradingActivity screen = Robolectric.buildActivity(SelectTradingActivity.class).setup().get();

        await(new Callable<Boolean>() {
            public Boolean call() {
                return "暂无交易记录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // One more idle lets any UI update queued after the toast run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown((ListView) screen.findViewById(R.id.tradingList)));
    }
}
