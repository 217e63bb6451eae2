package com.obnelia.yuerdashi.model2;

/**
 * A disease type filter, or a tab made on the phone with a type code and a name.
 */
public class DiseaseType {

    /**
     * There is no constructor taking values, so a phone-made tab is built through the two setters.
     */
    private int diseaseType;//类型
    private String diseaseTypeName;//名称

    public int getDiseaseType() {
        return diseaseType;
    }

    public void setDiseaseType(int diseaseType) {
        this.diseaseType = diseaseType;
    }

    public String getDiseaseTypeName() {
        return diseaseTypeName;
    }

    public void setDiseaseTypeName(String diseaseTypeName) {
        this.diseaseTypeName = diseaseTypeName;
    }
}
