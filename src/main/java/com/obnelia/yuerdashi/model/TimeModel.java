package com.obnelia.yuerdashi.model;

/**
 * A time slot of a day; status 0 is free to book.
 */
public class TimeModel {

    private int timeId;//时间段id
    /**
     * Split at '-': "09:00-10:00" gives start "09:00" and end "10:00".
     */
    private String time;//时间段，如 09:00-10:00
    /**
     * Only 0 means free to book; every other value is not bookable.
     */
    private int status;//状态

    public int getTimeId() {
        return timeId;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
