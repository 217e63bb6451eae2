package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.net.Uri;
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

    private static final String[] OWN_HOSTS = {"parenting.example", "app.example"};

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
     * Sets "token=<the login token>" (empty when logged out, or on a host that isn't the app's) as a
     * cookie for the url, then loads it.
     */
    public void syncCookieAndLoadUrl(String url) {
        if (url == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "token=" + (isOwnPage(url) ? AccountUtils.getAccountToken(getContext()) : ""));
        cookieManager.flush();
        loadUrl(url);
    }

    /** Whether the url is on one of the app's own hosts, the only ones given the login token. */
    public static boolean isOwnPage(String url) {
        String host = Uri.parse(url).getHost();
        for (String own : OWN_HOSTS) {
            if (own.equals(host) || (host != null && host.endsWith("." + own))) {
                return true;
            }
        }
        return false;
    }
}
