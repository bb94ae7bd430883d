// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sends a message to a WeChat chat (scene 0) or to the timeline (scene 1). */
public class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String transaction;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
