/* Stand-in for the WeChat SDK's API object. Written from this app's calls. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    /** Hands a request (share, payment) to the WeChat app; false when it could not be handed over. */
    boolean sendReq(BaseReq req);
}
