/*
 * Shows the card applications held on the device's secure element and lets the user open, update,
 * download, set as default, or delete each one. When CardService.bSupportOpenMobile is set,
 * onCreate starts CardService and builds a SmartCardMgr. initData then fetches an SEAppInfo on a
 * worker thread and posts message 1. The handler runs on the main thread and is the hub: message 1
 * reads the default pay card, builds the adapter and wires the row listeners; message 2 refreshes
 * the adapter; message 3 toasts g_message. Worker threads and dialogs report back by changing
 * seAppInfo, g_message or deafultPayCardAid and posting these messages. Two nested classes turn an
 * AppOpenRequest into JSON and post it over HTTPS.
 */
package com.dalsanex.tongren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.MyCardItemAdapter;
import com.dalsanex.tongren.bean.AppOpenRequest;
import com.dalsanex.tongren.bean.ElementAppItems;
import com.dalsanex.tongren.cpf.PassThrough;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.ConfirmDialog;
import com.dalsanex.tsm.func.TSMApis;
import com.dalsanex.tsm.object.DefaultPayCardApp;
import com.dalsanex.tsm.object.SEAppInfo;
import com.dalsanex.tsm.smartcard.SmartCardMgr;
import com.dalsanex.tsm.util.LogUtils;

import java.util.List;

/**
 * Screen state is held in fields shared between the main thread, the dialog callbacks and
 * background threads, with the handler as the single place that touches the list view.
 */
