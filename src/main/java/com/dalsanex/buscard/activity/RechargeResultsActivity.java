/*
 * Shows the result of a completed recharge, with card id, station, paid amount, fee and discount
 * read from SpUtils, then returns to BussActivity after a countdown or when the button is pressed.
 * init also stores the success date and the initTag and getisSecond values. A daemon Timer posts
 * message 1 every second to a main-thread Handler, which counts down and then navigates and
 * cancels the timer. The lifecycle methods reset getisPai to false, and onKeyDown stops key events
 * from reaching the base class.
 */
package com.dalsanex.buscard.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.TimeUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RechargeResultsActivity extends BsBaseActivity implements View.OnClickListener {


    private Button btn_recharged;
    private TextView tv_cardid, tv_station, tv_rechargeamount, tv_charge;
    private String userId = "";
    private NfcAdapter mAdapter;
    private TextView fee_amt;
    private TextView add_amt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ContextUtil as well as setting up the window and reading the
        // user id for the SpUtils calls.
        ContextUtil.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_results);
        userId = ContextUtil.getInstance().getUserId_2();
        init();
    }

    /**
     * nfc检测
     */
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    private void init() {

        btn_recharged = (Button) this.findViewById(R.id.btn_recharged);
        tv_cardid = (TextView) this.findViewById(R.id.tv_cardid);
        tv_station = (TextView) this.findViewById(R.id.tv_station);
        tv_rechargeamount = (TextView) this.findViewById(R.id.tv_rechargeamount);
        tv_charge = (TextView) this.findViewById(R.id.tv_charge);
        fee_amt = (TextView) this.findViewById(R.id.fee_amt);
        add_amt = (TextView) this.findViewById(R.id.add_amt);
        btn_recharged.setOnClickListener(this);

        // getInstance(userId) is called before the no-argument getInstance() calls that read the
        // recharge values.
        SpUtils.getInstance(userId);
        String cardid = SpUtils.getInstance().getString("cardId", "");
        String station = SpUtils.getInstance().getString("station", "");
        String handlindAmount = SpUtils.getInstance().getString("handlindAmount", "");
        String discountAmount = SpUtils.getInstance().getString("discountAmount", "");
        String rechargeAmount = SpUtils.getInstance().getString("payAmount", "");

        tv_cardid.setText(cardid);
        tv_station.setText(station);
        tv_rechargeamount.setText(rechargeAmount);
        fee_amt.setText(handlindAmount + "");
        add_amt.setText(discountAmount + "");
        tv_charge.setText("成功支付" + rechargeAmount + "元");

        try {
            String currentDate = TimeUtil.getCurrentDate();
            Log.i("获取充值成功日期", currentDate);
            // The date is saved only when TimeUtil succeeds; an IOException just skips the save.
            SpUtils.getInstance().save("dateEx", currentDate);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        //倒计时结束后返回主页
        SpUtils.getInstance(userId);
        // Both flags are written before the countdown starts, so they are set even if the user
        // leaves at once.
        boolean initTag = true;
        SpUtils.getInstance().save("initTag", initTag);
        String isSecond = "2";
        SpUtils.getInstance().save("getisSecond", isSecond);
        // Created on the main thread, so handleMessage can start activities and call finish.
        Handler handler = new Handler() {
            // Ticks left before leaving: ticks 1 to 5 bring it from 5 to 0, and the sixth tick,
            // about six seconds in, navigates.
            int value = 5;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (value > 0) {
                            value--;
                            System.out.println("计时器:" + value);
                        } else {


                            // Leaves the screen like the button does and also saves getisRes true;
                            // cancelling m_timer stops further ticks.
                            startActivity(new Intent(getApplicationContext(), BussActivity.class));
                            SpUtils.getInstance().save("getisRes", true);
                            finish();
                            m_timer.cancel();
                        }

                        break;
                }
                super.handleMessage(msg);
            }

        };
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer thread does not keep the process alive; onDestroy cancels it as well.
        m_timer = new Timer(true);
        // The first run is after 1000 ms, then every 1000 ms, each posting message 1 to handler.
        m_timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次

    }

    private Timer m_timer;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_recharged) {
            // Same exit as the countdown, but the timer is cancelled before finish and getisRes is
            // saved after it.
            SpUtils.getInstance(userId);
            startActivity(new Intent(getApplicationContext(), BussActivity.class));
            m_timer.cancel();
            finish();
            SpUtils.getInstance(userId);
            SpUtils.getInstance().save("getisRes", true);
        }
    }

    /**
     * Returns false without calling the superclass, so the Activity's default key handling,
     * including for the back key, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    protected void onPause() {
        Log.i("这个的onPause", "走到这了");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // getisPai is forced to false on resume, restart and destroy, so it stays false whenever
        // this screen is shown or closed.
        SpUtils.getInstance().save("getisPai", false);
        if (m_timer != null) {
            m_timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.i("onResume", "走到这了哈哈哈");
        SpUtils.getInstance().save("getisPai", false);
        super.onResume();
    }

    @Override
    protected void onRestart() {
        SpUtils.getInstance().save("getisPai", false);
        super.onRestart();
    }

}
