/*
 * Collects a loss report made of an ID number, a user name and three line fields, and refuses to
 * submit while any of them is blank after trimming. The report is sent as JSON through
 * OnLineService under code "00030006". The callback turns the server status into a handler code,
 * and the handler hides the progress dialog and acts on that code. On success it passes the
 * CloudCardConfig it received as "reportMsg" on to RetransactActivity and closes; other outcomes
 * show a toast.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.entity.CloudCardConfig;
import com.draledor.hce.OnLineService;
import com.draledor.proto.Content;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.IsNull;
import com.dalsanex.tsm.util.LogUtils;

public class ReportActivity extends AppCompatActivity {
    private EditText ed_lineone;
    private EditText ed_linetwo;
    private EditText ed_userName;

    private TextView tv_enter;
    private EditText ed_linethree;
    /**
     * Received from the starting intent and passed on unchanged to RetransactActivity; it is null
     * when the intent lacks the extra.
     */
    private CloudCardConfig openCardInfo;
    private EditText idNo;

    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            ProgressBarHelper.hideProgress();
            switch (msg.what) {
                // Forwards the same card config under the same "reportMsg" key, then finishes, so
                // back navigation skips this form.
                case 0:
                    Log.i("success","成功");
                    Intent intent = new Intent(getApplicationContext(),RetransactActivity.class);
                    intent.putExtra("reportMsg",openCardInfo);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    Log.i("defalut","失败");
                    Toast.makeText(getApplicationContext(), "请确认网络是否正常!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "您挂失被拒绝次数过多，请到柜台处理！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉默认的头部
        setContentView(R.layout.activity_report);
        init();
    }

    private void init() {
        idNo = (EditText) findViewById(R.id.ed_idNo);
        ed_userName = (EditText) findViewById(R.id.ed_userName);

        ed_lineone = (EditText) findViewById(R.id.ed_lineone);
        ed_linetwo = (EditText) findViewById(R.id.ed_linetwo);
        ed_linethree = (EditText) findViewById(R.id.ed_linethree);

        tv_enter = (TextView) findViewById(R.id.tv_enter);
        tv_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All five fields are trimmed before the check, so a field holding only spaces
                // counts as empty and blocks the request.
                if(!IsNull.isNull(idNo.getText().toString().trim()) &&
                        !IsNull.isNull(ed_lineone.getText().toString().trim())
                        && !IsNull.isNull(ed_userName.getText().toString().trim())
                        && !IsNull.isNull(ed_linetwo.getText().toString().trim())&&
                        !IsNull.isNull(ed_linethree.getText().toString().trim())){

                    reportLose();

                }else{

                    Toast.makeText(getApplicationContext(), "信息不允许为空", Toast.LENGTH_SHORT).show();


                }

            }
        });

        // Read after the listener is attached; this is safe because no click can be handled before
        // init returns.
        openCardInfo = (CloudCardConfig) getIntent().getSerializableExtra("reportMsg");
    }

    //挂失
    private void reportLose() {
        ProgressBarHelper.showProgress("正在为您提交，请稍后......",this);
        Content content = new Content();
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        content.setLine1(ed_lineone.getText().toString().trim());
        content.setLine2(ed_linetwo.getText().toString().trim());
        content.setLine3(ed_linethree.getText().toString().trim());
        content.setIdno(idNo.getText().toString().trim());
        content.setUserName(ed_userName.getText().toString().trim());

        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("ReportActivity::reportLose", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030006", new OnLineService.RequestCallBack() {

            @Override
            public void success(Object object) {
                Content data = (Content) object;
                // Both "7" and "0" count as success; "11" means too many rejected reports; any
                // other status falls back to the network toast, so every answer hides the progress
                // dialog.
                if(data.getStatus().equals("7")){
                    handler.sendEmptyMessage(0);
                }

                //成功

                else if(data.getStatus().equals("0")){
                    handler.sendEmptyMessage(0);
                }else if(data.getStatus().equals("11")){
                    handler.sendEmptyMessage(2);//挂失被拒绝次数过多
                }else{
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("ReportActivity::reportLose", "fail msg: " + msg);
                // A transport failure shares code 1 with unknown statuses; the failure text is
                // only logged.
                handler.sendEmptyMessage(1);
            }


        });
    }
}
