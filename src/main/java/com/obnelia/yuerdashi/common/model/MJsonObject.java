/*
 * Keeps string pairs in a JSONObject and writes it to a Parcel as its JSON text; createFromParcel
 * parses that text into a new instance, so a round trip keeps every pair that was put. If the text
 * fails to parse, the new instance holds an empty object. getValue never returns null.
 */
package com.obnelia.yuerdashi.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named text values (e.g. the parameters of an in-app link) that travel in a Bundle.
 */
public class MJsonObject implements Parcelable {

    private JSONObject json = new JSONObject();

    public MJsonObject() {
    }

    public void put(String key, String value) {
        try {
            // With org.json, a null value removes the key instead of storing it, and a null key
            // raises the JSONException that is printed here.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The value stored under key, or "" when there is none. */
    public String getValue(String key) {
        return json.optString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Creator<MJsonObject> CREATOR = new Creator<MJsonObject>() {
        @Override
        public MJsonObject createFromParcel(Parcel source) {
            MJsonObject obj = new MJsonObject();
            try {
                // If parsing fails, obj keeps the empty JSONObject from its field initialiser.
                obj.json = new JSONObject(source.readString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public MJsonObject[] newArray(int size) {
            return new MJsonObject[size];
        }
    };
}
