package com.obnelia.yuerdashi.wecourse;

import static com.obnelia.yuerdashi.wecourse.MiniCourseFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lecture hall: free and paid lectures, course packages, their pages, and buying them. */
@Config(qualifiers = "w400dp-h3000dp")
public class AuditoriumActivityTest extends AppTest {

    private static final String HOME = "/v3/ChildCareUser/CourseHome";
    private static final String ORDER = "/v3/ChildCareUser/SubmitCourseOrder";
    private static final String PACKAGE = "/v3/ChildCareUser/GetPackageDetail";
    private static final String LIST = "/v3/ChildCareUser/GetLivesList";
    private static final String PACKAGES = "/v3/ChildCareUser/GetPackageList";
    /**
     * Counts are compared with the rows sent: freeCourseNum 4 against one free row makes the free
     * "more" link visible, while chargeCourseNum 1 against one paid row leaves the paid one
     * hidden.
     */
    private static final String HOME_ANSWER = "{\"status\":1,\"message\":\"\",\"data\":{"
            + "\"banner\":{\"type\":0,\"title\":\"开学季\",\"url\":\"http://m.parenting.example/school\"},"
            + "\"freeCourseNum\":4,\"freeList\":[{\"courseId\":301,\"courseUrl\":\"http://m.parenting.example/c/301\",\"watchNum\":56}],"
            + "\"chargeCourseNum\":1,\"chargeList\":[{\"courseId\":302,\"currPrice\":9.9,\"origPrice\":19.9,\"buyNum\":7,\"courseState\":0}],"
            + "\"packageNum\":1,\"packageList\":[{\"packageId\":81,\"packageName\":\"辅食全攻略\",\"price\":99.0,\"packageState\":0}],"
            + "\"shareConfig\":{\"shareWeixin\":{\"title\":\"大讲堂\",\"link\":\"http://m.parenting.example/hall\"}}}}";

