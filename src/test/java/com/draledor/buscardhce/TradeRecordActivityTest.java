/*
 * Checks that the trade record screen lists the server's trades for the card in use with the
 * newest first and labels purchases and recharges. It also checks that clicking a row opens the
 * details with the amount, the time and the device IMEI. Trades are added directly to the stub
 * store's cloudCardTrades rows under the TONGREN route for the signed-in user.
 */
package com.draledor.buscardhce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.buscard.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TradeRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
    }

    @Test
    public void theServersTradesListNewestFirstAndOpenTheirDetails() throws Exception {
        JSONObject serverCard = HceTesting.tongrenCardInUse(1700);
        // The recharge is older than the purchase, so the purchase must be listed first; its 300
        // shows as 3.00元.
        trade(serverCard, "recharge", 2000, "2024-05-01 08:00:00");
        trade(serverCard, "purchase", 300, "2024-05-02 18:30:05");
        ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        card.findViewById(R.id.rl_tradeRecord).performClick();

        TradeRecordActivity records = HceTesting.next(card, TradeRecordActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.list_view);
        // The list fills asynchronously, and the rows are read only after both trades are there.
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("3.00元", ((TextView) first.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("消费成功", ((TextView) first.findViewById(R.id.tv_success)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("充值成功", ((TextView) second.findViewById(R.id.tv_success)).getText().toString());

        // Opening the newest row shows the purchase: the amount without the unit, and the time
        // exactly as it was stored.
        list.performItemClick(first, 0, 0);
        TranstionDetailsActivity details = HceTesting.next(records, TranstionDetailsActivity.class);
        assertEquals("3.00", ((TextView) details.findViewById(R.id.tv_rechargeAmount)).getText().toString());
        assertEquals("2024-05-02 18:30:05", ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(HceTesting.IMEI, ((TextView) details.findViewById(R.id.tv_payment)).getText().toString());
    }

    /**
     * Each row carries the card number of the card in use. The trade number comes from the time
     * string, so two trades with the same time would share a number.
     */
    private static void trade(JSONObject card, String kind, long money, String time) throws Exception {
        StubServers.store().add("cloudCardTrades", new JSONObject().put("server", CloudCardRoutes.TONGREN)
                .put("userid", HceTesting.USER).put("cardno", card.getString("cardno")).put("tradeno", "T" + time.hashCode())
                .put("kind", kind).put("money", money).put("time", time));
    }
}
