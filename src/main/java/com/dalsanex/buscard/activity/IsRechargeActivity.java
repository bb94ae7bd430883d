/*
 * Waits for the user to tap the bus card again after a recharge and decides from the card whether
 * the write took effect. onCreate starts a one-second timer whose task posts to a main-thread
 * handler that counts down 600 ticks, and passes the launch intent to resolveIntent through
 * onNewIntent. onResume registers NFC foreground dispatch so later taps also arrive through
 * onNewIntent. resolveIntent selects the card application, reads the balance and the public info
 * file, rebuilds the card number, and compares both with the cardId and srcBal values saved
 * earlier in SpUtils. The verdict, or the timeout, opens the next screen, stops the timer and
 * records an isWirte flag in SpUtils.
 */
package com.dalsanex.buscard.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.nfc.CardType;
import com.dalsanex.buscard.nfc.NfcFactory;
import com.dalsanex.buscard.nfc.NfcReader;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.LeftAdd;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.IsNetWork;

import java.util.Timer;
import java.util.TimerTask;

//轮询
public class IsRechargeActivity extends BsBaseActivity {

    /**
     * Null on devices without NFC; onCreate then shows a dialog that closes the screen, and
     * onResume skips the dispatch registration.
     */
    private android.nfc.NfcAdapter mAdapter;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private PendingIntent mPendingIntent;
    private String userId = "";

    private Context mContext;
    private AlertDialog dia;
    /**
     * Copied from Utils.cardFlag on every tap. "F4" and "F5" choose which application is selected,
     * and "F4" also chooses how the public file is parsed.
     */
    private String cardFlag = "";
    private String file15 = "";
    /**
     * Replaced by the reply to the record read on cards that are not F4; it is only logged here.
     */
    private String file17 = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    String cardTypeNum = "";
    /**
     * Card number rebuilt from the public file and compared against the saved cardId.
     */
    private String cardMg = "";

    private String TAG = "IsRechargeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_is_recharge);
        userId = ContextUtil.getInstance().getUserId_2();
        mContext = this;
        SpUtils.getInstance(userId);

