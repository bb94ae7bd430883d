/*
 * Handles an NFC tag intent and decides whether the card goes on to the recharge check or to an
 * unfinished-order state. readBusCard validates the card through NfcBusCard, refreshes the card
 * sequence through getRequestKeyCardInfo, and records the card in the local BusCardInfo table.
 * Known cards whose isWriteCard is false and that carry a payId trigger a consumption-list query,
 * and the latest trade status picks the view call; all other cards go straight to the check.
 * getCheckCardInfo builds the check request as JSON from the Card and the values stored in
 * SpUtils, and checkOutCard posts it and passes the reply to the view. The progress dialog opened
 * at the start is hidden when the flow stops or a network callback returns.
 */
package com.lannenex.buscard.presenter;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;
import android.widget.Toast;

import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.BusCardRecordBean;
import com.lannenex.buscard.bean.CheckCardInfo;
import com.lannenex.buscard.bean.ConsumeListBean;
import com.lannenex.buscard.contract.ReadCardConstant;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.lannenex.buscard.utils.BusCardDB;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.DataConvert;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ReadCardPresenter extends ReadCardConstant.Presenter {

    public void readBusCard(Intent intent) {
        String action = intent.getAction();
        // Only tech-discovered intents are handled; any other action returns without showing
        // progress.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) return;
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        NfcBusCard nfcBusCard = BusCardHelpUtils.getNfcBusCard(detectedTag);
        //判断是否是交通卡
        if (BusCardHelpUtils.checkNfcBusCard(nfcBusCard)) {
            // The intent is kept in ContextUtil so the tag is available again after leaving the
            // recharge page.
            ContextUtil.NfcIntent = intent;
            //从写卡页面(充值页面)返回后保存起来的nfcIntent
            CustomProgress.showHasTitle(mContext, "正在验卡", "请稍后", false, null);
            //读卡余额判断
            Card cardInfo = nfcBusCard.getValidateCardInfo(detectedTag);
            if (cardInfo == null) {
                CustomProgress.hideProgress();
                return;
            }
            // An empty station means getCardParams matched none of its city codes.
            if (TextUtils.isEmpty(cardInfo.getStation())) {
                CustomProgress.hideProgress();
                Toast.makeText(mContext, "不支持该卡", Toast.LENGTH_SHORT).show();
                return;
            }
            DbManager busCardDB = BusCardDB.getBusCardDB().creatBusCardDb();
            BusCardInfo oldCardInfo = null;
            try {
                // The old record is read before getRequestKeyCardInfo runs, so it reflects the
                // stored state before this tap.
                oldCardInfo = busCardDB.findById(BusCardInfo.class, cardInfo.getCardId());
                //读公钥信息,主要是为了获取读取公钥的时候获取到的卡序
                nfcBusCard.getRequestKeyCardInfo(null);
                //从sp中获取此前读取公钥时获取到的卡序
                SpUtils spUtils = SpUtils.getInstance();
                // Only the SpUtils side effects of getRequestKeyCardInfo are used here; its
                // returned Card is discarded.
                String cardSeq = spUtils.getString("cardSeq", "");
                //如果本地没有该卡直接记录保存卡号和当前卡序
                if (oldCardInfo == null) {
                    BusCardInfo busCardInfo = new BusCardInfo();
                    busCardInfo.setCardId(cardInfo.getCardId());
                    busCardInfo.setCardSeq(cardSeq);
                    //保存数据库
                    busCardDB.saveOrUpdate(busCardInfo);
                    // A new card always goes straight to the check request.
                    String checkCardInfo = getCheckCardInfo(cardInfo, cardInfo.getCardType());
                    checkOutCard(checkCardInfo);
                } else {
                    //数据库有该卡,先替换成当前卡序,然后进行判断是显示充值界面还是去消费列表查数据
                    oldCardInfo.setCardSeq(cardSeq);
                    busCardDB.saveOrUpdate(oldCardInfo);
                    BusCardInfo busCardInfo = busCardDB.findById(BusCardInfo.class, cardInfo.getCardId());
                    System.out.println(busCardInfo);
                    // isWriteCard true means the card is not locked and goes to the check request.
                    boolean writeCard = oldCardInfo.isWriteCard();
                    if (writeCard) {
                        //未锁卡直接进入充值界面
                        String checkCardInfo = getCheckCardInfo(cardInfo, cardInfo.getCardType());
                        checkOutCard(checkCardInfo);
                    } else {
                        //锁卡了,进入消费查询页面
                        String payId = oldCardInfo.getPayId();
                        // A locked card without a payId cannot be looked up, so it also goes to
                        // the check request.
                        if (TextUtils.isEmpty(payId)) {
                            String checkCardInfo = getCheckCardInfo(cardInfo, cardInfo.getCardType());
                            checkOutCard(checkCardInfo);
                        } else {
                            BusCardRecordBean busCardRecordBean = new BusCardRecordBean();
                            busCardRecordBean.setStartPage("1");
                            busCardRecordBean.setPayId(payId);
                            // Only the first page of the consumption list for this payId is
                            // requested.
                            BusCardHttpRequest.getConsumeListData(busCardRecordBean, new BusCardBaseRequestCallback<String>() {
                                @Override
                                public void error(String error) {
                                    CustomProgress.hideProgress();
                                    Toast.makeText(ContextUtil.getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void success(String checkCardInfo) {
                                    CustomProgress.hideProgress();
                                    // A reply without results, or with an empty list, ends with
                                    // only the dialog hidden.
                                    if (checkCardInfo.contains("results")) {
                                        ConsumeListBean consumeListBean = GsonTransUtils.transToBean(checkCardInfo, ConsumeListBean.class);
                                        List<ConsumeListBean.ResultsBean> results = consumeListBean.getResults();
                                        Logger.i("消费数据" + results.toString());
                                        if (results.isEmpty()) {
                                            return;
                                        }
                                        // Only the first record's status decides the route; a
                                        // status outside the three groups below does nothing
                                        // further.
                                        String tradeStatus = results.get(0).getTradeStatus();
                                        // Finished or refunded trades allow a new check, paid or
                                        // failed trades mean the card write is unfinished, and
                                        // TRADING tells the view a trade is still running.
                                        if (tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("REFUND") || tradeStatus.equals("REFUNDING")) {
                                            String checkCardInfo1 = getCheckCardInfo(cardInfo, cardInfo.getCardType());
                                            checkOutCard(checkCardInfo1);
                                        } else if (tradeStatus.equals("PAY_SUCCESS") || tradeStatus.equals("TRADE_FAIL")) {
                                            //写卡未完成
                                            mView.writeCardNotFinish();
                                        } else if (tradeStatus.equals("TRADING")) {
                                            mView.trading();
                                        }
                                    }
                                }
                            });

                        }

                    }
                }
            } catch (DbException e) {
                // A database error stops the flow after hiding the progress dialog; no message is
                // shown.
                CustomProgress.hideProgress();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkOutCard(String checkOutCard) {
        mModel.checkOutCard(checkOutCard, new BusCardBaseRequestCallback<String>() {
            @Override
            public void error(String error) {
                CustomProgress.hideProgress();
                Toast.makeText(ContextUtil.getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String verifyCardResp) {
                CustomProgress.hideProgress();
                // The success body is matched for error markers as plain text, and only a body
                // without either marker reaches the view.
                if (verifyCardResp.contains("error_connection")) {
                    Toast.makeText(ContextUtil.getContext(), "连接错误", Toast.LENGTH_SHORT).show();
                } else if (verifyCardResp.contains("out_time")) {
                    Toast.makeText(ContextUtil.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    mView.checkOutCard(verifyCardResp);
                }


            }
        });
    }

    /**
     * 获取充值数据
     */
    public String getCheckCardInfo(Card card, String cardType) {
        CheckCardInfo checkCardInfo = new CheckCardInfo();
        checkCardInfo.setCardId(card.getCardId());
        //状态
        checkCardInfo.setCardType(cardType);
        //余额
        SpUtils spUtils = SpUtils.getInstance();
        // cardBalance holds the last value saved, which in readBusCard's flow comes from
        // getRequestKeyCardInfo when its key reply succeeded and otherwise from
        // getValidateCardInfo.
        String cardBalance = spUtils.getString("cardBalance", "");
        checkCardInfo.setSrcBal(cardBalance);
        checkCardInfo.setUserId(ContextUtil.getUserId_2());
        String expCard = card.getExpCard();
        DataConvert dataConvert = new DataConvert();
        // In readBusCard's flow expCard is the empty string set by getCardParams.
        String cString = dataConvert.dataCont(expCard);
        checkCardInfo.setExpDate(cString);
        checkCardInfo.setCardTypeNum(card.getCardTypeNum());
        String imei = PhoneUtil.getImei();
        checkCardInfo.setImeiId(imei);
        checkCardInfo.setAppId("gypt0001");
        checkCardInfo.setUid("00000000");
        String versionName = BusCardHelpUtils.getVersionName(ContextUtil.getContext());
        checkCardInfo.setVersionName(versionName);
        String publicInfo = spUtils.getString("publicInfo", "");
        checkCardInfo.setPublicInfo(publicInfo);
        // A fixed card random is sent here, not the cardRand saved by getRequestKeyCardInfo.
        String cardRand = "00000000";
        checkCardInfo.setCardRand(cardRand);
        String busCardCity = spUtils.getString("busCardCity", "");
        // Both branches copy the same stored cardKind, so the city does not change this field.
        if (busCardCity.equals("isXingYi") || busCardCity.equals("isTongRen")) {
            String cardKind = spUtils.getString("cardKind", "");
            checkCardInfo.setCardKind(cardKind);
        } else {
            //卡类型
            String cardKind = spUtils.getString("cardKind", "");
            checkCardInfo.setCardKind(cardKind);
        }
        // A city code is set only for GuiYang and ZunYi; for other cities the field is left unset.
        if (busCardCity.equals("isGuiYang")) {
            checkCardInfo.setCityCode("520100");
        } else if (busCardCity.equals("isZunYi")) {
            checkCardInfo.setCityCode("520300");
        }
        // recognitionInfo is whatever getValidateCardInfo last saved, possibly empty.
        String recognitionInfo = spUtils.getString("recognitionInfo", "");
        checkCardInfo.setRecognitionInfo(recognitionInfo);
        // GsonTransUtils serializes the filled CheckCardInfo, and the resulting JSON string is
        // what checkOutCard posts.
        return GsonTransUtils.transToJsonStr(checkCardInfo);
    }

}
