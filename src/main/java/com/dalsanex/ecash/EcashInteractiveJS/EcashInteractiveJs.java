/*
 * Bridges the H5 page in a WebView and the native NFC recharge flow, in both directions. Methods
 * marked @JavascriptInterface are called from page script under the name given at registration.
 * Each one stores what the page sends in the PbocDatas singleton, returns JSON built from it, or
 * posts an integer code to the handler so the activity reacts on its own thread. The other public
 * methods are called by the activity and run page functions through webView.post, because WebView
 * calls belong on its UI thread while bridge calls arrive on a separate background thread.
 * PbocDatas is the state shared between the page, the activity and the card code.
 */
package com.dalsanex.ecash.EcashInteractiveJS;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dalsanex.ecash.bean.NFCState;
import com.dalsanex.ecash.bean.ReadCardInfor;
import com.dalsanex.ecash.bean.RechargeMsg;
import com.dalsanex.ecash.bean.ReturnRechargeInfo;
import com.dalsanex.ecash.bean.WriteCardInfo;
import com.dalsanex.ecash.utils.DataUtils;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.NetWorkUtils;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.ecash.utils.ToastUtils;
import com.dalsanex.ecash.utils.TransUtils;
import com.dalsanex.ecash.utils.WebViewUtil;

/*
* ecash与H5的交互实，与H5进行所有交互和传值的方
* */
public class EcashInteractiveJs {
    /**
     * Target of every page call made by the non-bridge methods; each of those calls is posted to
     * this view's thread.
     */
    private WebView webView;
    /**
     * Receives the bare integer codes built by sendMessage and closeSecurityKeyboard; their
     * meaning is decided by the handler's owner.
     */
    private Handler mHandler;
    private Context context;
    /**
     * Number of recoderInterface calls so far. Nothing resets it, so it counts across every page
     * reported to this instance.
     */
    int count = 0;
    public EcashInteractiveJs(WebView webView, Handler mHandler, Context context) {
        this.webView = webView;
        this.mHandler = mHandler;
        this.context = context;
    }

    @JavascriptInterface
    public void inforAction(String inforAction) {
        LogUtils.logi("InteractiveJs:", "h5 inforAction:  " + inforAction);
        // onNewIntent in the activity ignores NFC tags while this stored action is empty, so the
        // page must call this or inforRead before a tap does anything.
        PbocDatas.getInstance().setAction(inforAction);
    }

    @JavascriptInterface
    public String getCardInfo() {
        LogUtils.logi("InteractiveJs:", "h5 getCardInfo:  ");
        // If nothing has been stored yet, Gson serialises the null reference as the text null, and
        // the page receives that.
        ReadCardInfor readCardInfor = PbocDatas.getInstance().getReadCardInfor();
        Gson gson = new Gson();
        LogUtils.logi("InteractiveJs", "h5 getCardInfor:  " + gson.toJson(readCardInfor));
        return gson.toJson(readCardInfor);
    }

    @JavascriptInterface
    public void inforRead(String Inforread) {
        LogUtils.logi("InteractiveJs:", "h5 inforRead:  " + Inforread);
        // Inforread is parsed as JSON into RechargeMsg; only its money and action are kept.
        RechargeMsg rechargeMsg = TransUtils.transToBean(Inforread, RechargeMsg.class);
        PbocDatas.getInstance().setMoney(rechargeMsg.getMoney());
        PbocDatas.getInstance().setPaw("123456");
        PbocDatas.getInstance().setAction(rechargeMsg.getAction());
    }

    @JavascriptInterface
    public void writeCard(String writeCard) {
        LogUtils.logi("InteractiveJs:", "h5 writeCard:  " + writeCard);
        // The payload arrives encrypted and is deciphered by DataUtils before it is parsed as
        // WriteCardInfo.
        String deciPher = DataUtils.getDeciphering(writeCard);
        LogUtils.logi("InteractiveJs:", "h5 deciPher:  " + deciPher);
        WriteCardInfo writeCardState = TransUtils.transToBean(deciPher, WriteCardInfo.class);
        PbocDatas.getInstance().setWriteCardInfo(writeCardState);
        // The info is stored before code 1011 is posted, so whatever handles 1011 already finds it
        // in PbocDatas.
        sendMessage(1011);
    }

    @JavascriptInterface
    public void fail() {
        LogUtils.logi("InteractiveJs:", "h5 fail:  ");
        // Code 1010 makes the activity call the page's backstageFail and clear the stored action.
        sendMessage(1010);
    }

