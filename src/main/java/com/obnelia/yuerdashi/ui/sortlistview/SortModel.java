/*
 * Mutable value object with a no-argument constructor and getters and setters; pId, pName and
 * cityLocation have getters but no setters here, so an instance built through this class keeps
 * them at 0, null and false.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import java.util.List;

/**
 * 城市选择的城市（sortLetters 为拼音首字母），或分组行（sortLetters 为分组标题，城市在 itemList 中）
 */
public class SortModel {

    private int cId;
    private int pId;
    private String pName;
    private boolean cityLocation;
    private String cityName;
    private String sortLetters;
    /**
     * Kept by reference as passed to setItemList, not copied, so later changes to the caller's
     * list show through getItemList.
     */
    private List<SortModel> itemList;

    public SortModel() {
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public int getpId() {
        return pId;
    }

    public String getpName() {
        return pName;
    }

    /** 是否为城市本身（否则为其所在省份 pId、pName） */
    public boolean isCityLocation() {
        return cityLocation;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<SortModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<SortModel> itemList) {
        this.itemList = itemList;
    }
}
