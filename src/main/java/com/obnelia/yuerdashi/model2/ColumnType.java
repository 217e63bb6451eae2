package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A column of the mini-courses. A column made on the phone (such as 全部频道) has columnId -1 and
 * a local icon in resId.
 */
public class ColumnType implements Serializable {

    private int columnId;//频道id
    private String columnName;//频道名称
    private String columnIcon;//频道图标
    private boolean isLive;//是否直播频道
    /**
     * Only the phone-made constructor sets resId; a server column keeps 0 here and uses columnIcon
     * as its icon.
     */
    private int resId;//本地图标

    public ColumnType() {
    }

    public ColumnType(int resId, String columnName) {
        // -1 marks a phone-made column, so a server column id of -1 would be taken for one.
        this.columnId = -1;
        this.resId = resId;
        this.columnName = columnName;
    }

    public int getColumnId() {
        return columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnIcon() {
        return columnIcon;
    }

    public boolean isLive() {
        return isLive;
    }

    public int getResId() {
        return resId;
    }
}
