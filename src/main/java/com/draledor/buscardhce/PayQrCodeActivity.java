/*
 * Shows a payment QR code fetched from the online HCE service for the current user id and IMEI,
 * with screenshots of the window blocked. getQrCodeMsg sends the request, and its callback posts
 * to handler: 2016 renders the code as a 200x200 bitmap with a logo, and 2017 shows a failure
 * toast. The code is re-fetched when tapped, and by a runnable that posts 2012 every minute
 * between onResume and onStop. The handler is also registered with TradeMsgReceiver, and on 2015
 * it returns RESULT_OK, finishes and unregisters the receiver.
 */
package com.draledor.buscardhce;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draledor.hce.OnLineService;
import com.draledor.jpushMsg.TradeMsgReceiver;
import com.draledor.proto.Content;
import com.draledor.util.ClicTimeskUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TransUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class PayQrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView pay_qrCode;
    private Bitmap bitmap;
    private PopupWindow popupWindow;
    private TradeMsgReceiver receiver;
    /**
     * Both are read when the instance is constructed, before onCreate, and stay fixed for the
     * activity's life.
     */
    private String userId = ContextUtil.getUserId_2();
    private String imei = PhoneUtil.getImei();
    /**
     * Lets onKeyDown close the enlarged popup before any normal key handling.
     */
    private boolean popIsShowing = false;
    private String orderNum;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message hides the progress dialog, including 2012, whose getQrCodeMsg shows it
            // again.
            ProgressBarHelper.hideProgress();

            switch (msg.what) {
                case 2017:
                    Toast.makeText(getApplicationContext(), "获取二维码失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2016:
                    String qrcode = msg.obj.toString();
                    Logger.i("getQrcode qrcode:  " + qrcode);

                    // Kept in the field so the enlarged popup can show the latest code.
                    bitmap = CodeUtils.createImage(qrcode, 200, 200, BitmapFactory.decodeResource(getResources(), R.mipmap.icon_new_logo));

                    pay_qrCode.setImageBitmap(bitmap);
                    break;
                case 2015:
                    setResult(RESULT_OK);
                    PayQrCodeActivity.this.finish();
                    receiver.unRegister();
                    break;
                case 2012:
                    getQrCodeMsg();
                    break;

            }

        }
    };

    /**
     * Counts retries of failed requests across all calls: with count at 0, the first three
     * failures each retry (count reaches 3), and the fourth failure posts 2017.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_qr_code);
        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        initView();
    }

    private void initView() {

        pay_qrCode = (ImageView) findViewById(R.id.pay_qrCode);

        findViewById(R.id.close).setOnClickListener(this);

        // bitmap is still null here, so the view stays empty until a 2016 message arrives.
        pay_qrCode.setImageBitmap(bitmap);

        pay_qrCode.setOnClickListener(this);

        //注册广播
        receiver = TradeMsgReceiver.getInstance();
        receiver.register(receiver, handler);

        //获取二维码图片账号信息
        getQrCodeMsg();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            this.finish();
        } else if (id == R.id.pay_qrCode) {
            // A tap counted as too fast by ClicTimeskUtil with a 3000 ms window only shows a toast
            // and sends no request.
            if (ClicTimeskUtil.isFastClick(3000)) {
                Toast.makeText(this, "您的操作太快了哦~`o`~,请三秒后再试。", Toast.LENGTH_SHORT).show();
            } else {
                getQrCodeMsg();
            }
        } else if (id == R.id.pop_img) {
            dimissPop();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // The first timed refresh comes one minute after each resume; the runnable then
            // repeats itself.
            handler.postDelayed(runnable, 60 * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Removing the pending runnable stops the refreshes while the activity is not visible;
            // onResume schedules them again.
            handler.removeCallbacks(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before posting 2012, so the cycle continues even though the fetch
            // itself runs later on the handler.
            handler.postDelayed(this, 1000 * 60);
            handler.obtainMessage(2012).sendToTarget();
        }
    };

    //点击显示大的图片
    private void showPop() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_qrcode, null);
        // The popup is full screen and not focusable; its image click dismisses it through
        // onClick.
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, false);

        ImageView pop_img = (ImageView) view.findViewById(R.id.pop_img);

        pop_img.setImageBitmap(bitmap);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_pay_qr_code);

        popupWindow.showAtLocation(rl, Gravity.CENTER, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new PaintDrawable());

        pop_img.setOnClickListener(this);

        popIsShowing = true;
    }

    private void dimissPop() {
        // The flag is cleared only when a showing popup is actually dismissed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popIsShowing = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the popup is up, any key press is consumed and only closes the popup.
        if (popIsShowing) {
            dimissPop();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        receiver.unRegister();
        super.onDestroy();
    }

    //获取二维码信息
    private void getQrCodeMsg() {
        // Checking first keeps retries and refreshes from stacking several progress dialogs.
        if (!ProgressBarHelper.isShowing()) {
            ProgressBarHelper.showProgress("正在获取二维码信息，请稍后....", this);
        }
        Content content = new Content();
        content.setUserid(userId);
        content.setImei(imei);
        String requestStr = TransUtil.transToJsonStr(content);
        Logger.i("requestStr:  " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030022", new OnLineService.RequestCallBack() {

            @Override
            public void success(Object object) {
                Content ct = (Content) object;
                String qrcode = ct.getQrcode();
                Logger.i("success qrcode:  " + qrcode);
                // A null or empty qrcode in the reply counts as a failure and leaves the previous
                // image in place.
                if (TextUtils.isEmpty(qrcode)) {
                    handler.obtainMessage(2017).sendToTarget();
                } else {
                    handler.obtainMessage(2016, qrcode).sendToTarget();
                }
            }

            @Override
            public void fail(String msg) {
                if (count < 3) {
                    count++;
                    // Retries immediately, with no delay, until count reaches 3.
                    getQrCodeMsg();
                    Logger.e("fail msg:  " + msg + "  count:  " + count);
                } else {
                    handler.obtainMessage(2017).sendToTarget();
                }
            }
        });
    }
}
