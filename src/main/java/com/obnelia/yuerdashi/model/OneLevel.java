package com.obnelia.yuerdashi.model;

/**
 * A first-level entry of a picker: just a name.
 */
public class OneLevel {

    private String name;//名称

    public OneLevel(String name) {
        // Set only here; there is no setter.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