public class BankOpenActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private ImageView close;//返回按钮
    private ImageView add_card;//添加银行卡
    // 银行卡开卡
    protected AbsListView listView;
    /**
     * Written by initData's worker thread and read by the handler and every row listener; a row
     * position is used directly as an index into getAppAndSeApps(), so removing an entry shifts
     * every later position down by one.
     */
    private SEAppInfo seAppInfo;

    /**
     * Second-level confirmation dialog, opened from the delete button of hmdDialog.
     */
    public ConfirmDialog cmdDialog;
    /**
     * Rebuilt on every long press, so it always refers to the most recent row's dialog.
     */
    public ConfirmDialog hmdDialog;

    // 传递参数标记
    private String temp;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Message 3 toasts whatever was last written here, so callers must assign it before posting 3.
     */
    public String g_message = "数据异常";    //提示消息内容

    DisplayImageOptions options;

    /**
     * Keys under which the two pause flags below are written into the saved-state bundle.
     */
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private TextView defaultPay_tv;

    private String UserName;

    public SmartCardMgr smartCardMgr;
    /**
     * Empty string means no active default pay card was found; it is handed to the adapter on
     * creation and on every refresh.
     */
    private String deafultPayCardAid = "";

    /**
     * Static copy of the last non-null list fetched, set only after a successful fetch in
     * initData.
     */
    public static SEAppInfo currentSeAppInfo = null;
    private ProgressDialog pg_dialog;

    /**
     * Created on the first message 1; any later message 1 posts message 2 to refresh it instead of
     * rebuilding it.
     */
    MyCardItemAdapter mItemAdapter = null;

    /**
     * A Handler built without a Looper binds to the thread that creates it, which for an activity
     * field is the main thread, so all view work below runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TSMApis api = new TSMApis(getApplicationContext());
                    // The default card is the first entry whose isbActive() is true; a null list,
                    // an empty list or a list with no active entry leaves aid as "".
                    List<DefaultPayCardApp> list = api.getDefaultPayAppList(smartCardMgr);
                    String aid = "";
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isbActive()) {
                                aid = list.get(i).getAid();
                                break;
                            }
                        }
                    }

                    deafultPayCardAid = aid;

                    try {
                        // onCreate already hid this hint and nothing here makes it visible, so
                        // this only keeps it hidden when the list is null or a default exists.
                        if (list == null || !deafultPayCardAid.equals("")) {
                            defaultPay_tv.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mItemAdapter == null) {
                        mItemAdapter = new MyCardItemAdapter(getApplicationContext(),
                                seAppInfo, imageLoader, deafultPayCardAid);
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                    // The adapter and both listeners are set again on every message 1, replacing
                    // the earlier ones rather than adding to them.
                    listView.setAdapter(mItemAdapter);

                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                            // The AID is read when the row is long-pressed, so the default-card
                            // button acts on the card shown at that moment even if the list
                            // changes while the dialog is open.
                            final String aid = seAppInfo.getAppAndSeApps().get(position).getAppCard().getAID();

                            hmdDialog = new ConfirmDialog(BankOpenActivity.this,
                                    R.style.selectCardTypeDialog);
                            hmdDialog.setMessage("请选择操作内容");

                            hmdDialog.setLeftButton("设置默认卡",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // 设置默认卡操作
                                            TSMApis api = new TSMApis(getApplicationContext());
                                            // 0 is the success code; success reposts message 1 to
                                            // reread the default list and refresh the rows, while
                                            // failure leaves the dialog open and toasts the
                                            // failure text.
                                            int res = api.setDeafultPayCard(smartCardMgr, aid);
                                            if (res == 0) {
                                                handler.sendEmptyMessage(1);
                                                if (hmdDialog != null) {
                                                    hmdDialog.dismiss();
                                                }
                                            } else {
                                                g_message = "设置默认卡失败";
                                                handler.sendEmptyMessage(3);
                                            }
                                        }
                                    });

                            hmdDialog.setRightButton("删除卡片",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // 删除卡操作
                                            cmdDialog = new ConfirmDialog(BankOpenActivity.this,
                                                    R.style.selectCardTypeDialog);

                                            cmdDialog.setMessage("您确定要删除卡片吗？");

                                            cmdDialog.setLeftButton(getResources().getString(R.string.confirm_enter),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            // The last two arguments make the progress dialog
                                                            // non-indeterminate and non-cancelable, so the user
                                                            // cannot dismiss it while the delete runs.
                                                            pg_dialog = ProgressDialog.show(BankOpenActivity.this
                                                                    , "正在删除卡应用"
                                                                    , "请耐心等待", false, false);
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    // The position captured from the long press is read
                                                                    // again when the thread runs, so the PassThrough
                                                                    // targets whatever card app sits at that index at
                                                                    // that time.
                                                                    PassThrough ptg = new PassThrough(
                                                                            getApplicationContext()
                                                                            , seAppInfo.getAppAndSeApps()
                                                                            .get(position).getApp()
                                                                            .getCardAppIndex());
                                                                    UserName = ContextUtil
                                                                            .getUserId_2();
                                                                    // The result is cast to String, and "0" is treated
                                                                    // as success; any other value is shown to the user
                                                                    // as the toast text.
                                                                    String res = (String) ptg.PassThroughStart(
                                                                            UserName, "03", "", "", "", ""
                                                                            , "");
                                                                    if (pg_dialog != null) {
                                                                        pg_dialog.dismiss();
                                                                    }
                                                                    if (res.equals("0")) {
                                                                        // 卸载App
                                                                        AppUtils.uninstall(getApplicationContext()
                                                                                , seAppInfo.getAppAndSeApps().get(position)
                                                                                        .getApp().getAppPackageName());
                                                                        // The uninstall call above reads the package name at
                                                                        // this position first; removing the entry only after
                                                                        // it keeps the index pointing at the same card, and
                                                                        // message 2 then redraws from the shortened list.
                                                                        seAppInfo.getAppAndSeApps().remove(position);
                                                                        handler.sendEmptyMessage(2);
                                                                    } else {
                                                                        // Toast needs a Looper on the calling thread, so
                                                                        // this worker prepares one; loop() then keeps the
                                                                        // thread processing messages instead of returning.
                                                                        Looper.prepare();
                                                                        Toast.makeText(getApplicationContext()
                                                                                , res, Toast.LENGTH_SHORT).show();
                                                                        Looper.loop();
                                                                    }
                                                                }

                                                            }).start();
                                                        }
                                                    });
                                            cmdDialog.setRightButton(
                                                    "取消", null);
                                            cmdDialog.show();


                                        }
                                    });

                            hmdDialog.show();

                            // Returning true marks the long press as consumed, so the normal item
                            // click does not also fire for the same touch.
                            return true;
                        }
                    });


                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            try {
                                // Three cases are chosen per row: installed and not needing an
                                // update launches the app's lanch activity; installed but needing
                                // an update toasts a notice and opens BankcardDownLoadActivity
                                // with "financial_app_update"; anything else opens it with
                                // "financial_app_download".
                                String packageName = seAppInfo.getAppAndSeApps().get(position)
                                        .getApp().getAppPackageName();
                                // getAppNeedUpdate compares the installed package against the
                                // version stored in the row's app, so an installed app with an
                                // older version falls through to the update branch below.
                                if (AppUtils.isInstallApk(getApplicationContext(), packageName)
                                        && !AppUtils.getAppNeedUpdate(getApplicationContext(),
                                        packageName, seAppInfo.getAppAndSeApps().get(position)
                                        .getApp().getAppVersion())) {
                                    try {
                                        AppUtils.startApp(BankOpenActivity.this, packageName
                                                , seAppInfo.getAppAndSeApps().get(position)
                                                        .getApp().getLanchActivity(), "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A launch failure is reported with the generic data-error
                                        // text instead of leaving the tap silent.
                                        g_message = "数据异常";
                                        handler.sendEmptyMessage(3);
                                    }
                                } else if (AppUtils.isInstallApk(getApplicationContext(), packageName)
                                        && AppUtils.getAppNeedUpdate(getApplicationContext(),
                                        packageName, seAppInfo.getAppAndSeApps().get(position)
                                        .getApp().getAppVersion())) {
                                    g_message = "该应用需要升级";
                                    handler.sendEmptyMessage(3);
                                    Intent intent = new Intent();
                                    intent.putExtra("intent", "financial_app_update");
                                    // Only the row's app object is copied into a fresh
                                    // ElementAppItems before it is passed to the download screen.
                                    ElementAppItems itemApps = new ElementAppItems();
                                    itemApps.setApp(seAppInfo.getAppAndSeApps().get(position).getApp());
                                    intent.putExtra("itemApps", itemApps);
                                    intent.setClass(getApplicationContext(),
                                            BankcardDownLoadActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("intent", "financial_app_download");
                                    ElementAppItems itemApps = new ElementAppItems();
                                    itemApps.setApp(seAppInfo.getAppAndSeApps().get(position).getApp());
                                    intent.putExtra("itemApps", itemApps);
                                    intent.setClass(getApplicationContext(),
                                            BankcardDownLoadActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                g_message = "数据异常";
                                handler.sendEmptyMessage(3);
                            }
                        }
                    });
                    break;
                case 2:
                    // Message 2 is only posted from case 1 after the adapter exists, or from the
                    // delete path, which only a listener wired after adapter creation can reach,
                    // so mItemAdapter is set here.
                    mItemAdapter.myCardItemAdapterRefresh(seAppInfo, deafultPayCardAid);
                    break;
                case 3:
                    // Shows the shared message text; the toast is raised on the main thread,
                    // unlike the worker-thread toast in the delete path.
                    Toast.makeText(getApplicationContext(), g_message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a non-empty temp other than "0", the screen is titled as the opened-cards list and
        // the add button is hidden; with null, empty or "0", it keeps the card-opening title and
        // the add button.
        temp = getIntent().getStringExtra("temp");
        LogUtils.logi("BankOpenActivity", "temp: " + temp);
        setContentView(R.layout.activity_bank_open);

        close = (ImageView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title_text);
        close.setOnClickListener(this);

        add_card = (ImageView) findViewById(R.id.myfinlistview_add);
        if (temp != null && temp.length() > 0 && !temp.equals("0")) {
            title.setText("已开银行卡");
            add_card.setVisibility(View.GONE);
        } else {
            title.setText("银行卡开卡");
        }

        // 默认卡片提示
        defaultPay_tv = (TextView) findViewById(R.id.defaultPay_tv);
        // The hint starts hidden; case 1 of the handler only ever hides it again.
        defaultPay_tv.setVisibility(View.GONE);


        add_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BankOpenActivity.this, BankCardActivity.class);
                // Request code 0 opens the card-adding screen and waits for a result.
                startActivityForResult(intent, 0);
            }
        });

        listView = (ListView) findViewById(R.id.myfinlistview_lv);

        // Read once here and reused by the fetch in initData; the delete path reads it again
        // before each call.
        UserName = ContextUtil.getUserId_2();

        // Without this flag, no service is started, smartCardMgr stays null, initData starts no
        // thread, and the list is never filled.
        if (CardService.bSupportOpenMobile) {
            startService(new Intent(this, CardService.class));
            smartCardMgr = new SmartCardMgr(0);
        }

        /**
         * 获取安全元件应用列表
         */
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two pause flags are written to the bundle.
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }


    /**
     * 初始化
     *
     * @return 0
     */
    public int initData() {

        // The worker polls once a second until CardService reports running, giving up after 8
        // polls; for example, if the service is running by the third check, the fetch starts after
        // about 3 seconds, otherwise it starts after about 8 seconds anyway.
        if (CardService.bSupportOpenMobile) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The lock is taken on the Runnable itself, which only this thread uses.
                    synchronized (this) {
                        int time = 0;
                        while (!AppUtils.isServiceWork(getApplicationContext(), CardService.class.getName())) {
                            try {
                                Thread.sleep(1000);
                                time++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (time >= 8) {
                                break;
                            }
                        }
                        PassThrough pa = new PassThrough(getApplicationContext());
                        // The result is cast to SEAppInfo; a null result posts nothing, so the
                        // list stays empty and no error is shown.
                        seAppInfo = (SEAppInfo) pa.PassThroughStart(UserName, "00", "", "", "", "", "00");
                        if (seAppInfo != null) {
                            // Utils.BANK_NUM is set to the count of fetched entries before the
                            // handler is told to draw them.
                            Utils.BANK_NUM = seAppInfo.getAppAndSeApps().size();
                            currentSeAppInfo = seAppInfo;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }).start();
        }

        // Always returns 0, whether or not a fetch was started.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close button is routed here; add_card has its own listener.
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * start builds an AppOpenRequest from the phone number and app name, turns it into a JSON
     * string through AppOpenData, and posts that string with HttpsPostHandler using the context
     * field.
     */
    public class AppOpenAction {
        private Context context;

        public void start(String cellPhone, String appName) {

            AppOpenRequest request = new AppOpenRequest();
            request.setAppName(appName);
            request.setCellPhone(cellPhone);
            AppOpenData data = new AppOpenData();
            String json = data.xmlMake(request);
            new HttpsPostHandler(context).HttpsPost(json, "https://pay.example:65067/appserver/appLog");
        }

    }

    public class AppOpenData {

        /**
         * Gson serializes the request with its type stated explicitly; despite the method's name,
         * the result is a JSON string.
         */
        public String xmlMake(AppOpenRequest request) {
            Gson g = new Gson();
            String json = g.toJson(request, AppOpenRequest.class);
            return json;
        }
    }
}
