/*
 * Holds the parameters of one pay request, each a string with a getter and no setter. packageValue
 * keeps the extension field under that name, and sign is held exactly as given, with nothing here
 * computing or checking it.
 */
package com.obnelia.yuerdashi.model;

/**
 * 微信支付订单信息
 */
public class WeChatOrderInfo {

    private String appId;//应用id
    private String partnerId;//商户号
    private String prepayId;//预支付交易会话id
    private String nonceStr;//随机串
    private String timeStamp;//时间戳
    private String packageValue;//扩展字段
    private String sign;//签名

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
