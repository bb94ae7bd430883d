/*
 * Shows the user's id and lets them tap an image to request a top-up for that id. The tap shows a
 * progress dialog and sends the id, wrapped in a Content and serialized to JSON, through
 * OnLineService.doHceRequest under code "00030019". The callback turns the outcome into message
 * 2010 for success or 2011 otherwise. The handler hides the progress for either message.
 */
package com.draledor.buscardhce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.hce.OnLineService;
import com.draledor.proto.Content;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView getPhoneCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        getPhoneCharge = (ImageView) findViewById(R.id.getPhoneCharge);
        getPhoneCharge.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("说明");
        TextView tv_userId = (TextView) findViewById(R.id.tv_userId);
        tv_userId.setText(ContextUtil.getUserId_2());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.getPhoneCharge) {
            // The progress stays up until the handler receives 2010 or 2011.
            ProgressBarHelper.showProgress("正在给您的账号:" + ContextUtil.getUserId_2() + "充值，请稍后......", this);
            rechagePhone();
        }
    }


    private void rechagePhone() {
        Content content = new Content();
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        String requestStr = TransUtil.transToJsonStr(content);
        OnLineService.doHceRequest(requestStr, "00030019", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                Content data= (Content) object;
                // A status of "0" is success; any other status, like a callback failure, yields
                // 2011.
                if (data.getStatus().equals("0")) {
                    handler.sendEmptyMessage(2010);
                    //充值成功关闭当期activity
                    finish();
                } else {
                    handler.sendEmptyMessage(2011);
                }
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("FeedBackActivity::applyOpen", "fail msg " + msg);
                handler.sendEmptyMessage(2011);
            }
        });
    }

    /**
     * Created during the activity's field initialization on the main thread, so it binds to the
     * main looper. handleMessage can therefore touch views whatever thread the callback runs on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarHelper.hideProgress();
            switch (msg.what){
                case 2010:
                    Toast.makeText(getApplicationContext(),"充值成功！", Toast.LENGTH_SHORT).show();
                    // After a success the image is made unclickable and swapped, so this screen
                    // instance cannot request the top-up again.
                    getPhoneCharge.setClickable(false);
                    getPhoneCharge.setImageResource(R.mipmap.lqhft_x);
                    break;
                case 2011:
                    // On failure the progress is hidden and no message is shown.
                    break;
            }
        }
    };
}
