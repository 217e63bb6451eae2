/*
 * Pairs a title with a JSONArray type list; the setter stores the array reference itself, so later
 * changes to that array show through the getter.
 */
package com.obnelia.yuerdashi.model;

import org.json.JSONArray;

public class SettingTags {
    private String title;
    private JSONArray typelist;

    public String getSettingTagsTitle() {
        return title;
    }

    public void setSettingTagsTitle(String title) {
        this.title = title;
    }

    public JSONArray getSettingTagsTypelist() {
        return typelist;
    }

    public void setSettingTagsTypelist(JSONArray typelist) {
        this.typelist = typelist;
    }
}
