/*
 * Holds one order for the order details and pay pages. Most fields are read-only, but the coupon,
 * booking card and service address each have a setter for the id and another for the amount or
 * text, so the pay page can swap the user's choice on the same instance. Only the caller keeps
 * each pair in step. The expert is a nested Expert from the other model package.
 */
package com.obnelia.yuerdashi.model;

import com.obnelia.yuerdashi.model2.Expert;

import java.util.List;

/**
 * An order as the order details and pay pages read it. cost is text; the coupon, card and address
 * fields change when the user picks another on the pay page.
 */
public class OrderDetails {

    private int orderId;//订单id
    private int orderState;//订单状态
    private int consultType;//服务类型
    private int IGSOrderState;//有才订单状态
    /**
     * couponId and couponValue have separate setters; updating one without the other leaves an id
     * that no longer matches its amount.
     */
    private int couponId;//优惠券id
    private double couponValue;//优惠金额
    /**
     * As with the coupon, cardId and cardMoney are set separately and the caller keeps them
     * matched.
     */
    private int cardId;//预约卡id
    private double cardMoney;//预约卡金额
    /**
     * addressID and the address text also change through separate setters, so swapping the address
     * means setting both.
     */
    private int addressID;//服务地址id
    private int detectionIGSType;//检测订制类型
    private int level;//级别
    /**
     * cost is text while couponValue and cardMoney are doubles, so working out an amount to pay
     * needs cost parsed first.
     */
    private String cost;//价格
    private String address;//服务地址
    private String cardPayImage;//预约卡图片
    private String diagnoseTime;//就诊时间
    /**
     * startTime is a string in the pattern yyyy-MM-dd HH:mm:ss, so comparing times means parsing
     * it with that same pattern, for example through SimpleDateFormat.
     */
    private String startTime;//开始时间 yyyy-MM-dd HH:mm:ss
    private String illness;//病情
    private String illnessAge;//年龄
    private String imId;//专家云信id
    private String orderInfo;//订单说明
    private String orderNumber;//订单号
    private String orderTime;//下单时间
    private String phone;//电话
    private String video_icon;//视频封面
    private String video_path;//视频地址
    private String visitingperson;//就诊人
    private List<String> img;//图片
    private Expert expert;//专家
    /**
     * These two boolean fields keep the is prefix in their names, and their getters carry exactly
     * the field names.
     */
    private boolean isReplaceExpert;//是否正在更换专家
    private boolean isUsableCard;//是否可用预约卡

    public int getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getConsultType() {
        return consultType;
    }

    public int getIGSOrderState() {
        return IGSOrderState;
    }

    public int getCouponId() {
        return couponId;
    }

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

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public double getCardMoney() {
        return cardMoney;
    }

    public void setCardMoney(double cardMoney) {
        this.cardMoney = cardMoney;
    }

    public int getAddressID() {
        return addressID;
    }

    public void setAddressID(int addressID) {
        this.addressID = addressID;
    }

    public int getDetectionIGSType() {
        return detectionIGSType;
    }

    public int getLevel() {
        return level;
    }

    public String getCost() {
        return cost;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCardPayImage() {
        return cardPayImage;
    }

    public String getDiagnoseTime() {
        return diagnoseTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getIllness() {
        return illness;
    }

    public String getIllnessAge() {
        return illnessAge;
    }

    public String getImId() {
        return imId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getVideo_icon() {
        return video_icon;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVisitingperson() {
        return visitingperson;
    }

    public List<String> getImg() {
        return img;
    }

    public Expert getExpert() {
        return expert;
    }

    public boolean isReplaceExpert() {
        return isReplaceExpert;
    }

    public boolean isUsableCard() {
        return isUsableCard;
    }
}
