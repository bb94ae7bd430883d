/*
 * Shows the cloud bus card agreement screen: a checkbox, an agreement sentence with clickable
 * parts, and apply and cancel buttons, all handled by one click listener keyed on view id. Apply
 * proceeds only while the checkbox is ticked. It then routes by the incoming "openWay" extra
 * either to OpenCreditCardActivity, closing this screen, or to OpenCardActivity started for a
 * result. An OK result from OpenCardActivity is copied into this screen's own result before it
 * closes.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.util.UrlUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.HelpActivity;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.LogUtils;

public class ExplainActivity extends AppCompatActivity implements View.OnClickListener {


    private Button btn_cloud_applyOpen;
    private TextView explain_agreement;
    private CheckBox explain_rb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        initView();
    }

    private void initView() {
        btn_cloud_applyOpen = (Button) findViewById(R.id.btn_cloud_applyOpen);
        btn_cloud_applyOpen.setOnClickListener(this);
        findViewById(R.id.btn_cloud_cancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("公交云卡");
        // Written on every creation of the screen, before the user makes any choice.
        SpUtils.getInstance().save("isTestPhoneType", true);
        explain_agreement = (TextView) findViewById(R.id.explain_agreement);
        explain_rb = (CheckBox) findViewById(R.id.explain_cb);
        explain_rb.setOnClickListener(this);
        // The text is 39 characters: a 12-character lead-in, the 15-character contract title, two
        // spaces, the 5-character authorization title and a 5-character closing clause. The span
        // offsets below are counted from these lengths.
        SpannableString spStr = new SpannableString("本人已经浏览并且同意签署《示例市公交信用云卡领用合约》  《授权书》及授权条款");

        // The first two spans color the lead-in and the closing clause black without underline.
        NoLineClickSpan span = new NoLineClickSpan(Color.argb(255, 0, 0, 0)) {
            @Override
            public void onClick(View view) {

            }
        };
        NoLineClickSpan span1 = new NoLineClickSpan(Color.argb(255, 0, 0, 0)) {
            @Override
            public void onClick(View view) {

            }
        };
        // The blue spans open HelpActivity with UrlUtil.YUNKA_FIQ as its "url" extra.
        NoLineClickSpan span2 = new NoLineClickSpan(Color.argb(255, 110, 171, 248)) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExplainActivity.this, HelpActivity.class);
                intent.putExtra("url", UrlUtil.YUNKA_FIQ);
                startActivity(intent);
            }
        };
        NoLineClickSpan span3 = new NoLineClickSpan(Color.argb(255, 110, 171, 248)) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExplainActivity.this, HelpActivity.class);
                intent.putExtra("url", UrlUtil.YUNKA_FIQ);
                startActivity(intent);
            }
        };

        // Covers 0 to 12, the lead-in.
        spStr.setSpan(span, 0, "本人已经浏览并且同意签署".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers 34 to 39, the closing clause.
        spStr.setSpan(span1, spStr.length() - "及授权条款".length(), spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Traces as 39 − (15 + 5 + 5 + 2) = 12 to 39 − (5 + 5 + 2) = 27, exactly the contract
        // title, where the 2 accounts for the two spaces.
        spStr.setSpan(span2, spStr.length() - ("《示例市公交信用云卡领用合约》".length() + "《授权书》".length() + "及授权条款".length() + 2)
                , spStr.length() - ("《授权书》".length() + "及授权条款".length() + 2), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(span3, spStr.length() - ("《示例市公交信用云卡领用合约》".length() + "及授权条款".length())
                , spStr.length() - "及授权条款".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        explain_agreement.append(spStr);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans. The
        // fully transparent highlight color hides the tint a tapped span would otherwise get.
        explain_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        explain_agreement.setHighlightColor(Color.parseColor("#00000000"));

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.btn_cloud_cancel) {
            finish();
        } else if (id == R.id.btn_cloud_applyOpen) {
            remindAgreement();
        } else if (id == R.id.explain_agreement) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("url", UrlUtil.YUNKA_FIQ);
            startActivity(intent);
        } else if (id == R.id.explain_cb) {
            changeApplayBtnColor();
        }
    }

    /**
     * Runs from the checkbox's click, by which time the checkbox has already toggled. The button
     * gets the pressed-style background while ticked and the normal one otherwise. This is only a
     * visual cue; remindAgreement does its own check.
     */
    private void changeApplayBtnColor() {
        if (explain_rb.isChecked()) {
            btn_cloud_applyOpen.setBackgroundResource(R.drawable.gray_blue_btnpressed);
        } else {
            btn_cloud_applyOpen.setBackgroundResource(R.drawable.gray_blue_btnnormal);
        }

    }

    private void remindAgreement() {
        Intent intent = getIntent();
        // A missing "openWay" extra reads as 0 and takes the OpenCardActivity branch, like any
        // value other than 101.
        int openway = intent.getIntExtra("openWay", 0);
        String fileName = intent.getStringExtra("fileName");
        String cloudcardImgurl = intent.getStringExtra("cloudcardImgurl");
        if (explain_rb.isChecked() == true) {
            if (openway == 101) {
                Intent creditIntent = new Intent(this, OpenCreditCardActivity.class);
                creditIntent.putExtra("fileName", fileName);
                creditIntent.putExtra("cloudcardImgurl", cloudcardImgurl);
                startActivity(creditIntent);
                finish();
            } else {
                Intent openIntent = new Intent(this, OpenCardActivity.class);
                // The next screen always gets openWay 100 here, whatever value arrived.
                openIntent.putExtra("openWay", 100);
                openIntent.putExtra("cloudcardImgurl", cloudcardImgurl);
                startActivityForResult(openIntent, 11000);
            }
        } else {
            Toast.makeText(getApplication(), "请先同意签署相关合约条款", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 11000 is relayed; a cancel leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 11000) {
            LogUtils.logi("ExplainActivity::onActivityResult", "onActivityResult");
            Intent mIntent = new Intent();
            // The pay flag defaults to false when absent, and openCardData is forwarded as
            // whatever Serializable came back, which is null if none did.
            boolean opencardPayResult = data.getBooleanExtra("opencardPayResult", false);
            mIntent.putExtra("opencardPayResult", opencardPayResult);
            mIntent.putExtra("openCardData", data.getSerializableExtra("openCardData"));
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }


    /**
     * ClickableSpan that draws its text in a fixed color with no underline.
     */
    private class NoLineClickSpan extends ClickableSpan {
        int color;

        public NoLineClickSpan(int color) {
            super();
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(ExplainActivity.this, "您点击了sampleuser", Toast.LENGTH_SHORT).show();
        }
    }

}
