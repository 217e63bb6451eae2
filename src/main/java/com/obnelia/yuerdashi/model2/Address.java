package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * An address. The talent test uses it as a shipping address (id, name, phone, area, address,
 * isdefault); the expert pages use it as a service address (addressId, bookStatus, bookTime). The two
 * pages spell the service address id getAddressID and getAddressId; both read the one addressId.
 */
public class Address implements Serializable {

    /**
     * id, name, phone, area, address and isdefault hold the shipping address. addressId,
     * bookStatus and bookTime hold the service address. Each use leaves the other's fields at 0,
     * false or null.
     */
    private int id;//收货地址id
    private String name;//收货人
    private String phone;//电话
    private String area;//省市区
    private String address;//详细地址
    private boolean isdefault;//是否默认地址
    private String distance;//距离，已是可显示的文本
    private int addressId;//服务地址id
    /**
     * Below 0 means not bookable and 0 means full; nothing here fixes what a value above 0 means.
     */
    private int bookStatus;//预约状态，小于0不可约，0已约满
    private String bookTime;//最近可约时间

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public boolean isdefault() {
        return isdefault;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Both getters return addressId, so renaming either breaks only the page that calls it.
     */
    public int getAddressID() {
        return addressId;
    }

    public int getAddressId() {
        return addressId;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public String getBookTime() {
        return bookTime;
    }
}
