package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obnelia.yuerdashi.utils.AccountUtils;

/**
 * WebView for the app's own pages: script and web storage on, and the login token handed to the
 * page as the "token" cookie before each load.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Sets "token=<the login token>" (empty when logged out) as a cookie for the url, then loads it.
     */
    public void syncCookieAndLoadUrl(String url) {
        // A null url does nothing, not even the cookie.
        if (url == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is set on every load, so a login or logout since the last page takes effect.
        cookieManager.setCookie(url, "token=" + AccountUtils.getAccountToken(getContext()));
        // Writes the cookie out before the page requests it. CookieManager.flush needs API 21.
        cookieManager.flush();
        loadUrl(url);
    }
}
