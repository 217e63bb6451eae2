package com.obnelia.yuerdashi.base;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A reply whose data is a list of the class given at parse time. A body that can't be parsed
 * gives an empty reply with status 0 (never null).
 */
public class Json4List<T> extends BaseJson implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = Json4List.class.getSimpleName();
    private List<T> data;

    public static <T> Json4List<T> fromJson(String json, Class<T> clazz) {
        Json4List<T> t = null;
        try {
            // Gson gets the type Json4List of clazz, so data is read as a list of clazz.
            Type objectType = Json4Object.type(Json4List.class, clazz);
            t = new Gson().fromJson(json, objectType);
        } catch (Exception e) {
            Log.i(TAG, "Json4List parse data error");
        }
        // The fallback has status 0, msg "" and null data. Gson also returns null for an empty
        // body, which gives this fallback.
        return t != null ? t : new Json4List<T>();
    }

    public List<T> getData() {
        return data;
    }
}
