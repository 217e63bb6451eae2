package com.obnelia.yuerdashi.model;

/**
 * A city in the booking area picker, with the number of hospitals it has.
 */
public class CityModel {

    private int cityId;//城市id
    private String cityName;//城市名称
    /**
     * Stays 0 when the two-argument constructor is used, since it sets only id and name.
     */
    private int hospitalNum;//医院数量

    public CityModel() {
    }

    public CityModel(int cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getHospitalNum() {
        return hospitalNum;
    }
}
