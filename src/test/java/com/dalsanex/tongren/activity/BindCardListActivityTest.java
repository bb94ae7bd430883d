/*
 * Robolectric tests that drive the bank-card list and the bind screen against StubServers. setUp
 * starts the servers, clears their store and seeds one card-bin row. It then logs out through the
 * settings screen, logs USER in through a page's gztObj bridge and sets HomeActivity.homeActivity.
 * Each test types into the form, reads the SMS code the server stored in its store, submits, and
 * polls the screen until the server's answer has shown up in the UI.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.interactjs.GztInteractJs;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BindCardListActivityTest {

    /**
     * USER is the id the page login saves in setUp.
     */
    private static final String USER = "13800138000";
    /**
     * CARD begins with 622202, the bin of the seeded row, and ends in 5678; these are the bank
     * name and tail digits the listed row is checked against.
     */
    private static final String CARD = "6222020200112345678";

    @Before
    public void setUp() throws Exception {
        // Clearing after start keeps rows from earlier tests out, so quickPaySms row 0 is this
        // test's code and quickPayCards can be asserted empty at the end.
        StubServers.start();
        StubServers.store().clear();
        StubServers.store().add("cardBins", new JSONObject().put("bin", "622202").put("bankName", "中国工商银行").put("cardType", "0"));
        // a logout, then a login on a page (gztObj.saveGztUserId)
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.exti).performClick();
        // The exit click shows a confirmation dialog, so getLatestDialog must run after it;
        // sureExti confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureExti).performClick();
        // The page screen is opened with a url extra, and its WebView carries the gztObj bridge
        // used for the login.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://front.pay.example/app/index/index.html")).setup().get();
        ((GztInteractJs) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("gztObj"))
                .saveGztUserId(USER, "", "0");
        // the main screen the "me" tab opens this list from (its bound cards not fetched yet)
        HomeActivity.homeActivity = Robolectric.buildActivity(HomeActivity.class).get();
    }

    /**
     * All polling goes through TsmTestSupport.waitUntil; the tests call it wherever the screen
     * changes only after a server reply.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        stubs.tsm.TsmTestSupport.waitUntil(condition);
    }

    /**
     * Fails with a ClassCastException if the id is not an EditText.
     */
    private static void type(BindCardActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aCardBoundWithTheSmsCodeIsListedAndCanBeUnbound() throws Exception {
        // The controller is kept so the test can later pause and resume the list, which brings in
        // the newly bound card.
        ActivityController<BindCardListActivity> listController = Robolectric.buildActivity(BindCardListActivity.class).setup();
        final BindCardListActivity list = listController.get();
        final ListView cards = (ListView) list.findViewById(R.id.bindListView);
        // The test waits for the list layout to become visible before it presses the add button.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.layout).getVisibility() == View.VISIBLE;
            }
        });

        list.findViewById(R.id.addBankBtn).performClick();
        // The add button starts BindCardActivity, and that intent is replayed to build the bind
        // screen.
        Intent add = shadowOf(list).getNextStartedActivity();
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, add).setup().get();
        type(bind, R.id.userName, "张三");
        type(bind, R.id.idCard, "520101199001011234");
        type(bind, R.id.bankNumber, CARD);
        type(bind, R.id.phone, "13912345678");
        bind.findViewById(R.id.sendCode).performClick();
        // The test takes a disabled send button as the sign that the code request was answered, so
        // the code row can then be read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bind.findViewById(R.id.sendCode).isEnabled();
            }
        });
        // Row 0 is this request's code, because the store was cleared in setUp.
        String code = StubServers.store().rows("quickPaySms").get(0).getString("code");
        type(bind, R.id.phoneCode, code);
        bind.findViewById(R.id.submit).performClick();
        // On a successful bind the screen finishes itself, and the check below expects a success
        // toast.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        assertEquals("绑卡成功！", ShadowToast.getTextOfLatestToast());

        // The test relies on pause and resume to refresh the list, until the adapter holds exactly
        // one card.
        listController.pause().resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getCount() == 1;
            }
        });
        // Passing null as the convert view makes the adapter build row 0 afresh for the text
        // checks.
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.bankName)).getText().toString());
        // The tail text is the last four digits of CARD, 5678.
        assertEquals("( 尾号 5678)", ((TextView) row.findViewById(R.id.bankNumber)).getText().toString());
        assertEquals("储蓄卡", ((TextView) row.findViewById(R.id.bankType)).getText().toString());

        // The long-click listener is called directly for position 0; it opens the confirm dialog
        // that the next line accepts.
        cards.getOnItemLongClickListener().onItemLongClick(cards, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureExti).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getCount() == 0;
            }
        });
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // The unbind has to remove the card on the server too, so the store's quickPayCards rows
        // are empty again.
        assertTrue(StubServers.store().rows("quickPayCards").isEmpty());
    }

    @Test
    public void aWrongSmsCodeDoesNotBindTheCard() throws Exception {
        // Built with no intent, since this test does not come from the list.
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        type(bind, R.id.userName, "张三");
        type(bind, R.id.idCard, "520101199001011234");
        type(bind, R.id.bankNumber, CARD);
        type(bind, R.id.phone, "13912345678");
        bind.findViewById(R.id.sendCode).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bind.findViewById(R.id.sendCode).isEnabled();
            }
        });
        String code = StubServers.store().rows("quickPaySms").get(0).getString("code");
        // Picks a code that always differs from the one sent: 000000, or 111111 if the real code
        // happens to be 000000.
        type(bind, R.id.phoneCode, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.submit).performClick();
        // The test waits for the error toast, since a refused code leaves the screen open.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!bind.isFinishing());
        // No card row is stored when the code is wrong.
        assertTrue(StubServers.store().rows("quickPayCards").isEmpty());
    }
}
