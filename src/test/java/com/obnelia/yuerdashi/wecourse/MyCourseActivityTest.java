/*
 * Robolectric tests for the screens that list a user's own learning plans, booked classes and
 * bought lectures, each driven against a stubbed backend. Every test registers a canned JSON
 * answer for an endpoint path on `server`, starts the activity and waits until the expected text
 * renders. It then checks the parameters the server recorded and the intent the screen launched
 * when a row was tapped. The three failed-refresh tests all follow one sequence: load page 0, load
 * more to page 1, refresh with a failure, and expect the list to stay visible and the next load to
 * ask for page 2.
 */
package com.obnelia.yuerdashi.wecourse;

import static com.obnelia.yuerdashi.wecourse.MiniCourseFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.order.OrderDetailsClassActivity;
import com.obnelia.yuerdashi.order.OrderForumListActivity;
import com.obnelia.yuerdashi.order.OrderMyClassMainActivity;

import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The user's own courses: learning plans, booked classes by state, and bought lectures. */
@Config(qualifiers = "w400dp-h3000dp")
public class MyCourseActivityTest extends AppTest {

    /**
     * These paths serve two purposes: they register canned answers and they look up recorded
     * requests, so each must match the path the screen calls.
     */
    private static final String PLANS = "/v3/ChildCareUser/GetMyLearnPlans";
    private static final String CLASSES = "/v3/ChildCareUser/GetMyCourses";
    private static final String LECTURES = "/v3/ChildCareUser/GetMyLives";

    /**
     * Runs before every test so requests carry a session token, which the first test expects to be
     * "tk3".
     */
    @Before
    public void logIn() {
        logIn(3);
    }

