package com.obnelia.yuerdashi.ui.sortlistview;

import java.util.List;

/**
 * A city of the city chooser, or a group row (current location, recent, hot cities) whose
 * cities are in itemList. sortLetters is the city's pinyin initial ("A".."Z", "#") or, for a
 * group row, the group's title.
 */
public class SortModel {

    private int cId;
    private int pId;
    private String pName;
    private boolean cityLocation;
    private String cityName;
    private String sortLetters;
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

    /** True when the region is the city itself; false when it is its province (pId, pName). */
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
