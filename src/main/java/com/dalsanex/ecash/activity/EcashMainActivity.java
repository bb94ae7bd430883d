/*
 * Hosts the H5 recharge page in a WebView created in code and ties it to NFC card reading and
 * payment. init builds the handler, the view, the JavaScript bridge and DealRechage, and webSet
 * configures and loads the page. Tags arrive through onNewIntent, which acts only while the page
 * has set an action: it connects the card, then starts either a query or an NFC pay trade. Every
 * step reports by posting integer codes to MyHandler, and handlerToDo turns each code into a page
 * call, a toast, a progress dialog change or the next step, usually clearing the stored action
 * when a flow ends.
 */
package com.dalsanex.ecash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelledex.minipaynfc.paytask.NfcPayTask;
import com.pelledex.util.nfccardmanager.NFCCardManager;
import com.nfcminipay.securitykeyboard.SecurityKeyboard;
import com.dalsanex.ecash.EcashInteractiveJS.EcashInteractiveJs;
import com.dalsanex.ecash.R;
import com.dalsanex.ecash.base.BaseActivity;
import com.dalsanex.ecash.bean.BackupVo;
import com.dalsanex.ecash.bean.NFCState;
import com.dalsanex.ecash.pboc.BankCardInfo;
import com.dalsanex.ecash.pboc.MessageHandler;
import com.dalsanex.ecash.pboc.QueryThread;
import com.dalsanex.ecash.utils.DataUtils;
import com.dalsanex.ecash.utils.DealRechage;
import com.dalsanex.ecash.utils.DeviceInfoManager;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.MyWebChromeClient;
import com.dalsanex.ecash.utils.MyWebViewClient;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.ecash.utils.ProgressDigHelper;
import com.dalsanex.ecash.utils.ToastUtils;
import com.dalsanex.ecash.utils.TransUtils;
import com.dalsanex.tsm.util.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 1.创建所有对象
 * 2.
 * 设置监听器
 */
public class EcashMainActivity extends BaseActivity implements View.OnClickListener, BaseActivity.OnNFCListenser, SecurityKeyboard.SecureKeyInformer {
    /**
     * Shown by MyWebViewClient, which receives it in webSet; onClick hides it again after
     * reloading.
     */
    private View noNet;
    private EcashInteractiveJs ecashInteractiveJs;
    private WebView webView;
    /**
     * Created in init with the handler and the saved userId; it parses NFC handler data and reads
     * the card number from a tag.
     */
    private DealRechage dealRechage;
    private BackupVo backupVo;
    /**
     * Along with mNfcPayTask, this stays null until the first recharge tag reaches initNf; the
     * 1019 branch checks mNfcPayTask for null before use.
     */
    private NFCCardManager nfcCardManager;

/**
 * Tag from the latest NFC intent. The 1004 branch hands this same tag to QueryThread, so it must
 * be set before 1004 is posted.
 */
private Parcelable parcelableExtra;

    /**
     * Overwritten by every sendMSG call; nothing else reads it.
     */
    private Message msgNFC;
     private NfcPayTask mNfcPayTask;

