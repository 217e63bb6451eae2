/* Stand-in for the patient case data handed to the chat screen of this app's build of the UI kit: a plain bean. Written from this app's calls. */
package com.netease.nim.uikit.session;

import java.io.Serializable;

public class UserCaeInfoListener implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String age;
    private String caseInfo;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCaseInfo(String caseInfo) {
        this.caseInfo = caseInfo;
    }
}
