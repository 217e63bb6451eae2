/*
 * Checks whether the Alipay and WeChat payment routes are available on the device.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.android.extras.sns.config.SnsConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtils {

    /**
     * Returns what the Alipay SDK's PayTask reports for an existing account.
     */
    public static boolean checkAlipayExit(Activity activity) {
        PayTask payTask = new PayTask(activity);
        return payTask.checkAccountIfExist();
    }

    /**
     * Unlike checkAlipayExit, this is an instance method and needs a PayUtils object; it asks a
     * WeChat API built with the app id from SnsConfig whether WeChat is installed.
     */
    public boolean checkWeChatExit(Context context) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();

    }

}
