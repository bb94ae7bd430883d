/*
 * Lets the user pick one of six preset recharge amounts and submit a recharge request for the card
 * number supplied by TerminalDataMgr. Clicking a preset radio button stores that button's text,
 * minus "元", in amount. The recharge text then runs offApply on a background thread: it builds a
 * Req whose header carries fresh random handshake and salt values, encrypts the JSON Content with
 * WalletAlg, posts it, and passes the reply to saveMoney. saveMoney decrypts the reply and hands
 * the returned money to ResourceMgr.transEn. Each outcome reaches the main thread through handler
 * as what 0 (success) or 1 (failure).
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.config.Config;
import com.draledor.hce.ResourceMgr;
import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.proto.Content;
import com.draledor.proto.Header;
import com.draledor.proto.Req;
import com.draledor.proto.Resp;
import com.draledor.util.AlertWait;
import com.draledor.util.HttpUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.StrUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;

public class OfflneAplActivity extends AppCompatActivity implements View.OnClickListener{
    private RadioButton rb_one;
    private RadioButton rb_two;
    private RadioButton rb_three;
    private RadioButton rb_four;
    private RadioButton rb_five;
    private RadioButton rb_six;
    private RadioGroup rg_group;
    private TextView tv_amount;
    private TextView tv_offtrade;
    private TextView tv_cardNumber;
    private TextView tv_offRecharge;
    private ImageView iv_offback;
    /**
     * The selected amount as text, "0" until a preset is clicked; offApply parses it with
     * Integer.valueOf, so it must hold a plain whole number once "元" is stripped.
     */
    private String amount="0";
    /**
     * Shown at the start of offApply and dismissed only inside handler, for both what 0 and what
     * 1.
     */
    AlertWait alertWait = new AlertWait();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlne_apl);
        init();
    }

    /**
     * Finds every view and registers this activity as the click listener for the six presets, the
     * back image, the trade-record text and the recharge text.
     */
    private void  init(){

        tv_amount= (TextView) findViewById(R.id.tv_amount);
        tv_cardNumber= (TextView) findViewById(R.id.tv_cardNumber);
        iv_offback= (ImageView) findViewById(R.id.iv_offback);
        tv_offtrade= (TextView) findViewById(R.id.tv_offtrade);
        tv_offRecharge= (TextView) findViewById(R.id.tv_offRecharge);

        rb_one= (RadioButton) findViewById(R.id.rb_one);
        rb_two= (RadioButton) findViewById(R.id.rb_two);
        rb_three= (RadioButton) findViewById(R.id.rb_three);
        rb_four= (RadioButton) findViewById(R.id.rb_four);
        rb_five= (RadioButton) findViewById(R.id.rb_five);
        rb_six= (RadioButton) findViewById(R.id.rb_six);
        rg_group= (RadioGroup) findViewById(R.id.rg_group);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
        rb_five.setOnClickListener(this);
        rb_six.setOnClickListener(this);
        tv_offtrade.setOnClickListener(this);
        iv_offback.setOnClickListener(this);
        tv_offRecharge.setOnClickListener(this);

        // The card number is read once at creation, so a later change in TerminalDataMgr is not
        // shown until the activity is recreated.
        tv_cardNumber.setText(TerminalDataMgr.getCardNo());


    }

    /**
     * Unchecks all six presets, so that onClick can then check only the one that was clicked.
     */
    private void setRadioButtonStatus(){
        rb_one.setChecked(false);
        rb_two.setChecked(false);
        rb_three.setChecked(false);
        rb_four.setChecked(false);
        rb_five.setChecked(false);
        rb_six.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Each preset branch works the same way: for example, text "20元" becomes amount "20",
        // which is shown in tv_amount and later sent as money "2000".
        int viewid = v.getId();
        if (viewid== R.id.rb_one){
            setRadioButtonStatus();
            rb_one.setChecked(true);
            amount = rb_one.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if (viewid== R.id.rb_two){
            setRadioButtonStatus();
            rb_two.setChecked(true);
            amount = rb_two.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if (viewid== R.id.rb_three){
            setRadioButtonStatus();
            rb_three.setChecked(true);
            amount = rb_three.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if (viewid== R.id.rb_four){
            setRadioButtonStatus();
            rb_four.setChecked(true);
            amount = rb_four.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if (viewid== R.id.rb_five){
            setRadioButtonStatus();
            rb_five.setChecked(true);
            amount = rb_five.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if (viewid== R.id.rb_six){
            setRadioButtonStatus();
            rb_six.setChecked(true);
            amount = rb_six.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
        }else if(viewid==R.id.iv_offback){
            finish();
        }else if(viewid==R.id.tv_offtrade){
            startActivity(new Intent(getApplicationContext(),TradeRecordActivity.class));

        }else if (viewid==R.id.tv_offRecharge){
            offApply(1);
        }

    }

    /**
     * Crypto and the blocking HTTP post run on a new thread. This thread may not touch the dialog
     * or show a toast, so every result is reported through handler.
     */
    private void offApply(final int type){

        alertWait.alert(this,"公交云卡");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                Req req = new Req();
                Header header = new Header();
                Content content = new Content();
                header.setAlgversion("1");
                header.setCmd("00030004");
                // Handshake and salt are random per request and, together with the IMEI, form the
                // ProtectKeyEntity input that the encryption below uses.
                header.setHandshake(TransUtil.GetRan(8));
                header.setImei(PhoneUtil.getImei());
                header.setSalt(TransUtil.GetRan(8));
                header.setTime(TimeUtil.getCurrentWholeDateEx());
                header.setVersion(PhoneUtil.getVersionName());

                content.setUserid(ContextUtil.getInstance().getUserId_2());
                content.setCardno(TerminalDataMgr.getCardNo());
                // Multiplies the amount by 100 before it is sent, for example "50" becomes money
                // "5000".
                int money = Integer.valueOf(amount)*100;
                content.setMoney(String.valueOf(money));
                req.setHead(header);

                JsonUtil<Content> jsonU = new JsonUtil<Content>();
                String stri = jsonU.toString(content);
                Log.i("stri",stri);
                WalletAlg walletAlg = new WalletAlg();
                // Encrypts the Content JSON with the session data key. An empty result is treated
                // as failure and the request is not sent.
                String str1= walletAlg.EnData(new ProtectKeyEntity(1,
                                header.getSalt(),
                                header.getHandshake(),
                                header.getImei()),
                        SessionKeyEnum.SESSION_DATA_KEY_E, stri);
                if (TextUtils.isEmpty(str1)) {
                    handler.sendEmptyMessage(1);
                }else {
                    // The encrypted Content travels as the Req data field, beside the plaintext
                    // header that carries the key inputs.
                    req.setData(str1);

                    JsonUtil<Req> jsonUtil = new JsonUtil<Req>();
                    str = jsonUtil.toString(req);
                    Log.i("str",str);

                    // Blocks this worker thread until the server answers. An empty reply is
                    // reported as failure.
                    str = HttpUtil.doPost(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str);

                    if (TextUtils.isEmpty(str)) {
                        handler.sendEmptyMessage(1);
                    } else{
                        JsonUtil<Resp> json = new JsonUtil<Resp>();
                        Resp resp = null;
                        try {
                            // Any exception from parsing the reply, or thrown out of saveMoney, is
                            // caught here and reported as what 1.
                            resp = json.toObject(str, Resp.class);
                            resp.toString();
                            Log.i("applyOpen", resp.getData());
                            saveMoney(resp);
                        }catch (Exception e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }

                    }
                }


            }

        }).start();

    }
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and can safely dismiss the dialog and show toasts.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    alertWait.alertDiss();
                    Log.i("success","成功");
                    Toast.makeText(getApplicationContext(),"成功",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    alertWait.alertDiss();
                    Log.i("defalut","失败");
                    Toast.makeText(getApplicationContext(),"失败了",Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the offApply worker thread. Decryption uses the salt, handshake and IMEI from the
     * reply's header, not the request's. Each stage that fails (empty cipher data, empty
     * decryption, JSON parse, transEn) logs, sends what 1 and returns. Only completion of every
     * stage sends what 0.
     */
    protected void saveMoney(Resp resp){
        if (StrUtil.isEmpty(resp.getData())) {
            Log.e("saveMoney", "cipher data is null");
            handler.sendEmptyMessage(1);
            return ;
        }
        WalletAlg walletAlg=new WalletAlg();
        // Decrypts with the same session data key that offApply used to encrypt; an empty result
        // ends the call as a failure.
        String str=walletAlg.DeData(new ProtectKeyEntity(1,
                        resp.getHead().getSalt(),
                        resp.getHead().getHandshake(),
                        resp.getHead().getImei()),
                SessionKeyEnum.SESSION_DATA_KEY_E, resp.getData());
        if (TextUtils.isEmpty(str)) {
            Log.e("saveMoney", "en cipher data is error");
            handler.sendEmptyMessage(1);
            return ;
        }

        Content data = null;
        JsonUtil<Content> json = new JsonUtil<Content>();
        try {
            Log.i("str",str);
            // The decrypted JSON is parsed as Content, and its money value is what gets stored.
            data = json.toObject(str, Content.class);
            Log.i("data",data.toString());
        }catch (Exception e){
            e.printStackTrace();
            Log.e("saveRechargeRecord", "to content is error");
            handler.sendEmptyMessage(1);
            return ;
        }
        ResourceMgr res=ResourceMgr.getInstance();
        Log.i("getMoney",data.getMoney());
        // Passes the reply's salt and handshake with the decrypted money to ResourceMgr; a false
        // return is treated as failure and success is not reported.
        if(!res.transEn(resp.getHead().getSalt(), resp.getHead().getHandshake(), data.getMoney())){
            Log.e("saveMoney", "save money data is error");
            handler.sendEmptyMessage(1);
            return ;
        }
        Log.i("saveMoney", "save money data is ok");
        handler.sendEmptyMessage(0);



    }
}
