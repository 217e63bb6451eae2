/*
 * Holds the user's identity, session tokens, IM credentials, pregnancy stage, baby count and
 * social binding flags. It has a getter for every field and a setter for every field except
 * sessionId, so sessionId keeps "" unless it is filled without a setter, for example by Java
 * deserialization. Numbers start at 0 and flags at false. Setters store exactly what they get,
 * null included.
 */
package com.obnelia.yuerdashi.common.model;

import java.io.Serializable;

/**
 * The logged-in user, as the login and user-info replies give it (JSON keys = field names) and
 * as AccountUtils stores it. Text fields start as "", so a fresh Account reads as logged out.
 */
public class Account implements Serializable {

    /**
     * The id is fixed at 1 so that stored serialized accounts keep loading after compatible field
     * changes; changing it makes existing stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long timeStamp;
    /**
     * Text fields start as "" instead of null, so a getter returns "" until a setter stores
     * something else, including null.
     */
    private String token = "";
    private String sessionId = "";
    private String headIcon = "";
    private String userName = "";
    private String phone = "";
    private String accessToken = "";
    private boolean bindStatus;
    private boolean firstLogin;
    private int gestationStage;
    private String imId = "";
    private String imToken = "";
    private int babyCount;
    private String netimAttachment = "";
    private int type;
    /**
     * Each binding flag pairs an isX getter with a setter named setIsX. Renaming either one
     * changes the accessor names that any bean-style mapper sees.
     */
    private boolean isWeChatBind;
    private boolean isQQBind;
    private boolean isSinaBind;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public int getGestationStage() {
        return gestationStage;
    }

    public void setGestationStage(int gestationStage) {
        this.gestationStage = gestationStage;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public int getBabyCount() {
        return babyCount;
    }

    public void setBabyCount(int babyCount) {
        this.babyCount = babyCount;
    }

    public String getNetimAttachment() {
        return netimAttachment;
    }

    public void setNetimAttachment(String netimAttachment) {
        this.netimAttachment = netimAttachment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isWeChatBind() {
        return isWeChatBind;
    }

    public void setIsWeChatBind(boolean isWeChatBind) {
        this.isWeChatBind = isWeChatBind;
    }

    public boolean isQQBind() {
        return isQQBind;
    }

    public void setIsQQBind(boolean isQQBind) {
        this.isQQBind = isQQBind;
    }

    public boolean isSinaBind() {
        return isSinaBind;
    }

    public void setIsSinaBind(boolean isSinaBind) {
        this.isSinaBind = isSinaBind;
    }
}
