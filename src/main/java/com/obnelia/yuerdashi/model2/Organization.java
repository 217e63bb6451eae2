/*
 * Holds one organization listing entry (id, name, image, address, distance text and doctor count),
 * each with a plain getter and setter and no checks.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class Organization implements Serializable{

    private String image;

    private String organizationName;

    private String address;

    /**
     * Kept as text, so any unit or formatting comes from whoever sets it; nothing here converts
     * it.
     */
    private String distance;

    private int organizationId;

    /**
     * Defaults to 0 until set and is not derived from any list.
     */
    private int doctorNum;

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDoctorNum(int doctorNum) {
        this.doctorNum = doctorNum;
    }

    public int getOrganizationId() {

        return organizationId;
    }

    public String getImage() {
        return image;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getAddress() {
        return address;
    }

    public int getDoctorNum() {
        return doctorNum;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
