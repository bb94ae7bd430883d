/*
 * Checks that choosing the non-default cloud card in SetDefaultCardActivity makes it the only
 * default, and that the card screen then shows that card's balance once it is given the chooser's
 * result. Two cards are set up, one on each route. Which one starts as the default is not fixed,
 * so the test first works out the other card and its balance. The chooser's result is passed back
 * to the card screen by hand with receiveResult.
 */
package com.draledor.buscardhce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.DefaultCardData;
import com.draledor.util.CloudCardUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SetDefaultCardActivityTest {

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
    }

    @Test
    public void choosingTheOtherCardMakesItTheDefaultAndShowsItsBalance() throws Exception {
        StubServers.store().add("cloudCardAreas", new JSONObject().put("cloudcardId", "5b7d2c1e9f804a3b8c6d0e1f2a3b4c5d")
                .put("cloudcardCode", "wsgj").put("cloudcardAreacode", "铜仁万山").put("cloudcardServerurl", CloudCardRoutes.WANSHAN));
        HceTesting.serverCard(CloudCardRoutes.WANSHAN, 2500);
        HceTesting.tongrenCardInUse(1000);
        // Both cards arrive asynchronously, and the default search below needs both of them
        // listed.
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudCardUtils.getInstance().getCardsInfo().size() == 2;
            }
        });
        CloudCardConfig before = CloudCardUtils.getInstance().searCards("isDefault", "1").get(0);
        // Example: if the default uses the TONGREN route, the other card is 铜仁万山, whose server
        // balance of 2500 shows as 25.00元; otherwise it is 铜仁, whose 1000 shows as 10.00元.
        String other = before.getCloudcardServerurl().equals(CloudCardRoutes.TONGREN) ? "铜仁万山" : "铜仁";
        final String otherBalance = other.equals("铜仁") ? "10.00元" : "25.00元";

        final ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        card.findViewById(R.id.helpText).performClick();
        ShadowActivity.IntentForResult toChoose = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(ApplicationActivity.SERDEFAULTCARDCODE, toChoose.requestCode);
        SetDefaultCardActivity choose = Robolectric.buildActivity(SetDefaultCardActivity.class, toChoose.intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.setdefault_list);
        assertEquals(3, list.getCount()); // two cards and the "领取新卡" footer
        // The list order is not assumed; the test clicks the row whose description matches the
        // other card.
        int row = ((DefaultCardData) list.getAdapter().getItem(0)).getDescrible().equals(other + "公交云卡") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否切换到" + other + "公交云卡", ((TextView) ask.findViewById(R.id.dailog_msg)).getText().toString());
        // Confirming the switch must leave exactly one card flagged isDefault and must set an OK
        // result on the chooser.
        ask.findViewById(R.id.dailog_positive).performClick();

        List<CloudCardConfig> now = CloudCardUtils.getInstance().searCards("isDefault", "1");
        assertEquals(1, now.size());
        assertEquals(other, now.get(0).getCloudcardAreacode());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Robolectric does not deliver activity results by itself, so the chooser's result intent
        // is handed to the card screen here before its balance is awaited.
        shadowOf(card).receiveResult(toChoose.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return otherBalance.equals(((TextView) card.findViewById(R.id.tv_onlineAmount)).getText().toString());
            }
        });
    }
}
