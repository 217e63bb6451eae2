/* Stand-in for the WeChat SDK's answer base class: a plain holder. Written from this app's calls
 * (answers reach the app's screens through EventBus as BaseResp, compared on errCode). */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        private ErrCode() {
        }
    }

    public int errCode;

    public BaseResp() {
    }
}
