/*
 * Settles a recharge that ended in an unknown state when the same card is tapped again.
 * handCardIntent reads the card through NfcReader, derives the card id by card type and city, and
 * requires it to match the saved "cardId"; it then queries nfcBusCard.isPending with the saved
 * "cardSeq" plus one. A reply containing 9000 leads to chargeSuccess. Otherwise the card balance
 * is compared with the saved "cardBalance", and if it rose, the sequence from getNowCardSeq
 * decides between chargeSuccess and chargeFailure. Both set the isWriteCard flag of the
 * BusCardInfo row, report to the server and move on to a result screen.
 */
package com.lannenex.buscard.ui;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.CardResult;
import com.lannenex.buscard.bean.RechargeFailBean;
import com.lannenex.buscard.bean.RechargeSuccessBean;
import com.lannenex.buscard.nfc.ICCardManage;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.WriteCardFailedActivity;
import com.dalsanex.buscard.nfc.NfcReader;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.CheckCard;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 充值异常,待处理页面，
 * 1.处理方案是重新贴卡--将之前的充值交易重新完成。
 */
public class WriteCardPeddingActivity extends BusCardBaseActivity {
    /**
     * Pending text from WriteCardActivity, with fields separated by '$'. chargeFailure splits it,
     * so it must be set before any tag is handled.
     */
    private String weijueInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_card_pedding;
    }

    @Override
    public void initView() {
        mTopLeftImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // Read before handCardIntent below, because a failure path there splits this value.
        weijueInfo = getIntent().getStringExtra("weijueInfo");
        mTopText.setText("交易异常");
        //获取之前的压栈卡信息
        if (ContextUtil.NfcIntent != null){
            handCardIntent(ContextUtil.NfcIntent);
        }

    }

    @Override
    public void setClick() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handCardIntent(intent);
    }

    private void handCardIntent(Intent intent) {
        String action = intent.getAction();
        // Only tech-discovered tag intents are handled; any other action is ignored without a
        // message.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        //检查是否支持NFC卡
        NfcBusCard nfcBusCard = BusCardHelpUtils.getNfcBusCard(tag);
        // When the helper rejects the card, the method returns silently.
        if (BusCardHelpUtils.checkNfcBusCardOfQuestKey(nfcBusCard)) {
            NfcReader nfcReader = NfcReader.getInstance();
            // ICCardManage cards are type 0 and every other card is type 2, which changes how the
            // id is cut from the reply.
            int cardType = nfcBusCard instanceof ICCardManage ? 0 : 2;
            String readBalance;
            readBalance = nfcReader.send("00B095001E");
            // The id is cut from characters up to index 40, so a shorter or missing reply asks for
            // another tap.
            if (readBalance == null || readBalance.length() < 40) {
                Toast.makeText(this, "请再次贴卡", Toast.LENGTH_SHORT).show();
                return;
            }
            String cardId = "";
            switch (cardType) {
                case 0:
                    // For the "isZunYi" city the id is the 16 characters from index 24 to 39;
                    // other cities let ICCardManage.getCardId parse it.
                    if (SpUtils.getInstance().getString("busCardCity","").equals("isZunYi"))
                    {
                        cardId = readBalance.substring(24, 40);
                    }else {
                        cardId = ICCardManage.getCardId(readBalance);
                    }
                    break;
                case 2:
                    // Type 2 takes the 20 characters from index 20 to 39. When they start with
                    // "03104", the first character is dropped, so "03104…" becomes the
                    // 19-character "3104…".
                    cardId = readBalance.substring(20, 40);
                    if (cardId.substring(0, 5).equals("03104")) {
                        cardId = cardId.substring(1, cardId.length());
                    }
                    break;
                default:
                    ToastUtils.showToast("请重新贴卡");
                    return;
            }
            //获取到上华的卡券信息
            SpUtils spUtils = SpUtils.getInstance();
            String cardId1 = spUtils.getString("cardId", "");
            // The tapped card must be the one the interrupted recharge was for; otherwise only a
            // toast is shown.
            boolean equals = TextUtils.equals(cardId, cardId1);
            if (equals) {
                String cardSeq = spUtils.getString("cardSeq", "");
                // Without a saved sequence there is nothing to check against, so the method
                // returns silently.
                if (TextUtils.isEmpty(cardSeq)) {
                    return;
                }
                // The saved sequence is parsed as decimal and the next value is written as four
                // lowercase hex digits: "25" gives 26, then "001a". hexString is reused by
                // chargeFailure.
                int cardSeqInt = Integer.parseInt(cardSeq);
                String hexString = String.format("%04x", cardSeqInt + 1);
                String pending = nfcBusCard.isPending(hexString);//圈存结果 9000代表成功
                // An empty isPending reply is treated as a failed read and asks for another tap.
                if (TextUtils.isEmpty(pending)) {
                    Toast.makeText(WriteCardPeddingActivity.this, "请再次贴卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pending.contains("9000")) {

                    chargeSuccess(cardId);

                } else {
                    //判断是否圈过存
                    String balance = nfcReader.send("805C000204");
                    if (TextUtils.isEmpty(balance)) {
                        Toast.makeText(this, "请再次贴卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reply goes through hexadecimalValue and is parsed as decimal, as is the
                    // saved "cardBalance". A balance that did not rise counts as a failed load:
                    // saved 1000 and card 1000 goes to chargeFailure, while card 6000 goes on to
                    // the sequence check.
                    String balanceHex = BusCardHelpUtils.hexadecimalValue(balance);
                    String cardBalance = spUtils.getString("cardBalance", "");
                    int balanceInt = Integer.parseInt(balanceHex);
                    int leaveMoneyInt = Integer.parseInt(cardBalance);
                    //卡内余额不变--代表圈存失败
                    if (balanceInt <= leaveMoneyInt) {
                        //告诉服务器,让其将订单作废退款
                        chargeFailure(cardId, spUtils, hexString, pending);
                    } else {
                        //判断圈了几次存，
                        String cardSeq2 = getNowCardSeq();
                        if (TextUtils.isEmpty(cardSeq2)) {
                            Toast.makeText(WriteCardPeddingActivity.this, "请再次贴卡", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The card's current sequence is read as hex while cardSeqInt is decimal.
                        // With a saved "25", a card value of "001b" (27) is larger and leads to
                        // chargeFailure, while "0019" (25) leads to chargeSuccess.
                        int cardSeqInt2 = Integer.parseInt(cardSeq2, 16);
                        if (cardSeqInt2 > cardSeqInt) {
                            //订单交易失败,让其将订单作废退款
                            chargeFailure(cardId, spUtils, hexString, pending);
                        } else {

                            // cardId1 equals cardId here, as checked above, so both key the same
                            // database row.
                            chargeSuccess(cardId1);

                        }

                    }
                }
            }else{
                ToastUtils.showToast("卡号不一致");
            }
        }
    }

    /**
     * Rereads the card and always cuts the id the type-2 way (index 20 to 39, with the "03104"
     * rule) whatever the card type, then looks up its BusCardInfo row. It sends a command built
     * from a fixed prefix, the row's amount turned into hex by hexadecimalRechargeValue, and a
     * tail chosen by city: a fixed string for "isDuYun", the row's PosId for "isXingYi" and
     * "isTongRen", and another fixed string otherwise. Returns an empty string when the read is
     * short, the row is missing, the reply is too short or the database throws.
     */
    private String getNowCardSeq() {
        String cardSeq = "";
        NfcReader nfcReader = NfcReader.getInstance();
        String readCardId = nfcReader.send("00B095001E");
        if (readCardId == null || readCardId.length() < 40) {
            return cardSeq;
        }

        String cardId = readCardId.substring(20, 40);
        if (cardId.substring(0, 5).equals("03104")) {
            cardId = cardId.substring(1, cardId.length());
        }
        String cardCity = SpUtils.getInstance().getString("busCardCity", "");
        DbManager builder = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
            BusCardInfo busCardInfo = builder.findById(BusCardInfo.class, cardId);
            if (busCardInfo != null) {
                String transAmount = BusCardHelpUtils.hexadecimalRechargeValue(busCardInfo.getTransAmount());
                String readChargSeq;
                if ("isDuYun".equals(cardCity)) {
                    String date6 = "100000000001";
                    readChargSeq = nfcReader.send("805000020B01" + transAmount + date6);
                } else if ("isXingYi".equals(cardCity) || "isTongRen".equals(cardCity)) {
                    String terminate = busCardInfo.getPosId();
                    readChargSeq = nfcReader.send("805000020B01" + transAmount + terminate);
                } else {
                    String date6 = "995006295236";
                    readChargSeq = nfcReader.send("805000020B01" + transAmount + date6);
                }
                // Characters 8 to 11 of the reply are the four hex digits the caller parses; a
                // reply of 12 characters or fewer leaves the result empty.
                if (readChargSeq.length() > 12) {
                    cardSeq = readChargSeq.substring(8, 12);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cardSeq;
    }


    /**
     * Sets isWriteCard to true, updating only that column, then posts a RechargeSuccessBean with
     * no fields set. Both callbacks hide the progress and open RechargeInfoActivity, so the
     * server's answer does not change the screen. The request sits inside the try, so a
     * DbException from the lookup skips the request and any navigation without a message.
     */
    private void chargeSuccess(String cardId1) {
        DbManager builder = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
        //交易成功，写卡标识为true
        BusCardInfo busCardInfo = builder.findById(BusCardInfo.class, cardId1);
        if (busCardInfo != null) {
            busCardInfo.setWriteCard(true);
            builder.update(busCardInfo, "isWriteCard");
        }
        RechargeSuccessBean rechargeRecordBean =  new RechargeSuccessBean();
              CustomProgress.showNoTitle(WriteCardPeddingActivity.this, "请稍等...", false, null);

            BusCardHttpRequest.rechargeSuccessBusCard(rechargeRecordBean, new BusCardBaseRequestCallback<String>() {
                @Override
                public void error(String errorMsg) {
                    CustomProgress.hideProgress();

                    Intent intent = new Intent(WriteCardPeddingActivity.this, RechargeInfoActivity.class);
                    startActivity(intent);
                    finish();

                }

                @Override
                public void success(String result) {
                    CustomProgress.hideProgress();

                    Intent intent = new Intent(WriteCardPeddingActivity.this, RechargeInfoActivity.class);
                    startActivity(intent);
                    finish();

                }


            });
        } catch (DbException e) {
        }
    }

    /**
     * Sets isWriteCard to false, and database errors here are only printed while reporting goes
     * on. It then reports by city: "isTongRen" and "isXingYi" send the saved pending fields
     * through rechargeSuccessBusCard, and other cities send a RechargeFailBean built from this
     * tap.
     */
    private void chargeFailure(String cardId, SpUtils spUtils, String hexString, String pending) {
        //交易失败，写卡标识为false
        DbManager builder = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
            BusCardInfo busCardInfo = builder.findById(BusCardInfo.class, cardId);
            if (busCardInfo != null) {
                busCardInfo.setWriteCard(false);
                builder.update(busCardInfo, "isWriteCard");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        String cardCity1 = spUtils.getString("busCardCity", "");
        // split takes a regex, so '$' is escaped. weijueInfo is split for every city, so it must
        // not be null, and the first branch reads indexes 0 to 3, so it needs at least four
        // fields.
        String[] s = weijueInfo.split("\\$");
        if ("isTongRen".equals(cardCity1) || "isXingYi".equals(cardCity1)) {
            RechargeSuccessBean rechargeRecordBean =  new RechargeSuccessBean();
            rechargeRecordBean.setQuestKey(s[0]);
            rechargeRecordBean.setTrapInstruction(s[1]);
            rechargeRecordBean.setTrapInstructionResult(s[2]);
            rechargeRecordBean.setTrapInstructionStatus(s[3]);

            CustomProgress.showNoTitle(WriteCardPeddingActivity.this, "请稍等...", false, null);


            BusCardHttpRequest.rechargeSuccessBusCard(rechargeRecordBean, new BusCardBaseRequestCallback<String>() {
                @Override
                public void error(String errorMsg) {

                    CustomProgress.hideProgress();
                    Toast.makeText(WriteCardPeddingActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result) {

                    CustomProgress.hideProgress();
                    CardResult cardResult2 = GsonTransUtils.transToBean(result, CardResult.class);

                    // A successful answer ends on WriteCardFailedActivity. If the server reports
                    // "该笔交易已成功", a new copy of this screen is started while this one stays open;
                    // any other message only hides the progress.
                    if (cardResult2.isSuccess()) {
                        Intent intent = new Intent(WriteCardPeddingActivity.this, WriteCardFailedActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (TextUtils.equals(cardResult2.getMsg(), "该笔交易已成功")) {
                            Intent intent = new Intent(WriteCardPeddingActivity.this, WriteCardPeddingActivity.class);
                            startActivity(intent);

                        }
                    }

                }


            });


        } else {
            RechargeFailBean rechargeRecordBean =new RechargeFailBean();
            rechargeRecordBean.setQuestKey("00");
            // The instruction is rebuilt from a fixed prefix, the next sequence in hexString and a
            // fixed suffix. The raw isPending reply goes in as its result, with status "fail".
            rechargeRecordBean.setTrapInstruction("805A000202" + hexString + "08");
            rechargeRecordBean.setTrapInstructionResult(pending);
            rechargeRecordBean.setTrapInstructionStatus("fail");
            CustomProgress.showNoTitle(WriteCardPeddingActivity.this, "请稍等...", false, null);

            BusCardHttpRequest.rechargeFailedBusCard(rechargeRecordBean, new BusCardBaseRequestCallback<String>() {
                @Override
                public void error(String errorMsg) {
                    CustomProgress.hideProgress();
                    Toast.makeText(WriteCardPeddingActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result) {

                    CustomProgress.hideProgress();

                    CardResult cardResult2 = GsonTransUtils.transToBean(result, CardResult.class);

                    // Same outcome handling as the other city branch.
                    if (cardResult2.isSuccess()) {
                        Intent intent = new Intent(WriteCardPeddingActivity.this, WriteCardFailedActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (TextUtils.equals(cardResult2.getMsg(), "该笔交易已成功")) {
                            Intent intent = new Intent(WriteCardPeddingActivity.this, WriteCardPeddingActivity.class);
                            startActivity(intent);

                        }
                    }
                }


            });



        }

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean isToolbar() {
        return true;
    }
}
