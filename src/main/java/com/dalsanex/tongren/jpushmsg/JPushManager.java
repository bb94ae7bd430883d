/*
 * Wraps the JPush SDK: initialization with debug logging, stopping and resuming the push service,
 * and a one-time alias and tag registration. A successful registration stores true under
 * "jpush_alias" in SpUtils, and setAlias skips the SDK call while that flag is true. A 6002
 * timeout posts message 1017 carrying the alias to the static handler one minute later, and the
 * handler calls setAlias again. Retries therefore repeat until a success or another error code.
 * startJPush resumes push only when the SDK reports no connection and the stored "msgStates" is
 * 1011.
 */
package com.dalsanex.tongren.jpushmsg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SpUtils;

import java.util.Set;

public class JPushManager {

    private static final String TAG = "ContentValues";

    /**
     * Runs the SDK result callback. Code 0 sets the persisted flag that stops further calls, 6002
     * schedules a retry, and every other code is only logged.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    SpUtils.getInstance().save(ContextUtil.getContext(), "jpush_alias", true);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    //延迟60秒来调用Handler设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1017, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and that is where the delayed retry runs.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1017:
                    Log.d(TAG, "Set alias in handler.");
                    JPushManager.setAlias((String) msg.obj, null);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * 停止推送服务
     */
    public static void stopJPush() {
        LogUtils.logi("JPushManager::stopJPush ", "stopJPush");
        // Only calls stopPush when the SDK does not already report push as stopped.
        if (!JPushInterface.isPushStopped(ContextUtil.getContext())) {
            LogUtils.logi("JPushManager::stopJPush ", "JPush is stop");
            JPushInterface.stopPush(ContextUtil.getContext());
        }
    }

    /**
     * 推送未连接且消息通知开关开启时恢复推送
     */
    public static void startJPush() {
        if (!JPushInterface.getConnectionState(ContextUtil.getContext())) {
            // The default of 1011 means a user with no stored setting gets push resumed. Any other
            // stored value leaves it stopped.
            int noticeState = SpUtils.getInstance().getInt(ContextUtil.getContext(), "msgStates", 1011);
            if (1011 == noticeState) {
                LogUtils.logi("JPushManager::startJPush ", "startJPush");
                JPushInterface.resumePush(ContextUtil.getContext());
            } else {
                LogUtils.logi("JPushManager::startJPush ", "noticeState-----------");
            }
        }
    }

    /**
     * 初始化极光推送
     */
    public static void initJPush() {
        //开启调试日志
        JPushInterface.setDebugMode(true);
        JPushInterface.init(ContextUtil.getContext());
    }

    /**
     * 初始化极光推送
     */
    public static void initJPush(Context context) {
        //开启调试日志
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
    }

    /**
     * 尚未设置成功时设置别名和标签
     *
     * @param alias 设置别名
     */
    public static void setAlias(String alias, Set<String> tag) {
        System.out.println("alias---" + alias);
        // Because of this check, a new alias is not sent once a previous call has succeeded,
        // unless something resets "jpush_alias".
        if (!SpUtils.getInstance().getBoolean(ContextUtil.getContext(), "jpush_alias", false)) {
            JPushInterface.setAliasAndTags(ContextUtil.getContext(), alias, tag, mAliasCallback);
        }
    }
}
