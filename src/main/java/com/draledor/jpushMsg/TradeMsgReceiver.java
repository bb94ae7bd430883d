/*
 * Bridges trade push messages to the app. sendMsg first stores the trade record carried in the
 * JPush extras, then broadcasts the bundle locally, but only while Config reports a registration.
 * onReceive then posts message 2015 to the Handler that register stored. The handler is static and
 * shared, so register must run before any broadcast arrives. unRegister removes only the instance
 * that getInstance created.
 */
package com.draledor.jpushMsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.hce.ResourceMgr;
import com.draledor.util.TransUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;

/**
 * discription: 消息接收
 */
public class TradeMsgReceiver extends BroadcastReceiver {

    private static TradeMsgReceiver tradeMsgReceiver;
    private LocalBroadcastManager manager;

    private static Handler handler;

    /**
     * 收到广播后通知已注册的Handler
     * @param context 上下文
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();

        // Fires only the message code. The extras are not forwarded, so the handler has to load
        // the saved records itself.
        handler.obtainMessage(2015).sendToTarget();
    }

    public static TradeMsgReceiver getInstance() {
        if (tradeMsgReceiver == null) {
            tradeMsgReceiver = new TradeMsgReceiver();
        }
        return tradeMsgReceiver;
    }

    /**
     * description ： 注册广播
     * 注册之后，本地广播消息
     * @param tradeMsgReceiver
     * @param handler
     */
    public void register(TradeMsgReceiver tradeMsgReceiver, Handler handler) {
        TradeMsgReceiver.handler = handler;
        manager = LocalBroadcastManager.getInstance(ContextUtil.getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draledor.buscardhce.TradeMsgReceiver");
        manager.registerReceiver(tradeMsgReceiver, intentFilter);
        // This flag gates sendMsg. Before register, or after unRegister, records are still saved
        // but no broadcast goes out.
        Config.getInstance().setRegister(true);
    }

    /**
     * description : 发送广播消息
     * @param bundle
     */
    public void sendMsg(Bundle bundle) {
        // Saving comes before the registration check, so every message is stored even when nobody
        // is listening.
        saveRecord(bundle);
        if (!Config.getInstance().isRegister()) {
            return;
        }
        manager = LocalBroadcastManager.getInstance(ContextUtil.getContext());
        Intent intent = new Intent("com.draledor.buscardhce.TradeMsgReceiver");
        intent.putExtras(bundle);
        manager.sendBroadcast(intent);
    }

    /**
     * 注销广播
     */
    public void unRegister() {
        manager = LocalBroadcastManager.getInstance(ContextUtil.getContext());
        // The receiver passed to register is not stored. Only the singleton field is unregistered,
        // and the flag is cleared only when that field is set.
        if (tradeMsgReceiver != null) {
            manager.unregisterReceiver(tradeMsgReceiver);
            Config.getInstance().setRegister(false);
        }
    }

    //保存账单记录
    private void saveRecord(Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);


        LogUtils.logi("TradeMsgReceiver::saveRecord", "extras Result: " + extras);
        Logger.i("extras Result:" + extras);


        // The EXTRA_EXTRA string is mapped onto TradeDetail. Its card type then selects the record
        // file.
        TradeDetail tradeDetail = TransUtil.transToBean(extras, TradeDetail.class);
        Logger.i("tradeDetail：" + tradeDetail.toString());


        ResourceMgr res = ResourceMgr.getInstance();//保存记录
        String fileName = tradeDetail.getCardType();
        // This card-type value is stored under an empty file name instead of its own name.
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        LogUtils.logi("TradeMsgReceiver::saveRecord", "fileName: " + fileName);
        boolean isSaveSuccess = res.addTrade(tradeDetail, fileName);
        // A failed save is only logged. The broadcast in sendMsg still goes out afterwards.
        if (!isSaveSuccess) {
            Logger.e("saveRechargeRecord", "to content is error");

        }
    }
}
