/*
 * Parses a server reply into a list of dated schedule entries. fromJSON2List reads a status code
 * and, only when it is 1, pairs the data object's date and status arrays index by index into new
 * TimeSchedule objects. The constructor fills only date and status, so parsed entries keep time
 * null and timeId 0 until they are set.
 */
package com.obnelia.yuerdashi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSchedule implements Serializable {

    private String time; //时间段
    private int status;//状态
    private String date;//日期
    private int timeId;//时间id

    public TimeSchedule(String date, int status) {
        this.date = date;   //日期
        this.status = status;//状态
    }


    /**
     * json转时间安排的方法
     */
    public static List<TimeSchedule> fromJSON2List(String jsonData) {
        // Stays null when the text is not valid JSON, the status is not 1 or data is missing, so
        // callers must handle null as well as an empty list.
        List<TimeSchedule> timeSchedules = null;
        try {
            JSONObject rootJsonObj = new JSONObject(jsonData);

            int status = rootJsonObj.optInt("status");
            if (1 == status) {
                JSONObject dataJsonObj = rootJsonObj.optJSONObject("data");
                if (null != dataJsonObj) {
                    JSONArray dateJsonArray = dataJsonObj.optJSONArray("date");
                    JSONArray statusJsonArray = dataJsonObj.optJSONArray("status");

                    timeSchedules = new ArrayList<TimeSchedule>();

                    // Missing arrays or arrays of different lengths give an empty list rather than
                    // null. For example, dates ["d1","d2"] with statuses [1,0] give two entries,
                    // ("d1",1) and ("d2",0); optInt turns a missing or non-numeric status into 0.
                    if ((null != dateJsonArray) && (null != statusJsonArray) && (dateJsonArray.length() == statusJsonArray.length())) {
                        for (int i = 0; i < dateJsonArray.length(); i++) {
                            //创建对象
                            TimeSchedule schedule = new TimeSchedule(dateJsonArray.optString(i), statusJsonArray.optInt(i));
                            //存入到list
                            timeSchedules.add(schedule);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeSchedules;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
