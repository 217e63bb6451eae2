/*
 * Keeps the search history as a JSON array of strings in a private SharedPreferences file: newest
 * first, no repeats, at most ten entries. Each operation reads the whole array, changes it and
 * writes it back, so nothing is cached between calls. getHistoryList wraps each stored string as a
 * HotSearch content value. listData is a separate list that the page fills, and only clear touches
 * it here.
 */
package com.obnelia.yuerdashi.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnelia.yuerdashi.model.HotSearch;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：保存在本地，最新的在前，相同内容只留一条，最多保留 MAX_COUNT 条。
 */
public class SearchBiz {

    private static final String PREFS_NAME = "search_history";
    private static final String KEY_HISTORY = "history";
    private static final int MAX_COUNT = 10;

    private final Context mContext;

    /** 当前显示的历史记录，由页面读写 */
    public List<HotSearch> listData = new ArrayList<HotSearch>();

    public SearchBiz(Context context) {
        // The application context is kept when one is available, so this object holds no reference
        // to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 读取全部历史记录（最新的在前），没有时返回空列表
     */
    public List<HotSearch> getHistoryList() {
        List<String> contents = readContents();
        JSONArray array = new JSONArray();
        for (String content : contents) {
            try {
                // Each string is wrapped as {"content": text}, so the list parser can map it onto
                // HotSearch.
                array.put(new JSONObject().put("content", content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<HotSearch> list = AutoParseJsonUtils.parseJson2List(array.toString(), HotSearch.class);
        // Callers always get a list, even when the parser returns null.
        return list != null ? list : new ArrayList<HotSearch>();
    }

    /**
     * 保存一条搜索内容到最前；空内容不保存
     */
    public void save(String content) {
        if (content == null || content.trim().length() == 0) {
            return;
        }
        String text = content.trim();
        List<String> contents = readContents();
        // Removing the entry before inserting it at 0 moves a repeat to the front: [b, a] after
        // save("a") becomes [a, b].
        contents.remove(text);
        contents.add(0, text);
        // On an 11th entry, the oldest one, which is the last element, is dropped.
        while (contents.size() > MAX_COUNT) {
            contents.remove(contents.size() - 1);
        }
        writeContents(contents);
    }

    /**
     * 删除一条历史记录
     */
    public void delItem(String content) {
        if (content == null) {
            return;
        }
        List<String> contents = readContents();
        // The text is trimmed to match how save stored it, and the list is written back only if
        // something was actually removed.
        if (contents.remove(content.trim())) {
            writeContents(contents);
        }
    }

    /**
     * 清空历史记录，listData 同时清空
     */
    public void clear() {
        writeContents(new ArrayList<String>());
        // listData is replaced rather than cleared, so a page that still holds the old list
        // reference keeps seeing the old items.
        listData = new ArrayList<HotSearch>();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> readContents() {
        List<String> contents = new ArrayList<String>();
        String json = prefs().getString(KEY_HISTORY, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i, null);
                    // Missing or empty items are skipped and repeats are dropped, so the list that
                    // comes back has no blanks or duplicates.
                    if (item != null && item.length() > 0 && !contents.contains(item)) {
                        contents.add(item);
                    }
                }
            } catch (JSONException e) {
                // A stored value that does not parse as a JSON array leaves the list empty.
                e.printStackTrace();
            }
        }
        return contents;
    }

    private void writeContents(List<String> contents) {
        JSONArray array = new JSONArray();
        for (String item : contents) {
            array.put(item);
        }
        // commit finishes the write before returning, so the next read sees the change.
        prefs().edit().putString(KEY_HISTORY, array.toString()).commit();
    }
}
