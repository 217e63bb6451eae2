/* Stand-in for the WeChat SDK's login (authorisation) request and answer: plain holders.
 * Written from this app's calls. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        public Req() {
        }
    }

    public static class Resp extends BaseResp {

        /** The code the app exchanges for the user's token. */
        public String code;
    }
}
