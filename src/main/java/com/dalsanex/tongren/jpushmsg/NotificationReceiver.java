/*
 * Receives JPush broadcasts and dispatches on the intent action. Custom messages whose extras
 * "type" is "04" go to TradeMsgReceiver, received notifications are stored as database rows, and
 * opened notifications are routed to an activity. The extras type drives most choices. "01"
 * reports the push id to the server and passes the order id to whichever payment or card-opening
 * activity is alive. "02" is spoken aloud and marked read when opened. "03" is stored as
 * SuggestMsg instead of NotifiMsg. Stored rows keep the JPush message id in jgMsgId, and
 * setReadTrue later finds them by that id.
 */
package com.dalsanex.tongren.jpushmsg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.draledor.buscardhce.ApplicationActivity;
import com.draledor.buscardhce.OnlineAmountActivity;
import com.draledor.buscardhce.OpenCardActivity;
import com.draledor.jpushMsg.TradeMsgReceiver;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MttsUtils;
import com.dalsanex.tongren.activity.NotifacationMsgListActivity;
import com.dalsanex.tongren.activity.NotificationActivity;
import com.dalsanex.tongren.activity.WelcomeActivity;
import com.dalsanex.tongren.bean.NotifiMsg;
import com.dalsanex.tongren.bean.PushBean;
import com.dalsanex.tongren.bean.SuggestMsg;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.fragment.MeFragment;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.DataUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.TransUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.http.HttpInterface;
import com.dalsanex.tsm.http.MyHttpUtils;
import com.dalsanex.tsm.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Fetched lazily on the first broadcast and kept for the lifetime of this receiver instance.
     */
    private NotificationManager nm;
    private String Tag = "NotificationReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtils.logi(Tag, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.logi("SSLConnSockFact", "接受到推送下来的自定义消息");
            // judgeType returns "" when the extras are missing or unparseable, so the isEmpty
            // check skips the trade dispatch in those cases.
            String judgeType = judgeType(bundle);
            if (!TextUtils.isEmpty(judgeType)) {
                if (judgeType.equals("04")) {
                    TradeMsgReceiver.getInstance().sendMsg(bundle);
                }
            }
            LogUtils.logi(Tag, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            //收到了通知
            LogUtils.logi(Tag, "接受到推送下来的通知");
            receiveNotification(bundle, context);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.logi(Tag, "用户点击打开了通知");
            openNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION.equals(intent.getAction())) {
            LogUtils.logi(Tag, "用户点击了通知栏中自定义的按钮。(SDK 3.0.0 以上版本支持)");

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            //JPush 服务的连接状态发生变化。（注：不是指 Android 系统的网络连接状态。）

            LogUtils.logi(Tag, "JPush 服务的连接状态发生变化。（注：不是指 Android 系统的网络连接状态。）");
        } else {
            LogUtils.logi(Tag, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 接收到通知
     */
    private void receivingNotification(Bundle bundle, Context context) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
        PushBean pushBean = null;
        try {
            pushBean = TransUtils.transToBean(string, PushBean.class);
            SimpleDateFormat df = new SimpleDateFormat("MM月dd HH:mm");
            NotifiMsg notifiMessage = new NotifiMsg();
            notifiMessage.setContext(message);
            notifiMessage.setTitle(title);
            notifiMessage.setType(pushBean.getType());
            notifiMessage.setUrl(pushBean.getUrl());
            notifiMessage.setTime(df.format(new Date()));
            long currentTimeMillis = System.currentTimeMillis();
            notifiMessage.setSystemtime(currentTimeMillis);
            ContextUtil.getInstance();
            String userId = ContextUtil.getUserId_2();
            notifiMessage.setUserId(userId + "");
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            notifiMessage.setJgMsgId(messageId);
            ContextUtil.getInstance().dbManager.save(notifiMessage);
        } catch (Exception e) {

        }
        String type = pushBean.getType();

        if (type != null && type.equals("02")) {
            MttsUtils.startSpeech(context, message);
        }

        // suggestNumber is only logged here. Only number is sent to the WebView.
        int number = DataUtils.getMsgNumber();
        int suggestNumber = DataUtils.getSuggestMsgNumber();

        LogUtils.logi("GztInteractJs::inforPageinfoNumber", "number: " + number);
        LogUtils.logi("GztInteractJs::inforPageinfoNumber", "suggestNumber: " + suggestNumber);
        WebViewUtils.invokeParamInt(ConfigMsg.getInstance().getWebView(), "mail", number);
    }

    private void receiveNotification(Bundle bundle, Context context) {
        Logger.t(Tag).i("bundle" + bundle.toString());
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.t(Tag).i("extras---------" + string);
        // A null bean, for example when the extras cannot be converted, ends handling before
        // anything is stored, spoken or counted.
        PushBean bean = TransUtils.transToBean(string, PushBean.class);
        if (bean == null) {
            return;
        }
        String type = bean.getType();
        final String pushinfoId = bean.getPushinfoId();
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("01")) {
                // The click report is sent only when a pushinfoId is present. It is asynchronous,
                // and both outcomes are only logged.
                if (!TextUtils.isEmpty(pushinfoId)) {
                    JsonObject json = new JsonObject();
                    json.addProperty("pushinfoId", pushinfoId);
                    json.addProperty("username", ContextUtil.getUserId_2());
                    MyHttpUtils.postString(null, "https://appserver.example:65067/appserver/pushClicks/add", json.toString(), new HttpInterface() {
                        @Override
                        public void onSuccess(String msg) {
                            Logger.t(Tag).i("onSuccess" + msg);
                        }

                        @Override
                        public void onError(String msg) {
                            Logger.t(Tag).i("onError" + msg);
                        }
                    });

                }


                // open "0" forwards the order id to OnlineAmountActivity and refreshes
                // ApplicationActivity; open "1" forwards it to OpenCardActivity. Each static
                // activity reference is null-checked, so nothing happens for an activity that is
                // not currently set.
                if (!TextUtils.isEmpty(bean.getOpen()) && !TextUtils.isEmpty(bean.getOrderid())) {
                    if (bean.getOpen().equals("0")) {
                        if (OnlineAmountActivity.onlineAmountActivity != null) {
                            OnlineAmountActivity.onlineAmountActivity.notifiyMsg(bean.getOrderid());
                        }
                        if (ApplicationActivity.activity != null) {
                            ApplicationActivity.activity.getNotification();
                        }
                    } else if (bean.getOpen().equals("1")) {
                        if (OpenCardActivity.openCardActivity != null) {
                            OpenCardActivity.openCardActivity.notifiyMsg(bean.getOrderid());
                        }
                    }
                }
            }
        }
        Logger.t(Tag).i("pushBean" + bean.toString());
        SimpleDateFormat df = new SimpleDateFormat("MM月dd HH:mm");

        try {
            // Type "03" becomes a SuggestMsg and any other non-empty type becomes a NotifiMsg. An
            // empty type stores nothing. The time text uses the "MM月dd HH:mm" pattern, while
            // systemtime keeps the epoch milliseconds.
            if (!TextUtils.isEmpty(type) && type.equals("03")) {
                Logger.t(Tag).i("AAAAAAAAAAAAAAAAAAAAAA");
                SuggestMsg notifiMessage = new SuggestMsg();
                notifiMessage.setContext(message);
                notifiMessage.setContext(message);
                notifiMessage.setTitle(title);
                notifiMessage.setType(bean.getType());
                notifiMessage.setUrl(bean.getUrl());
                notifiMessage.setPushinfoId(bean.getPushinfoId());
                notifiMessage.setUrlType(bean.getUrlType());
                notifiMessage.setTime(df.format(new Date()));
                long currentTimeMillis = System.currentTimeMillis();
                notifiMessage.setSystemtime(currentTimeMillis);
                ContextUtil.getInstance();
                String userId = ContextUtil.getUserId_2();
                // Appending "" stores the text "null" when no user id is available. The NotifiMsg
                // branch below stores the value as is.
                notifiMessage.setUserId(userId + "");
                // The JPush message id is saved so that openNotification can later find this row
                // through setReadTrue.
                String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                notifiMessage.setJgMsgId(messageId);
                Logger.t(Tag).i("userId" + userId);

                ContextUtil.getInstance().dbManager.save(notifiMessage);
            } else if (!TextUtils.isEmpty(type)) {
                NotifiMsg notifiMessage = new NotifiMsg();
                notifiMessage.setContext(message);
                notifiMessage.setTitle(title);
                notifiMessage.setType(bean.getType());
                notifiMessage.setUrl(bean.getUrl());
                notifiMessage.setPushinfoId(bean.getPushinfoId());
                notifiMessage.setUrlType(bean.getUrlType());
                notifiMessage.setTime(df.format(new Date()));
                long currentTimeMillis = System.currentTimeMillis();
                notifiMessage.setSystemtime(currentTimeMillis);
                ContextUtil.getInstance();
                String userId = ContextUtil.getUserId_2();
                notifiMessage.setUserId(userId);
                String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                notifiMessage.setJgMsgId(messageId);
                Logger.t(Tag).i("userId" + userId);

                ContextUtil.getInstance().dbManager.save(notifiMessage);
                Logger.t(Tag).i("BBBBBBBBBBBBBBBBBBBBB");
            }
        } catch (Exception e) {
            // Database or other failures are swallowed here, so speech and the badge update below
            // still run.
            Logger.t(Tag).i("CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
        }


        // Speech is on by default because "textToSpeech" defaults to "true"; only a stored value
        // other than "true" turns it off.
        String textToSpeechFlag = SpUtils.getInstance().getString(context.getApplicationContext(), "textToSpeech", "true");
        if (type != null && type.equals("02")) {
            if ("true".equals(textToSpeechFlag))
                MttsUtils.startSpeech(context, message);
        }

        // Refreshes the message count on the "me" page when that fragment is currently set.
        if (MeFragment.meFragment != null) {
            MeFragment.meFragment.setMsgNum();
        }

    }

    /**
     * 打开通知
     *
     * @param context
     * @param bundle
     */
    private void openNotification(Context context, Bundle bundle) {
        Logger.t(Tag).i("打开通知");
        String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.t(Tag).i("string" + str);
        try {
            // The bean is parsed again from the raw extras. Any exception below ends up in the
            // catch block and opens NotificationActivity; this covers a null bean and a
            // DbException from setReadTrue.
            PushBean pushBean = TransUtils.transToBean(bundle.getString(JPushInterface.EXTRA_EXTRA), PushBean.class);
            String pushinfoId = pushBean.getPushinfoId();
            if (!TextUtils.isEmpty(pushinfoId)) {
                JsonObject json = new JsonObject();
                json.addProperty("pushinfoId", pushinfoId);
                json.addProperty("username", ContextUtil.getUserId_2());
                MyHttpUtils.postString(null, "https://appserver.example:65067/appserver/pushClicks/add", json.toString(), new HttpInterface() {
                    @Override
                    public void onSuccess(String msg) {
                        Logger.t(Tag).i("onSuccess" + msg);
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.t(Tag).i("onError" + msg);
                    }
                });

            }
            String type = pushBean.getType();
            if (type != null && type.equals("02")) {
                setReadTrue(bundle);
                dealNotification(context, bundle, NotificationActivity.class);
            } else if (type != null && type.equals("03")) {
                DataUtils.deletMsg(SuggestMsg.class);
                dealNotification(context, bundle, NotificationActivity.class);
            } else {
                String url = pushBean.getUrl();
                if (url != null && url.contains("http")) {
                    setReadTrue(bundle);
                    dealNotification(context, bundle, NotificationActivity.class);
                } else {
                    dealNotification(context, bundle, NotifacationMsgListActivity.class);
                }
            }
        } catch (Exception ex) {
            dealNotification(context, bundle, NotificationActivity.class);
        }
    }

    /**
     * Finds stored NotifiMsg rows whose jgMsgId equals the opened notification's message id and
     * updates only the first match. SuggestMsg rows are not searched. A DbException propagates to
     * openNotification's catch block.
     */
    private void setReadTrue(Bundle bundle) throws DbException {
        List<NotifiMsg> listNoti = ContextUtil.getInstance().dbManager.selector(NotifiMsg.class).where("jgMsgId", "=", bundle.getString(JPushInterface.EXTRA_MSG_ID)).findAll();
        if (listNoti != null && listNoti.size() > 0) {
            LogUtils.logi("SSLConnSockFact", "listNoti.size()----- " + listNoti.size());

            NotifiMsg notifiMsg = listNoti.get(0);
            notifiMsg.setRead(true);
            ContextUtil.getInstance().dbManager.saveOrUpdate(notifiMsg);
        } else {
            LogUtils.logi("SSLConnSockFact", "没有找到数据");
        }
    }

    /**
     * 处理点击通知  封装
     *
     * @param context
     * @param bundle
     */
    private void dealNotification(Context context, Bundle bundle, Class<?> cls) {

        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // The optString result is discarded; the call only checks that the extras parse as a
            // JSON object. Null or non-JSON extras end the method without launching anything.
            new JSONObject(extras).optString("myKey");
        } catch (Exception e) {
            LogUtils.loge("SSLConnSockFact", "Unexpected: extras is not a valid json" + e);

            return;
        }

        // Resets the opened-by-notification flag before either launch path below.
        ConfigMsg.getInstance().setHasOpenNotified(false);

        // In the foreground, the target activity is started directly with the full bundle.
        // Otherwise WelcomeActivity receives "appOpenWay" = "byNotified" plus the same extras.
        // Both paths need FLAG_ACTIVITY_NEW_TASK because the receiver's context is not an
        // Activity.
        if (AppUtils.isAppOnForeground()) {
            Intent mIntent = new Intent(context, cls);
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);
            LogUtils.logi("NotificationActivity in AppisOnForeground", " start");
        } else {

            Intent i = new Intent(context, WelcomeActivity.class);
            i.putExtra("appOpenWay", "byNotified");
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    /**
     * Returns "" when the extras are missing, are not JSON, or lack a "type" key; getString throws
     * JSONException in the last two cases. A non-string "type" value is returned as its string
     * form.
     */
    private String judgeType(Bundle bundle) {
        String type = "";
        String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (string == null) {
            return type;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }
}
