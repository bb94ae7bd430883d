// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
// Plain: there is no WeChat app on the device, so nothing can be sent and nothing comes back.
// A share (SendMessageToWX.Req) made while a package com.tencent.mm is installed is taken and
// answered as WeChat answers: it starts the app's <package>.wxapi.WXEntryActivity, whose
// handleIntent hands the answer to onResp. Nothing is shared from here, so the answer is
// ERR_USER_CANCEL (not shared), as when the user leaves WeChat's share page.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private static final String EXTRA_RESP_TYPE = "stub_wx_resp_type";
    private static final String EXTRA_RESP_ERRCODE = "stub_wx_resp_errcode";
    private static final String EXTRA_RESP_TRANSACTION = "stub_wx_resp_transaction";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req) || !weChatPresent(context)) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_RESP_TYPE, req.getType());
                answer.putExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                answer.putExtra(EXTRA_RESP_TRANSACTION, ((SendMessageToWX.Req) req).transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != SendMessageToWX.TYPE) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static boolean weChatPresent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
