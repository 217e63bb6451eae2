package com.obnelia.yuerdashi.model;

/**
 * A place where an expert sees patients.
 */
public class ServiceLocation {

    private int locationId;//地点id
    private String locationInfo;//地址
    /**
     * Keep the spelling diatance, since callers use getDiatance. The value is text, not a number.
     */
    private String diatance;//距离（公里）

    public int getLocationId() {
        return locationId;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public String getDiatance() {
        return diatance;
    }
}
