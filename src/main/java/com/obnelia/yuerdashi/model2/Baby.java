/*
 * Serializable holder for a child's id, icon, name, gender code and birthday. Equality and hash
 * code depend on babyId alone, so two instances with the same id count as one in sets and as map
 * keys, even when their other fields differ.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * 宝宝
 */
public class Baby implements Serializable {
    /**
     * 宝宝id
     */
    private int babyId;
    /**
     * 宝宝头像
     */
    private String babyIcon;
    /**
     * 宝宝的名字
     */
    private String babyName;
    /**
     * 宝宝的性别
     */
    private int gender;
    /**
     * 宝宝的生日
     */
    private String birthday;

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setBabyIcon(String babyIcon) {
        this.babyIcon = babyIcon;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getBabyId() {
        return babyId;
    }

    public String getBabyIcon() {
        return babyIcon;
    }

    public String getBabyName() {
        return babyName;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * 以 babyId 判断是否为同一个宝宝
     */
    @Override
    public boolean equals(Object o) {
        // Equal ids mean equal babies; name, icon, gender and birthday are ignored, and a null or
        // non-Baby argument gives false.
        boolean flag = true;
        if (this == o)
            return flag;
        if (!(o instanceof Baby)) {
            flag = false;
            return flag;
        } else {
            Baby t = (Baby) o;
            if (this.babyId != t.babyId)
                flag = false;
            return flag;
        }
    }

    @Override
    public int hashCode() {
        // The hash is (29*id + id) << 10, that is 30*id shifted; id 2 gives 60 << 10 = 61440.
        // Large ids wrap in int arithmetic, yet equal ids still give equal hashes.
        int code = 29 * babyId;
        return (code + babyId) << 10;
    }

}
