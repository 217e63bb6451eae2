package com.obnelia.yuerdashi.model2;

/**
 * An impression tag; a tag the user typed has id 0.
 */
public class Tag {

    /**
     * 0 marks a tag the user typed, so do not read 0 as a missing id.
     */
    private int tagId;//标签id
    private String tagName;//标签名

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
