package com.obnelia.yuerdashi.model2;

/**
 * A sort order in the list filters.
 */
public class SortType {

    /**
     * sortType is the code the filter uses; sortName is its label.
     */
    private int sortType;//排序方式
    private String sortName;//名称

    public int getSortType() {
        return sortType;
    }

    public String getSortName() {
        return sortName;
    }
}