    @Test
    public void myCoursesShowTheirStateAndOneOpens() {
        // Two plans: the first is unfinished (studyStatus 1) and has a URL, the second is finished
        // (studyStatus 2) and has none.
        server.answer(PLANS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"courseId\":401,\"courseTitle\":\"科学喂养\",\"courseUrl\":\"http://m.parenting.example/c/401\","
                + "\"courseStatus\":\"学习到第2课\",\"studyStatus\":1},"
                + "{\"courseId\":402,\"courseTitle\":\"睡眠训练\",\"courseStatus\":\"已学完\",\"studyStatus\":2}]}}");
        MyCourseActivity mine = start(MyCourseActivity.class, new Intent());
        View list = mine.findViewById(R.id.listview);
        // Loading is asynchronous, so the test waits for the first title to render before it reads
        // the recorded request; reading it earlier could find no request yet.
        idleUntil(() -> findText(list, "科学喂养") != null);
        // The first request is expected to ask for page 0 with a size of 30.
        Map<String, String> sent = lastParams(PLANS);
        assertEquals("0", sent.get("page"));
        assertEquals("30", sent.get("size"));
        assertEquals("tk3", sent.get("token"));
        assertEquals("我的课程", ((TextView) mine.findViewById(R.id.tv_big_title)).getText().toString());
        assertNotNull(findText(list, "学习到第2课"));
        // Both the title and the status text of a finished plan are expected in this grey.
        int grey = mine.getResources().getColor(R.color.gray_999999);
        assertEquals(grey, findText(list, "睡眠训练").getCurrentTextColor());   // finished: greyed
        assertEquals(grey, findText(list, "已学完").getCurrentTextColor());

        tap(list, "科学喂养");
        // Starting for a result is recorded by the shadow rather than performed, so the intent can
        // be inspected here.
        ShadowActivity.IntentForResult opened = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(CourseDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The id and url extras are expected to come from the tapped item's courseId and
        // courseUrl.
        assertEquals(401, opened.intent.getIntExtra("id", -1));
        assertEquals("http://m.parenting.example/c/401", opened.intent.getStringExtra("url"));
    }

    @Test
    public void noCoursesSaySo() {
        // A successful answer with an empty list should hide the list and show the hint in its
        // place.
        server.answer(PLANS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
        MyCourseActivity mine = start(MyCourseActivity.class, new Intent());
        idleUntil(() -> "还没有收藏微课".equals(((TextView) mine.findViewById(R.id.tv_hint)).getText().toString()));
        assertEquals(View.GONE, mine.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void bookedClassesByStateOpenTheirOrderAndReloadAfterwards() {
        // One order with status 2, which the first tab is expected to label "上课中"; a payPrice of
        // 199.0 should render as "￥199.0".
        server.answer(CLASSES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"orderId\":601,\"courseName\":\"亲子游泳\",\"organizationName\":\"海豚早教\",\"status\":2,"
                + "\"date\":\"2024-05-01\",\"payPrice\":199.0}]}}");
        OrderMyClassMainActivity classes = start(OrderMyClassMainActivity.class, new Intent());
        View tabs = classes.findViewById(R.id.tabs);
        assertNotNull(findText(tabs, "进行中课程"));
        assertNotNull(findText(tabs, "已结束课程"));
        assertNotNull(findText(tabs, "退款课程"));
        ViewPager pager = (ViewPager) classes.findViewById(R.id.container);
        // The first tab's fragment view is reached through the pager's adapter, and the list lives
        // inside it.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        idleUntil(() -> findText(page, "亲子游泳") != null);
        // requestOfType searches every recorded request rather than only the last, so requests
        // made by the other tabs cannot change the outcome.
        assertEquals("1", requestOfType("1").get("type"));
        assertNotNull(findText(page, "上课中"));
        assertNotNull(findText(page, "￥199.0"));

        // The request count is taken before opening the order, so the reload that follows the
        // result shows up as growth in that count.
        int before = server.requests(CLASSES).size();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.listview);
        View row = null;
        // Scans the list's children for the row showing the course and stops at the first match;
        // if none matches, row stays null and the click below throws.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (findText(rows.getChildAt(i), "亲子游泳") != null) {
                row = rows.getChildAt(i);
            }
        }
        // The click goes to the rl_class region inside the row, not to the row view itself.
        row.findViewById(R.id.rl_class).performClick();
        ShadowActivity.IntentForResult order = shadowOf(classes).getNextStartedActivityForResult();
        assertEquals(OrderDetailsClassActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(601, order.intent.getIntExtra("orderId", -1));
        assertEquals(102, order.requestCode);

        // Delivering RESULT_OK back to the screen should trigger a reload; the test waits for the
        // count to grow and then checks that the reload still used type 1.
        shadowOf(classes).receiveResult(order.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> server.requests(CLASSES).size() > before);
        assertEquals("1", lastParams(CLASSES).get("type"));
    }

    @Test
    public void boughtLecturesOpenTheirCatalog() {
        server.answer(LECTURES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"courseId\":701,\"courseName\":\"产后修复\",\"courseUrl\":\"http://m.parenting.example/c/701\","
                + "\"expertName\":\"刘医生\",\"isRead\":false}]}}");
        OrderForumListActivity lectures = start(OrderForumListActivity.class, new Intent());
        View list = lectures.findViewById(R.id.listview);
        idleUntil(() -> findText(list, "产后修复") != null);
        assertNotNull(findText(list, "刘医生"));
        assertEquals("我的大讲堂", ((TextView) lectures.findViewById(R.id.tv_title)).getText().toString());

        tap(list, "产后修复");
        // The catalog's web view is then expected to have loaded the lecture's courseUrl.
        CourseCatalogActivity catalog = next(lectures, CourseCatalogActivity.class);
        assertEquals(701, catalog.getIntent().getIntExtra("id", -1));
        assertEquals("http://m.parenting.example/c/701",
                shadowOf((android.webkit.WebView) catalog.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aFailedRefreshKeepsLoadingThePlansAfterTheRowsStillShown() {
        // page() reports totalPage 3, so pages 0 to 2 can all be requested by loading more.
        server.answer(PLANS, page(0, "courseTitle", "科学喂养"));
        MyCourseActivity mine = start(MyCourseActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.listview);
        // Waiting on visibility is enough here, because this test checks only page numbers and not
        // row contents.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(PLANS, page(1, "courseTitle", "睡眠训练"));
        loadMore(list);
        assertEquals("1", lastParams(PLANS).get("page"));

        // After a failed refresh, the rows already loaded stay visible and the page counter is not
        // reset to 0: the next load more still asks for page 2.
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(PLANS, page(2, "courseTitle", "辅食添加"));
        loadMore(list);
        assertEquals("2", lastParams(PLANS).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheLecturesAfterTheRowsStillShown() {
        server.answer(LECTURES, page(0, "courseName", "产后修复"));
        OrderForumListActivity lectures = start(OrderForumListActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) lectures.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(LECTURES, page(1, "courseName", "母乳喂养"));
        loadMore(list);
        assertEquals("1", lastParams(LECTURES).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(LECTURES, page(2, "courseName", "早教入门"));
        loadMore(list);
        assertEquals("2", lastParams(LECTURES).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheBookedClassesAfterTheRowsStillShown() {
        server.answer(CLASSES, page(0, "courseName", "亲子游泳"));
        OrderMyClassMainActivity classes = start(OrderMyClassMainActivity.class, new Intent());
        ViewPager pager = (ViewPager) classes.findViewById(R.id.container);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(CLASSES, page(1, "courseName", "亲子瑜伽"));
        loadMore(list);
        assertEquals("1", lastParams(CLASSES).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(CLASSES, page(2, "courseName", "亲子烘焙"));
        loadMore(list);
        assertEquals("2", lastParams(CLASSES).get("page"));
    }

    /** Page of three of a course list, with one course of this name (in this field). */
    private static String page(int page, String field, String name) {
        // courseId is 410 plus the page, for example page 2 gives 412, so each page's course has
        // its own id. Plans name their title field courseTitle while classes and lectures use
        // courseName, so the field is passed in.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"courseId\":" + (410 + page) + ",\"" + field + "\":\"" + name + "\"}]}}";
    }

    /**
     * Returns the parameters of the first recorded class request whose type matches. If none
     * matches it throws an AssertionError with a message, rather than returning null and failing
     * later.
     */
    private static Map<String, String> requestOfType(String type) {
        for (BackendServer.Request r : server.requests(CLASSES)) {
            if (type.equals(r.params.get("type"))) {
                return r.params;
            }
        }
        throw new AssertionError("no request of type " + type);
    }
}
