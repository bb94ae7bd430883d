// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
// Plain: WeChat counts as installed (and supporting the API) only while a package com.tencent.mm
// is installed, which is a test's own call. A share (SendMessageToWX.Req) or a payment (PayReq)
// sent then is taken and answered as WeChat answers: it starts the app's
// <package>.wxapi.WXEntryActivity (share) or WXPayEntryActivity (pay), whose handleIntent hands
// the answer to onResp. The answer is ERR_USER_CANCEL (not shared, not paid), as when the user
// leaves WeChat's page, or what a test put in nextErrCode for the next request; a payment answered
// ERR_OK is paid to the merchant's prepay order, as WeChat's server does.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import stubs.server.PayRoutes;

public class WXAPIFactory {

    /** The errCode of the next share or payment; back to ERR_USER_CANCEL once used. */
    public static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private static final String EXTRA_RESP_TYPE = "stub_wx_resp_type";
    private static final String EXTRA_RESP_ERRCODE = "stub_wx_resp_errcode";
    private static final String EXTRA_RESP_TRANSACTION = "stub_wx_resp_transaction";

    /**
     * checkSignature is ignored here, so WeChat's app signature is never checked, as WeChat's SDK
     * does when the flag is true.
     */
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
                return weChatPresent(context);
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Only checks that WeChat is installed, while WeChat's SDK also checks that the
                // installed version supports the API.
                return weChatPresent(context);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                boolean pay = req instanceof PayReq;
                // Nothing like checkArgs runs here, so a share with no message or a payment with
                // no sign is still answered, while WeChat's SDK rejects an invalid request with
                // false.
                if (!(req instanceof SendMessageToWX.Req || pay) || !weChatPresent(context)) {
                    return false;
                }
                int errCode = nextErrCode;
                nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                if (pay && errCode == BaseResp.ErrCode.ERR_OK) {
                    PayRoutes.weChatPaid(((PayReq) req).prepayId);
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(pkg, pkg + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity")));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_RESP_TYPE, req.getType());
                answer.putExtra(EXTRA_RESP_ERRCODE, errCode);
                answer.putExtra(EXTRA_RESP_TRANSACTION, pay ? null : ((SendMessageToWX.Req) req).transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only this stub's own extras are read, so an intent sent by WeChat itself is not
                // recognised, and onReq is never called.
                final int type = intent == null ? 0 : intent.getIntExtra(EXTRA_RESP_TYPE, 0);
                BaseResp resp;
                if (type == SendMessageToWX.TYPE) {
                    SendMessageToWX.Resp share = new SendMessageToWX.Resp();
                    share.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
                    resp = share;
                } else if (type == new PayReq().getType()) {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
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
