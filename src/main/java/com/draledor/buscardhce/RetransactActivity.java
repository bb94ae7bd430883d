/*
 * Drives a card that has been reported lost through the reissue status query. On start it sets
 * "isReport" to true in SpUtils and sets the card's cloudcardState to 3 in CloudCardUtils. The
 * card id comes from the "reportMsg" extra, or else from the stored "retransactCardId". The button
 * sends a query under code "00030007". Status "0" saves the returned card JSON through ResourceMgr
 * under the name from getFileName and then posts code 0. The handler then clears "isReport", makes
 * the card the default when no cards are saved, resets its state to 0 and opens
 * ApplicationActivity; other statuses only show toasts.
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
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.LogUtils;

import java.util.List;

/*
 * 当挂失成功后，自动把卡的状态置为挂失，这个时候添加卡的时候，需要查询下该卡的状态，
 * 然后进行在次申请或者是补办等
 * */
public class RetransactActivity extends AppCompatActivity {


    private TextView tv_retransact_enter;
    private CloudCardConfig openCardInfo;
    /**
     * Card id used for every CloudCardUtils update; it is the stored "retransactCardId" unless the
     * intent supplies a card config, and empty when neither exists.
     */
    private String restansId;
    String fileName;
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            ProgressBarHelper.hideProgress();
            switch (msg.what) {
                case 0:
                    Log.i("success","成功");
                    // The next screen is started before the local updates below run, and this
                    // screen finishes at the end of the case.
                    startActivity(new Intent(getApplicationContext(),ApplicationActivity.class));
                    //把挂失状态置为false
                    SpUtils.getInstance().save("isReport",false);

                    //如果没有保存的卡，就把该卡设为默认卡
                    final List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
                    // The card list is read before the state update, so a card is made default
                    // only when no card is saved at all.
                    if(cardsInfo.size() == 0){
                        CloudCardUtils.getInstance().freshData("cloudcardId",restansId,"isDefault","1");
                    }
                    CloudCardUtils.getInstance().freshData("cloudcardId",restansId,"cloudcardState",0);
                    finish();
                    break;
                case 1:
                    Log.i("defalut","失败");
                    Toast.makeText(getApplicationContext(), "请确认网络是否正常!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "审核中", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "拒绝原因 : ", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "已接收挂失申请", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉默认的头部
        setContentView(R.layout.activity_retransact);
        init();
    }

    private void init() {
        //存一个bool值表示是否挂失
        SpUtils.getInstance().save("isReport", true);
        // The stored id is only a fallback; the intent's card config replaces it a few lines
        // below.
        restansId = SpUtils.getInstance().getString("retransactCardId", "");

        //获取挂失中转过来的值
        openCardInfo = (CloudCardConfig) getIntent().getSerializableExtra("reportMsg");
        if (openCardInfo != null) {
            restansId = openCardInfo.getCloudcardId();
        }
        //更新卡状态为挂失中
        CloudCardUtils.getInstance().freshData("cloudcardId",restansId,"cloudcardState",3);
        tv_retransact_enter = (TextView) findViewById(R.id.tv_retransact_enter);
        tv_retransact_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rsearshStatus();
            }
        });
    }

    //补办查询
    private void rsearshStatus() {
        ProgressBarHelper.showProgress("正在为您查询，请稍后......",this);
        Content content = new Content();
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("RetransactActivity::rsearshStatus","requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030007", new OnLineService.RequestCallBack() {

            @Override
            public void success(Object object) {
                Content data = (Content) object;
                // Status "8" maps to code 3, "9" to code 2, "10" to code 4, and any other non-zero
                // status to code 1. Status "0" goes through saveCardInfo, which itself posts 0 or
                // 1, so every answer hides the progress dialog.
                if(data.getStatus().equals("8")){
                    handler.sendEmptyMessage(3);//拒绝挂失状态
                }

                //成功
                else if(data.getStatus().equals("0")){
                    saveCardInfo(data);
                }else if(data.getStatus().equals("9")){
                    handler.sendEmptyMessage(2);//审核中
                }else if(data.getStatus().equals("10")){
                    handler.sendEmptyMessage(4);
                }else{
                    handler.sendEmptyMessage(1);//网络异常
                }

            }

            @Override
            public void fail(String msg) {
                // A transport failure shows the same toast as an unknown status.
                handler.sendEmptyMessage(1);//网络异常
                LogUtils.loge("RetransactActivity::rsearshStatus","fail msg: " + msg);

            }


        });
    }

    /**
     * 获取保存补办卡信息使用的文件名。
     * 优先取本地保存的值，为空时使用卡类型加卡编号。
     *
     * @return fileName
     */
    private String getFileName() {
        // The stored "retransactFileName" wins; the fallback joins type and code with no
        // separator, e.g. type "1" and code "abc" give "1abc". With no stored name and no card
        // config, the name stays empty.
        fileName = SpUtils.getInstance().getString("retransactFileName", "");
        if (TextUtils.isEmpty(fileName) && openCardInfo != null) {
            fileName = openCardInfo.getCloudcardType() + openCardInfo.getCloudcardCode();
        }
        //特殊标识对应空文件名
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        // Keeps the result in the fileName field as well as returning it.
        LogUtils.logi("RetransactActivity::getFileName", "fileName: " + fileName);
        return fileName;
    }


    //把卡片信息保存到本地
    private void saveCardInfo(Content c) {
        // The whole response Content, not a subset of its fields, is serialized back to JSON and
        // stored as the card info.
        if (c.getStatus().equals("0")) {
            String str = TransUtil.transToJsonStr(c);
            LogUtils.logi("RetransactActivity::saveCardInfo", "str: " + str);
            ResourceMgr res = ResourceMgr.getInstance();
            // A failed save is shown to the user as the network toast through code 1, and the
            // local card updates in case 0 are skipped.
            if (res.saveCardInfo(str, getFileName()) == false) {
                Log.e("saveCardInfo", "save card info is error");
                handler.sendEmptyMessage(1);
            } else {
                Log.e("saveCardInfo", "save card info is ok");
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
