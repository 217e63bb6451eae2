package com.obnelia.yuerdashi.model;

/**
 * A label of the user. Two labels with the same id are the same label.
 */
public class MyAddedTags {

    private int labelId;//标签id
    private String labelName;//标签名

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only labelId counts, so two tags with id 5 and different names are equal, and a HashSet
        // keeps just one. Because this uses instanceof, a subclass instance can equal a plain one.
        return o instanceof MyAddedTags && labelId == ((MyAddedTags) o).labelId;
    }

    @Override
    public int hashCode() {
        // Returns the id so that equal tags always hash alike, as equals requires.
        return labelId;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}
