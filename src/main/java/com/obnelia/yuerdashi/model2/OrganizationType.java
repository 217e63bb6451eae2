package com.obnelia.yuerdashi.model2;

/**
 * An organization type in the organization filters.
 */
public class OrganizationType {

    /**
     * There are no setters, so both fields hold only what the parsed data carries; a missing value
     * stays 0 or null.
     */
    private int diseaseType;//类型
    private String diseaseTypeName;//名称

    public int getDiseaseType() {
        return diseaseType;
    }

    public String getDiseaseTypeName() {
        return diseaseTypeName;
    }
}
