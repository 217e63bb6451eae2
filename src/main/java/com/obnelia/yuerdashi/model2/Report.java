/*
 * Read-only holder for one talent test report: the order, test type, level, service type, status,
 * cover, icon and name, each reached through a getter.
 */
package com.obnelia.yuerdashi.model2;

/**
 * A talent test report; reportStatus 1..3.
 */
public class Report {

    private int orderId;//订单id
    private int type;//有才类型
    private int level;//级别
    private int consultType;//服务类型
    /**
     * Status code: the class doc puts it in 1..3, but nothing here checks that range.
     */
    private int reportStatus;//报告状态
    private String cover;//封面
    private String icon;//头像
    private String name;//名称

    public int getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getConsultType() {
        return consultType;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
