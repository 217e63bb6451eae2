/*
 * Pairs a type id with the tab name shown, read only through its two getters.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A course type tab.
 */
public class CourseType implements Serializable {

    private int typeId;//类型id
    private String typeName;//类型名称

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
