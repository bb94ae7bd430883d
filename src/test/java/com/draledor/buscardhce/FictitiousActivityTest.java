/*
 * Walks the cloud bus card opening flows from the app's screens to the stub server: a first card
 * opened from the home screen entry, a second city's card opened from the card page, and a lost
 * card's report. Opening goes through FictitiousActivity, which starts OpenCardActivity for a
 * result; applyAndPay clicks through it, pays via PayTesting and hands the result back. Each test
 * then checks the server rows in StubServers, the card list in CloudCardUtils and the card number
 * ResourceMgr holds on the phone. setUp gives every test a signed-in phone with empty servers and
 * card database.
 */
package com.draledor.buscardhce;

import static com.draledor.buscardhce.HceTesting.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.draledor.entity.CloudCardConfig;
import com.draledor.hce.ResourceMgr;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.melnevo.android.PayTesting;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FictitiousActivityTest {

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
    }

    @Test
    public void aPaidApplicationOpensTheCardOnThePhone() throws Exception {
        // The area list must be loaded before the application screen opens, so the wait is on
        // getCityList being non-empty rather than on any card.
        HceTesting.fetchCardList(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CloudCardUtils.getInstance().getCityList().isEmpty();
            }
        });
        // as the bus card entries of the home screen start it
        final FictitiousActivity apply = Robolectric.buildActivity(FictitiousActivity.class,
                new Intent().putExtra("openCardway", "myBusCloudCard")).setup().get();
        OpenCardActivity pay = applyAndPay(apply);
        // The opening fee shows as 10.00元 and is charged as 1000 fen.
        assertEquals("10.00元", ((TextView) pay.findViewById(R.id.payMoney)).getText().toString());
        assertEquals("1000", StubServers.store().rows("payOrders").get(0).getString("realPayMoney"));
        assertTrue(pay.isFinishing());

        JSONObject serverCard = StubServers.store().rows("cloudCards").get(0);
        // After opening, exactly one card is the default, in state 0, and the phone holds its
        // number under 0trgj; the second user id ContextUtil keeps is set to the user as well.
        List<CloudCardConfig> opened = CloudCardUtils.getInstance().searCards("isDefault", "1");
        assertEquals(1, opened.size());
        assertEquals(0, opened.get(0).getCloudcardState());
        assertEquals(serverCard.getString("cardno"), ResourceMgr.getInstance().getCardNo("0trgj"));
        assertEquals(USER, ContextUtil.getUserId_2());

        // FictitiousActivity then starts ApplicationActivity, whose balance label fills in after a
        // server read, so the test waits for the paid 1000 fen to show.
        final ApplicationActivity card = HceTesting.next(apply, ApplicationActivity.class);
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "10.00元".equals(((TextView) card.findViewById(R.id.tv_onlineAmount)).getText().toString());
            }
        });
        assertEquals("卡号：" + serverCard.getString("cardno"), ((TextView) card.findViewById(R.id.tv_cardNum)).getText().toString());
    }

    @Test
    public void aSecondCitysCardOpensForAUserWhoHoldsOne() throws Exception {
        // A second area row with its own code and server is added before the Tongren card is
        // synced, so the card list has an area in state 1 to open.
        StubServers.store().add("cloudCardAreas", new JSONObject().put("cloudcardId", "5b7d2c1e9f804a3b8c6d0e1f2a3b4c5d")
                .put("cloudcardCode", "wsgj").put("cloudcardAreacode", "铜仁万山").put("cloudcardServerurl", CloudCardRoutes.WANSHAN));
        JSONObject tongren = HceTesting.tongrenCardInUse(500);
        // the card page hands the app the area of the card not yet opened
        WebViewActivity page = HceTesting.page(UrlUtil.CERTIFICATE);
        // The chosen CloudCardConfig is passed as JSON, as the page's script would pass it.
        HceTesting.gztObj(page).openLocalModule("hceCardOpenCard",
                TransUtil.transToJsonStr(CloudCardUtils.getInstance().searCards("cloudcardState", 1).get(0)));
        HceTesting.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        final FictitiousActivity apply = HceTesting.next(page, FictitiousActivity.class);
        // The page starts FictitiousActivity for a result, so the same start is also queued in the
        // for-result list; this drains it.
        shadowOf(page).getNextStartedActivityForResult();
        applyAndPay(apply);

        // The Tongren balance of 500 fen is untouched; the new server row is at WANSHAN with the
        // 1000 fen paid, and its number is stored under 0wsgj.
        assertEquals(500, tongren.getLong("money"));
        JSONObject second = StubServers.store().rows("cloudCards").get(1);
        assertEquals(CloudCardRoutes.WANSHAN, second.getString("server"));
        assertEquals(1000, second.getLong("money"));
        assertEquals(second.getString("cardno"), ResourceMgr.getInstance().getCardNo("0wsgj"));
    }

    /**
     * Applies for a local card on the screen, pays the opening it starts through the checkout and
     * hands the payment back; returns once the screen has closed.
     */
    private static OpenCardActivity applyAndPay(final FictitiousActivity apply) throws Exception {
        // Picks the local option and applies; the fee screen comes back as a for-result start,
        // whose copy in the plain started list is drained next.
        apply.findViewById(R.id.fit_rb_local).performClick();
        apply.findViewById(R.id.tv_applica).performClick();
        HceTesting.runUntil(() -> shadowOf(apply).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPay = shadowOf(apply).getNextStartedActivityForResult();
        shadowOf(apply).getNextStartedActivity();
        assertEquals(OpenCardActivity.class.getName(), toPay.intent.getComponent().getClassName());
        final OpenCardActivity pay = Robolectric.buildActivity(OpenCardActivity.class, toPay.intent).setup().get();
        // The pay button is used only once the fee label has text, which arrives after a server
        // reply.
        HceTesting.runUntil(() -> ((TextView) pay.findViewById(R.id.payMoney)).getText().length() > 0);
        pay.findViewById(R.id.openCard_recharge).performClick();
        assertEquals("2", PayTesting.payWithBoundCard(pay));
        // The result goes back under the intent FictitiousActivity used; the helper then waits for
        // that screen to finish.
        shadowOf(apply).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        HceTesting.runUntil(apply::isFinishing);
        return pay;
    }

    @Test
    public void aLostCardsReportGoesThrough() throws Exception {
        // A server row in state "2" is the lost card; the list fetch waits until the app lists a
        // card in state 2.
        JSONObject serverCard = HceTesting.serverCard(CloudCardRoutes.TONGREN, 0).put("state", "2");
        HceTesting.fetchCardList(() -> !CloudCardUtils.getInstance().searCards("cloudcardState", 2).isEmpty());
        // the card page hands the app the lost card's area
        WebViewActivity page = HceTesting.page(UrlUtil.CERTIFICATE);
        HceTesting.gztObj(page).openLocalModule("hceCardOpenCard",
                TransUtil.transToJsonStr(CloudCardUtils.getInstance().searCards("cloudcardState", 2).get(0)));
        HceTesting.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        final FictitiousActivity apply = HceTesting.next(page, FictitiousActivity.class);
        // For a lost card the apply button shows the report label, and applying starts
        // ReportActivity rather than a payment.
        assertEquals("申请挂失", ((TextView) apply.findViewById(R.id.tv_applica)).getText().toString());
        apply.findViewById(R.id.fit_rb_local).performClick();
        apply.findViewById(R.id.tv_applica).performClick();
        HceTesting.runUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
        final ReportActivity report = HceTesting.next(apply, ReportActivity.class);
        // ID number, name and three address lines, in the same order as the field ids below.
        String[] form = {"522201199001011234", "张三", "铜仁市碧江区", "清水大道", "1号"};
        int[] fields = {R.id.ed_idNo, R.id.ed_userName, R.id.ed_lineone, R.id.ed_linetwo, R.id.ed_linethree};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) report.findViewById(fields[i])).setText(form[i]);
        }
        report.findViewById(R.id.tv_enter).performClick();
        HceTesting.runUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        // After the report is sent, the report screen starts RetransactActivity and the server row
        // moves from state 2 to 3.
        HceTesting.next(report, RetransactActivity.class);
        assertEquals("3", serverCard.getString("state"));
    }
}
