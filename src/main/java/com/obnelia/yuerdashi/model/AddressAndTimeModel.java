package com.obnelia.yuerdashi.model;

import java.util.List;

/**
 * One service address of an expert with the bookable time slots there.
 */
public class AddressAndTimeModel {

    /**
     * address and distance are plain text shown as received; neither is split or computed with
     * here.
     */
    private String address;//地址
    private String distance;//距离，已是可显示的文本
    /**
     * May be null when not filled; the getter hands out this same list, so a caller's edits show
     * up here.
     */
    private List<TimeModel> timeList;//该地址的时间段

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public List<TimeModel> getTimeList() {
        return timeList;
    }
}
