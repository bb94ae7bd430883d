/*
 * End-to-end tests of the checkout screen that Gpay.setValue opens, one per payment channel: bound
 * card, points offer, back-out, UnionPay, WeChat and the cloud-card wallet. Each test seeds
 * channels, cards and orders into the shared store, opens the checkout through Gpay, drives the
 * screens it starts, and reads the "return" extra plus the order's tradeStatus from the store. The
 * static helpers open, next, choose, result and find are also used by the other payment tests in
 * this package. They hand screens to each other as intents taken from Robolectric's
 * started-activity queues.
 */
package com.melnevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.wxapi.WXPayEntryActivity;
import com.draledor.buscardhce.ApplicationActivity;
import com.draledor.buscardhce.TradeRecordActivity;
import com.draledor.util.CloudCardUtils;
import com.melnevo.android.utils.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class GZTPayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from an emptied store and no leftover static dialogs, so channels and
        // orders seeded by one test cannot reach the next.
        PayTesting.servers();
    }

    /** The checkout as Gpay.setValue opens it, with the merchant's channels loaded. */
    static GZTPayActivity open(String orderNo) throws Exception {
        // Any started activity can host Gpay; its shadow records the checkout intent that setValue
        // starts for a result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Gpay(host).setValue(PayTesting.value(orderNo));
        // startActivityForResult is recorded in both the for-result queue and the plain queue;
        // popping the for-result entry here leaves the plain entry for next() to take.
        shadowOf(host).getNextStartedActivityForResult();
        Intent start = next(host, GZTPayActivity.class);
        final GZTPayActivity pay = Robolectric.buildActivity(GZTPayActivity.class, start).setup().get();
        // The channels arrive from the server off the main thread, so the grid only gets its
        // adapter after some main-looper runs; ten seconds is the limit before runUntil fails.
        PayTesting.runUntil(() -> pay.gridView.getAdapter() != null, 10000);
        return pay;
    }

    /** Waits for the next screen the app opens, which must be that one. */
    static Intent next(final Activity from, Class<? extends Activity> screen) throws Exception {
        // Polling with peek leaves the queue untouched until something has been started; the get
        // on the next line then removes that intent so a later call sees only newer screens.
        PayTesting.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a channel of the grid and waits for that screen to open. */
    static Intent choose(GZTPayActivity pay, int position, Class<? extends Activity> screen) throws Exception {
        // The view is null and the id equals the position, so the listener sees a tap on row
        // `position` without a real child view.
        pay.gridView.performItemClick(null, position, position);
        return next(pay, screen);
    }

    /**
     * The checkout signals that it is done by finishing; 20 seconds allows for the server round
     * trips of a payment. In these tests "2" means paid, "3" cancelled and "-1" failed.
     */
    static String result(final GZTPayActivity pay) throws Exception {
        PayTesting.runUntil(pay::isFinishing, 20000);
        return shadowOf(pay).getResultIntent().getStringExtra("return");
    }

    /**
     * Depth-first, parent before children, returning the first match. With text null any view of
     * the type matches; otherwise the view is cast to TextView, so a text can only be given for
     * TextView types such as CheckBox.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        // Only ViewGroups have children to search; a leaf that didn't match ends its branch with
        // null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBoundCardPaysWithTheSmsCodeAndTheCallerGetsPaid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Gpay(host).setValue(PayTesting.value("ORD-MOSP-1"));

        // payWithBoundCard takes the checkout intent that setValue just queued on host, so
        // setValue must run first and nothing else may be started in between.
        assertEquals("2", PayTesting.payWithBoundCard(host));
        assertEquals("SUCCESS", PayTesting.order("ORD-MOSP-1").getString("tradeStatus"));
    }

    @Test
    public void theUsersPointsFromThePageLoginAreOfferedForExchange() throws Exception {
        // a login on a page (gztObj.saveGztUserId) with 150 points, less than the order's 2.10
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://front.pay.example/app/index/index.html")).setup().get();
        ((GztInteractJs) shadowOf((WebView) page.findViewById(com.dalsanex.tongren.R.id.webView)).getJavascriptInterface("gztObj"))
                .saveGztUserId("13900000001", "铜仁", "150");
        PayTesting.channel("BINDINGPAY", "绑卡支付", "2");
        GZTPayActivity pay = open("ORD-SCORE-1");

        View checkout = pay.getWindow().getDecorView();
        // Both texts are matched exactly, so the point count shown must be the 150 saved by the
        // page login.
        assertNotNull(find(checkout, TextView.class, "积分:150"));
        assertNotNull(find(checkout, CheckBox.class, "兑换"));
    }

    @Test
    public void leavingTheCheckoutReturnsCancelled() throws Exception {
        PayTesting.channel("BINDINGPAY", "绑卡支付", "2");
        GZTPayActivity pay = open("ORD-BACK-1");

        // Only the key-down is sent; the checkout answers it with a confirm dialog instead of
        // closing at once.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clicking the "是" button of that dialog is what finishes the screen; the result is set
        // before finishing, so it can be read right away.
        find(ask.getWindow().getDecorView(), TextView.class, "是").performClick();

        assertTrue(pay.isFinishing());
        assertEquals("3", shadowOf(pay).getResultIntent().getStringExtra("return"));
    }

    @Test
    public void anUnpaidUnionPayOrderComesBackAsFailure() throws Exception {
        PayTesting.channel("UNIONPAY", "银联支付", "4");
        final GZTPayActivity pay = open("ORD-UP-1");

        // choose pops the plain-queue copy of the plugin start; the for-result copy is taken next
        // because its intent is needed to route the result back.
        choose(pay, 0, PayActivity.class);
        ShadowActivity.IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
        // The plugin screen finishes without a payment, and its code and data are handed to the
        // checkout's onActivityResult as the platform would.
        shadowOf(pay).receiveResult(plugin.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());

        // not paid: the order query finds it unpaid
        assertEquals("-1", result(pay));
        assertEquals("NOTPAY", PayTesting.order("ORD-UP-1").getString("tradeStatus"));
    }

    @Test
    public void aWeChatPaymentLeftUnpaidIsNotPaidAndOneSetPaidComesBackPaid() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With the WeChat package installed, tapping the channel starts WXPayEntryActivity instead
        // of refusing the channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        PayTesting.channel("WECHATPAY", "微信支付", "5");
        GZTPayActivity pay = open("ORD-WX-1");

        // create() alone runs the entry screen's handling. WXAPIFactory.nextErrCode is still at
        // its default here, and the checkout must answer with the cancelled toast while staying
        // open with the order unpaid.
        Robolectric.buildActivity(WXPayEntryActivity.class, choose(pay, 0, WXPayEntryActivity.class)).create();
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("NOTPAY", PayTesting.order("ORD-WX-1").getString("tradeStatus"));

        // nextErrCode is static, so this success answer applies to the second tap on the same
        // order.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class, choose(pay, 0, WXPayEntryActivity.class)).create();
        // The second tap starts the entry screen again. Only then does the checkout finish, with
        // "2", and the store marks the order paid.
        assertEquals("2", result(pay));
        assertEquals("SUCCESS", PayTesting.order("ORD-WX-1").getString("tradeStatus"));
    }

    @Test
    public void theCloudCardWalletPaysFromTheCardsBalanceIntoItsRecordsAndRefusesMoreThanItHoldsOrALostCard() throws Exception {
        // the user's card of code gygj (the app keeps its data as userId.hce and only areas of 铜仁)
        // holds 3.00 at the card server; the app fetches it as at sign-in
        StubServers.store().add("cloudCardAreas", new JSONObject().put("cloudcardId", "9c4e2a7b1d3f4e5a8b6c0d1e2f3a4b5c")
                .put("cloudcardCode", "gygj").put("cloudcardAreacode", "铜仁").put("cloudcardServerurl", CloudCardRoutes.WANSHAN));
        // money is in fen: 300 is 3.00. The assertions below read this very object, so the store
        // keeps and changes it in place.
        JSONObject card = new JSONObject().put("server", CloudCardRoutes.WANSHAN).put("userid", "13900000001").put("money", 300);
        StubServers.store().add("cloudCards", card);
        final Application app = RuntimeEnvironment.getApplication();
        // Phone-state permission and an IMEI are set before the card fetch, since getCloudCardInfo
        // runs as at sign-in for the user id set next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "866018000000001");
        ContextUtil.setUserId("13900000001");
        CloudCardUtils.getInstance().getCloudCardInfo();
        // The fetch writes the card data to the file named userId + ".hce"; the checkout is opened
        // only once that file has content.
        PayTesting.runUntil(() -> Util.readFiles(app, "13900000001.hce").length() > 0, 20000);
        PayTesting.channel("GYTRANSITCLOUDPAY", "云卡支付", "9");

        GZTPayActivity pay = open("ORD-YK-1");
        // This channel starts no screen: tapping it pays from the card balance directly, so the
        // test goes straight to the result.
        pay.gridView.performItemClick(null, 0, 0);
        assertEquals("2", result(pay));
        // 300 minus the order's 210 fen leaves 90, i.e. 0.90.
        assertEquals(90, card.getLong("money"));
        ApplicationActivity cardScreen = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        cardScreen.findViewById(R.id.rl_tradeRecord).performClick();
        // The record screen is opened from the intent the card screen started on the click; its
        // list fills asynchronously, so the test waits for exactly the one purchase.
        final ListView records = (ListView) Robolectric.buildActivity(TradeRecordActivity.class,
                shadowOf(cardScreen).getNextStartedActivity()).setup().get().findViewById(R.id.list_view);
        PayTesting.runUntil(() -> records.getAdapter().getCount() == 1, 10000);
        View purchase = records.getAdapter().getView(0, null, records);
        assertEquals("2.10元", ((TextView) purchase.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("消费成功", ((TextView) purchase.findViewById(R.id.tv_success)).getText().toString());

        // 2.10 more than the 0.90 left; a card reported lost
        pay = open("ORD-YK-2");
        pay.gridView.performItemClick(null, 0, 0);
        PayTesting.runUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Now the balance would be enough (2000 fen), so the "3" state alone must cause the
        // refusal of the next order.
        card.put("money", 2000).put("state", "3");
        pay = open("ORD-YK-3");
        pay.gridView.performItemClick(null, 0, 0);
        PayTesting.runUntil(() -> "用户状态异常".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The refused payment leaves the balance untouched and the order unpaid.
        assertEquals(2000, card.getLong("money"));
        assertEquals("NOTPAY", PayTesting.order("ORD-YK-3").getString("tradeStatus"));
    }
}
