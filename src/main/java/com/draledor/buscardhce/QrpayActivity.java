/*
 * Runs a wallet-to-wallet transfer screen in one of two modes, chosen by intent extras. If a
 * "qrPayUlr" extra is present, the screen hosts a WebView page that reports back through an
 * InteractJs bridge bound to the shared handler. Otherwise it splits the scanned "qrPayMsg"
 * string, checks its MAC and shows an amount form. Pressing pay converts the amount to fen, caps
 * it and posts a transfer through OnLineService, whose callback turns the server status into a
 * handler message code. The static fileName is set in initView and later read by the static
 * saveTradeRecord.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.DataUtil;
import com.draledor.util.InteractJs;
import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;

/*
 * 二维码支付界面，包括扫码和获取二维码返回的信息
 * */
public class QrpayActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView webView;
    private TextView qp_userId;
    private EditText qp_money;
    private Button qp_pay;
    /**
     * Static so that the static saveTradeRecord can reach it; each new instance of this screen
     * overwrites it in initView.
     */
    private static String fileName;

    private View scanUser;
    private RelativeLayout Rl_webview;
    /**
     * Raw scanned payload, split on '&': field 0 is the order number, field 1 the payee user id,
     * and field 3 a MAC over the first three fields joined by '&'.
     */
    String msg;
    String[] temp;
    /**
     * Codes 0–7 come from the transferAccounts callbacks; 2007 is not posted anywhere in this
     * class and only triggers saveTradeRecord.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs first for every message, including 2007 and codes that match no case, so the
            // progress dialog never outlives a response.
            ProgressBarHelper.hideProgress();
            switch(msg.what){
                case 0:
                    Toast.makeText(getApplicationContext(), "转账成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "请升级最新版本！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "金额异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "金额不足！", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "订单无效！", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 2007:
                    saveTradeRecord();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrpay);
        initView();
    }

    private void initView() {
        Rl_webview = (RelativeLayout) findViewById(R.id.activity_qrpay);
        scanUser = findViewById(R.id.scanUser);
        qp_userId = (TextView) findViewById(R.id.qp_userId);
        qp_userId.setText(ContextUtil.getUserId_2());
        qp_money = (EditText) findViewById(R.id.qp_money);
        qp_pay = (Button) findViewById(R.id.qp_pay);
        ((TextView) findViewById(R.id.title_text)).setText("云卡转账");
        findViewById(R.id.close).setOnClickListener(this);
        qp_pay.setOnClickListener(this);
        loadLayout();
        // Read after loadLayout has started the page load; bridge messages are handled on this
        // thread only after onCreate returns, so the name is set by then.
        fileName = getIntent().getStringExtra("fileName");
    }

    private void loadLayout() {
        Intent intent = getIntent();
        // The URL extra wins: when it is non-empty, qrPayMsg is still stored in msg but its fields
        // are never split or MAC-checked here.
        String url = intent.getStringExtra("qrPayUlr");
        msg = intent.getStringExtra("qrPayMsg");
        if (!TextUtils.isEmpty(url)) {
            webView = new WebView(QrpayActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            Rl_webview.addView(webView);
            String ua = webView.getSettings().getUserAgentString();
            // Appends a ";busHce" suffix to the default user agent, so the loaded page can see
            // that it runs inside this WebView.
            webView.getSettings().setUserAgentString(ua + ";busHce");
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.logi("QrpayActivity::loadLayout", "url: " + url);
                    // Every link is loaded in the same WebView, and returning true keeps the
                    // system from handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.requestFocusFromTouch();
            // JavaScript is switched on before the load, because the page reaches the interJs
            // bridge added below only through script.
            webView.getSettings().setJavaScriptEnabled(true); // 不可少
            // The parameters are joined with '&', which fits a url that already has a query, e.g.
            // "page?a=1" becomes "page?a=1&userid=U&imei=I".
            String loadurl = url + "&userid=" + ContextUtil.getUserId_2() + "&imei=" + PhoneUtil.getImei();
            LogUtils.logi("YMFActivity::init", "url: " + loadurl);
            webView.addJavascriptInterface(new InteractJs(handler), "interJs"); // 添加java代码对象，供html/js使用
            webView.loadUrl(loadurl);

        } else if(!TextUtils.isEmpty(msg)){
            //扫描用户付款码
            temp = msg.split("&");
            // Fewer than four fields ends the screen at once; a fifth or later field is accepted
            // and ignored.
            if(temp.length < 4){
                Toast.makeText(getApplication(), "二维码无效！", Toast.LENGTH_SHORT).show();
                finish();
            }
            //mac val
            else if(!validateMac(temp)){
                Toast.makeText(getApplication(), "二维码无效！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The transfer form becomes visible only after both the length check and the MAC
                // check have passed.
                scanUser.setVisibility(View.VISIBLE);
            }
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qp_pay) {
            //转账操作
            String money = qp_money.getText().toString();
            if(TextUtils.isEmpty(money)){
                Toast.makeText(getApplicationContext(), "请您先输入金额！", Toast.LENGTH_SHORT).show();
                return;
            }else{
                //把元转换为分
                String transMoney ;
                try {
                    // Any exception from the conversion, such as one caused by non-numeric text,
                    // is turned into a toast, and no request is sent.
                    transMoney = MoneyUtil.yuanToFen(money);
                    LogUtils.logi("QrpayActivity::onClick", "tansMoney: " + transMoney);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "请您先输入正确的金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit is in fen: 20000 fen is the 200 yuan named in the toast, so exactly
                // 20000 passes and 20001 is refused.
                if(Integer.parseInt(transMoney) > 20000){
                    Toast.makeText(getApplicationContext(), "单次转账不能超过200哦！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Splits msg again into a local array that hides the field; field 1 becomes the
                // payee and field 0 the order number.
                String[] temp = msg.split("&");
                transferAccounts(transMoney,temp[1],temp[0]);
            }
        } else if (id == R.id.close) {
            //关闭页面
            finish();
        }
    }

    /**
     * Rebuilds the signed text from the first three fields, e.g. "A&B&C&M" checks "A&B&C" against
     * "M".
     */
    private boolean validateMac(String[] temp) {
        String data = temp[0] + "&" + temp[1] + "&" + temp[2];
        return DataUtil.validateMac(data,temp[3]);
    }

    /**
     * Shows a progress dialog that stays up until the handler processes a message posted by one of
     * the callbacks below.
     */
    private void transferAccounts(String money,String usetTo,String orderID) {
        ProgressBarHelper.showProgress("正在转账，请稍后......",this);
        Content content = new Content();
        content.setTest(Config.getInstance().isTest());
        content.setMoney(money);			//要转账的金额
        content.setUseridfrom(ContextUtil.getInstance().getUserId_2());  //付款方
        content.setUseridto(usetTo);		  //收款方
        content.setTradeno(orderID);   	  //订单号，扫描产生的

        String requestStr = TransUtil.transToJsonStr(content);
        // The callbacks only post message codes, so toasts and finish run on the thread that
        // created the handler.
        OnLineService.doHceRequest(requestStr, "00030018", new OnLineService.RequestCallBack() {

            @Override
            public void success(Object object) {
                Content data = (Content) object;
                // Each known status maps to the handler code of the same number; a status outside
                // "0" to "5" posts no message.
                if(data.getStatus().equals("1")){
                    handler.sendEmptyMessage(1);//升级最新版本
                }else if(data.getStatus().equals("2")){
                    handler.sendEmptyMessage(2);//金额异常
                }else if(data.getStatus().equals("3")){
                    handler.sendEmptyMessage(3);//用户不存在
                }else if(data.getStatus().equals("4")){
                    handler.sendEmptyMessage(4);//金额不足
                }else if(data.getStatus().equals("5")){
                    handler.sendEmptyMessage(5);//订单无效
                }else if(data.getStatus().equals("0")){
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("QrPayActivity::transferAccounts", "fail msg " + msg);
                // Every failure reason is collapsed into code 6, the network toast; the reason
                // itself is only logged.
                handler.sendEmptyMessage(6);//网络异常
            }


        });
    }

    //保存交易记录
    private static void saveTradeRecord() {
        // Builds the record from Config rather than from this screen's input: the amount is
        // Config's pay money converted to fen, and the order number is Config's pay order number.
        ResourceMgr res = ResourceMgr.getInstance();
        TradeDetail record = new TradeDetail();
        record.setMoney(MoneyUtil.yuanToFen(Config.getInstance().getPayMoney())); //转账金额(分)
        record.setOverdraftMoney("");
        record.setTermNo(PhoneUtil.getImei());
        record.setTradeDate(TimeUtil.getCurrentDateEx());
        record.setTradeNo(Config.getInstance().getPayOrderNum()); //订单号
        record.setTradeTime(TimeUtil.getCurrentTimeEx());
        // Trade type "09" tags the record as a transfer; the overdraft money is left empty.
        record.setTradeType("09"); //交易类型
        // Writes into the file named by the shared static fileName; a failed write is only logged,
        // and the user sees nothing.
        if (res.addTrade(record, fileName) == false) {
            Log.e("saveRechargeRecord", "to content is error");
        }
    }
}
