/*
 * Tests the user's trade record list with rows seeded in the StubServers store, and holds the
 * static helpers that SelectTradingActivityTest imports. record dates every row relative to today,
 * so the week and month filters match whenever the tests run. await pumps the main looper while
 * background requests finish, and shown counts only data rows, not XListView's header and footer.
 * The test covers the 12-row paging, the date-range popup, and the formatting on the detail page.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PersonSelectTradingActivityTest {

    private static final String USER = "13800138000";

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        ContextUtil.setUserId(USER);
    }

    /** A payment of the user, daysAgo days back, at the given time of day. */
    static void record(String table, String user, int daysAgo, String time, String name, String payType,
                               String amountFen) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
        JSONObject row = new JSONObject();
        row.put("batchNo", "000001");
        row.put("cardAcceptorIdentificationCode", "898520154110001");
        row.put("cardAcceptorTerminalIdentification", "52000001");
        row.put("id", date + time);
        row.put("localTransactionDate", date);
        row.put("localTransactionTime", time);
        row.put("mospSerialNo", "M" + date + time);
        row.put("name", name);
        row.put("orderId", "GZT2024" + date + time);
        row.put("payType", payType);
        row.put("pospSerialNo", "P" + date + time);
        row.put("primaryAccountNumber", "6222020200112233445");
        row.put("systemsTraceAuditNumber", "123456");
        row.put("tradeStatus", "SUCCESS");
        row.put("tradeType", "CONSUME");
        row.put("transactionAmount", amountFen);
        row.put("userId", user);
        StubServers.store().add(table, row);
    }

    /**
     * Runs up to 1000 rounds of idle plus 10 ms sleep, roughly 10 s, before failing. The condition
     * is checked after idling, so main-thread callbacks posted by worker threads have run first.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static int shown(ListView list) {
        // Unwrapping the HeaderViewListAdapter leaves out the header and footer rows. The cast
        // fails if the list has no header or footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The "load more" row at the bottom of the XListView. */
    static void loadMore(XListView list) {
        // The last position of the wrapping adapter is the footer, so clicking a freshly built
        // view of it triggers its click handler.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    @Test
    public void recordsPageThenAWiderDateRangeBringsOlderOnesAndARecordOpensItsDetails() throws Exception {
        // With i % 6, rows 6 and 12 fall on today and the others fall 1 to 5 days back. Together
        // with the first row, that makes 13 rows inside the week. Times follow "08" + (10 + i) +
        // "00", so i = 1 gives "081100" and i = 12 gives "082200".
        record("tradeRecords", USER, 0, "093015", "贵阳公交", "PSOP", "1250");
        for (int i = 1; i <= 12; i++) {
            record("tradeRecords", USER, i % 6, "08" + (10 + i) + "00", "便利店" + i, "WECHAT", "500");
        }
        // The 20-day-old row counts only in the wider range, and the other user's row must never
        // appear.
        record("tradeRecords", USER, 20, "120000", "三周前的商户", "ALIPAY", "300");
        record("tradeRecords", "13900000000", 0, "100000", "别人的商户", "ALIPAY", "300");
        final PersonSelectTradingActivity screen = Robolectric.buildActivity(PersonSelectTradingActivity.class).setup().get();
        final XListView list = (XListView) screen.findViewById(R.id.tradingList);

        // the last week, twelve a page
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(list) == 12;
            }
        });
        loadMore(list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(list) == 13;
            }
        });

        // "一月前" in the date list
        screen.findViewById(R.id.ritgh_text).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView dates = (ListView) pop.getContentView().findViewById(R.id.dateListview);
        // Item 1 of the date list is the month choice. It widens the range to the 20-day row,
        // which makes 14 rows in all, with again 12 on the first page.
        shadowOf(dates).performItemClick(1);
        assertEquals("一月前", ((TextView) screen.findViewById(R.id.ritgh_text)).getText().toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(list) == 12;
            }
        });
        loadMore(list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(list) == 14;
            }
        });

        // the newest record (row 1: row 0 is the pull-to-refresh header)
        shadowOf(list).performItemClick(1);
        // The newest row is today's "093015", which is later than today's "081700" and "082200"
        // rows.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradingDetailsActivity.class.getName(), details.getComponent().getClassName());
        TradingDetailsActivity page = Robolectric.buildActivity(TradingDetailsActivity.class, details).setup().get();
        assertEquals("商  户  名：贵阳公交", text(page, R.id.name));
        // 1250 fen is shown as -12.5. PSOP maps to bank card payment, SUCCESS maps to the success
        // text, and the card number is masked down to its last four digits.
        assertEquals("金        额：-12.5", text(page, R.id.price));
        assertEquals("支付方式：银行卡支付", text(page, R.id.payType));
        assertEquals("状        态：交易成功", text(page, R.id.payState));
        assertEquals("交易账户：*************3445", text(page, R.id.payNumber));
    }

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
