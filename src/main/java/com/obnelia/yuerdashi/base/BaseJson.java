package com.obnelia.yuerdashi.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The status and message every reply carries; Json4Object and Json4List add the typed data.
 */
public class BaseJson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the reply has no status.
     */
    private int status;
    /**
     * Accepts either "message" or "msg" from the reply.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    private String msg = "";

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
