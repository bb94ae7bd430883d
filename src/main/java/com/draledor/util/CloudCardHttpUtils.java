/*
 * Sends a refund request through OnLineService, shows a progress indicator while it waits, and
 * reports the outcome to a Handler as message codes. On success the reply arrives as a Content
 * object, and its status picks the message code. On failure the error text is sent instead, so the
 * receiving Handler must tell the two kinds of payload apart by code.
 */
package com.draledor.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draledor.hce.OnLineService;
import com.draledor.proto.Content;
import com.dalsanex.tsm.util.LogUtils;

public class CloudCardHttpUtils {


    /**
     * 申请退款
     *
     * @param cmd
     * @param requestStr
     * @param context
     * @param handler
     */
    public static  void applyRefund(String cmd, String requestStr, final Context context, final Handler handler) {
        LogUtils.loge("CloudCardHttpUtils::applyRefund", "requestStr"+ requestStr);
        ProgressBarHelper.showProgress("正在为您申请退款，请稍后......", context);
        // Passing Content.class makes the callback receive a Content object, which success casts
        // directly.
        OnLineService.doHceRequest(requestStr, cmd, Content.class, new OnLineService.RequestCallBack() {

            @Override
            public void success(Object object) {
                LogUtils.loge("CloudCardHttpUtils::applyRefund", "success msg"+ object.toString());
                Content data = (Content) object;
                ProgressBarHelper.hideProgress();
                // Status "0" maps to 2042, "13" maps to 2049, and any other or empty status maps
                // to 2043; each message carries the Content as obj.
                if (!TextUtils.isEmpty(data.getStatus())) {
                    switch (data.getStatus()) {
                        case "0":
                            //申请成功
                            handler.obtainMessage(2042, data).sendToTarget();
                            break;
                        case "13":
                            handler.obtainMessage(2049, data).sendToTarget();
                            break;

                        default:
                            handler.obtainMessage(2043, data).sendToTarget();
                            break;
                    }
                } else {
                    handler.obtainMessage(2043, data).sendToTarget();
                }

            }


            @Override
            public void fail(String msg) {
                LogUtils.loge("FictitiousActivity::applyRefund", "fail msg"+msg);
                handler.obtainMessage(2055, msg).sendToTarget();
            }
        });
    }
}
