// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer: errCode 0 done, -1 failed, -2 cancelled by the user. */
public abstract class BaseResp {
    public int errCode;

    /** The answer codes the app tells apart. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public abstract int getType();
}
