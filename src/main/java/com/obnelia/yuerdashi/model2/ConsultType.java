/*
 * Serializable holder for one consultation type: an int code, a name and an icon string, each read
 * and written through plain accessors with no checks and no defaults beyond Java's null and 0.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class ConsultType implements Serializable {

    private int consultType;
    private String consultName;
    private String consultIcon;

    public int getConsultType() {
        return consultType;
    }

    public void setConsultType(int consultType) {
        this.consultType = consultType;
    }

    public String getConsultName() {
        return consultName;
    }

    public void setConsultName(String consultName) {
        this.consultName = consultName;
    }

    public String getConsultIcon() {
        return consultIcon;
    }

    public void setConsultIcon(String consultIcon) {
        this.consultIcon = consultIcon;
    }

}
