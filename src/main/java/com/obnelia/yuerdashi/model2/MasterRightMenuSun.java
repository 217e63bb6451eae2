package com.obnelia.yuerdashi.model2;

/**
 * A disease under a master menu group.
 */
public class MasterRightMenuSun {

    /**
     * No setters, so both fields keep their defaults unless filled from outside.
     */
    private int diseaseId;//疾病id
    private String diseaseName;//疾病名称

    public int getDiseaseId() {
        return diseaseId;
    }

    public String getDiseaseName() {
        return diseaseName;
    }
}
