package com.android.extras.sns.oauth;

/**
 * Contract for an OAuth code-grant flow: the request URL yields a code, which doResult exchanges
 * for an access token.
 */
public interface OauthBuilder {
    /**
     * 获取在sns网站注册时填写的应用回调地址
     * @return
     */
    public String getRedirectUrl();
    /**
     * 获取请求code的url
     * @return
     */
    public String getRequestUrl();
    /**
     * 处理sns网站返回的code以获取accessToken
     * @param code
     * @param appKey
     * @param appSecret
     * @return
     */
    public String doResult(String code, String appKey, String appSecret);
}
