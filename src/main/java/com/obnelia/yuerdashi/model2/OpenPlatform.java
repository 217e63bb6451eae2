package com.obnelia.yuerdashi.model2;

/**
 * Posted when a third-party account is bound or unbound: which platform and its new state.
 */
public class OpenPlatform {

    private int type;//平台
    private boolean status;//是否绑定

    /**
     * No setters, so a later change of binding needs a new object.
     */
    public OpenPlatform(int type, boolean status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public boolean isStatus() {
        return status;
    }
}
