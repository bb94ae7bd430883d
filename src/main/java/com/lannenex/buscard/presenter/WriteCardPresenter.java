/*
 * Drives an NFC bus-card recharge write. readBusCard checks a tapped card against the stored card
 * id and its local record. It then either settles an earlier write from the card's sequence number
 * or pending counter, or asks the server for a write key through requestWriteKey. That key goes to
 * the card via nfcCard.writeCard, which calls back WriteCardSuccess, WriteCardError or
 * WriteCardPedding on this object. Those callbacks set the isWriteCard flag of the BusCardInfo row
 * keyed by the stored cardId and report the result to the server, and each reply reaches the view
 * through mView.
 */
package com.lannenex.buscard.presenter;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.CardResult;
import com.lannenex.buscard.bean.RechargeFailBean;
import com.lannenex.buscard.bean.RechargeSuccessBean;
import com.lannenex.buscard.bean.RequestRechargeBean;
import com.lannenex.buscard.contract.WriteCardConstant;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.lannenex.buscard.nfc.WriteCardCallback;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class WriteCardPresenter extends WriteCardConstant.Presenter implements WriteCardCallback {
    /**
     * Card handle from the latest readBusCard; the requestWriteKey callback writes to it, so
     * readBusCard must run before any key request.
     */
    private NfcBusCard nfcCard;

    /**
     * Handles one tag intent; intents with another action are ignored. reallyNumber, when
     * non-empty, must be a decimal integer and feeds the pending-counter query. Any case not
     * settled below falls through to a new write-key request: empty sequence numbers, empty
     * reallyNumber, no local record, or a DbException.
     */
    public void readBusCard(Intent intent, String reallyNumber) {
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            return;
        }
        Tag iso4 = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        nfcCard = BusCardHelpUtils.getNfcBusCard(iso4);
        // Only cards that pass this check are processed; any other card leaves the intent dropped
        // with no feedback to the user.
        boolean quest = BusCardHelpUtils.checkNfcBusCardOfQuestKey(nfcCard);

        if (quest) {
            Card cardInfo = nfcCard.getRequestKeyCardInfo(iso4);
            if (cardInfo == null) {
                Toast.makeText(mContext, "请重新拍卡", Toast.LENGTH_SHORT).show();
                return;
            }
            String cardId = cardInfo.getCardId();
            SpUtils spUtils = SpUtils.getInstance();
            String spCardId = spUtils.getString("cardId", "");
            // The card must be the one whose id was saved under "cardId"; a different card stops
            // here, before any database or network work.
            if (!cardId.equals(spCardId)) {
                Toast.makeText(mContext, "卡号不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
            try {
                // The local record is keyed by card id, the same key WriteCardSuccess and
                // WriteCardError later read from preferences.
                BusCardInfo busCardInfo = db.findById(BusCardInfo.class, cardId);
                nfcCard.getRequestKeyCardInfo(null);
                if (busCardInfo != null) {
                    String spCardSeq = spUtils.getString("cardSeq", "");
                    String cardSeq = busCardInfo.getCardSeq();
                    // Both sequence strings must be non-empty decimal integers; parseInt throws
                    // NumberFormatException otherwise, and the catch below handles only
                    // DbException.
                    if (!TextUtils.isEmpty(spCardSeq) && !TextUtils.isEmpty(cardSeq)) {
                        int spCardSeqInt = Integer.parseInt(spCardSeq);
                        int cardSeqInt = Integer.parseInt(cardSeq);
                        // A saved sequence number that differs from the record's counts as a
                        // finished write, so success is confirmed without touching the card or the
                        // record.
                        if (spCardSeqInt != cardSeqInt) {
                            //写卡成功，直接确认
                            RechargeSuccessBean bean = new RechargeSuccessBean();
                            writeCardConfirm(bean);
                            return;
                        } else {
                            if (!TextUtils.isEmpty(reallyNumber)) {
                                // The counter queried is one past the decimal reallyNumber, written
                                // as four hex digits. For example "41" becomes 42 and then "002a",
                                // and "9" becomes "000a".
                                int reallyNum = Integer.parseInt(reallyNumber);
                                reallyNum = reallyNum + 1;
                                String currentNum = String.format("%04x", reallyNum);
                                // An empty reply means the card gave no answer, so the user is
                                // asked to tap again and nothing is recorded.
                                String pendingResult = nfcCard.isPending(currentNum);
                                if (TextUtils.isEmpty(pendingResult)) {
                                    Toast.makeText(mContext, "请再次贴卡", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // A reply containing "9000" counts as a completed write: the
                                // record is marked written and success is confirmed to the server.
                                if (pendingResult.contains("9000")) {
                                    //写卡成功
                                    busCardInfo.setWriteCard(true);
                                    db.update(busCardInfo, "isWriteCard");
                                    RechargeSuccessBean bean = new RechargeSuccessBean();
                                    writeCardConfirm(bean);
                                } else {
                                    //写卡失败
                                    busCardInfo.setWriteCard(false);
                                    db.update(busCardInfo, "isWriteCard");
                                    RechargeFailBean failBean = new RechargeFailBean();
                                    failBean.setQuestKey("00");
                                    // The failure report carries the query instruction built from
                                    // the same hex counter plus the raw reply, so the server sees
                                    // what was sent and what came back.
                                    failBean.setTrapInstruction("805A000202" + currentNum + "08");
                                    failBean.setTrapInstructionResult(pendingResult);
                                    failBean.setTrapInstructionStatus("fail");
                                    mModel.writeCardFailed(failBean, new BusCardBaseRequestCallback<String>() {
                                        @Override
                                        public void success(String s) {
                                            CustomProgress.hideProgress();
                                            mView.writeCardFailed(s);
                                        }

                                        @Override
                                        public void error(String error) {
                                            CustomProgress.hideProgress();
                                            Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Once the pending query has an answer, the flow ends here and no
                                // new key is requested.
                                return;
                            }
                        }
                    }
                } else {
                    // With no local record the user is told, but the code still goes on to request
                    // a write key below.
                    Toast.makeText(mContext, "当前交易记录为空", Toast.LENGTH_SHORT).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The progress dialog stays up until a server reply or a card callback hides it.
            CustomProgress.showHasTitle(mContext, "正在写卡", "请稍后", false, null);
            RequestRechargeBean successBean = new RequestRechargeBean();
            requestWriteKey(successBean);
        }
    }

    /**
     * 向服务端请求写卡密钥，成功后写入卡内
     */
    @Override
    public void requestWriteKey(RequestRechargeBean bean) {
        // Only a CardResult whose isSuccess() is true leads to a card write. A failed result shows
        // its msg, and a network error shows a retry toast, both after hiding progress.
        mModel.requestWriteKey(bean, new BusCardBaseRequestCallback<String>() {
            @Override
            public void success(String s) {
                CardResult cardResult = GsonTransUtils.transToBean(s, CardResult.class);
                if (cardResult.isSuccess()) {
                    Cmd cmd = new Cmd();
                    SpUtils spUtils = SpUtils.getInstance();
                    String cityCode = spUtils.getString("busCardCity", "");
                    // For these two city codes msg holds three comma-separated parts: key, txndate
                    // and txntime, with the last two saved in preferences. For example "K,D,T"
                    // gives key K. Fewer than three parts throw ArrayIndexOutOfBoundsException.
                    if (cityCode.equals("isZunYi") || cityCode.equals("isGuiYang")) {
                        String msg = cardResult.getMsg();
                        String[] strings = msg.split(",");
                        cmd.setKey(strings[0]);
                        spUtils.save("txndate", strings[1]);
                        spUtils.save("txntime", strings[2]);
                    } else {
                        cmd.setKey(cardResult.getMsg());
                    }
                    //将密文写入卡内
                    nfcCard.writeCard(cmd, null, WriteCardPresenter.this);
                } else {
                    CustomProgress.hideProgress();
                    Toast.makeText(mContext, cardResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String s) {
                CustomProgress.hideProgress();
                Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 写卡成功接口提交：
     */
    private void writeCardConfirm(RechargeSuccessBean bean) {
        // Both the server reply and a network error are passed to mView.writeCardSuccess, so the
        // view takes its success path either way.
        mModel.writeCardConfirm(bean, new BusCardBaseRequestCallback<String>() {
            @Override
            public void success(String s) {
                CustomProgress.hideProgress();
                mView.writeCardSuccess(s);
            }

            @Override
            public void error(String error) {
                CustomProgress.hideProgress();
                mView.writeCardSuccess(error);
            }
        });
    }

    /**
     * 写卡确认失败接口
     */
    private void writeCardConfirmFailed(RechargeSuccessBean bean) {
        // Stops when no model is attached; the toast is shown only if a context is still set.
        if (null == mModel) {
            if (null != mContext) {
                Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Posts the bean to the confirm endpoint but routes the reply to mView.writeCardFailed.
        mModel.writeCardConfirm(bean, new BusCardBaseRequestCallback<String>() {
            @Override
            public void success(String s) {
                CustomProgress.hideProgress();
                mView.writeCardFailed(s);
            }

            @Override
            public void error(String error) {
                CustomProgress.hideProgress();
                Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void WriteCardSuccess(String s) {
        // The record to mark is found by the cardId saved in preferences, not by the card just
        // written. If no record exists, the confirm is still sent.
        DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
        SpUtils spUtils = SpUtils.getInstance();
        String cardId = spUtils.getString("cardId", "");
        try {
            // A DbException here skips the confirm request below.
            BusCardInfo busCardInfo = db.findById(BusCardInfo.class, cardId);
            if (busCardInfo != null) {
                busCardInfo.setWriteCard(true);
                db.update(busCardInfo,"isWriteCard");
            }
            //写卡成功确认接口请求数据
            RechargeSuccessBean writeCardSuccess = new RechargeSuccessBean();
            writeCardConfirm(writeCardSuccess);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCardError(String s) {
        DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
        SpUtils spUtils = SpUtils.getInstance();
        String cardId = spUtils.getString("cardId", "");
        try {
            BusCardInfo busCardInfo = db.findById(BusCardInfo.class, cardId);
            if (busCardInfo != null) {
                busCardInfo.setWriteCard(false);
                db.update(busCardInfo,"isWriteCard");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // s must hold at least five '$'-separated fields: quest key, instruction, instruction
        // result, status and a city code. For example "a$b$c$d$isTongRen" takes the first branch.
        // Fewer fields throw ArrayIndexOutOfBoundsException.
        String[] split = s.split("\\$");
        // For these two city codes the four fields go in a RechargeSuccessBean to the confirm
        // endpoint via writeCardConfirmFailed. Any other code posts them as a RechargeFailBean to
        // writeCardFailed.
        if ("isTongRen".equals(split[4]) || "isXingYi".equals(split[4])) {
                RechargeSuccessBean successBean = new RechargeSuccessBean();
                successBean.setQuestKey(split[0]);
                successBean.setTrapInstruction(split[1]);
                successBean.setTrapInstructionResult(split[2]);
                successBean.setTrapInstructionStatus(split[3]);
                //写卡失败接口请求数据
                writeCardConfirmFailed(successBean);
        } else {
            //写卡失败接口请求数据
            RechargeFailBean rechargeFail = new RechargeFailBean();
            rechargeFail.setQuestKey(split[0]);
            rechargeFail.setTrapInstruction(split[1]);
            rechargeFail.setTrapInstructionResult(split[2]);
            rechargeFail.setTrapInstructionStatus(split[3]);
            mModel.writeCardFailed(rechargeFail, new BusCardBaseRequestCallback<String>() {
                @Override
                public void success(String s) {
                    CustomProgress.hideProgress();
                    mView.writeCardFailed(s);
                }

                @Override
                public void error(String error) {
                    CustomProgress.hideProgress();
                    Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void WriteCardPedding(String s) {
        // A pending write only ends the progress dialog, with no database update or server call.
        CustomProgress.hideProgress();
        mView.writeCardPending(s);
    }
}
