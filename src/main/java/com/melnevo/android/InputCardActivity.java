/*
 * Builds a bank-card binding form in code and runs a two-step exchange with a server. First it
 * checks the name, card number, ID number and phone and asks for an SMS code. Then it sends that
 * code with the card number to confirm the binding. Each request is JSON, Base64-encoded, passed
 * through Comms.encryption and sent by HttpRequest.httpsSend on a new worker thread, which stores
 * the raw reply in the shared returnLine field and signals the main-thread handler with message 1
 * or 6. The handler checks, decrypts and parses the reply, closes the progress dialog and reports
 * by toast; a confirmed binding hands the card to GZTPayActivity.activity and closes this screen.
 */
package com.melnevo.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.tsm.fw.common.util.Base64;
import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡绑定
 */
public class InputCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Form fields, assigned in initView and read in onClick; they stay null until initView runs.
     */
    private EditText input_name;
    private EditText bank_code;
    private EditText input_pass;
    private EditText input_phone;
    private EditText validation_code;

    private String type;

    /**
     * Raw reply from the last request. The worker thread writes it just before posting message 1
     * or 6, and the handler reads it. Both requests share it, and onClick clears it before each
     * send.
     */
    String returnLine = "";
    private String bank_name;
    /**
     * Encrypted request body, built on the main thread and read by the worker thread started right
     * after it is set.
     */
    private String strEncryption;
    /**
     * nobank is the text shown for message 400. nameBank holds the bank name from a successful SMS
     * reply and is used for the display name after binding.
     */
    private String nobank = "", nameBank;
    /**
     * Message code the timer posts once per second; it must differ from the request codes 1 and 6,
     * which share the same handler.
     */
    private static final int TIMER_WHAT = 4;

    private TextView butCode;
    /**
     * Created lazily in startTimer. When the countdown reaches zero it is cancelled, purged and
     * set to null, so the next countdown gets a fresh Timer.
     */
    private Timer timer = null;
    /**
     * Seconds left before the code button is enabled again; reset to 60 when it reaches zero.
     */
    private int lastTime = 60;// 倒计时

    /**
     * Toast text after confirmation: the success text or the server's msg; message 5 also shows
     * it.
     */
    private String sendBackcode = "";
    /**
     * Card number read at confirmation time. After a successful binding it is stored in
     * GZTPayActivity.activity, and its last four digits go into the bank display name.
     */
    private String codeStr = "";

    /**
     * Progress dialog for the running request; noShow dismisses it.
     */
    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and before initView calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only warns; the form is still built, and each send checks the network again.
        if (!Comms.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
        }

        // The screen depends on GZTPayActivity.activity for userId and for storing the result, so
        // without it the activity closes at once instead of building the form.
        if (GZTPayActivity.activity == null) {
            Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Any failure in initView, such as an asset image that cannot be opened, is only
            // printed; if it happens before setContentView, the screen has no layout.
            try {
                initView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ticks start at once and repeat every 1000 ms. TimerTask runs on the timer's own thread, so
     * each tick only posts TIMER_WHAT and the label changes on the main thread. Starting from 60,
     * the first tick at 0 s shows 59, and the sixtieth tick, about 59 s later, reaches 0 and
     * restores the button.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(TIMER_WHAT);
            }
        }, 0, 1000);
    }

    /**
     * Builds the whole view tree in code: a title bar, five labelled rows, a confirm button and,
     * when Comms.isShowAllCard is set, a supported-cards link. The view ids 110, 2, 1 and 11 set
     * here are the keys onClick switches on, so both places must stay in step. Images are read
     * from assets and may throw, which is why the method declares Exception.
     */
    private void initView() throws Exception {
        // 布局
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(Color.parseColor("#FFEEEEEE"));

        // 标题布局
        LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(this, 50));
        RelativeLayout linear_title = new RelativeLayout(this);
        linear_title.setBackgroundColor(Color.parseColor("#10aae6"));

        // 返回图片
        RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, Comms.px2dip(
                getApplicationContext(), 20));
        relate1.addRule(RelativeLayout.CENTER_VERTICAL);
        relate1.setMargins(Comms.px2dip(getApplicationContext(), 2), 0, 0, 0);
        ImageView img_back = new ImageView(this);
        // Decoded from the APK assets; if the file cannot be opened, the exception leaves
        // initView.
        Bitmap bm = BitmapFactory.decodeStream(getAssets().open(
                "image/back_img.png"));// 读取图片
        img_back.setImageBitmap(bm);
        // onClick treats id 110 as the back action.
        img_back.setId(110);
        img_back.setOnClickListener(this);
        linear_title.addView(img_back, relate1);

        // 标题
        RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView text = new TextView(this);
        text.setText("新增绑卡");
        text.setTextSize(18.0f);
        text.setTextColor(Color.parseColor("#ffffff"));
        linear_title.addView(text, relate2);
        linearLayout.addView(linear_title, title_lay);

        // 布局属性
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(
                getApplicationContext(), Comms.viewHith));
        // Shared by every form row: full width, height from Comms.viewHith passed through
        // Comms.px2dip, and a 15 px top gap between rows.
        layout.setMargins(0, 15, 0, 0);

        // 姓名输入框
        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameLayout.setBackgroundColor(Color.parseColor(Comms.white));

        TextView textname = new TextView(this);
        textname.setTextSize(16.0f);
        textname.setText("姓名：");
        textname.setTextColor(Color.parseColor(Comms.titleTextcolor));
        textname.setGravity(Gravity.CENTER);
        // Reused for the label in every row and for the code button, so changing it changes all of
        // them.
        LinearLayout.LayoutParams text2_lay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        text2_lay.setMargins(20, 0, 0, 0);
        nameLayout.addView(textname, text2_lay);

        input_name = new EditText(this);
        input_name.setHint("请输入姓名");
        input_name.setTextSize(16.0f);
        input_name.setGravity(Gravity.CENTER_VERTICAL);
        input_name.setBackgroundColor(Color.parseColor(Comms.white));
        // Fills the rest of each row after its label; the name, card, ID and phone fields all use
        // it.
        LinearLayout.LayoutParams edit_lay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        nameLayout.addView(input_name, edit_lay);
        linearLayout.addView(nameLayout, layout);

        // 银行卡号
        LinearLayout codeLayout = new LinearLayout(this);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setBackgroundColor(Color.parseColor(Comms.white));

        TextView textcode = new TextView(this);
        textcode.setTextSize(16.0f);
        textcode.setText("卡号：");
        textcode.setTextColor(Color.parseColor(Comms.titleTextcolor));
        textcode.setGravity(Gravity.CENTER);
        codeLayout.addView(textcode, text2_lay);
        bank_code = new EditText(this);
        bank_code.setHint("请输入银行卡号");
        bank_code.setTextSize(16.0f);
        bank_code.setGravity(Gravity.CENTER_VERTICAL);
        bank_code.setBackgroundColor(Color.parseColor(Comms.white));
        bank_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps entry at 19 digits; together with the check in onClick, this leaves 16 or 19 digits
        // as the accepted lengths.
        InputFilter[] filters = {new InputFilter.LengthFilter(19)};
        bank_code.setFilters(filters);

        codeLayout.addView(bank_code, edit_lay);
        linearLayout.addView(codeLayout, layout);

        // 身份证
        LinearLayout passLayout = new LinearLayout(this);
        passLayout.setOrientation(LinearLayout.HORIZONTAL);
        passLayout.setGravity(Gravity.CENTER_VERTICAL);
        passLayout.setBackgroundColor(Color.parseColor(Comms.white));

        TextView textPass = new TextView(this);
        textPass.setTextSize(16.0f);
        textPass.setText("身份证：");
        textPass.setTextColor(Color.parseColor(Comms.titleTextcolor));
        textPass.setGravity(Gravity.CENTER);
        passLayout.addView(textPass, text2_lay);
        input_pass = new EditText(this);
        input_pass.setHint("请输入身份证号");
        input_pass.setTextSize(16.0f);
        input_pass.setGravity(Gravity.CENTER_VERTICAL);
        input_pass.setBackgroundColor(Color.parseColor(Comms.white));
        input_pass.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps entry at 18 characters, so the later length check accepts 15 or 18.
        InputFilter[] pass_filters = {new InputFilter.LengthFilter(18)};
        input_pass.setFilters(pass_filters);
        // This call replaces the number input type set above, so the field takes general text.
        input_pass.setInputType(InputType.TYPE_CLASS_TEXT);
        passLayout.addView(input_pass, edit_lay);
        linearLayout.addView(passLayout, layout);

        // 手机号码
        LinearLayout phoneLayout = new LinearLayout(this);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setBackgroundColor(Color.parseColor(Comms.white));

        TextView textPhone = new TextView(this);
        textPhone.setTextSize(16.0f);
        textPhone.setText("手机号：");
        textPhone.setTextColor(Color.parseColor(Comms.titleTextcolor));
        textPhone.setGravity(Gravity.CENTER);
        phoneLayout.addView(textPhone, text2_lay);

        input_phone = new EditText(this);
        input_phone.setHint("银行预留手机号");
        input_phone.setTextSize(16.0f);
        input_phone.setGravity(Gravity.CENTER_VERTICAL);
        input_phone.setBackgroundColor(Color.parseColor(Comms.white));
        input_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps entry at 11 characters, matching the exact-length check in onClick.
        InputFilter[] filters2 = {new InputFilter.LengthFilter(11)};
        input_phone.setFilters(filters2);
        phoneLayout.addView(input_phone, edit_lay);
        linearLayout.addView(phoneLayout, layout);

        // 手机验证码
        LinearLayout loginCodeLayout = new LinearLayout(this);
        loginCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        loginCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        loginCodeLayout.setBackgroundColor(Color.parseColor(Comms.white));
        TextView textyz = new TextView(this);
        textyz.setTextSize(16.0f);
        textyz.setText("验证码：");
        textyz.setTextColor(Color.parseColor(Comms.titleTextcolor));
        textyz.setGravity(Gravity.CENTER);
        loginCodeLayout.addView(textyz, text2_lay);

        validation_code = new EditText(this);
        validation_code.setHint("请输入验证码");
        validation_code.setTextSize(16.0f);

        // Caps the code at 6 characters; onClick rejects any other length, so only shorter input
        // fails there.
        InputFilter[] verification_filters = {new InputFilter.LengthFilter(
                6)};
        validation_code.setFilters(verification_filters);
        validation_code.setBackgroundColor(Color.parseColor(Comms.white));
        validation_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1 lets the code field take all the space the button label leaves.
        LinearLayout.LayoutParams code_edit = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        code_edit.weight = 1;
        loginCodeLayout.addView(validation_code, code_edit);

        butCode = new TextView(this);
        butCode.setText("获取验证码");
        butCode.setTextSize(16.0f);
        butCode.setTextColor(Color.parseColor("#FF19A2FF"));
        butCode.setGravity(Gravity.CENTER);
        butCode.setPadding(0, 0, 20, 0);
        butCode.setOnClickListener(this);
        // id 2 routes taps to the SMS request branch in onClick; the handler disables this view
        // during the countdown.
        butCode.setId(2);
        loginCodeLayout.addView(butCode, text2_lay);
        linearLayout.addView(loginCodeLayout, layout);

        /**
         * 确认按钮
         */
        LinearLayout.LayoutParams but = new LinearLayout.LayoutParams(
                Comms.px2dip(getApplicationContext(), 250), Comms.px2dip(
                getApplicationContext(), Comms.viewHith));
        but.setMargins(20, Comms.px2dip(getApplicationContext(), 30), 20,
                Comms.px2dip(getApplicationContext(), 15));

        Button but_add = new Button(this);
        but_add.setText("确认");
        but_add.setTextSize(16.0f);
        Drawable but_bg = new BitmapDrawable(BitmapFactory
                .decodeStream(getAssets().open("image/but_bg.png")));
        img_back.setImageBitmap(bm);
        but_add.setBackgroundDrawable(but_bg);
        but_add.setTextColor(Color.parseColor("#FFFFFF"));
        // id 1 routes taps to the confirmation branch in onClick.
        but_add.setId(1);
        but_add.setOnClickListener(this);
        linearLayout.addView(but_add, but);

        new LinearLayout.LayoutParams(
                Comms.px2dip(getApplicationContext(), 250), Comms.px2dip(
                getApplicationContext(), Comms.viewHith));
        but.setMargins(20, Comms.px2dip(getApplicationContext(), 30), 20,
                Comms.px2dip(getApplicationContext(), 15));
        TextView ljtext = new TextView(this);
        ljtext.setText("支持的银行卡类型");
        ljtext.setTextSize(15.0f);
        // id 11 opens DoubtActivity with the supported-card URL.
        ljtext.setId(11);
        ljtext.setTextColor(Color.parseColor("#FF26ABDF"));
        ljtext.setOnClickListener(this);
        RelativeLayout buttomLayou = new RelativeLayout(this);
        LinearLayout.LayoutParams butomLayou = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams buttonRel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonRel.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonRel.setMargins(0, 0, 0, Comms.px2dip(getApplicationContext(), 10));
        buttomLayou.addView(ljtext, buttonRel);
        /**
         * 是否显示支持的银行卡类型入口
         */
        if (Comms.isShowAllCard)
            linearLayout.addView(buttomLayou, butomLayou);
        // The root is set only after all rows are added, so an exception earlier leaves no content
        // view.
        setContentView(linearLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the view ids set in initView. Both request branches check the network and the
     * inputs on the main thread, then show a dialog that cannot be cancelled. They encrypt the
     * body and hand the send to a new thread, and the reply comes back through handler message 1
     * (SMS request) or 6 (confirmation).
     */
    @Override
    public void onClick(View v) {
        String yzmstr, codestr, namestr, passstr, phonestr;
        switch (v.getId()) {
            case 1: // 确认绑卡
                // Confirmation reads only the SMS code and the card number; the other fields were
                // checked when the code was requested.
                yzmstr = validation_code.getText().toString();
                if (Comms.isNetworkAvailable(this)) {
                    if (Comms.IsNull(yzmstr)) {
                        Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The field filter already stops input longer than 6 characters, so this
                        // rejects shorter codes: "12345" is refused, "123456" goes on.
                        if (yzmstr.length() != 6) {
                            Toast.makeText(getApplicationContext(), "验证码为6位数字！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Cleared so the handler never sees a reply or body left over from the
                            // previous request.
                            returnLine = "";
                            strEncryption = "";

                            // The card number is read again here rather than kept from the SMS
                            // request, so an edit made between the two steps is what gets sent and
                            // later stored.
                            codeStr = bank_code.getText().toString();
                            // Confirmation body: the code under sMSValidationCode and the card
                            // under accountNumber. It is Base64-encoded before encryption, the
                            // same order the SMS request uses.
                            String strJson = "{\"sMSValidationCode\":\"" + yzmstr
                                    + "\",\"accountNumber\":\"" + codeStr + "\"}";
                            strJson = Base64.encode(strJson
                                    .getBytes());
                            // The dialog opens before encryption, so the catch below must dismiss
                            // it when Comms.encryption throws JSONException.
                            try {
                                dialog = ProgressDialog.show(this, null,
                                        "绑卡中...", false, false);
                                strEncryption = Comms.encryption(strJson);
                                // The network call runs off the main thread; the worker only
                                // stores the reply and posts 6, leaving all UI work to the
                                // handler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        returnLine = HttpRequest
                                                .httpsSend(
                                                        Comms.validation,
                                                        strEncryption,
                                                        "ssl.cer", InputCardActivity.this);
                                        handler.sendEmptyMessage(6);
                                    }
                                }).start();
                            } catch (JSONException e) {
                                noShow();
                                Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 2: // 获取验证码
                // All four fields are read at once; the checks below stop at the first failure and
                // show one toast for it.
                namestr = input_name.getText().toString();
                codestr = bank_code.getText().toString();
                passstr = input_pass.getText().toString();
                phonestr = input_phone.getText().toString();
                if (Comms.isNetworkAvailable(this)) {
                    if (Comms.IsNull(namestr)) {
                        Toast.makeText(getApplicationContext(), "姓名不能为空！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (Comms.IsNull(codestr)) {
                        Toast.makeText(getApplicationContext(), "银行卡不能为空！",
                                Toast.LENGTH_SHORT).show();
                    } else if (codestr.length() < 19 && codestr.length() != 16) {
                        Toast.makeText(getApplicationContext(), "银行卡格式不正确！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (Comms.IsNull(passstr)) {
                        Toast.makeText(getApplicationContext(), "身份证不能为空！",
                                Toast.LENGTH_SHORT).show();
                    } else if (passstr.length() < 18 && passstr.length() != 15) {
                        Toast.makeText(getApplicationContext(), "身份证格式不正确！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (Comms.IsNull(phonestr)) {
                        Toast.makeText(getApplicationContext(), "手机号不能为空！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (phonestr.length() != 11) {
                        Toast.makeText(getApplicationContext(), "手机号格式不正确！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        returnLine = "";
                        strEncryption = "";
                        // SMS request body. identificationType is fixed at "0", validDate and cvn2
                        // are sent empty, and userId comes from GZTPayActivity.activity, which
                        // onCreate checked is set.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            dialog = ProgressDialog.show(this, null,
                                    "获取中...", false, false);
                            jsonObject.put("accountName", namestr);
                            jsonObject.put("identificationNumber", passstr);
                            jsonObject.put("identificationType", "0");
                            jsonObject.put("accountNumber", codestr);
                            jsonObject.put("phoneNumber", phonestr);
                            jsonObject.put("validDate", "");
                            jsonObject.put("cvn2", "");
                            jsonObject.put("userId", GZTPayActivity.activity.userId);

                            String requestJson = jsonObject.toString();
                            // Logs only the length of the request, not its contents.
                            Comms.printLogInfo("绑卡获取验证码---", String.valueOf(requestJson.length()));
                            // The JSON is Base64-encoded first and the result is then encrypted. A
                            // JSONException from put or from encryption lands in the catch, which
                            // closes the dialog opened just above.
                            strEncryption = Comms.encryption(Base64.encode(requestJson.getBytes()));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    returnLine = HttpRequest
                                            .httpsSend(
                                                    Comms.sendMsg,
                                                    strEncryption,
                                                    "ssl.cer", InputCardActivity.this);
                                    // Message 1 tells the handler to read returnLine as the SMS
                                    // reply.
                                    handler.sendEmptyMessage(1);
                                }
                            }).start();
                        } catch (JSONException e) {
                            noShow();
                            Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 11:
                // Passes Comms.ZJ_ALL_CARD as the "url" extra for DoubtActivity.
                Intent in = new Intent(this, DoubtActivity.class);
                in.putExtra("url", Comms.ZJ_ALL_CARD);
                startActivity(in);
                break;
            case 110: // 返回
                finish();
                break;
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * every case runs on the UI thread; worker threads and the timer only post codes here. Cases 1
     * and 6 treat returnLine the same way: a numeric reply counts as a server error, and
     * Comms.checkData returning "false" ends the request. Comms.decryption returning "mac_error"
     * shows a MAC failure, and any other non-empty text is parsed as JSON with a "success" field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 400, 2, 3, 5 and 9 only show a toast: stored text for 400 and 5, fixed
                // text for the others.
                case 400:
                    Toast.makeText(getApplicationContext(), nobank, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // A reply made only of digits is taken as an error status rather than a
                        // payload.
                        if (Comms.isNumeric(returnLine)) {
                            Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!",
                                    Toast.LENGTH_SHORT).show();
                            noShow();
                        } else {
                            String strts = Comms.checkData(returnLine,
                                    InputCardActivity.this);
                            Comms.printLogInfo("input_card_activity============获取验证码===Comms.checkData:",
                                    strts);
                            // checkData signals rejection with the string "false"; the dialog is
                            // closed and this class shows no toast.
                            if (strts.equals("false")) {
                                noShow();
                            } else {
                                String decrypted = Comms.decryption(returnLine);
                                // A null or empty decryption ends the request by just closing the
                                // dialog.
                                if (null != decrypted && decrypted.length() > 0) {
                                    if (decrypted.equals("mac_error")) {
                                        noShow();
                                        Toast.makeText(getApplicationContext(),
                                                "Mac验证失败！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject json2 = new JSONObject(
                                                decrypted);
                                        // success is compared as the string "true", so the reply
                                        // must hold exactly that text to count as a success.
                                        if (json2.getString("success").equals(
                                                "true")) {
                                            // Kept for the confirmation step, which uses it in the
                                            // display name of the bound card.
                                            nameBank = json2.getJSONObject(
                                                    "data").getString("bankName");
                                            // Disabled before the countdown starts, so taps cannot
                                            // ask for another code until the timer enables the
                                            // button again.
                                            butCode.setEnabled(false);
                                            startTimer();
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "发送成功！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    json2.getString("msg"), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        // Runs after both a success and a failure reply, so the
                                        // dialog closes once parsing ends. A JSONException, such
                                        // as a missing data or bankName key, skips this and closes
                                        // the dialog in the catch instead.
                                        noShow();
                                    }
                                } else {
                                    noShow();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        noShow();
                        Toast.makeText(getApplicationContext(), "解密出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "获取验证码失败,请联系管理员！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(),
                            "获取验证码数据出错,请联系管理员！", Toast.LENGTH_SHORT).show();
                    break;
                case TIMER_WHAT:

                    // Counts down one per tick. At 0 the timer is torn down and set to null so
                    // startTimer makes a new one, and the label and enabled state are restored for
                    // another request.
                    lastTime--;
                    if (lastTime == 0) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        lastTime = 60;
                        butCode.setText("获取验证码");
                        butCode.setEnabled(true);
                    } else {
                        // After the fifth tick, for example, lastTime is 55 and the button reads
                        // "55秒后重新获取" (retry in 55 seconds).
                        butCode.setText(lastTime + "秒后重新获取");
                    }
                    break;
                case 5: // toast 显示 sendBackcode
                    Toast.makeText(getApplicationContext(), sendBackcode, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 6: // 验证验证码
                    // Confirmation reply, handled like case 1; here the decryption and parsing
                    // have their own try, and a parse error shows a decryption-error toast.
                    if (Comms.isNumeric(returnLine)) {
                        Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!",
                                Toast.LENGTH_SHORT).show();
                        noShow();
                    } else {
                        String strts = Comms.checkData(returnLine,
                                InputCardActivity.this);
                        Comms.printLogInfo("input_card_activity========验证验证码====Comms.checkData:",
                                strts);
                        if (strts.equals("false")) {
                            noShow();
                        } else {
                            try {
                                String decry = Comms.decryption(returnLine);
                                if (null != decry && decry.length() > 0) {
                                    if (decry.equals("mac_error")) {
                                        Toast.makeText(getApplicationContext(),
                                                "Mac验证失败！", Toast.LENGTH_SHORT).show();
                                        noShow();
                                    } else {
                                        JSONObject json = new JSONObject(decry);
                                        Comms.printLogInfo("bangCard ===== get json from sdkserver : ", json.toString());
                                        String results = json.getString("success");
                                        Comms.printLogInfo("bangCard ===== get success from sdkserver : ", results);
                                        Comms.printLogInfo("sendBackcode=====", sendBackcode);
                                        if (results.equals("true")) {

                                            // Set before finish() so the toast below still has the
                                            // success text; the toast uses the application
                                            // context, so it appears after this screen closes.
                                            sendBackcode = "绑卡成功！";

                                            // Hands the result to the payment screen: the full
                                            // card number, plus a display name made from the bank
                                            // name and the last four digits. For
                                            // "6222000011112222" the name ends "(尾号为2222)", which
                                            // reads "ending in 2222". substring needs codeStr to
                                            // have at least four characters.
                                            GZTPayActivity.activity.bankCode = codeStr;
                                            GZTPayActivity.activity.bankName = nameBank + "(尾号为"
                                                    + codeStr.substring(codeStr.length() - 4, codeStr.length()) + ")";

                                            // Both the card-list screen held in
                                            // TiedCardActivity.activity and this screen are closed
                                            // before payment continues through selectPay().
                                            TiedCardActivity.activity.finish();
                                            finish();

                                            GZTPayActivity.activity.selectPay();
                                        } else {
                                            sendBackcode = json
                                                    .getString("msg");
                                            // An empty msg is replaced by a default "binding
                                            // failed" text, so the toast is never blank.
                                            if (sendBackcode.length() <= 0) {
                                                sendBackcode = "绑卡失败！";
                                            }
                                        }
                                        noShow();
                                        Toast.makeText(getApplicationContext(),
                                                sendBackcode, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    noShow();
                                }
                            } catch (JSONException e) {
                                noShow();
                                Toast.makeText(getApplicationContext(),
                                        "解密出错！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 9: // mac验证失败
                    Toast.makeText(getApplicationContext(), "Mac验证失败！", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Dismisses the progress dialog if one was ever shown. The field keeps its reference, so a
     * later call dismisses the same dialog again.
     */
    private void noShow() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
