package com.obnelia.yuerdashi.model;

/**
 * The data of an Alipay order answer: what goes into the order text the app signs and hands to
 * Alipay (partner, seller, out trade number, subject, body, total fee, notify url) and the server's
 * signature when it signs itself. WechatAlipayUtil reads the fields by name.
 */
public class AliOrderInfo {

    private String partner;//合作者身份id
    private String seller;//收款账号
    private String outTradeNo;//商户订单号
    private String subject;//商品名称
    private String body;//商品详情
    private String totalFee;//金额（元）
    private String notifyUrl;//异步通知地址
    private String sign;//服务器给出的签名
}
