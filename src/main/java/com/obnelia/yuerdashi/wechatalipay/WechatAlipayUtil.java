/*
 * Builds Alipay order strings and WeChat pay requests from two kinds of server models, mapping the
 * same fields from each. orderInfo stores the last order string together with its server signature
 * under the class lock, and sign hands that signature back only for that exact string.
 * getOrderInfo therefore has to come before sign, and each newer order replaces the stored one.
 */
package com.obnelia.yuerdashi.wechatalipay;

import android.app.Activity;

import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.PayMentModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信、支付宝支付参数，取自服务器应答。
 * 支付宝：getOrderInfo 拼出订单串，sign 给出服务器对该订单串的签名，调用方再拼上 sign 与 getSignType 交给支付 SDK。
 * 微信：payByWechat 发出支付请求，结果由微信回调经 EventBus 送达。
 */
public class WechatAlipayUtil {

    /** 最近一次的订单串及服务器给出的签名 */
    private static String sOrderInfo;
    /**
     * Written together with sOrderInfo in orderInfo, and read with it in sign under the same class
     * lock.
     */
    private static String sSign;

    public static String getOrderInfo(AliOrderInfo info) {
        return orderInfo(info.getPartner(), info.getSeller(), info.getOutTradeNo(), info.getSubject(),
                info.getBody(), info.getTotalFee(), info.getNotifyUrl(), info.getSign());
    }

    public static String getOrderInfo(PayMentModel info) {
        return orderInfo(info.getPartner(), info.getSeller(), info.getOutTradeNo(), info.getSubject(),
                info.getBody(), info.getTotalFee(), info.getNotifyUrl(), info.getSign());
    }

    /**
     * 订单串的签名，没有时返回空串
     */
    public static synchronized String sign(String content) {
        // After getOrderInfo returns S, sign(S) gives the stored signature; sign of other text, of
        // S after another getOrderInfo, or with a null server signature gives "".
        return content != null && content.equals(sOrderInfo) && sSign != null ? sSign : "";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public static void payByWechat(Activity activity, WeChatOrderInfo info) {
        sendWechatPay(activity, info.getAppId(), info.getPartnerId(), info.getPrepayId(), info.getPackageValue(),
                info.getNonceStr(), info.getTimeStamp(), info.getSign());
    }

    public static void payByWechat(Activity activity, PayMentModel info) {
        sendWechatPay(activity, info.getAppId(), info.getPartnerId(), info.getPrepayId(), info.getPackageValue(),
                info.getNonceStr(), info.getTimeStamp(), info.getSign());
    }

    private static void sendWechatPay(Activity activity, String appId, String partnerId, String prepayId,
                                      String packageValue, String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // The API object is created and registered with the order's own appId before the request
        // is sent; the return value of sendReq is not used.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        api.sendReq(req);
    }

    private static synchronized String orderInfo(String partner, String seller, String outTradeNo, String subject,
                                                 String body, String totalFee, String notifyUrl, String sign) {
        // Values are joined unescaped inside double quotes, and a null field appears as the text
        // null.
        sOrderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + outTradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
                + "\"&notify_url=\"" + notifyUrl + "\"";
        sSign = sign;
        return sOrderInfo;
    }
}
