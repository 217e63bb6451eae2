/*
 * Holds the payment parameters for a tip, shared by the Alipay and WeChat flows, with every field
 * kept as a String and exposed only through getters. Nothing in the class assigns any field, so
 * the values come from whatever populates the object. Some fields apply to one flow and some to
 * the other, and the ones a flow does not use stay null.
 */
package com.obnelia.yuerdashi.model2;

/**
 * 打赏支付信息（支付宝、微信共用）
 */
public class PayMentModel {

    private String partner;//合作者身份id
    private String seller;//收款账号
    private String outTradeNo;//商户订单号
    private String subject;//商品名称
    private String body;//商品详情
    /**
     * The amount is text in yuan rather than a number, so any sum or comparison must parse it
     * first.
     */
    private String totalFee;//金额（元）
    private String notifyUrl;//异步通知地址
    private String appId;//应用id
    private String partnerId;//商户号
    private String prepayId;//预支付交易会话id
    private String nonceStr;//随机串
    private String timeStamp;//时间戳
    private String packageValue;//扩展字段
    private String sign;//签名

    public String getPartner() {
        return partner;
    }

    public String getSeller() {
        return seller;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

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
