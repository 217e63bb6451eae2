/*
 * Builds tag views by inflating one layout per tag and setting its name, and fills a container
 * with them. The create methods inflate against the container without attaching, so each view gets
 * matching layout params, and addTags is what adds them. addTags always empties the container
 * first. The activity type then adds one tag per name, and the disease type adds a leading start
 * tag before the names. Any other type leaves the container empty.
 */
package com.obnelia.yuerdashi.book;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * add or delete tags manager
 */
public class TagsManager {

    /**
     * Values for the type argument of addTags.
     */
    public static final int ACTIVITY_TAG_TYPE = 0;
    public static final int DISEASE_TAG_TYPE = 1;

    /**
     * create activity tag
     */
    public static View createActivityTag(Activity activity, ViewGroup vg, String name) {
        View layout = activity.getLayoutInflater().inflate(
                R.layout.listitem_activity_tag, vg, false);
        TextView tagName = (TextView) layout.findViewById(R.id.tv_tag_name);
        tagName.setText(name);
        return layout;
    }

    /**
     * create disease start tag
     */
    public static View createDiseaseStartTag(Activity activity, ViewGroup vg) {
        View layout = activity.getLayoutInflater().inflate(
                R.layout.listitem_disease_start_tag, vg, false);
        return layout;
    }

    /**
     * create disease end tag
     */
    public static View createDiseaseEndTag(Activity activity, ViewGroup vg) {
        View layout = activity.getLayoutInflater().inflate(
                R.layout.listitem_disease_more_tag, vg, false);
        return layout;
    }

    /**
     * create disease tag
     */
    public static View createDiseaseTag(Activity activity, ViewGroup vg, String name) {
        View layout = activity.getLayoutInflater().inflate(
                R.layout.listitem_disease_tag, vg, false);
        TextView tagName = (TextView) layout.findViewById(R.id.tv_tag_name);
        tagName.setText(name);
        return layout;
    }


    /**
     * add tags
     */
    public static void addTags(Activity activity, ViewGroup vg, String[] tags, int type) {
        // A null container is ignored and nothing is cleared. Null tags still clear it and, for
        // the disease type, leave only the start tag.
        if (vg == null) {
            return;
        }
        vg.removeAllViews();
        switch (type) {
            case ACTIVITY_TAG_TYPE:
                if (tags != null) {
                    for (int i = 0; i < tags.length; i++) {
                        vg.addView(createActivityTag(activity, vg, tags[i]));
                    }
                }
                break;
            case DISEASE_TAG_TYPE:
                vg.addView(createDiseaseStartTag(activity, vg));
                if (tags != null) {
                    for (int i = 0; i < tags.length; i++) {
                        vg.addView(createDiseaseTag(activity, vg, tags[i]));
                    }
                }
                break;
        }
    }

}
