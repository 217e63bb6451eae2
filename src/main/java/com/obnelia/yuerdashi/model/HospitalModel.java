package com.obnelia.yuerdashi.model;

/**
 * A hospital in the booking list and the search prompt.
 */
public class HospitalModel {

    private int hospitalId;//医院id
    private String hospitalName;//医院名称
    private String address;//地址
    /**
     * Distance as text, not a number.
     */
    private String km;//距离（公里）

    public int getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getAddress() {
        return address;
    }

    public String getKm() {
        return km;
    }
}
