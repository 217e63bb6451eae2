package com.obnelia.yuerdashi.model2;

/**
 * A temperature reading of the ear thermometer with its advice.
 */
public class MdTmrRecord {

    private float degree;//温度
    private String time;//测量时间
    private String des;//说明
    private String advice;//建议
    /**
     * Hex colour with its hash, such as "#ff8800".
     */
    private String color;//颜色 #rrggbb
    private String addMachine;//添加设备图片
    /**
     * Only 1 allows contacting a doctor, so test == 1 rather than nonzero.
     */
    private int contract_doc;//1 可联系医生

    public float getDegree() {
        return degree;
    }

    public String getTime() {
        return time;
    }

    public String getDes() {
        return des;
    }

    public String getAdvice() {
        return advice;
    }

    public String getColor() {
        return color;
    }

    public String getAddMachine() {
        return addMachine;
    }

    public int getContract_doc() {
        return contract_doc;
    }
}
