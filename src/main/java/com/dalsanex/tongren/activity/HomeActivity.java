/*
 * Main screen holding the tab fragments and the per-user data the tabs show. Tab switches go to
 * showTab, which adds each fragment once under the tag "tab" plus its index and afterwards only
 * hides and shows them; the service tab instead opens a page. dataUser records which user
 * cardArrayList and the saved "userlog" belong to: onResume compares it with the current user to
 * refetch or clear, and the background fetches check it again on the UI thread before writing.
 * homeActivity and the inherited mainActivity point at the live instance for other screens.
 */
package com.dalsanex.tongren.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.Card;
import com.dalsanex.tongren.bean.AppOpenRequest;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.fragment.FinanceFragment;
import com.dalsanex.tongren.fragment.HomeFragmentTwo;
import com.dalsanex.tongren.fragment.MakerFragment;
import com.dalsanex.tongren.fragment.MeFragment;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.google.gson.Gson;
import com.prineno.tsm.fw.common.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;

/**
 * The main screen: the tab fragments over the bottom tabs 首页/金融派/创客云/客服吧/我.
 * 客服吧 opens the customer-service page and leaves the selected tab as it was.
 * Extras: "url" (or "openRecord") is a page to open over the main screen; "appOpenWay" =
 * "byNotified" (a push opened while the app was in the background) opens the message list.
 */
public class HomeActivity extends MainActivity {