        //定时器
        m_timer = new Timer(true);
        // The first tick comes one second after creation and then one every second. Each tick
        // posts message 1, so the countdown of 600 gives roughly ten minutes before the timeout
        // path runs.
        m_timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
        // isWirte starts at 0 for this attempt. It becomes 2 on success or timeout and 1 when the
        // balance did not rise.
        SpUtils.getInstance().save("isWirte",0);

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mAdapter == null) {
            new AlertDialog.Builder(this).setTitle("公交卡充值")
                    .setMessage("您的手机暂时不支持nfc无法使用此应用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IsRechargeActivity.this.finish();
                        }
                    }).show();
        } else {
            //处理启动时带入的intent
            onNewIntent(getIntent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the default key handling, including the
        // back key, is skipped while this screen waits.
        return false;
    }

    @Override
    public void onResume() {
        Logger.t(TAG).i("onResume");
        super.onResume();
        //使用intent实现与NFC的数据交换
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType only throws on a malformed type, so the checked exception is rethrown
            // unchecked.
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{ndef,};
        // Only tags that expose NfcA are dispatched to this screen.
        mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void onDestroy() {
        if (m_timer != null) {
            // Stops further ticks so the handler does not open another screen after this one is
            // destroyed.
            m_timer.cancel();
        }
        super.onDestroy();
    }

    private Timer m_timer;
    /**
     * Created on the main thread, so handleMessage runs there and may start activities. value is
     * the number of ticks left.
     */
    final Handler handler = new Handler() {
        private int value = 600;

        @Override
        public void handleMessage(Message msg) { // handle message
            switch (msg.what) {
                case 1:
                    // Example: after 600 ticks value reaches 0, and the next tick takes the
                    // timeout branch.
                    if (value > 0) {
                        --value;
                        System.out.println("計時器:" + value);
                    } else {
                        //超时后返回并取消定时器
                        startActivity(new Intent(getApplicationContext(), BussActivity.class));
                        finish();
                        // A timeout writes isWirte 2, the same value as a success, and resets the
                        // other recharge flags.
                        SpUtils.getInstance().save("isWirte", 2);
                        SpUtils.getInstance().save("getisRes",false);
                        SpUtils.getInstance().save("getisRecharge",0);
                        SpUtils.getInstance().save("initTag",false);
                        m_timer.cancel();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's own thread, so it only posts to the handler and leaves the UI
            // work to it.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        //进行卡数据的读取
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        SpUtils.getInstance(userId);
        Logger.t(TAG).i("进行读卡");
        if (intent == null) {
            Logger.t(TAG).e("intent == null");
        } else {
            String action = intent.getAction();
            // Intents with any other action, such as a plain launch, are ignored.
            if (android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                Tag tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);

                //判断卡类型
                NfcFactory nfcFactory = NfcFactory.getInstance();
                CardType cardType = nfcFactory.getCardType(tag);
                // Only IC and union cards are read. Other types end here without any message.
                if (cardType == CardType.IC_CARD || cardType == CardType.UNION_CARD) {
                    Logger.t(TAG).i(  "cardType, THIS CARDTYPE IS IC");
                    try {
                        boolean flg = IsNetWork.isNetworkConnected(getApplicationContext());
                        // Without a network the card is not read and only a toast is shown.
                        if (!flg) {
                            ToastUtils.showToast(mContext, 1, "网络连接没有开启");
                        } else {
                            IsoDep isodep = IsoDep.get(tag);
                            isodep.connect();
                            String ica = "";
                            cardFlag = Utils.cardFlag;
                            //根据卡标识选择应用
                            Logger.t(TAG).i( "cardFlag" + cardFlag);
                            ToastUtils.showToast(mContext, 1,cardFlag);
                            NfcReader nfcReader = NfcReader.getInstance();
                            // "F4" and "F5" select different applications with an ISO 7816 SELECT
                            // by name. Any other flag sends an empty command. The reply is only
                            // logged.
                            if (cardFlag.equals("F4")){
                                 ica = nfcReader.send("00A4040009A0000000038698070"+"1");
                            }else if (cardFlag.equals("F5")){
                                 ica = nfcReader.send("00A4040008A000000632010"+"105");
                            }else {
                                 ica = nfcReader.send("");
                            }

                            Logger.t(TAG).i( "第一步 ica" + ica);
                            //查询余额----------------------------------------------------------------------------------------------------
                            Logger.t(TAG).i( "查看余额, 下一步是发送查询余额指令");
                            // The first 8 hex digits of the reply are the balance in fen; for
                            // example, "000003E8" gives 1000.
                            String abc = nfcReader.send("805C000204");

                            Logger.t(TAG).i( "查询余额" + abc);
                            if (abc != null) {
                                //余额
                                String balanceHex = abc.substring(0, 8);

                                String srcBal = "";
                                srcBal = String.valueOf(Integer.valueOf(balanceHex, 16));
                                Logger.t(TAG).i("转换余额：" + srcBal + "分");
                                String amountbefore = SpUtils.getInstance().getString("srcBal", "");
                                // srcBal, saved before the recharge, is the baseline. An empty or
                                // non-numeric value makes Integer.valueOf throw, which ends in the
                                // catch and asks for another tap.
                                int before = Integer.valueOf(amountbefore);
                                int after = Integer.valueOf(srcBal);

                                //读15文件-------------------------------------------------------------------------------------------------
                                String QUERY15 = "00B095001E";
                                // Reads the public info file. Its text is kept in file15 and
                                // shared through Utils.publicInfo.
                                String cardMesg = nfcReader.send(QUERY15);

                                if (cardMesg != null) {
                                    String File_15 = cardMesg;
                                    Logger.t(TAG).i( "15文件" + File_15);
                                    file15 = cardMesg;
                                    Utils.publicInfo = cardMesg;
                                    // f15 is the four hex digits that end 4 characters before the
                                    // end of the reply. The value 9988 switches how the serial
                                    // half is parsed.
                                    String f15 = File_15.substring(File_15.length() - 8, File_15.length() - 4);
                                    Logger.t(TAG).i( "cardFlag " + cardFlag);
                                    if(cardFlag.equals("F4")) {
                                        //卡类型编号
                                        cardTypeNum = File_15.substring(56, 60);
                                        Logger.t(TAG).i( "卡类型编号 cardTypeNum" + cardTypeNum);
                                        SpUtils.getInstance().save("cardTypeNum", cardTypeNum);
                                        //卡序列号
                                        String cardMeg = File_15.substring(24, 40);
                                        Logger.t(TAG).i( "卡序列号 cardMeg" + cardMeg);
                                        String id = cardMeg.substring(0, 8);
                                        String id1 = cardMeg.substring(8, 16);
                                        Long id2 = 0l;
                                        Logger.t(TAG).i( "f15" + f15);
                                        // Normally the last 8 serial digits are read as hex and
                                        // shown in decimal. When f15 is 9988 they are read as
                                        // decimal. For example, "00000100" gives 256 as hex or 100
                                        // as decimal.
                                        if (!f15.equals("9988")) {
                                            id2 = Long.parseLong(id1, 16);
                                        } else {
                                            id2 = Long.parseLong(id1);
                                        }

                                        String stg = Long.toString(id2);
                                        Logger.t(TAG).i( "stg " + stg);
                                        Logger.t(TAG).i( "stg.length " + stg.length());
                                        // Padding keeps the second half at eight digits; for
                                        // example, 256 becomes "00000256", and cardMg is id
                                        // followed by that.
                                        if (stg.length() < 8) {
                                            stg = LeftAdd.addZeroLeft(stg, 8);
                                        }
                                        cardMg = id + stg;
                                        Logger.t(TAG).i( "id 卡号1" + id);
                                        Logger.t(TAG).i( "id1 卡号2" + id1);
                                        Logger.t(TAG).i( "carMg 卡号3" + cardMg);
                                        //卡号以0310开头时去掉这4位
                                        Logger.t(TAG).i("cardMg.substring(0, 4) " + cardMg.substring(0, 4));
                                        // A leading "0310" is stripped, so for example
                                        // "0310123400000256" becomes "123400000256" before the
                                        // comparison.
                                        if (cardMg.substring(0, 4).equals("0310")) {
                                            cardMg = cardMg.substring(4, cardMg.length());
                                        }
                                    }else {
                                        // Other cards use a fixed type number and take 20 digits
                                        // from offset 20 as the card number. A leading "03104"
                                        // loses only its first digit.
                                        cardTypeNum = "0001";
                                        cardMg = file15.substring(20, 40);
                                        if (cardMg.substring(0, 5).equals("03104")) {
                                            cardMg = cardMg.substring(1, cardMg.length());
                                        }
                                        //查询17交易记录文件----------------------------------------------------------------------------------------
                                        String QUERY17 = "00B097003C";
                                        file17 = nfcReader.send(QUERY17);
                                        Log.i("17",file17);
                                    }

                                    String cardId = SpUtils.getInstance().getString("cardId", "");
                                    Logger.t(TAG).i( "获取的卡号 cardId" + cardId);
                                    // For a different card the timer keeps running so the user can
                                    // tap the right one. The balance verdict is only taken for the
                                    // matching card.
                                    if (cardMg.equals(cardId)) {
                                        // A risen balance means the recharge reached the card. An
                                        // equal or lower balance opens the exception screen and
                                        // records isWirte 1.
                                        if (after > before) {
                                            m_timer.cancel();
                                            startActivity(new Intent(mContext, WriteCardSuccessActivity.class));
                                            finish();
                                            //充值成功
                                            SpUtils.getInstance().save("isWirte", 2);
                                        } else {
                                            m_timer.cancel();
                                            startActivity(new Intent(mContext, WriteExceptionActivity.class));
                                            finish();
                                            SpUtils.getInstance().save("isWirte", 1);
                                        }
                                    } else {
                                        ToastUtils.showToast(mContext, 1, "请确认是否是" + cardId + "的卡片");
                                    }
                                }
                            }

                        }
                    }catch (Exception e){
                        // Any failure during the exchange, such as a lost connection or a short
                        // reply, only asks for another tap and leaves the countdown running.
                        Logger.t(TAG).e( "ERROR:" + e.toString());
                        ToastUtils.showToast(mContext,1,"请重新拍卡！");
                    }
                }

            }
        }
    }

}
