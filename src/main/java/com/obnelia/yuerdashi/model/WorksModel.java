/*
 * Holds one work or video item and builds it from a JSONObject through fromJSON. The fields fall
 * into two groups: workId, workHead, workInfo, workTime, playNumber and zanNumber, which fromJSON
 * fills, and videoId, thumbnails, title, publishTime, readingCount and praiseCount, which only
 * their setters fill. Counts in the first group are strings, in the second ints.
 */
package com.obnelia.yuerdashi.model;

import org.json.JSONObject;

public class WorksModel {

    private int workId;
    private String workHead;
    private String workInfo;
    private String workTime;
    private String playNumber;
    private String zanNumber;
    /**
     * This field and the ones below it keep Java defaults (0 or null) after fromJSON, since it
     * reads none of their keys; a caller needing them must set them after parsing.
     */
    private int videoId;
    private String thumbnails;// 视频封面
    private String title;// 视频标题
    private String publishTime;// 发布时间
    private int readingCount;// 阅读数
    private int praiseCount;// 点赞数

    /**
     * Returns null for null input; otherwise a model whose six work fields come from the keys of
     * the same names.
     */
    public static WorksModel fromJSON(JSONObject json) {

        if (json == null) {
            return null;
        } else {
            WorksModel model = new WorksModel();
            try {
                // optInt gives 0 and optString an empty string for a missing key, so
                // {"workId":12,"workHead":"a"} yields workId 12, workHead "a" and empty strings
                // for the other four work fields.
                model.setWorkId(json.optInt("workId"));
                model.setWorkHead(json.optString("workHead"));
                model.setWorkInfo(json.optString("workInfo"));
                model.setWorkTime(json.optString("workTime"));
                model.setPlayNumber(json.optString("playNumber"));
                model.setZanNumber(json.optString("zanNumber"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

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

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getReadingCount() {
        return readingCount;
    }

    public void setReadingCount(int readingCount) {
        this.readingCount = readingCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

}
