/* Stand-in for the WeChat SDK's share request and answer: plain holders. Written from this app's calls. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        /** 0 a chat, 1 the moments. */
        public int scene;

        public Req() {
        }
    }

    public static class Resp extends BaseResp {
    }
}
