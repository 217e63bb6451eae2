/* Stand-in for the IM SDK's custom notification, delivered in a broadcast extra. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class CustomNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String sessionId;
    private final SessionTypeEnum sessionType;

    public CustomNotification(String sessionId, SessionTypeEnum sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }
}
