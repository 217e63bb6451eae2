/* Stand-in for the form parameters of the app's HTTP client library. Written from this app's calls:
 * keys with text values (numbers, booleans and other objects are sent as their text), a list sends
 * one field per item under the same key, a File makes the request multipart. Null values are left out. */
package com.android.framework.http.client;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final LinkedHashMap<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    /** Sets the field, replacing an earlier value of the same key. */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        fields.remove(key);
        files.remove(key);
        if (value != null) {
            add(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /** A List gives one field per item, a File a file part, anything else its text. */
    public void put(String key, Object value) {
        if (value instanceof File) {
            if (key != null) {
                fields.remove(key);
                files.put(key, (File) value);
            }
        } else if (value instanceof List) {
            put(key, (String) null);
            for (Object item : (List<?>) value) {
                if (item != null) {
                    add(key, String.valueOf(item));
                }
            }
        } else {
            put(key, value == null ? null : String.valueOf(value));
        }
    }

    /** Adds one more value under the key, keeping the values already there. */
    public void add(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        List<String> values = fields.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            fields.put(key, values);
        }
        values.add(value);
    }

    boolean hasFiles() {
        return !files.isEmpty();
    }

    Map<String, List<String>> getFields() {
        return fields;
    }

    Map<String, File> getFiles() {
        return files;
    }

    /** The fields as an application/x-www-form-urlencoded string (UTF-8). */
    String toQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            for (String v : e.getValue()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(v));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        String query = toQuery();
        for (Map.Entry<String, File> e : files.entrySet()) {
            query += (query.length() > 0 ? "&" : "") + e.getKey() + "=FILE(" + e.getValue().getName() + ")";
        }
        return query;
    }
}
