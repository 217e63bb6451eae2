/*
 * Turns a cached condition reply into a typed list. The stored copy is tried first. The bundled
 * asset is parsed only when that first attempt ends without a list, so a good stored reply always
 * wins over the asset.
 */
package com.obnelia.yuerdashi.Manager;

import android.content.Context;

import com.android.framework.uitl.FileUtils;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件数据：读取启动时预加载的 .data 文件（服务器原样应答 {"status":1,"data":{...}}），
 * 先读应用 files 目录下的文件，读不到或解析不出时再读 assets 中的同名文件。
 */
public class ConditionManager {

    /**
     * 读取 fileName 中 data 下 key 对应的数组，并转换为 clazz 的列表。
     * 不返回 null：两处都取不到时返回空列表，调用方可以直接增删。
     */
    public static <T> List<T> getConditionData(Context context, String fileName, String key, Class<T> clazz) {
        List<T> list = null;
        try {
            list = parse(InternalConfigUtil.getStringByFile(context, fileName), key, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null here means either an exception was thrown while reading or parsing the stored
        // copy, or its status wasn't 1, or the list parser gave null.
        if (list == null) {
            try {
                list = parse(FileUtils.readTextInputStream(context.getAssets().open(fileName)), key, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<T>();
    }

    private static <T> List<T> parse(String json, String key, Class<T> clazz) throws JSONException {
        JSONObject root = new JSONObject(json);
        // 只接受成功的应答
        if (root.optInt("status") != 1) {
            return null;
        }
        // getJSONObject and getJSONArray throw when "data" or the key is absent, and that
        // exception leads to the next source.
        return AutoParseJsonUtils.parseJson2List(root.getJSONObject("data").getJSONArray(key).toString(), clazz);
    }
}
