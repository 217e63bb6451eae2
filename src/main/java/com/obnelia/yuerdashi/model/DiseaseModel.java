package com.obnelia.yuerdashi.model;

/**
 * A disease in the booking filter.
 */
public class DiseaseModel {

    /**
     * 0 when the id was not filled, since that is Java's default for an int.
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