    private MyHandler mHandler;
    /**
     * Loaded once in webSet; a reload from the no-network view uses the current URL kept in
     * PbocDatas instead.
     */
    private final static  String URL ="http://pay.cardpay.example:13590/pay/quickPass.html";
    /**
     * Used only for code 65535 to turn the stored response code into an error report.
     */
    private MessageHandler msgHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logi("MainActivity", "onCreate    ");
        setContentView(R.layout.activity_main_ecash);
        // 初始化
        init();
    }

    /**
     * Runs on every recharge tag, so each tap replaces the card manager and re-inits the pay task.
     * mHandler must already exist, and init guarantees that before any intent can arrive.
     */
    private void initNf() {
        nfcCardManager = new NFCCardManager(1);//因为要用到pboc，所以参数为1，不能为0
        mNfcPayTask = NfcPayTask.getInstance(this);
        mNfcPayTask.nfcPayTaskInit(this, mHandler, 3);//不可以为空
    }

    private void init() {
        // Must come before webSet and DealRechage, because both capture this handler.
        mHandler = new MyHandler(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 创建一个WebView对象
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(params);
        relativeLayout.addView(webView);
        // Starts hidden; nothing in this class makes it visible again.
        webView.setVisibility(View.GONE);
        noNet = findViewById(R.id.noNet);
        webSet();
        Button reLoad = (Button) findViewById(R.id.reLoad);
        msgHandler = new MessageHandler(this);
        // Bank card data loads off the main thread so startup is not blocked; a failure is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BankCardInfo.initBankCardInfoMap();
                } catch (Exception e) {
                    LogUtils.loge("MainActivity", "init bankcard and phone fail ");
                }
            }
        }).start();
        String IMEI = DeviceInfoManager.getIMEI(getApplicationContext());
        PbocDatas.getInstance().setImei(IMEI);
        reLoad.setOnClickListener(this);
        // userId is empty when nothing has been saved under UserInfo.
        SharedPreferences userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String userId = userInfo.getString("userId", "");
        dealRechage = DealRechage.initDealRechage(mHandler, userId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logi("MainActivity", "onNewIntent");
        PbocDatas.getInstance().getAction();
        // Tags are ignored until the page sets an action, and handlers reset it to empty at the
        // end of each flow, so one tap drives one flow.
        if (TextUtils.isEmpty(PbocDatas.getInstance().getAction())) {
            return;
        }
        parcelableExtra = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (parcelableExtra != null) {
            // A nonzero result from load is treated as a failed connect: code 1003 shows a toast,
            // and nothing else runs for this tag.
            int ret = load(parcelableExtra);
            if (ret != 0) {
                sendMSG(1003);
                return;
            }
            // 1002 leads on to 1004 (query) or 1008 (readStart on the page), depending on the
            // action.
            sendMSG(1002);
            // The pay trade is started only for recharge; for research the query thread started
            // through 1004 reads the card.
            if (StringUtils.equeal(PbocDatas.getInstance().getAction(), "recharge")) {
                initNf();
                int i2 = NFCCardManager.initNfcEnvironment(intent);
                // The trade is attempted only when the NFC environment initialises with 0, and any
                // pending trade is cancelled first so that only one runs.
                if (i2 == 0) {
                    if (null != mNfcPayTask) {
                        mNfcPayTask.tradeCancel();
                    }
                    JSONObject jsonParamse = new JSONObject();
                    try {
                        jsonParamse.put("trade_type", "02");
                        // Money is held in whole units and the trade takes them times 100, so
                        // money "50" gives "5000". A non-integer value throws inside the try, and
                        // the trade is then sent with trade_type only.
                        jsonParamse.put("trade_amount", String.valueOf(Integer.valueOf(PbocDatas.getInstance().getMoney()) * 100));
                        jsonParamse.put("userID", "2513299");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mNfcPayTask.tradeTaskNoPin(jsonParamse.toString());
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "刷卡有误", Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Runs for both outcomes of initNfcEnvironment, after the trade starts or after
                // the error toast.
                dealRechage.getCardNumber(parcelableExtra, nfcCardManager);
            }
        }
    }

    /**
     * Like the bridge's sendMessage, only what is set on the message.
     */
    private void sendMSG(int msg) {
        msgNFC = new Message();
        msgNFC.what = msg;
        mHandler.sendMessage(msgNFC);
    }

//初始化webView的配置
    private void webSet() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);                 // 支持缩放
        webSettings.setLoadWithOverviewMode(true);       // 设置WebView是否使用预览模式加载界面。
        webSettings.setUseWideViewPort(true);           // 设置此属性，可任意比例缩放
        webSettings.setDefaultTextEncodingName("utf-8"); // 默认编码utf-8
        webSettings.setLoadsImagesAutomatically(true);   // 加载图片
        // JavaScript must be on for the interactiveJs bridge and the page calls made through
        // WebViewUtil.
        webSettings.setJavaScriptEnabled(true);          // 设置启用JavaScript
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // 缓存目录
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        LogUtils.logi("Mainactivity::webSet", "appCacheDir:" + appCacheDir);
        webSettings.setAllowFileAccess(true);         // 设置可以访问文件
        webSettings.setAppCacheEnabled(true);         // 支持缓存
        webSettings.setDatabaseEnabled(true);         // 开启 database storage API 功能
        // LOAD_NO_CACHE makes each load skip the cache, even though app cache and its path are set
        // below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载新页面不查询缓存
        webSettings.setAppCachePath(appCacheDir);            // 设置Application Caches 缓存目录
        // The bridge is created after mHandler exists and registered before loadUrl, so the page
        // can reach it as soon as its script runs.
        ecashInteractiveJs = new EcashInteractiveJs(webView, mHandler, getApplicationContext());
        // 添加js交互接口类，在js中的名字为interactiveJs
        webView.addJavascriptInterface(ecashInteractiveJs, "interactiveJs");
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new MyWebViewClient(noNet, this));

        // 加载需要显示的网页
        webView.loadUrl(URL);

    }

    // 覆写返回键
    // 可后退时通知H5，首页则关闭界面，否则隐藏安全小键盘
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is consumed only when the WebView has history. On the index page the activity
        // finishes; otherwise the page gets skip and code 1019 hides the keyboard. Without history
        // the default handling applies.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            LogUtils.logi("onKeyDown", "pagestate:  " + PbocDatas.getInstance().getPageState());
            ecashInteractiveJs.fininshApp();
            if (StringUtils.equeal(PbocDatas.getInstance().getPageState(), "index")) {
                finish();

            } else {
                ecashInteractiveJs.fininshApp();
                mHandler.obtainMessage(1019).sendToTarget();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        LogUtils.logi("MainActivity", "onDestroy");
        if (webView != null) {
            // The page is blanked and the cache cleared, then the view is detached from its parent
            // before destroy and nulled.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Drops pending codes so handlerToDo cannot run after destruction while the activity
        // object is still reachable through the weak reference.
        mHandler.removeCallbacksAndMessages(null);
        ProgressDigHelper.setProgressNull();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Reloads the last URL recorded in PbocDatas, not the start page.
        webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
        noNet.setVisibility(View.GONE);
        NFCState nfcState = PbocDatas.getInstance().getNfcState();
        LogUtils.logi("MainActivity", "NFCState = " + nfcState.toString());
    }

    @Override
    public void getNFCState(NFCState nfcState) {
        LogUtils.logi("MainActivity::", "nfcState:   " + nfcState.toString());
        ecashInteractiveJs.returnNFCState(nfcState);
    }

    //获得焦点时若支持nfc则通知H5
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including the return from the NFC settings opened by code
        // 1014, so the page is re-sent isopenNFC each time initNFC succeeds.
        if (hasFocus) {
            if (!initNFC()) {
                return;
            }
            LogUtils.logi("MainActivity", "onWindowFocusChanged");
            ecashInteractiveJs.supportOpenNfc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logi("MainActivity", "onResume");

    }

    @Override
    public String outPutSecuredKey(String securedKey) {
        mNfcPayTask.getSecuredKey(securedKey);
        return securedKey;
    }

    //弱引用持有Activity，避免内存泄漏
    private static class MyHandler extends Handler {
        /**
         * Weak reference, so a message that arrives after the activity is collected is dropped
         * without effect.
         */
        private final WeakReference<EcashMainActivity> mainActivity;

        private MyHandler(EcashMainActivity mActivity) {
            mainActivity = new WeakReference<EcashMainActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((mainActivity.get()) != null) {
                mainActivity.get().handlerToDo(msg);
            }
        }
    }

    /**
     * Single dispatcher for the codes posted by the bridge and by every component handed mHandler:
     * DealRechage, NfcPayTask and QueryThread.
     */
    private void handlerToDo(Message msg) {
        switch (msg.what) {
            case 1015:
                // After initNFC(this), execution continues into the Integer.MIN_VALUE branch, so
                // parseNfcHandlerData also receives this message's obj.
                initNFC(this);
                // 继续执行下一分支
            case Integer.MIN_VALUE:
                dealRechage.parseNfcHandlerData((String) msg.obj);
                break;
            case 1002:
                LogUtils.logi("MainActivity", "CONNECTCARDSUCCESS");
                // A connected card posts 1004 for research or 1008 for recharge; any other action
                // posts nothing.
                if (StringUtils.equeal(PbocDatas.getInstance().getAction(), "research")) {
                    sendMSG(1004);
                } else if (StringUtils.equeal(PbocDatas.getInstance().getAction(), "recharge")) {
                    sendMSG(1008);
                }
                break;
            case 1003:
                ToastUtils.showShort(getApplicationContext(), R.string.txt_reconnect_IC_card);
                break;
            case 1004:
                // A new thread per query, using the tag saved in onNewIntent and reporting back
                // through mHandler.
                new QueryThread(mHandler, parcelableExtra, this).start();
                break;
            case 1005:
                ecashInteractiveJs.fininsh();
                // Clearing the action ends the flow, and later tags are ignored until the page
                // sets a new one.
                PbocDatas.getInstance().setAction("");
                break;
            case 1006:
                ToastUtils.showShort(getApplicationContext(), R.string.internetError);
                break;
            case 1007:
                ToastUtils.showShort(getApplicationContext(), R.string.txt_communication_error);
                break;
            case 1008:
                ecashInteractiveJs.startReadCard();
                break;
            case 1009:
                ecashInteractiveJs.readCardEnd(PbocDatas.getInstance().getEnRechargeDate());
                break;
            case 1010:
                ecashInteractiveJs.finishRecharge();
                PbocDatas.getInstance().setAction("");
                break;
            case 1012: {
                // 1012 and 1013 differ only in the flag given to getEncryption, "0" here and "1"
                // for 1013; both send the encrypted backup to writeTag, clear the action and hide
                // the progress dialog.
                backupVo = PbocDatas.getInstance().getBackupVo();
                String enData = DataUtils.getEncryption(TransUtils.transToJsonStr(backupVo), "0");
                LogUtils.logi("MainActivity::RECHARGESUCCESS", backupVo.toString());
                LogUtils.logi("MainActivity", "endata:  " + enData);
                ecashInteractiveJs.fininshRechage(enData);
                PbocDatas.getInstance().setAction("");
                ProgressDigHelper.hideProgress();
                break;
            }
            case 1013: {
                backupVo = PbocDatas.getInstance().getBackupVo();
                String enData1 = DataUtils.getEncryption(TransUtils.transToJsonStr(backupVo), "1");
                LogUtils.logi("MainActivity::WRITECARDFAIL", backupVo.toString());
                LogUtils.logi("MainActivity", "endata1:  " + enData1);
                ecashInteractiveJs.fininshRechage(enData1);
                PbocDatas.getInstance().setAction("");
                ProgressDigHelper.hideProgress();
                break;
            }
            case 1014:
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                break;
            case 1016:
                // The stored failure text goes to the page's readEnd, and the flow ends as in the
                // success paths.
                ecashInteractiveJs.readCardError(PbocDatas.getInstance().getFailMsg());
                PbocDatas.getInstance().setAction("");
                ProgressDigHelper.hideProgress();
                break;
            case 1017:
                ProgressDigHelper.hideProgress();
                mNfcPayTask.showSecurityKeyboard();
                break;
            case 1018:
                //后台提示
                ProgressDigHelper.showProgressDig(this, PbocDatas.getInstance().getRechagingMsg());
                break;
            //隐藏安全小键盘
            case 1019:
                // The action is cleared only when a keyboard was actually showing and has been
                // hidden.
                if ((null != mNfcPayTask) && (mNfcPayTask.isSecurityKeyboardShown())) {
                    mNfcPayTask.hiddenSecurityKeyboard();
                    PbocDatas.getInstance().setAction("");
                }
                break;
            case 65535:
                // Passes the stored response code to MessageHandler, with this activity given as
                // both arguments.
                msgHandler.processSumaError(this, this, PbocDatas.getInstance().getSumaResponseCode());
                break;
            default:
                break;
        }
    }
}
