/*
 * Tests ArticleListActivity, MasterArticleDetailsActivity and MasterSmallClassListActivity against
 * canned server answers. Each test queues a JSON reply for an endpoint path, starts an activity
 * with an Intent extra, and waits until the asynchronous load shows in the views. It then checks
 * the parameters the activity sent and what it displays or starts. One test follows a tapped
 * article into its detail page, checks the web view's URL, user agent and cookie, and then checks
 * the share intent. The paging tests check that a failed pull-to-refresh keeps the rows already
 * shown and does not reset which page load-more asks for next.
 */
package com.obnelia.yuerdashi.master.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import org.junit.Test;

/** An expert's articles, reading and sharing one, and a disease's list of mini-courses. */
public class ArticleListActivityTest extends AppTest {

    /**
     * Endpoint paths used both to queue a reply with server.answer and to read back the last
     * request's parameters with lastParams.
     */
    private static final String ARTICLES = "/v3/childcareuser/MoreExpertArticleList";
    private static final String CLASSES = "/v3/ChildCareUser/MoreSmallClassList";

    @Test
    public void anArticleOfTheListOpensAndShares() {
        // The login as user 9 goes with the "token=tk9" cookie that is expected on the article
        // page further down.
        logIn(9);
        server.answer(ARTICLES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"articleId\":51,\"articleTitle\":\"吐奶怎么办\",\"url\":\"http://m.parenting.example/a/51\",\"consultNum\":320,\"likeNum\":8}]}}");
        // The "id" extra 31 reaches the server as the expertId parameter "31", as checked below.
        ArticleListActivity list = start(ArticleListActivity.class, new Intent().putExtra("id", 31));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // The rows appear only after the reply has been handled, so the test polls until the
        // article's title is found.
        idleUntil(() -> findText(rows, "吐奶怎么办") != null);
        assertEquals("31", lastParams(ARTICLES).get("expertId"));
        assertEquals("文章列表", text(list, R.id.tv_title));
        // The row shows the article's consultNum, 320, as plain text.
        assertNotNull(findText(rows, "320"));

        MasterDetailsActivityTest.clickRow(rows, "吐奶怎么办");
        MasterArticleDetailsActivity article = next(list, MasterArticleDetailsActivity.class);
        assertEquals("吐奶怎么办", text(article, R.id.tv_title));
        WebView web = (WebView) article.findViewById(R.id.wv_article);
        // The detail page loads the url field that came in the list reply, not a URL built from
        // the article id.
        assertEquals("http://m.parenting.example/a/51", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("; yuerdashi/"));
        // The login token is set as a cookie for the article's own URL.
        assertEquals("token=tk9", CookieManager.getInstance().getCookie("http://m.parenting.example/a/51"));
        // A second detail page, started with only a url extra for another host, gives that host a
        // token cookie with an empty value.
        start(MasterArticleDetailsActivity.class, new Intent().putExtra("url", "http://other.example/a/52"));
        assertEquals("token=", CookieManager.getInstance().getCookie("http://other.example/a/52"));

        // iv_right is the share button; the share intent must carry the title and url of the
        // article shown.
        click(article, R.id.iv_right);
        Intent share = shadowOf(article).getNextStartedActivity();
        assertEquals(MultiPlatformSupportShareActivity.class.getName(), share.getComponent().getClassName());
        SnsShareContent content = (SnsShareContent) share.getSerializableExtra("SnsShareContent");
        assertEquals("吐奶怎么办", content.getTitle());
        assertEquals("http://m.parenting.example/a/51", content.getUrl());
    }

    @Test
    public void theMiniCoursesOfADiseaseOpenTheCourse() {
        server.answer(CLASSES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"totalCount\":1,"
                + "\"list\":[{\"smallClassId\":61,\"smallClassTitle\":\"拍嗝手法\",\"expertName\":\"王医生\"}]}}");
        MasterSmallClassListActivity list = start(MasterSmallClassListActivity.class, new Intent().putExtra("searchId", 17));
        // With one course in the reply, the header reads 为你推荐1个微课; polling on that text waits out
        // the load.
        idleUntil(() -> "为你推荐1个微课".equals(text(list, R.id.doctornum_tv)));
        assertEquals("17", lastParams(CLASSES).get("searchId"));

        MasterDetailsActivityTest.clickRow((ListView) list.findViewById(R.id.listview), "拍嗝手法");
        // Tapping a row starts WeCourseDetailActivity with the smallClassId, 61, as "id" and with
        // the course title.
        Intent course = shadowOf(list).getNextStartedActivity();
        assertEquals(WeCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(61, course.getIntExtra("id", -1));
        assertEquals("拍嗝手法", course.getStringExtra("title"));
    }

    @Test
    public void aFailedListShowsNoData() {
        // A status of 0 counts as a failed load, so the hint shows 暂无数据 and the list is hidden.
        server.answer(ARTICLES, "{\"status\":0,\"message\":\"\"}");
        ArticleListActivity list = start(ArticleListActivity.class, new Intent().putExtra("id", 31));
        idleUntil(() -> "暂无数据".equals(text(list, R.id.tv_hint)));
        assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void aFailedRefreshOfTheArticlesKeepsLoadingAfterTheRowsStillShown() {
        // The article server's first page is 0, so the first load-more sends page "1".
        server.answer(ARTICLES, articlePage(0, 51));
        ArticleListActivity articles = start(ArticleListActivity.class, new Intent().putExtra("id", 31));
        PullToRefreshListView list = (PullToRefreshListView) articles.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(ARTICLES, articlePage(1, 52));
        loadMore(list);
        assertEquals("1", lastParams(ARTICLES).get("page"));

        // After the failed refresh, the next load-more sends page "2" rather than starting again
        // from "1".
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(ARTICLES, articlePage(2, 53));
        loadMore(list);
        assertEquals("2", lastParams(ARTICLES).get("page"));
    }

    @Test
    public void aFailedRefreshOfTheMiniCoursesKeepsLoadingAfterTheRowsStillShown() {
        // This list's first reply carries page 1, yet the load-mores still send page "1" and then
        // "2", the same requests as for the articles.
        server.answer(CLASSES, classPage(1, 61));
        MasterSmallClassListActivity classes = start(MasterSmallClassListActivity.class, new Intent().putExtra("searchId", 17));
        PullToRefreshListView list = (PullToRefreshListView) classes.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(CLASSES, classPage(2, 62));
        loadMore(list);
        assertEquals("1", lastParams(CLASSES).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(CLASSES, classPage(3, 63));
        loadMore(list);
        assertEquals("2", lastParams(CLASSES).get("page"));
    }

    private static String articlePage(int page, int articleId) {
        // Each page holds one article out of three pages, so more remain after the first two; only
        // articleId differs from page to page.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"articleId\":" + articleId + ",\"articleTitle\":\"吐奶怎么办\",\"url\":\"http://m.parenting.example/a/51\"}]}}";
    }

    /** A page of mini-courses: this list's server counts its pages from 1. */
    private static String classPage(int page, int classId) {
        // totalCount 3 matches the three pages of one course each.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"totalCount\":3,"
                + "\"list\":[{\"smallClassId\":" + classId + ",\"smallClassTitle\":\"拍嗝手法\",\"expertName\":\"王医生\"}]}}";
    }
}
