/*
 * Drives InquiryJs against the TSM setup from TsmTestSupport and the StubServers store, collecting
 * what it sends to a main-looper Handler. The fund tests add an account with PIN 123456 and query
 * it with the right and a wrong password. The SE test registers card apps and counts the active
 * ones. The last test goes through HomeActivity, which starts CardService, and calls queryGztInfo
 * on the 金融派 page's WebView, waiting for the page to receive a showData call. next polls until a
 * message arrives and removes the oldest one, so messages are read in arrival order.
 */
package com.dalsanex.tongren.interactjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.fragment.FinanceFragment;
import com.dalsanex.tsm.object.RootFundInquiry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;
import stubs.tsm.TsmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class InquiryJsTest {

    /**
     * One identity number is shared by the stored fund account and every query, so only the
     * password decides the result.
     */
    private static final String ID_NO = "520101199001011234";

    /**
     * The handler adds copies made with Message.obtain because the looper recycles the original
     * once handleMessage returns.
     */
    private final List<Message> received = new ArrayList<Message>();
    private InquiryJs js;

    @Before
    public void setUp() throws Exception {
        // TsmTestSupport.setUp runs before the fund account is added, so that record is the one
        // the queries find.
        TsmTestSupport.setUp();
        StubServers.store().add("fundAccounts", new JSONObject().put("IdNo", ID_NO).put("PIN", "123456")
                .put("Name", "张三").put("Pan", "9550880000000001").put("Balance", "12345.67").put("Status", "正常"));
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        // The WebView passed in is created just for this test; all results are read from the
        // handler's messages.
        js = new InquiryJs(new WebView(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication(), handler);
    }

    private Message next() throws Exception {
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        // remove(0) takes the oldest message, so when more than one has arrived they are handled
        // in order.
        return received.remove(0);
    }

    @Test
    public void theProvidentFundInquiryAnswersThroughTheTsm() throws Exception {
        js.getCPF(ID_NO, "123456");

        Message msg = next();
        // Success and failure share this what value; only the type of obj differs, a
        // RootFundInquiry here and a String in the wrong-password case.
        assertEquals(1008, msg.what);
        RootFundInquiry fund = (RootFundInquiry) msg.obj;
        assertEquals("张三", fund.getName());
        assertEquals("12345.67", fund.getBalance());
        assertEquals("9550880000000001", fund.getPan());
    }

    @Test
    public void aWrongPasswordGivesTheServersMessage() throws Exception {
        // 000000 does not match the stored PIN 123456, so obj carries the server's message text.
        js.getCPF(ID_NO, "000000");

        Message msg = next();
        assertEquals(1008, msg.what);
        assertEquals("查询密码错误", msg.obj);
    }

    @Test
    public void theSeCardNumberCountsTheCardAppsOnTheSim() throws Exception {
        // Two card apps are installed, but only the one at index 2 has a tsmSeApps record with
        // IsActive "1". The count therefore comes out as 1, and ConfigMsg stores it as the string
        // "1".
        TsmTestSupport.bankCardApp("1", "A000000333010101", "com.example.bank.one");
        TsmTestSupport.bankCardApp("2", "A000000333010102", "com.example.bank.two");
        StubServers.store().add("tsmSeApps", new JSONObject().put("SEID", "FFFFFFFFFFFFFFFF")
                .put("CardAppIndex", "2").put("AID", "A000000333010102").put("PAN", "6217990000000002").put("IsActive", "1"));

        js.getBankCardNumber();

        Message msg = next();
        assertEquals(1020, msg.what);
        assertEquals(1, msg.obj);
        assertEquals("1", ConfigMsg.getInstance().getBankCardNumber());
    }

    @Test
    public void theSeidQueryReadsTheSimThroughTheCardServiceTheMainScreenStarted() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // setup() starts CardService, and runCardService runs it, before the SEID query needs the
        // SIM.
        assertEquals(CardService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        TsmTestSupport.runCardService();
        ((ViewGroup) home.findViewById(R.id.home_tab)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final WebView page = (WebView) FinanceFragment.financeFragment.getView().findViewById(R.id.webView);

        ((InquiryJs) shadowOf(page).getJavascriptInterface("inquiryJs")).queryGztInfo(TsmTestSupport.USER, "10", "", "", "", "", "");

        // The answer reaches the page as a javascript: showData( URL loaded into the WebView, so
        // the wait polls the last loaded URL rather than any handler message.
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl().startsWith("javascript: showData(");
            }
        });
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript: showData(\"47905040"));
    }
}
