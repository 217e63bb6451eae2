package com.obnelia.yuerdashi.model2;

/**
 * A section of a talent test introduction.
 */
public class Section {

    /**
     * Read-only after parsing, because there are no setters.
     */
    private String icon;//图标
    private String desc;//内容

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }
}
