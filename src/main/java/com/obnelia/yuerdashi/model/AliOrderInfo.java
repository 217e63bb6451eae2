/*
 * Holds the fields of one pay order as received, each kept as text with a getter and no setter, so
 * nothing in the class can change them once set; totalFee is an amount in yuan held as a string.
 */
package com.obnelia.yuerdashi.model;

/**
 * 支付宝订单信息
 */
public class AliOrderInfo {

    private String partner;//合作者身份id
    private String seller;//收款账号
    private String outTradeNo;//商户订单号
    private String subject;//商品名称
    private String body;//商品详情
    private String totalFee;//金额（元）
    private String notifyUrl;//异步通知地址
    /**
     * The signature comes with the other fields and is held as given; the class computes no
     * signature itself.
     */
    private String sign;//服务器给出的签名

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

    public String getSign() {
        return sign;
    }
}