    @Before
    public void reset() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        server.answer(HOME, HOME_ANSWER);
        // The orderId 501 here is the value later expected as the payment screen's orderId extra.
        server.answer(ORDER, "{\"status\":1,\"msg\":\"\",\"data\":{\"orderId\":501}}");
    }

    @Test
    public void aPaidLectureAndAPackageAreOrderedForPayment() {
        // As the cookie assertion in the free lecture test shows, logIn(4) leads to the token tk4.
        logIn(4);
        AuditoriumActivity hall = open();
        // The current price fills tv_discount and the original price fills tv_price, each shown
        // with a ￥ prefix.
        assertEquals("￥9.9", text(row(hall, R.id.lv_good_course), R.id.tv_discount));
        assertEquals("￥19.9", text(row(hall, R.id.lv_good_course), R.id.tv_price));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.ll_more_free_course).getVisibility());
        assertEquals(View.GONE, hall.findViewById(R.id.ll_more_good_course).getVisibility());

        TextView buy = (TextView) row(hall, R.id.lv_good_course).findViewById(R.id.button);
        assertEquals("购买", buy.getText().toString());
        // Counting earlier order requests first lets later waits look only for the requests this
        // test sends.
        int before = server.requests(ORDER).size();
        buy.performClick();
        // The payment screen starts only after the order answer has come back, so this wait also
        // covers the request.
        idleUntil(() -> shadowOf(hall).peekNextStartedActivity() != null);
        Map<String, String> sent = lastParams(ORDER);
        assertEquals("302", sent.get("courseId"));
        // Type 2 marks a paid lecture order.
        assertEquals("2", sent.get("type"));
        Intent pay = shadowOf(hall).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(501, pay.getIntExtra("orderId", -1));

        server.answer(PACKAGE, "{\"status\":1,\"msg\":\"\",\"data\":{\"packageId\":81,\"packageName\":\"辅食全攻略\","
                + "\"desc\":\"六节课讲清辅食\",\"price\":99.0,\"courseNum\":1,\"isbuy\":false,\"courseList\":["
                + "{\"courseId\":311,\"title\":\"第一课：时机\",\"courseListUrl\":\"http://m.parenting.example/c/311\"}]}}");
        tap(hall.findViewById(R.id.lv_high_course), "辅食全攻略");
        CourseCollectionActivity courses = next(hall, CourseCollectionActivity.class);
        idleUntil(() -> courses.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("81", lastParams(PACKAGE).get("packageId"));
        assertEquals("辅食全攻略", text(courses, R.id.tv_name));
        assertEquals("套餐价格：￥99.0", text(courses, R.id.tv_price));
        assertEquals("套餐课程(共1个)", text(courses, R.id.tv_content));
        click(courses, R.id.btn_buy);
        // before + 2 counts the lecture order above plus this package order.
        idleUntil(() -> server.requests(ORDER).size() == before + 2);
        sent = lastParams(ORDER);
        // The package id is also sent under courseId, with type 3 telling it apart from a lecture.
        assertEquals("81", sent.get("courseId"));
        assertEquals("3", sent.get("type"));

        tap(courses.findViewById(R.id.lv_course), "第一课：时机");
        CourseDetailsActivity lecture = next(courses, CourseDetailsActivity.class);
        // A lecture row inside the package opens its courseListUrl in the details page.
        assertEquals("http://m.parenting.example/c/311", shadowOf((WebView) lecture.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theFreeLecturesListOpensALectureWhosePageBuysAndHaggles() {
        logIn(4);
        AuditoriumActivity hall = open();
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"courseId\":301,\"courseTitle\":\"新生儿抚触\",\"courseUrl\":\"http://m.parenting.example/c/301\",\"isFree\":true}]}}");
        click(hall, R.id.ll_more_free_course);
        CourseListActivity list = next(hall, CourseListActivity.class);
        idleUntil(() -> findText(list.getWindow().getDecorView(), "新生儿抚触") != null);
        // The free "more" link opens the lecture list with type 1 and sends that type to the
        // server.
        assertEquals("1", lastParams(LIST).get("type"));
        tap(list.findViewById(R.id.listview), "新生儿抚触");

        CourseDetailsActivity lecture = next(list, CourseDetailsActivity.class);
        WebView page = (WebView) lecture.findViewById(R.id.webView);
        assertEquals("http://m.parenting.example/c/301", shadowOf(page).getLastLoadedUrl());
        // The lecture host gets exactly the login token as its cookie.
        assertEquals("token=tk4", CookieManager.getInstance().getCookie("http://m.parenting.example/c/301"));

        int before = server.requests(ORDER).size();
        // A purchaseCourse link with type=1 orders the lecture this page shows (301) with that
        // type and then opens payment.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "parentingmaster4user://purchaseCourse/?type=1");
        idleUntil(() -> server.requests(ORDER).size() > before);
        assertEquals("301", lastParams(ORDER).get("courseId"));
        assertEquals("1", lastParams(ORDER).get("type"));
        idleUntil(() -> shadowOf(lecture).peekNextStartedActivity() != null);
        assertEquals(CommonPayActivity.class.getName(), shadowOf(lecture).getNextStartedActivity().getComponent().getClassName());

        // The haggleCourse query carries percent-encoded title, content and url, which arrive
        // decoded in the SnsShareContent passed to the share screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "parentingmaster4user://haggleCourse/?icon="
                + "&title=%E5%B8%AE%E6%88%91%E7%A0%8D%E4%BB%B7&content=%E4%B8%80%E8%B5%B7%E5%AD%A6&url=http%3A%2F%2Fm.parenting.example%2Fk%2F1");
        CourseHaggleShareActivity haggle = next(lecture, CourseHaggleShareActivity.class);
        SnsShareContent content = (SnsShareContent) haggle.getIntent().getSerializableExtra("SnsShareContent");
        assertEquals("帮我砍价", content.getTitle());
        assertEquals("http://m.parenting.example/k/1", content.getUrl());
        click(haggle, R.id.tv_wechat);
        // When WeChat is tapped in this environment, the screen gives the toast asking the user to
        // install WeChat.
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackagePageCallsTheServiceAndOpensALecture() {
        // packageNum 5 against one row makes the package "more" link visible.
        AuditoriumActivity hall = openWithMorePackages();
        server.answer(PACKAGES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"packageId\":81,\"packageName\":\"辅食全攻略\",\"packageUrl\":\"http://m.parenting.example/p/81\",\"price\":99}]}}");
        click(hall, R.id.ll_more_high_course);
        CourseCollectionListActivity list = next(hall, CourseCollectionListActivity.class);
        idleUntil(() -> findText(list.getWindow().getDecorView(), "辅食全攻略") != null);
        tap(list.findViewById(R.id.listview), "辅食全攻略");

        CourseCollectionH5activity courses = next(list, CourseCollectionH5activity.class);
        WebView page = (WebView) courses.findViewById(R.id.webView);
        assertEquals("http://m.parenting.example/p/81", shadowOf(page).getLastLoadedUrl());
        // A contactCS link puts the phone number in the path and the working hours in the query;
        // the dialog shows both, and its positive button starts ACTION_DIAL with a tel: URI.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "parentingmaster4user://contactCS/4008001234?workTime=9%3A00-18%3A00");
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(call.getWindow().getDecorView(), "4008001234\n（上班时间：9:00-18:00）"));
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent dial = shadowOf(courses).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // A seeCourse link gives the course id in the path, passed on as the int extra "id", and
        // the page address in the url query.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "parentingmaster4user://seeCourse/311?url=http%3A%2F%2Fm.parenting.example%2Fc%2F311");
        CourseDetailsActivity lecture = next(courses, CourseDetailsActivity.class);
        assertEquals(311, lecture.getIntent().getIntExtra("id", -1));
        assertEquals("http://m.parenting.example/c/311", shadowOf((WebView) lecture.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void buyingNeedsALoginAndAFailedOrderSaysSo() {
        // Logged out after reset, so buying only opens the login screen.
        AuditoriumActivity hall = open();
        int before = server.requests(ORDER).size();
        row(hall, R.id.lv_good_course).findViewById(R.id.button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        // Idling first gives any stray order request time to appear before the count is compared.
        idle(300);
        assertEquals(before, server.requests(ORDER).size());

        logIn(4);
        // Status 0 makes the order fail; the failure shows in a dialog and no payment screen is
        // started.
        server.answer(ORDER, "{\"status\":0,\"msg\":\"\"}");
        // This time the package row's buy button is used, and it leads to the same failure
        // handling.
        row(hall, R.id.lv_high_course).findViewById(R.id.button).performClick();
        idleUntil(() -> server.requests(ORDER).size() > before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("提交预约订单失败,稍候重试！", ((TextView) failed.findViewById(R.id.nifty_message)).getText().toString());
        assertEquals(null, shadowOf(hall).getNextStartedActivity());
    }

    @Test
    public void theBannerAndTheShareButtonUseTheHallsAnswer() {
        AuditoriumActivity hall = open();
        click(hall, R.id.iv_banner);
        Intent web = shadowOf(hall).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner's url from the home answer is passed as the "url" extra.
        assertEquals("http://m.parenting.example/school", web.getStringExtra("url"));

        click(hall, R.id.imgbtn_share);
        Intent share = shadowOf(hall).getNextStartedActivity();
        // Sharing uses the shareWeixin title and link from the home answer's shareConfig.
        SnsShareContent content = (SnsShareContent) share.getSerializableExtra("SnsShareContent");
        assertEquals("大讲堂", content.getWechatTilte());
        assertEquals("http://m.parenting.example/hall", content.getWechatUrl());
    }

    @Test
    public void aLecturePageNeedsItsIdAndAddress() {
        // With only an id, or only a url, each page finishes at once; with both, the catalog loads
        // the url.
        CourseCatalogActivity catalog = start(CourseCatalogActivity.class, new Intent().putExtra("id", 301));
        assertTrue(catalog.isFinishing());
        CourseDetailsActivity details = start(CourseDetailsActivity.class, new Intent().putExtra("url", "http://m.parenting.example/c/301"));
        assertTrue(details.isFinishing());

        CourseCatalogActivity free = start(CourseCatalogActivity.class,
                new Intent().putExtra("id", 301).putExtra("url", "http://m.parenting.example/c/301"));
        assertEquals("http://m.parenting.example/c/301", shadowOf((WebView) free.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheLecturesStillShown() {
        // These lists count pages from 1, as the server does.
        server.answer(LIST, page(1, "courseTitle", "新生儿抚触"));
        CourseListActivity lectures = start(CourseListActivity.class, new Intent().putExtra("type", 1));
        PullToRefreshListView list = (PullToRefreshListView) lectures.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(LIST, page(2, "courseTitle", "辅食添加"));
        loadMore(list);
        // After the first page, load-more sends page 1; after the failed refresh it sends page 2,
        // so paging is not reset.
        assertEquals("1", lastParams(LIST).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(LIST, page(3, "courseTitle", "睡眠训练"));
        loadMore(list);
        assertEquals("2", lastParams(LIST).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterThePackagesStillShown() {
        server.answer(PACKAGES, page(1, "packageName", "辅食全攻略"));
        CourseCollectionListActivity packages = start(CourseCollectionListActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) packages.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(PACKAGES, page(2, "packageName", "睡眠全攻略"));
        loadMore(list);
        assertEquals("1", lastParams(PACKAGES).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(PACKAGES, page(3, "packageName", "早教全攻略"));
        loadMore(list);
        assertEquals("2", lastParams(PACKAGES).get("page"));
    }

    private static AuditoriumActivity open() {
        AuditoriumActivity hall = start(AuditoriumActivity.class, new Intent());
        // A package row appearing means the home answer has been applied to the screen.
        idleUntil(() -> ((ViewGroup) hall.findViewById(R.id.lv_high_course)).getChildCount() > 0);
        return hall;
    }

    private static AuditoriumActivity openWithMorePackages() {
        // The replace finds "packageNum":1 in HOME_ANSWER and only changes the package count; the
        // rows stay the same.
        server.answer(HOME, HOME_ANSWER.replace("\"packageNum\":1", "\"packageNum\":5"));
        return open();
    }

    /** Page (counted from 1, as the server does) of three of a lecture or package list, with one row of this name. */
    private static String page(int page, String field, String name) {
        // Both id keys are set so one builder serves the lecture and package lists; each page gets
        // its own ids, for example page 2 gives courseId 322 and packageId 92.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"courseId\":" + (320 + page) + ",\"packageId\":" + (90 + page) + ",\"" + field + "\":\"" + name + "\"}]}}";
    }

    private static View row(Activity screen, int list) {
        // Takes the first laid-out child view of the list, which is the top row on screen; it is
        // null while the list has no children.
        return ((ViewGroup) screen.findViewById(list)).getChildAt(0);
    }
}
