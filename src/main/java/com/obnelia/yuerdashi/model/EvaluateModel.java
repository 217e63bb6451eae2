/*
 * Holds one evaluation entry (id, user icon, user name, star level, time and text) and builds it
 * from a JSONObject through fromJSON; star level and time are kept as strings exactly as received,
 * with no parsing.
 */
package com.obnelia.yuerdashi.model;

import org.json.JSONObject;

public class EvaluateModel {

    private int id;
    private String userIcon;
    private String userName;
    private String userStarLevel;
    private String evaluateTime;
    private String evaluateInfo;

    /**
     * Returns null for a null object, so callers must check before use; otherwise each field is
     * copied from the JSON key of the same name.
     */
    public static EvaluateModel fromJSON(JSONObject json) {

        if (json == null) {
            return null;
        } else {
            EvaluateModel model = new EvaluateModel();
            try {
                // optInt and optString fall back to 0 and an empty string when a key is missing,
                // so a partial object still yields a model rather than an error; for example
                // {"id":5} gives id 5 and empty strings in every text field.
                model.setId(json.optInt("id"));
                model.setUserIcon(json.optString("userIcon"));
                model.setUserName(json.optString("userName"));
                model.setUserStarLevel(json.optString("userStarLevel"));
                model.setEvaluateTime(json.optString("evaluateTime"));
                model.setEvaluateInfo(json.optString("evaluateInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserStarLevel() {
        return userStarLevel;
    }

    public void setUserStarLevel(String userStarLevel) {
        this.userStarLevel = userStarLevel;
    }

    public String getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(String evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String getEvaluateInfo() {
        return evaluateInfo;
    }

    public void setEvaluateInfo(String evaluateInfo) {
        this.evaluateInfo = evaluateInfo;
    }

}
