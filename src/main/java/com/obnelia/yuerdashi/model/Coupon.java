package com.obnelia.yuerdashi.model;

/**
 * A coupon of the user. The texts are shown as received; couponValue is the amount taken off.
 */
public class Coupon {

    private int couponId;//优惠券id
    private String title;//标题
    /**
     * A double, so sums of amounts can carry rounding: 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double couponValue;//优惠金额
    private String moneyOff;//满减说明
    private String moneyTips;//金额文字
    private String useLimits;//使用限制
    /**
     * startTime and endTime are text and are never parsed here.
     */
    private String startTime;//生效时间
    private String endTime;//失效时间

    public int getCouponId() {
        return couponId;
    }

    public String getTitle() {
        return title;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public String getMoneyOff() {
        return moneyOff;
    }

    public String getMoneyTips() {
        return moneyTips;
    }

    public String getUseLimits() {
        return useLimits;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