    @JavascriptInterface
    public String getRechargeResult() {
        // Read fresh from PbocDatas on every call, so the page sees whatever result is stored at
        // that moment.
        ReturnRechargeInfo returnRechargeInfo = PbocDatas.getInstance().getReturnRechargeInfo();
        LogUtils.logi("InteractiveJs", "h5 rechargeInfo:  " + TransUtils.transToJsonStr(returnRechargeInfo));
        return TransUtils.transToJsonStr(returnRechargeInfo);
    }
    @JavascriptInterface
    public boolean isNetConnect() {
        LogUtils.logi("InteractiveJs:", "isNetConnect **** ");
        ToastUtils.showShort(context,"isNetConnect被执行了");
        // Answered synchronously to the calling script, unlike the NFC checks, which reply later
        // through page callbacks.
        return NetWorkUtils.isNetworkConnected(context);
    }

    @JavascriptInterface
    public void judgeNFC() {
        LogUtils.logi("InteractiveJs:", "judgeNFC **** ");
        // Code 1015 makes the activity run initNFC and then the NFC data parsing branch.
        sendMessage(1015);
    }
    @JavascriptInterface
    public void setNFC(){
        // Code 1014 opens the system NFC settings screen.
        sendMessage(1014);
    }

    /**
     * Safe to call from any thread because the page call to searchNFC is posted to the WebView;
     * the state is sent as JSON.
     */
    public void returnNFCState(final NFCState nfcState) {
        LogUtils.logi("InteractiveJs:", "returnNFCState  " + TransUtils.transToJsonStr(nfcState));
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamJson(webView, "searchNFC", TransUtils.transToJsonStr(nfcState));
            }
        });
    }

    /**
     * Run by the activity on code 1005 after a card query; it invokes the page's show function
     * through a javascript: URL rather than WebViewUtil.
     */
    public void fininsh() {
        LogUtils.logi("InteractiveJs:", "fininsh  ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript: show()");
            }
        });
    }

    /**
     * The activity calls this on code 1008, after a card connects while the action is recharge;
     * the page's readStart is invoked.
     */
    public void startReadCard() {
        LogUtils.logi("InteractiveJs:", "startReadCard  ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamVoid(webView, "readStart");
            }
        });
    }

    /**
     * Posts only a log of enData; no page function is invoked.
     */
    public void readCardEnd(final String enData) {
        LogUtils.logi("InteractiveJs:", "readCardEnd  ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.logi("InteractiveJs:", "readCardEnd:  " + enData);
            }
        });
    }

    /**
     * failMsg goes to the page's readEnd as a plain string argument, whereas fininshRechage passes
     * JSON.
     */
    public void readCardError(final String failMsg) {

        LogUtils.logi("InteractiveJs:", "readCardError  " + failMsg);
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamStr(webView, "readEnd", failMsg);
            }
        });
    }

    /**
     * s is the encrypted backup result built in the activity for codes 1012 and 1013, handed to
     * the page's writeTag.
     */
    public void fininshRechage(final String s) {

        LogUtils.logi("InteractiveJs:", "fininshRechage  writeTag  s:  " + s);
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamJson(webView, "writeTag", s);
            }
        });
    }

    /**
     * Called by the activity on code 1010; it invokes the page's backstageFail with no argument.
     */
    public void finishRecharge() {
        LogUtils.logi("InteractiveJs:", "fininshRechage   ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamVoid(webView, "backstageFail");
            }
        });
    }

    /**
     * The activity calls this on each window focus gain where initNFC succeeds, so the page may
     * receive isopenNFC many times.
     */
    public void supportOpenNfc() {
        LogUtils.logi("InteractiveJs:", "supportOpenNfc   ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamVoid(webView, "isopenNFC");
            }
        });
    }

    //记录H5当前页面状态，第二次起标记页面已切换
    @JavascriptInterface
    public void recoderInterface(String recoderInterface) {
        PbocDatas.getInstance().setPageState(recoderInterface);
         // Worked case: the first call (count 1) only records the page state, and the second and
         // later calls also set pageChange to true; nothing here sets it back to false.
         count++;
        if(count>1){
            PbocDatas.getInstance().setPageChange(true);
        }
        LogUtils.logi("recoderInterface", "h5 pagestate:  " + recoderInterface);
    }

    /**
     * Invokes the page's skip function; the activity calls this from its back-key handling.
     */
    public void fininshApp() {
        LogUtils.logi("InteractiveJs:", "fininshApp  ");
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.invokeParamVoid(webView, "skip");
            }
        });
    }
    @JavascriptInterface
    public void closeSecurityKeyboard(){
        // Code 1019 makes the activity hide the security keyboard if it is showing; obtainMessage
        // takes a pooled Message instead of building a new one.
        mHandler.obtainMessage(1019).sendToTarget();
    }

    /**
     * The message carries only what; obj and the arguments stay unset, so receivers can read
     * nothing else from it.
     */
    private void sendMessage(int i) {
        Message msg = new Message();
        msg.what = i;
        mHandler.sendMessage(msg);
    }

}
