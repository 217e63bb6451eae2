/*
 * Plain holder for one work entry: head, info and time text, an int id, and play and zan counts
 * kept as strings rather than numbers, so any arithmetic or sorting on them needs the caller to
 * parse first. Every accessor reads or writes its field directly with no checks.
 */
package com.obnelia.yuerdashi.model;

public class Production {
    private String workHead;
    private String workInfo;
    private String workTime;
    private int workId;
    private String playNumber;
    private String zanNumber;

    public String getWorkHead() {
        return workHead;
    }

    public void setWorkHead(String workHead) {
        this.workHead = workHead;
    }

    public String getWorkInfo() {
        return workInfo;
    }

    public void setWorkInfo(String workInfo) {
        this.workInfo = workInfo;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public String getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(String playNumber) {
        this.playNumber = playNumber;
    }

    public String getZanNumber() {
        return zanNumber;
    }

    public void setZanNumber(String zanNumber) {
        this.zanNumber = zanNumber;
    }
}
