package com.obnelia.yuerdashi.model2;

/**
 * A child membership order. status: 0 none, 1 to 3 refund states; payType: 0 WeChat, 1 Alipay, 2 CMB.
 */
public class ChildVip {

    /**
     * Only 0 means no refund and 1 to 3 are refund states, so test status != 0 to catch any
     * refund.
     */
    private int status;//退款状态
    /**
     * 0 WeChat, 1 Alipay, 2 CMB; no other value has a meaning here.
     */
    private int payType;//支付方式
    private String icon;//图标
    private String title;//名称
    private double price;//价格
    private double payPrice;//实付
    private String orderNo;//订单号
    private String payDate;//下单时间
    private String shareIcon;//分享图标
    private String shareTitle;//分享标题
    private String shareContent;//分享内容
    private String goodsUrl;//商品地址

    public int getStatus() {
        return status;
    }

    public int getPayType() {
        return payType;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }
}
