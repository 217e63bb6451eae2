/*
 * Turns JSON text into model objects through one shared Gson whose adapters replace the defaults
 * for numbers, booleans, strings and org.json values. parseJson2Object and parseJson2List both go
 * through getGson, and any runtime failure inside Gson is printed and turned into null. For fields
 * of these types the adapters consume or skip a mismatched token instead of throwing, so one odd
 * field does not fail the whole object. Writing emits the plain JSON form of each value.
 */
package com.obnelia.yuerdashi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * JSON 转换为本地模型：按字段名一一对应。
 * 数字、布尔值的读取较宽松（"" 与 null 取默认值，"12" 可读为 12，0/1 可读为布尔值），
 * 字符串字段遇到对象或数组时保存其 JSON 文本，org.json 的 JSONObject / JSONArray 字段按原样读入。
 * 解析失败时返回 null，调用方据此保留原有数据。
 */
public class AutoParseJsonUtils {

    /**
     * Created lazily on first use and then shared; getGson is synchronized so two threads cannot
     * build two instances.
     */
    private static Gson gson;

    private static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(int.class, new NumberAdapter(int.class))
                    .registerTypeAdapter(Integer.class, new NumberAdapter(Integer.class))
                    .registerTypeAdapter(long.class, new NumberAdapter(long.class))
                    .registerTypeAdapter(Long.class, new NumberAdapter(Long.class))
                    .registerTypeAdapter(float.class, new NumberAdapter(float.class))
                    .registerTypeAdapter(Float.class, new NumberAdapter(Float.class))
                    .registerTypeAdapter(double.class, new NumberAdapter(double.class))
                    .registerTypeAdapter(Double.class, new NumberAdapter(Double.class))
                    .registerTypeAdapter(boolean.class, new BooleanAdapter(false))
                    .registerTypeAdapter(Boolean.class, new BooleanAdapter(true))
                    .registerTypeAdapter(String.class, new StringAdapter())
                    .registerTypeAdapter(JSONObject.class, new JSONObjectAdapter())
                    .registerTypeAdapter(JSONArray.class, new JSONArrayAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * JSON 数组文本转为 clazz 的列表；json 为空或格式不符时返回 null。
     * clazz 可以是运行时才知道的类（如 item.getClass()），列表的元素类型由调用处决定。
     */
    public static <T> List<T> parseJson2List(String json, Class<?> clazz) {
        // Blank text or a null class returns null before Gson is touched; valid JSON that is not
        // an array makes Gson throw, which also ends in null.
        if (json == null || json.trim().length() == 0 || clazz == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            List<T> list = (List<T>) getGson().fromJson(json,
                    TypeToken.getParameterized(List.class, clazz).getType());
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON 对象文本转为模型；json 为空或格式不符时返回 null
     */
    public static <T> T parseJson2Object(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0 || clazz == null) {
            return null;
        }
        try {
            // JSON text that is just null also gives null here.
            return getGson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 数字：接受数字、数字字符串、布尔值；空串与 null 取默认值 */
    private static class NumberAdapter extends TypeAdapter<Number> {
        private final Class<?> type;

        NumberAdapter(Class<?> type) {
            this.type = type;
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            // Every accepted token is first turned into trimmed text, so a number and a quoted
            // number take the same parse below; booleans become "1" or "0", so true read into an
            // int gives 1.
            JsonToken token = in.peek();
            String text;
            if (token == JsonToken.NULL) {
                in.nextNull();
                return defaultValue();
            } else if (token == JsonToken.BOOLEAN) {
                text = in.nextBoolean() ? "1" : "0";
            } else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                text = in.nextString().trim();
            } else {
                // Objects and arrays are skipped whole so the reader stays aligned on the next
                // field, and the field gets the default.
                in.skipValue();
                return defaultValue();
            }
            // Blank text and the word null in any case, such as "NULL", give the default instead
            // of a parse error.
            if (text.length() == 0 || "null".equalsIgnoreCase(text)) {
                return defaultValue();
            }
            try {
                if (type == int.class || type == Integer.class) {
                    // Parsed as double and cast, so "12.7" gives 12 and "-3.9" gives -3; a value
                    // beyond the int range is clamped by the cast to Integer.MIN_VALUE or
                    // Integer.MAX_VALUE.
                    return (int) Double.parseDouble(text);
                } else if (type == long.class || type == Long.class) {
                    try {
                        // Long.parseLong comes first so large whole numbers keep the precision a
                        // double would lose; only text such as "12.0" or "1e3" falls back to the
                        // double parse, giving 12 and 1000.
                        return Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        return (long) Double.parseDouble(text);
                    }
                } else if (type == float.class || type == Float.class) {
                    return Float.parseFloat(text);
                } else {
                    return Double.parseDouble(text);
                }
            } catch (NumberFormatException e) {
                // Unparsable text such as "abc" gives the default rather than failing the whole
                // document.
                return defaultValue();
            }
        }

        private Number defaultValue() {
            // Boxed types default to null and primitives to zero of their own type; the final 0d
            // covers double, the only primitive left.
            if (!type.isPrimitive()) {
                return null;
            }
            if (type == int.class) {
                return 0;
            } else if (type == long.class) {
                return 0L;
            } else if (type == float.class) {
                return 0f;
            }
            return 0d;
        }
    }

    /** 布尔值：接受 true/false、"true"/"false"、数字（非 0 为真） */
    private static class BooleanAdapter extends TypeAdapter<Boolean> {
        /**
         * True for Boolean fields, so blank or unusable values can stay null; false for boolean,
         * where read returns a non-null value on every path.
         */
        private final boolean nullable;

        BooleanAdapter(boolean nullable) {
            this.nullable = nullable;
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                // Numbers also arrive here as text, so 1, "1" and "2.5" are true and 0 and "0" are
                // false; "true" is matched first because parseDouble would reject it.
                String text = in.nextString().trim();
                if ("true".equalsIgnoreCase(text)) {
                    return true;
                }
                try {
                    return Double.parseDouble(text) != 0;
                } catch (NumberFormatException e) {
                    // Any other text, including "false" and "yes", is false, except that blank
                    // text gives null for a Boolean field.
                    return nullable && text.length() == 0 ? null : false;
                }
            }
            // A JSON null, an object or an array is consumed whole and gives null for Boolean,
            // false for boolean.
            in.skipValue();
            return nullable ? null : false;
        }
    }

    /** 字符串：数字、布尔值转为文本，对象与数组保存为 JSON 文本 */
    private static class StringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // JsonWriter writes a JSON null when value is null.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                // parseReader consumes the whole nested value, and toString gives its compact JSON
                // text, for example {"a":1}.
                return JsonParser.parseReader(in).toString();
            }
            // Numbers and strings both come back through nextString, so the number 12 is read as
            // "12".
            return in.nextString();
        }
    }

    private static class JSONObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // jsonValue inserts the text as raw JSON, so the object is embedded as an object
                // and not as a quoted string.
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            // Parsing the element first consumes the value whatever its kind, keeping the reader
            // aligned when it is not an object; a JSON null also ends in the null return.
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            try {
                // The element goes through text to turn Gson's tree into an org.json object.
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private static class JSONArrayAdapter extends TypeAdapter<JSONArray> {
        @Override
        public void write(JsonWriter out, JSONArray value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONArray read(JsonReader in) throws IOException {
            // Same as the object adapter: a value that is not an array, a JSON null included, is
            // consumed and gives null.
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonArray()) {
                return null;
            }
            try {
                return new JSONArray(element.toString());
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
