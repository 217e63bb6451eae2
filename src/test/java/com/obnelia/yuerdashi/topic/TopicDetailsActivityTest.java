/*
 * Opens a topic article with id and title extras and drives its WebView by hand through the
 * WebViewClient and JavaScript bridge that Robolectric's shadow exposes. The page URL is the fixed
 * prefix plus the id, and the user's token is set as a cookie for it. When a load ends without
 * error, the page is shown and its shareImage script is called; the icon the script returns
 * through the ShareModel bridge goes into the share content. Custom-scheme links are taken over by
 * the app, plain web links are left to the page, and an error during a load hides the page behind
 * a retry hint.
 */
package com.obnelia.yuerdashi.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.URIUtils;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A topic article: the page with the user's token, its share icon, links out of it, and a failed load. */
public class TopicDetailsActivityTest extends AppTest {

    /**
     * The id is appended to this prefix for loading; the shared link is the same page without
     * from=8.
     */
    private static final String PAGE = "http://www.parenting.example/article.html?from=8&id=";

    @Before
    public void reset() {
        // Static flags outlive a single test, so they are set afresh before each one.
        EnvUtil.isShowDialog = false;
        URIUtils.init();
        // Logs in user 7; the cookie check below expects its token tk7.
        logIn(7);
    }

    @Test
    public void theArticleLoadsWithTheTokenAndSharesWithThePagesIcon() throws Exception {
        TopicDetailsActivity topic = open(42, "宝宝发烧怎么办");
        WebView page = (WebView) topic.findViewById(R.id.webView);
        assertEquals("宝宝发烧怎么办", text(topic, R.id.tv_title));
        assertEquals(PAGE + "42", shadowOf(page).getLastLoadedUrl());
        // The token cookie is in place for the exact page URL that was loaded.
        assertTrue(CookieManager.getInstance().getCookie(PAGE + "42").contains("token=tk7"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Robolectric's WebView loads nothing, so start and finish are called in the order a real
        // load would call them.
        client.onPageStarted(page, PAGE + "42", null);
        client.onPageFinished(page, PAGE + "42");
        assertEquals(View.VISIBLE, page.getVisibility());
        // A clean finish shows the page and asks the page script for its share icon.
        assertEquals("javascript:shareImage()", shadowOf(page).getLastLoadedUrl());
        // The page's script answers with its icon.
        Object bridge = shadowOf(page).getJavascriptInterface("ShareModel");
        // getMethod finds only public methods; setAccessible lets the call through even when the
        // bridge's own class is not public.
        Method save = bridge.getClass().getMethod("saveShareIcon", String.class);
        save.setAccessible(true);
        save.invoke(bridge, "http://img.example/topic42.png");

        topic.findViewById(R.id.imgbtn_share).performClick();
        Intent share = shadowOf(topic).getNextStartedActivity();
        assertEquals(MultiPlatformSupportShareActivity.class.getName(), share.getComponent().getClassName());
        SnsShareContent content = (SnsShareContent) share.getSerializableExtra("SnsShareContent");
        assertEquals("宝宝发烧怎么办", content.getTitle());
        // The shared URL keeps only the id and drops from=8.
        assertEquals("http://www.parenting.example/article.html?id=42", content.getUrl());
        assertEquals("http://img.example/topic42.png", content.getImage());
        assertEquals("育儿大师，1分钟预约专家名医，免费学习育儿微课，让育儿更简单！", content.getContent());
    }

    @Test
    public void linksInThePageOpenTheirScreensOrShareAndAFailedLoadOffersARetry() {
        TopicDetailsActivity topic = open(42, "宝宝发烧怎么办");
        WebView page = (WebView) topic.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Returning true means the app took over the link; expertList opens the consult list.
        assertTrue(client.shouldOverrideUrlLoading(page, "parentingmaster4user://expertList/"));
        assertEquals(ConsultListActivity.class.getName(),
                shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // The title in the link is percent-encoded; the new screen shows it decoded and loads the
        // page for id 43.
        assertTrue(client.shouldOverrideUrlLoading(page,
                "parentingmaster4user://topicDetails/43?title=%E5%AE%9D%E5%AE%9D%E5%92%B3%E5%97%BD"));
        TopicDetailsActivity other = next(topic, TopicDetailsActivity.class);
        assertEquals("宝宝咳嗽", text(other, R.id.tv_title));
        assertEquals(PAGE + "43", shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
        // The shareToWeChat link is still taken over without WeChat installed; the app answers
        // with the not-installed toast.
        assertTrue(client.shouldOverrideUrlLoading(page, "parentingmaster4user://shareToWeChat"));
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());
        // A plain http link returns false, so the WebView loads it itself and no screen starts.
        assertEquals(false, client.shouldOverrideUrlLoading(page, "http://www.parenting.example/article.html?id=44"));
        assertNull(shadowOf(topic).getNextStartedActivity());

        // One clean load and then one where the error comes between start and finish; the finish
        // that follows must not show the page again.
        client.onPageStarted(page, PAGE + "42", null);
        client.onPageFinished(page, PAGE + "42");
        client.onPageStarted(page, PAGE + "42", null);
        client.onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE + "42");
        client.onPageFinished(page, PAGE + "42");
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("网络不给力，点击重新加载", text(topic, R.id.tv_hint));
        assertEquals("javascript:shareImage()", shadowOf(page).getLastLoadedUrl());
        // Tapping the hint loads the article URL once more.
        topic.findViewById(R.id.ll_hint_view).performClick();
        assertEquals(PAGE + "42", shadowOf(page).getLastLoadedUrl());
    }

    private static TopicDetailsActivity open(int id, String title) {
        return start(TopicDetailsActivity.class, new Intent().putExtra("id", id).putExtra("title", title));
    }
}
