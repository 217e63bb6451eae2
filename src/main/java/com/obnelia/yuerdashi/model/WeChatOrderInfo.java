package com.obnelia.yuerdashi.model;

/**
 * The data of a WeChat order answer: what a WeChat pay request carries. WechatAlipayUtil reads the
 * fields by name.
 */
public class WeChatOrderInfo {

    private String appId;//应用id
    private String partnerId;//商户号
    private String prepayId;//预支付交易会话id
    private String nonceStr;//随机串
    private String timeStamp;//时间戳
    private String packageValue;//扩展字段
    private String sign;//签名
}
