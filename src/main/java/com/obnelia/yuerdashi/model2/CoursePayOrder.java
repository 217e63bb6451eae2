package com.obnelia.yuerdashi.model2;

/**
 * What the course and VIP pay pages show; the coupon and card change when the user picks another.
 */
public class CoursePayOrder {

    private int orderId;//订单id
    private String courseName;//名称
    private double price;//价格
    private int couponId;//优惠券id：大于0已选，-8888可选，0无
    private double couponValue;//优惠金额
    private int cardId;//预约卡id
    private double cardMoney;//预约卡金额
    private boolean isUsableCard;//是否可用预约卡

    public int getOrderId() {
        return orderId;
    }

    public String getCourseName() {
        return courseName;
    }

    public double getPrice() {
        return price;
    }

    public int getCouponId() {
        return couponId;
    }

    /**
     * Set couponValue whenever couponId changes, or the page shows the amount of the previous
     * coupon.
     */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public int getCardId() {
        return cardId;
    }

    /**
     * Same pairing for cardId and cardMoney. isUsableCard has no setter, so picking a card never
     * changes whether cards are allowed.
     */
    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public double getCardMoney() {
        return cardMoney;
    }

    public void setCardMoney(double cardMoney) {
        this.cardMoney = cardMoney;
    }

    public boolean isUsableCard() {
        return isUsableCard;
    }
}
