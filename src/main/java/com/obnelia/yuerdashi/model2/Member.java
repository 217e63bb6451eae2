package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A family member. A Member made with a type is not a person but a tile of the member row: type 1 is
 * the 添加 tile that ends it.
 */
public class Member implements Serializable {

    /**
     * Serializable, so every field added must be serializable too. memberId has no setter, so it
     * is 0 on a Member built here.
     */
    private int memberId;//成员id
    private String name;//姓名
    private int gender;//性别 0/1/2
    /**
     * setBirthday does not check the format, so a caller must pass yyyy-MM-dd itself.
     */
    private String birthday;//生日 yyyy-MM-dd
    private String phone;//电话
    private String area;//省市区
    private int cityId;//城市id
    private String address;//详细地址
    private boolean isDefault;//是否默认成员
    private int valid;//1 资料完整
    /**
     * In seconds, so 3600 means one hour.
     */
    private int notice;//测量提醒，秒
    private boolean selected;//是否选中（本地）

    public Member() {
    }

    /**
     * Only type 1 does anything, naming the tile 添加 with memberId left at 0. Any other type gives
     * a Member whose fields are all defaults.
     */
    public Member(int type) {
        if (type == 1) {
            this.name = "添加";
        }
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getValid() {
        return valid;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public boolean selected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
