/*
 * Holds one order as a row of the order list, in a single shape shared by every kind of service.
 * consultType tells the kind, and any field that kind leaves unset reads its Java default. Each
 * field has only a getter, so this class lets a row be read but never changed.
 */
package com.obnelia.yuerdashi.model2;

/**
 * An order in the order list.
 */
public class Order {

    private int orderId;//订单id
    private int orderState;//订单状态
    private String orderStateText;//状态文字
    private int consultType;//服务类型
    /**
     * multiId, multiTitle and multiUrl hold either an expert or an organization in the same three
     * fields. Apart from isExpert, nothing here tells which one it is.
     */
    private int multiId;//专家或机构id
    private String multiTitle;//专家或机构名称
    private String multiUrl;//链接
    private String goodsIcon;//商品图标
    private String goodsTitle;//商品名称
    /**
     * The price is text here, unlike the double in OrderDetails, so it is shown as given and must
     * be parsed before any sum.
     */
    private String goodsPrice;//价格
    private String expertName;//专家姓名
    private String expertIMId;//专家云信id
    private String consultTime;//服务时间
    private String consultAddress;//服务地址
    private String courseTime;//上课时间
    private String patientName;//就诊人
    private String patientAge;//年龄
    private String patientInfo;//病情
    private int IGSType;//有才类型
    private int IGSLevel;//有才级别
    private boolean isExpert;//是否专家
    /**
     * This flag is separate from isExpert: it marks an expert being changed, not the kind of
     * party.
     */
    private boolean isReplaceExpert;//是否正在更换专家

    public int getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderStateText() {
        return orderStateText;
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

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getExpertIMId() {
        return expertIMId;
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

    public String getPatientName() {
        return patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientInfo() {
        return patientInfo;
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

    public boolean isReplaceExpert() {
        return isReplaceExpert;
    }
}
