/*
 * Response envelope whose data field holds a payload of caller-chosen type T, converted to and
 * from JSON with Gson. type builds the runtime type Json4Object<clazz>. Both fromJson and toJson
 * pass it to Gson, so the payload is read and written as clazz rather than as an untyped value.
 * fromJson logs and returns null on any parse exception.
 */
package com.obnelia.yuerdashi.base;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class Json4Object<T> extends BaseJson implements Serializable {

    private static final long serialVersionUID = -3440061414071692254L;
    private static String TAG = Json4Object.class.getSimpleName();
    private T data;
    /**
     * Anonymous ParameterizedType with no owner type; raw is the generic class, and args are its
     * type arguments in order.
     */
    static ParameterizedType type(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    public static <T> Json4Object<T> fromJson(String json, Class<T> clazz) {
        Json4Object<T> t = null;
        try {
            Gson gson = new Gson();
            Type objectType = type(Json4Object.class, clazz);
            t = (Json4Object) gson.fromJson(json, objectType);
        } catch (Exception e) {
            Log.i(TAG, "Json4Object parse data error");
            e.printStackTrace();
        }

        return t;
    }

    public String toJson(final Class<T> clazz) {
        Gson gson = new Gson();
        Type objectType = type(Json4Object.class, clazz);

        // The explicit type makes Gson serialise data using clazz.
        return gson.toJson(this, objectType);
    }

    /** @return the data */
    public T getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(T data) {
        this.data = data;
    }


}
