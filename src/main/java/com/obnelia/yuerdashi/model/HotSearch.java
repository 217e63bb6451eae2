package com.obnelia.yuerdashi.model;

/**
 * A search word: a hot one from the server or one from the local history.
 */
public class HotSearch {

    /**
     * The same type holds server hot words and local history words.
     */
    private String content;//搜索词

    public String getContent() {
        return content;
    }
}
