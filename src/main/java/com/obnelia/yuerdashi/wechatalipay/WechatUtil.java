/*
 * Asks the WeChat SDK, created with the configured WeChat app id, whether the WeChat app is
 * installed on the device.
 */
package com.obnelia.yuerdashi.wechatalipay;

import android.app.Activity;

import com.android.extras.sns.config.SnsConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信相关检查
 */
public class WechatUtil {

    /**
     * 是否安装了微信
     */
    public static boolean checkWeChatExit(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, SnsConfig.CONSUMER_WEIXIN_APPID);
        return api.isWXAppInstalled();
    }
}
