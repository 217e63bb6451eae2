/*
 * Gives the NIM SDK's UserInfo a null account, a null name and a fixed avatar URL.
 */
package com.obnelia.yuerdashi.nim.activity;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class MyUserInfo implements UserInfoProvider.UserInfo {
    @Override
    public String getAccount() {
        return null;
    }

    // 更新自己的昵称
    @Override
    public String getName() {
        return null;
    }

    // 更新自己的头像
    @Override
    public String getAvatar() {
        return "http://m.baidu.com/static/index/plus/plus_logo.png";
    }
}
