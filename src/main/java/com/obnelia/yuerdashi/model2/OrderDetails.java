/*
 * Holds one order in the single shape that the common details and pay pages read, whatever the
 * kind of service. Most fields have only getters. The coupon, card and member fields also have
 * setters, so a pay page can put in the user's choices while the rest stays as it came. The class
 * does no arithmetic or checks of its own, so each price, id and flag is exactly what was stored.
 */
package com.obnelia.yuerdashi.model2;

import java.util.List;

/**
 * An order as the common order details and pay pages read it. couponId is above 0 when one is chosen,
 * -8888 when some can be chosen, 0 when there is none, -1 when none may be used.
 */
public class OrderDetails {

    private int orderState;//订单状态
    private String orderStateText;//状态文字
    private String orderNo;//订单号
    private String orderTime;//下单时间
    private int consultType;//服务类型
    private int multiId;//专家或机构id
    private String multiTitle;//专家或机构名称
    private String multiUrl;//链接
    /**
     * detailId and detailUrl both point at the course, one as an id and one as an address.
     * courseType says which kind of course it is.
     */
    private int detailId;//课程id
    private String detailUrl;//课程地址
    private int courseType;//1 原生课程，2 H5课程
    /**
     * This is an int code, not a boolean like the is-fields below. Only 1 means an invite can be
     * made, so test for == 1.
     */
    private int isInvite;//1 可邀请
    private String goodsIcon;//商品图标
    private String goodsTitle;//商品名称
    /**
     * goodsPrice, actualPrice, cutMoney, couponMoney and cardMoney are separate doubles. Nothing
     * here subtracts one from another, so actualPrice is the stored figure, not a sum worked out
     * in this class.
     */
    private double goodsPrice;//价格
    private double actualPrice;//实付
    private double cutMoney;//立减
    /**
     * A value above 0 means couponMoney belongs to that coupon, while -8888, 0 and -1 each mean no
     * coupon is chosen. For example, picking coupon 12 worth 5.0 means setting couponId to 12 and
     * couponMoney to 5.0, both of them, so the id and amount agree.
     */
    private int couponId;//优惠券id
    private double couponMoney;//优惠金额
    /**
     * cardId and cardMoney change as a pair in the same way. isUsableCard tells whether a card may
     * be used at all.
     */
    private int cardId;//预约卡id
    private double cardMoney;//预约卡金额
    /**
     * memberId, name, phone and address have setters so a chosen member can be written in. Set all
     * four from the same member so they describe one person.
     */
    private int memberId;//成员id
    private String name;//成员姓名
    private String phone;//电话
    private String address;//地址
    private int expertId;//专家id
    private String expertName;//专家姓名
    private String expertIMId;//专家云信id
    private String position;//职称
    private String consultTime;//服务时间
    private String consultAddress;//服务地址
    private String courseTime;//上课时间
    private String courseAddress;//上课地址
    private String des;//服务说明
    private String patientName;//就诊人
    private String patientAge;//年龄
    private String patientInfo;//病情
    private String serviceTel;//客服电话
    private List<String> images;//图片
    private int IGSType;//有才类型
    private int IGSLevel;//有才级别
    private boolean isExpert;//是否专家
    private boolean isOnline;//是否线上服务
    private boolean isPrintReport;//是否打印报告
    private boolean isReplaceExpert;//是否正在更换专家
    private boolean isEnableRefund;//是否可退款
    private boolean isUsableCard;//是否可用预约卡
    private boolean isOverdue;//是否已过期

    public int getOrderState() {
        return orderState;
    }

    public String getOrderStateText() {
        return orderStateText;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getConsultType() {
        return consultType;
    }

    public int getMultiId() {
        return multiId;
    }

    public String getMultiTitle() {
        return multiTitle;
    }

    public String getMultiUrl() {
        return multiUrl;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getIsInvite() {
        return isInvite;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public double getCutMoney() {
        return cutMoney;
    }

    public int getCouponId() {
        return couponId;
    }

    /**
     * Keep to the values the class notes give: above 0, -8888, 0 or -1.
     */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public double getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(double couponMoney) {
        this.couponMoney = couponMoney;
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

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getExpertId() {
        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getExpertIMId() {
        return expertIMId;
    }

    public String getPosition() {
        return position;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public String getConsultAddress() {
        return consultAddress;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public String getCourseAddress() {
        return courseAddress;
    }

    public String getDes() {
        return des;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientInfo() {
        return patientInfo;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    /**
     * Returns the held list itself, not a copy, so a change to it changes this order. It reads
     * null when never set.
     */
    public List<String> getImages() {
        return images;
    }

    public int getIGSType() {
        return IGSType;
    }

    public int getIGSLevel() {
        return IGSLevel;
    }

    public boolean isExpert() {
        return isExpert;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isPrintReport() {
        return isPrintReport;
    }

    public boolean isReplaceExpert() {
        return isReplaceExpert;
    }

    public boolean isEnableRefund() {
        return isEnableRefund;
    }

    public boolean isUsableCard() {
        return isUsableCard;
    }

    public boolean isOverdue() {
        return isOverdue;
    }
}