    private static final String TAG = "HomeActivity";
    private static final String TAB = "tab";
    /**
     * Position of 客服吧 in the bottom bar; selecting it is routed to openService, so showTab is
     * never called for it.
     */
    private static final int TAB_SERVICE = 3;
    private static final String SERVICE_URL = "https://front.payment.example/service/index/serviceBar.html?channel=zunyi";
    private static final String APP_LOG_URL = "https://pay.example:65067/appserver/appLog";
    private static final String BANK_LIST_URL = "https://pay.cardservice.example:13578/sdkservice/WebService/queryBankCard";
    private static final String USER_DETAIL_URL = "https://pay.example:65067/appserver/user/detail";

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points at this
     * instance, so an older instance being destroyed cannot unset a newer one.
     */
    public static HomeActivity homeActivity;
    /** The user's bound bank cards; null until fetched. BindCardListActivity adds and removes. */
    public ArrayList<Card> cardArrayList;
    /** The user cardArrayList and the user's log were fetched for. */
    private String dataUser;
    /**
     * Built in onCreate; its selected index also decides where back presses and share results go.
     */
    private NavigationController navigationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        mainActivity = this;
        setContentView(R.layout.activity_home);
        startService(new Intent(this, CardService.class));
        navigationController = AppUIHelper.initMainBottomTab(this, (PageBottomTabLayout) findViewById(R.id.home_tab));
        navigationController.addTabItemSelectedListener(new NavigationController.OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // The service tab only opens a page; setSelect(old) puts the highlight back on the
                // tab whose fragment is still showing.
                if (index == TAB_SERVICE) {
                    openService();
                    navigationController.setSelect(old);
                } else {
                    showTab(index);
                }
            }
        });
        // Fragments are looked up by tag, so those the FragmentManager restores after recreation
        // are reused rather than added twice.
        showTab(0);
        // getBankList sets dataUser to this user, so the onResume that follows sees no change of
        // user and does not fetch again.
        if (!TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            getBankList();
            getUserLog();
        }
        openFrom(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest launch intent.
        setIntent(intent);
        openFrom(intent);
    }

    /**
     * "url" takes precedence over "openRecord"; a notification launch opens the message list with
     * all the extras and ignores any url.
     */
    private void openFrom(Intent intent) {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("openRecord");
        }
        if ("byNotified".equals(intent.getStringExtra("appOpenWay"))) {
            Intent msgList = new Intent(this, NotifacationMsgListActivity.class);
            msgList.putExtras(intent);
            startActivity(msgList);
        } else if (!TextUtils.isEmpty(url)) {
            Intent web = new Intent(this, WebViewActivity.class);
            web.putExtra("url", url);
            startActivity(web);
        }
    }

    /**
     * Shows the fragment of the tab and hides the others; each is made on first use.
     */
    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Checks all five tags, so whichever fragment exists apart from the chosen one is hidden.
        for (int i = 0; i < 5; i++) {
            Fragment other = manager.findFragmentByTag(TAB + i);
            if (i != index && other != null) {
                transaction.hide(other);
            }
        }
        Fragment fragment = manager.findFragmentByTag(TAB + index);
        if (fragment == null) {
            transaction.add(R.id.home_content, newTab(index), TAB + index);
        } else {
            transaction.show(fragment);
        }
        // Lets a switch made after onSaveInstanceState go through instead of throwing; such a
        // switch may be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new FinanceFragment();
            case 2:
                return new MakerFragment();
            case 4:
                return new MeFragment();
            // Index 0, and any index not listed, gets the home fragment.
            default:
                return new HomeFragmentTwo();
        }
    }

    private void openService() {
        // Without a logged-in user the login screen opens instead of the service page.
        if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            startActivity(new Intent(this, UserLoginActivity.class));
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "客服吧");
            intent.putExtra("url", SERVICE_URL);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeActivity = this;
        mainActivity = this;
        // Tell the H5 tabs whether a user is logged in now (back from login or logout).
        boolean login = !TextUtils.isEmpty(ContextUtil.getUserId_2());
        // Another user (or none) than the one the data was fetched for: drop it, fetch the new user's.
        if (!ContextUtil.getUserId_2().equals(dataUser)) {
            // dataUser is set first, so fetches still running for the previous user see the
            // mismatch and drop their results.
            dataUser = ContextUtil.getUserId_2();
            // Cleared in place, not replaced, so anything holding this list sees it empty.
            if (cardArrayList != null) {
                cardArrayList.clear();
            }
            SpUtils.getInstance().save(this, "userlog", "");
            if (login) {
                getBankList();
                getUserLog();
            } else {
                // On logout the saved score is wiped as well.
                SpUtils.getInstance().save(this, "login_config", "score", "");
            }
        }
        FinanceFragment finance = FinanceFragment.financeFragment;
        // Tab fragments are reached through their static instances and touched only once their
        // view exists.
        if (finance != null && finance.getView() != null) {
            if (login) {
                finance.setDate();
            } else {
                finance.cleanDate();
            }
        }
        MakerFragment maker = MakerFragment.makerFragment;
        if (maker != null && maker.getView() != null) {
            if (login) {
                maker.setDate();
            } else {
                maker.cleanDate();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HomeFragmentTwo home = HomeFragmentTwo.homeFragmentTwo;
        // Each time the window regains focus, for instance on return from another screen, the home
        // fragment refreshes through setHomeCode.
        if (hasFocus && home != null && home.getView() != null) {
            home.setHomeCode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back inside the H5 tab first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first asks the H5 tab (1 or 2) to step back a page; only when backHtml returns
            // false does the key reach MainActivity.
            int tab = navigationController.getSelected();
            if (tab == 1 && FinanceFragment.financeFragment != null && FinanceFragment.financeFragment.backHtml()) {
                return true;
            }
            if (tab == 2 && MakerFragment.makerFragment != null && MakerFragment.makerFragment.backHtml()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeActivity == this) {
            homeActivity = null;
            mainActivity = null;
        }
    }

    /**
     * Sends the share result to the page of the selected tab (JS "shereStates(status)").
     */
    @Override
    public void setShereStates(int states) {
        // Finds the selected fragment by the same tag showTab uses; a tab without a webView view
        // passes null to notifaShere.
        Fragment tab = getSupportFragmentManager().findFragmentByTag(TAB + navigationController.getSelected());
        View page = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.webView);
        ShareInterJs.notifaShere(page instanceof WebView ? (WebView) page : null, "shereStates", states);
    }

    public void getLocationJurisdiction(PermissionListener listener) {
        // Requests fine and coarse location together through MainActivity's runtime permission
        // helper, passing the listener on.
        requestRuntimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, listener);
    }

    /**
     * Logs the opening of an app (by name) for the user, in the background.
     */
    public void sendAppLog(String appName) {
        AppOpenRequest request = new AppOpenRequest();
        // The current user id is sent as the cell phone.
        request.setCellPhone(ContextUtil.getUserId_2());
        request.setAppName(appName);
        final String json = new Gson().toJson(request, AppOpenRequest.class);
        // Runs on its own thread and ignores the reply, so a failed log is silent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new HttpsPostHandler(getApplicationContext()).HttpsPost(json, APP_LOG_URL);
            }
        }).start();
    }

    /**
     * Fetches the user's bound bank cards into cardArrayList (kept as the same list object, which
     * BindCardListActivity's adapter may hold) and shows the count on the "me" tab.
     */
    public void getBankList() {
        // dataUser is claimed before the request, so onResume counts this user as already fetched.
        dataUser = ContextUtil.getUserId_2();
        final String user = dataUser;
        // The user id is put into the JSON by concatenation; the text is then Base64-encoded and
        // passed through Utils.encryption before sending.
        final String json = "{\"userId\":\"" + ContextUtil.getUserId_2() + "\"}";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String netData = HttpsPostHandler.httpsSend(BANK_LIST_URL, Utils.encryption(Base64.encode(json.getBytes())), HomeActivity.this);
                    // A purely numeric reply is treated as a status rather than encrypted data, is
                    // not decrypted, and ends the fetch with a log.
                    String data = Utils.isNumeric(netData) ? null : Utils.decryption(netData);
                    if (TextUtils.isEmpty(data)) {
                        LogUtils.loge(TAG, "getBankList: no data " + netData);
                        return;
                    }
                    JSONArray results = new JSONObject(data).getJSONArray("results");
                    final ArrayList<Card> cards = new ArrayList<Card>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.getJSONObject(i);
                        String code = item.getString("cardId");
                        Card card = new Card();
                        card.setCode(code);
                        card.setName(item.getString("bankName"));
                        // The pass text is a fixed prefix plus the last four characters of the id;
                        // for a three-character id like "123" the start index is 0, so it stays
                        // whole instead of throwing.
                        card.setPass(" 尾号 " + code.substring(Math.max(0, code.length() - 4)));
                        card.setType(item.getString("cardType"));
                        cards.add(card);
                    }
                    // The list is changed only on the UI thread, where the adapters reading it run
                    // as well.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drop a result fetched for a user who is no longer the current one.
                            if (!TextUtils.equals(user, dataUser) || !TextUtils.equals(user, ContextUtil.getUserId_2())) {
                                return;
                            }
                            // Made the first time data arrives; the same object is refilled after
                            // that.
                            if (cardArrayList == null) {
                                cardArrayList = new ArrayList<Card>();
                            }
                            cardArrayList.clear();
                            cardArrayList.addAll(cards);
                            MeFragment me = MeFragment.meFragment;
                            if (me != null && me.getView() != null) {
                                // Example: three cards show as "3张".
                                me.bankNum.setText(cardArrayList.size() + "张");
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.loge(TAG, "getBankList: " + e);
                }
            }
        }).start();
    }

    /**
     * Fetches the user's profile and keeps the avatar URL as "userlog" for the "me" tab.
     */
    public void getUserLog() {
        // The user is captured before the thread starts, so the reply can be matched against the
        // current user later.
        final String user = ContextUtil.getUserId_2();
        final String json;
        // Any failure while building the request ends the call with a log and sends nothing.
        try {
            JSONObject object = new JSONObject();
            object.put("username", ContextUtil.getUserId_2());
            object.put("ip", Utils.ip);
            object.put("token", SpUtils.getInstance().getString(this, "token", ""));
            object.put("imei", Utils.getImei(this));
            json = object.toString();
        } catch (Exception e) {
            LogUtils.loge(TAG, "getUserLog: " + e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = new HttpsPostHandler(getApplicationContext()).HttpsPost(json, USER_DETAIL_URL);
                    JSONObject object = new JSONObject(res);
                    // Only ResponseCode "00" counts as success; anything else, including a missing
                    // code, is logged and dropped.
                    if (!"00".equals(object.optString("ResponseCode"))) {
                        LogUtils.loge(TAG, "getUserLog: " + res);
                        return;
                    }
                    // optString gives an empty string when headerimg is missing, and that is saved
                    // like any other value.
                    final String header = object.getJSONObject("user").optString("headerimg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drop a result fetched for a user who is no longer the current one.
                            if (!TextUtils.equals(user, ContextUtil.getUserId_2())) {
                                return;
                            }
                            SpUtils.getInstance().save(HomeActivity.this, "userlog", header);
                            MeFragment me = MeFragment.meFragment;
                            if (me != null && me.getView() != null) {
                                me.setUserLog();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.loge(TAG, "getUserLog: " + e);
                }
            }
        }).start();
    }
}
