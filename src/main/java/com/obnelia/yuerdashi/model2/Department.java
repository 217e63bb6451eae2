package com.obnelia.yuerdashi.model2;

/**
 * A department in the expert filters.
 */
public class Department {

    /**
     * Same fields as Departments, but the two are separate, non-interchangeable types.
     */
    private int departmentId;//科室id
    private String departmentName;//科室名称
    private String departmentIcon;//科室图标

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentIcon() {
        return departmentIcon;
    }
}
