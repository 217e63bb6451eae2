package com.obnelia.yuerdashi.wechatalipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.extras.sns.config.SnsConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.PayMentModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 微信、支付宝支付参数。
 * 订单参数来自服务器应答（AliOrderInfo / WeChatOrderInfo / PayMentModel），按字段名读取。
 * 支付宝：getOrderInfo 拼出订单串，sign 给出签名（服务器已签名时用其签名，否则用应答中的私钥签名），
 * 调用方再拼上 sign 与 getSignType 交给支付 SDK。微信：payByWechat 发出支付请求，结果由微信回调经 EventBus 送达。
 */
public class WechatAlipayUtil {

    /** 支付宝订单串中各参数的顺序；每项为参数名及服务器字段的其他写法 */
    private static final String[][] ALI_KEYS = {
            {"partner"},
            {"seller_id", "sellerId", "seller"},
            {"out_trade_no", "outTradeNo", "orderNo", "orderNumber"},
            {"subject"},
            {"body"},
            {"total_fee", "totalFee", "price"},
            {"notify_url", "notifyUrl", "notifyURL"},
            {"service"},
            {"payment_type", "paymentType"},
            {"_input_charset", "inputCharset"},
            {"it_b_pay", "itBPay"},
            {"return_url", "returnUrl"},
    };

    /** 服务器未给出时使用的默认值（移动快捷支付的固定参数） */
    private static final String[][] ALI_DEFAULTS = {
            {"service", "mobile.securitypay.pay"},
            {"payment_type", "1"},
            {"_input_charset", "utf-8"},
            {"it_b_pay", "30m"},
    };

    private static final Gson GSON = new Gson();

    /** 最近一次订单的签名相关数据 */
    private static String sOrderInfo;
    private static String sServerSign;
    private static String sPrivateKey;
    private static String sSignType;

    public static String getOrderInfo(AliOrderInfo info) {
        return buildOrderInfo(toJson(info));
    }

    public static String getOrderInfo(PayMentModel info) {
        return buildOrderInfo(toJson(info));
    }

    /**
     * 订单串签名，签名失败或没有签名依据时返回空串
     */
    public static synchronized String sign(String content) {
        if (content == null) {
            return "";
        }
        if (content.equals(sOrderInfo) && !TextUtils.isEmpty(sServerSign)) {
            return sServerSign;
        }
        if (TextUtils.isEmpty(sPrivateKey)) {
            return "";
        }
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(sPrivateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 签名方式参数，如 sign_type="RSA"
     */
    public static synchronized String getSignType() {
        return "sign_type=\"" + (TextUtils.isEmpty(sSignType) ? "RSA" : sSignType) + "\"";
    }

    public static void payByWechat(Activity activity, WeChatOrderInfo info) {
        sendWechatPay(activity, toJson(info));
    }

    public static void payByWechat(Activity activity, PayMentModel info) {
        sendWechatPay(activity, toJson(info));
    }

    private static void sendWechatPay(Activity activity, JsonObject order) {
        if (activity == null || order == null) {
            return;
        }
        String appId = field(order, "appid", "appId", "app_id");
        if (TextUtils.isEmpty(appId)) {
            appId = SnsConfig.CONSUMER_WEIXIN_APPID;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = field(order, "partnerid", "partnerId", "partner_id");
        req.prepayId = field(order, "prepayid", "prepayId", "prepay_id");
        String packageValue = field(order, "package", "packageValue", "packageName");
        req.packageValue = TextUtils.isEmpty(packageValue) ? "Sign=WXPay" : packageValue;
        req.nonceStr = field(order, "noncestr", "nonceStr", "nonce_str");
        req.timeStamp = field(order, "timestamp", "timeStamp", "time_stamp");
        req.sign = field(order, "sign", "paySign");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        api.sendReq(req);
    }

    private static synchronized String buildOrderInfo(JsonObject order) {
        sOrderInfo = null;
        sServerSign = null;
        sPrivateKey = null;
        sSignType = null;
        if (order == null) {
            return "";
        }
        String orderInfo = field(order, "orderInfo", "payInfo", "orderString");
        if (TextUtils.isEmpty(orderInfo)) {
            StringBuilder builder = new StringBuilder();
            for (String[] names : ALI_KEYS) {
                String value = field(order, names);
                if (value == null) {
                    value = defaultValue(names[0]);
                }
                if (value == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(names[0]).append("=\"").append(value).append('"');
            }
            orderInfo = builder.toString();
        }
        sOrderInfo = orderInfo;
        sServerSign = field(order, "sign");
        sPrivateKey = field(order, "rsa_private", "rsaPrivate", "privateKey", "private_key");
        sSignType = field(order, "sign_type", "signType");
        return orderInfo;
    }

    private static String defaultValue(String name) {
        for (String[] pair : ALI_DEFAULTS) {
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    private static JsonObject toJson(Object model) {
        if (model == null) {
            return null;
        }
        JsonElement element = GSON.toJsonTree(model);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** 按给出的字段名依次查找，返回第一个非空的值 */
    private static String field(JsonObject order, String... names) {
        for (String name : names) {
            JsonElement value = order.get(name);
            if (value != null && !value.isJsonNull()) {
                String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                if (text.length() > 0) {
                    return text;
                }
            }
        }
        return null;
    }
}
