/*
 * Holds one order row for list screens: ids, type and state codes, cost, expert and visit details,
 * and flags. Every member only stores and returns a value except getOrderState. That method turns
 * the cancelled state 6 into a code that also carries the cancel reason, so setOrderState and
 * getOrderState do not round-trip for that state.
 */
package com.obnelia.yuerdashi.model2;

/**
 * 订单列表model
 */
public class OrderNew {
    /**
     * These five int codes default to 0. getOrderState reads orderState and cancelType together,
     * so both must be set before the state is read.
     */
    private int orderId, consultType, orderState, cancelType, level;

    /**
     * Stored as received; no rounding or currency handling happens here.
     */
    private double cost;
    private int detectionIGSType; //检测订制类型 1初级要求，2深度订制
    private int IGSOrderState; // 1待定制（待确认），2已有讲者（待付款），3已付款，等待评审，4定制评审通过，等待上线，5已下线，6已取消 ,7评审未通过
    /**
     * All ten strings are null until set. time is kept as text and is not parsed here.
     */
    private String expertName, service, time, orderDes, address, visitingperson, illnessAge, illness, imId, remarkInfo;

    private boolean isPastTime; //time display ,whether is past
    private boolean isReplaceExpert;// 用户 是否可更换

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getConsultType() {
        return consultType;
    }

    public void setConsultType(int consultType) {
        this.consultType = consultType;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Worked cases: orderState 6 with cancelType 2 returns 62, orderState 6 with cancelType 0
     * returns 0, and orderState 3 returns 3 whatever cancelType holds.
     */
    public int getOrderState() {
        //把获取到的状态转化为我们自定义的状态
        if(orderState == 6){

            if(cancelType == 1){            //取消原因 1-取消 2-专家取消 3-系统取消
                return 61;
            }else if(cancelType == 2){
                return 62;
            }else if(cancelType == 3){
                return 63;
            }else {
                // A cancelled order with an unlisted reason returns 0, the same value an unset
                // orderState returns, so callers cannot tell the two apart.
                return 0;
            }

        }else{
            // Every state other than 6 is passed through unchanged, so a raw value of 61 to 63
            // would look the same as a remapped one.
            return orderState;
        }
    }

    /**
     * Stores the raw code. Reading it back may give a different number, because getOrderState
     * remaps 6.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOrderDes() {
        return orderDes;
    }

    public void setOrderDes(String orderDes) {
        this.orderDes = orderDes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVisitingperson() {
        return visitingperson;
    }

    public void setVisitingperson(String visitingperson) {
        this.visitingperson = visitingperson;
    }

    public String getIllnessAge() {
        return illnessAge;
    }

    public void setIllnessAge(String illnessAge) {
        this.illnessAge = illnessAge;
    }

    public String getIllness() {
        return illness;
    }

    public void setIllness(String illness) {
        this.illness = illness;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    /**
     * Returns the raw reason, unlike getOrderState, which folds the reason into the state.
     */
    public int getCancelType() {
        return cancelType;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    public String getRemarkInfo() {
        return remarkInfo;
    }

    public void setRemarkInfo(String remarkInfo) {
        this.remarkInfo = remarkInfo;
    }

    public boolean isPastTime() {
        return isPastTime;
    }

    public void setIsPastTime(boolean isPastTime) {
        this.isPastTime = isPastTime;
    }

    /**
     * 获取版权订单状态
     *
     * @return
     */
    public int getIGSOrderState() {
        // Returned as stored, with none of the remapping getOrderState applies.
        return IGSOrderState;
    }

    /**
     * 设置版权订单状态
     *
     * @param IGSOrderState
     */
    public void setIGSOrderState(int IGSOrderState) {
        this.IGSOrderState = IGSOrderState;
    }

    /**
     * 获取专家是否可更换
     *
     * @return
     */
    public boolean isReplaceExpert() {
        return isReplaceExpert;
    }

    /**
     * 判断专家是否可更换
     *
     * @param replaceExpert
     */
    public void setReplaceExpert(boolean replaceExpert) {
        // The setter name drops the is prefix, unlike setIsPastTime. Under JavaBeans naming it
        // pairs with isReplaceExpert as the single property replaceExpert.
        isReplaceExpert = replaceExpert;
    }

    /**
     * 获取专家等级
     *
     * @return 1-4  VIP专家 高级专家 主任 助理
     */
    public int getLevel() {
        return level;
    }

    /**
     * 设置专家等级
     *
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 获取定制类型
     *
     * @return 1-初级，2-深度
     */
    public int getDetectionIGSType() {
        return detectionIGSType;
    }

    /**
     * 设置定制类型
     *
     * @param detectionIGSType
     */
    public void setDetectionIGSType(int detectionIGSType) {
        this.detectionIGSType = detectionIGSType;
    }
}
