package com.obnelia.yuerdashi.model2;

/**
 * The data of a reward payment answer. The same answer serves Alipay and WeChat, so it carries the
 * fields of both: those of an Alipay order text and those of a WeChat pay request. WechatAlipayUtil
 * reads the fields by name.
 */
public class PayMentModel {

    private String partner;//合作者身份id
    private String seller;//收款账号
    private String outTradeNo;//商户订单号
    private String subject;//商品名称
    private String body;//商品详情
    private String totalFee;//金额（元）
    private String notifyUrl;//异步通知地址
    private String appId;//应用id
    private String partnerId;//商户号
    private String prepayId;//预支付交易会话id
    private String nonceStr;//随机串
    private String timeStamp;//时间戳
    private String packageValue;//扩展字段
    private String sign;//签名
}
