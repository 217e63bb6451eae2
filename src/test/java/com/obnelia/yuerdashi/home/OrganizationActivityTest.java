/*
 * Covers an institution's page, its full course list, a course's detail screen with buying, and
 * its list of experts and teachers, all against replies stubbed in the before method. The buying
 * path runs organization, full course list, course details, order creation, the common pay screen
 * and then the Alipay task, checking at each step the parameters sent to that step's endpoint.
 * Other tests cover login and a refusal before ordering, an ended course, an unreadable reply with
 * a retry, opening and dialing a teacher, and paging that survives a failed refresh. Two helpers
 * start the organization or course screen and wait until its content has loaded.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An institution's page, its courses and teachers, and buying one of its courses. */
public class OrganizationActivityTest extends AppTest {

    /**
     * Course entry template filled by String.format with an id and a name; price and discount stay
     * fixed for every course.
     */
    private static final String COURSE = "{\"courseId\":%d,\"courseName\":\"%s\",\"date\":\"2099-05-01\",\"price\":120,\"discount\":99}";
    /**
     * The institution counts four courses but inlines only three, and lists one person with
     * jobType 1 and one with jobType 3.
     */
    private static final String ORGAN = "{\"status\":1,\"data\":{\"organizationName\":\"阳光早教中心\",\"organizationConsulted\":321,"
            + "\"doctorNum\":2,\"address\":\"天河路5号\",\"organizationPhone\":\"020-12345678\",\"courseNum\":4,\"courseList\":["
            + String.format(COURSE, 61, "亲子绘本课") + "," + String.format(COURSE, 62, "音乐启蒙课") + "," + String.format(COURSE, 63, "感统训练课")
            + "],\"list\":[{\"expertId\":21,\"expertName\":\"张医生\",\"jobType\":1},{\"expertId\":22,\"expertName\":\"陈老师\",\"jobType\":3}]}}";
    /**
     * The %d fills the course status: tests pass 3 for a buyable course and 0 for an ended one.
     */
    private static final String DETAIL = "{\"status\":1,\"data\":{\"courseId\":64,\"courseName\":\"游泳体验课\",\"price\":200,"
            + "\"discountPrice\":150,\"num\":\"10人\",\"joinNum\":6,\"address\":\"天河路5号\",\"date\":\"2099-05-02\",\"status\":%d}}";

    @Before
    public void answers() {
        // PayTask's test hooks are static calls, so they are set at the start of every test; the
        // null result is what leaves the first test's order unpaid.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        // Every endpoint any test reaches is stubbed here; single tests replace one reply later
        // when they need another outcome.
        server.answer(pathOf(UserInterface.GET_ORGAN_DETAIL), ORGAN);
        // The full list holds courses 61 and 64, so its row 1 is course 64, whose details reply is
        // stubbed next.
        server.answer(pathOf(UserInterface.GET_ORG_COURSE_LIST), "{\"status\":1,\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + String.format(COURSE, 61, "亲子绘本课") + "," + String.format(COURSE, 64, "游泳体验课") + "]}}");
        server.answer(pathOf(UserInterface.GET_ORG_COURSE_DETAILS), String.format(DETAIL, 3));
        // Order creation returns order 91, which the pay screen then loads and the Alipay request
        // names.
        server.answer(pathOf(UserInterface.GET_COURSE_ORDER), "{\"status\":1,\"data\":{\"orderId\":91}}");
        server.answer(pathOf(UserInterface.GET_ORDER_PAY), "{\"status\":1,\"data\":{\"orderId\":91,\"orderState\":1,\"consultType\":13,"
                + "\"goodsTitle\":\"游泳体验课\",\"goodsPrice\":150}}");
        // outTradeNo T91 is the value the first test waits for in the pay info handed to PayTask.
        server.answer(pathOf(UserInterface.PAY_BY_ALI), "{\"status\":1,\"data\":{\"partner\":\"p1\",\"seller\":\"s1\","
                + "\"outTradeNo\":\"T91\",\"subject\":\"游泳体验课\",\"body\":\"课程\",\"totalFee\":\"150\",\"notifyUrl\":\"http://n.example/\"}}");
        server.answer(pathOf(UserInterface.GET_EXPERT_DETAIL2), "{\"status\":1,\"data\":{\"expertId\":22,\"expertName\":\"陈老师\","
                + "\"position\":\"高级教师\",\"hospital\":\"阳光早教中心\",\"goodAtList\":[\"绘本\",\"早教\"],\"phone\":\"13900000003\"}}");
    }

    @Test
    public void aCourseFromTheFullListIsBoughtAndLeftUnpaid() {
        logIn(5);
        OrganizationActivity organization = openOrganization();
        assertEquals("阳光早教中心", ((TextView) organization.findViewById(R.id.ll_titlebar)
                .findViewById(R.id.tv_title)).getText().toString());
        assertEquals("咨询量 321", text(organization, R.id.tv_consulted_num));
        assertEquals("电话咨询(020-12345678)", text(organization, R.id.btn_dial));
        ListView courses = (ListView) organization.findViewById(R.id.lv_course);
        // The short list holds the three inlined courses while four are counted, and the
        // all-courses entry is visible.
        assertEquals(3, courses.getAdapter().getCount());
        assertEquals(View.VISIBLE, organization.findViewById(R.id.ll_all_course).getVisibility());

        click(organization, R.id.ll_all_course);
        OrgCourseListActivity all = next(organization, OrgCourseListActivity.class);
        ListView list = (ListView) all.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The full list is fetched for organizationId 5, the id the organization screen was
        // started with.
        assertEquals("5", lastParams(pathOf(UserInterface.GET_ORG_COURSE_LIST)).get("organizationId"));
        tapRow(list, 1);

        OrgCourseDetailsActivity detail = next(all, OrgCourseDetailsActivity.class);
        // btn_buy turning visible marks the details reply as applied.
        idleUntil(() -> detail.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        assertEquals("64", lastParams(pathOf(UserInterface.GET_ORG_COURSE_DETAILS)).get("courseId"));
        assertEquals("游泳体验课", text(detail, R.id.tv_course_name));
        // discountPrice 150 is shown with the currency sign and one decimal.
        assertEquals("￥150.0", text(detail, R.id.tv_discount));
        assertEquals("10人", text(detail, R.id.tv_people_num));
        assertEquals("马上购买", text(detail, R.id.btn_buy));

        click(detail, R.id.btn_buy);
        // Buying creates the order with a request first, so the test waits for the pay screen to
        // be started before taking it.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        CommonPayActivity pay = next(detail, CommonPayActivity.class);
        assertEquals("64", lastParams(pathOf(UserInterface.GET_COURSE_ORDER)).get("courseId"));
        assertEquals("1", lastParams(pathOf(UserInterface.GET_COURSE_ORDER)).get("type"));
        // The bottom bar shows once the pay screen has loaded order 91, the id order creation
        // returned.
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("91", lastParams(pathOf(UserInterface.GET_ORDER_PAY)).get("orderId"));
        assertEquals("游泳体验课", text(pay, R.id.tv_goods));

        // Alipay is chosen before submitting; the wait then requires PayTask to have received pay
        // info that contains T91.
        click(pay, R.id.ll_alipay);
        click(pay, R.id.btn_submit);
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T91"));
        // The extra idle lets the pay result be handled; with PayTask's result null the pay screen
        // stays open and starts nothing.
        idle(300);
        assertEquals("91", lastParams(pathOf(UserInterface.PAY_BY_ALI)).get("orderId"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aTeacherOfTheInstitutionIsShownAndCalled() {
        OrganizationActivity organization = openOrganization();
        ListView experts = (ListView) organization.findViewById(R.id.listview);
        // Row 0 has jobType 1 and opens the expert profile; row 1 has jobType 3 and opens the
        // teacher screen.
        tapRow(experts, 0);
        next(organization, ExpertDetailActivity.class);
        tapRow(experts, 1);
        TeacherDetailsActivity teacher = next(organization, TeacherDetailsActivity.class);
        idleUntil(() -> teacher.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        assertEquals("22", lastParams(pathOf(UserInterface.GET_EXPERT_DETAIL2)).get("expertId"));
        assertEquals("陈老师", text(teacher, R.id.tv_username));
        // goodAtList entries are joined with the enumeration comma.
        assertEquals("绘本、早教", text(teacher, R.id.tv_good_at));
        assertEquals("阳光早教中心", text(teacher, R.id.tv_org));
        // Dialing goes through a confirmation dialog; its positive button starts a dial intent
        // with a tel: URI built from the phone field.
        click(teacher, R.id.btn_dial);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent dial = shadowOf(teacher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000003", dial.getDataString());
    }

    @Test
    public void buyingNeedsLoginAnOpenCourseAndShowsARefusal() {
        // Logged out, the buy button opens login and sends no order request, shown by the
        // unchanged request count.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        OrgCourseDetailsActivity detail = openCourse();
        int before = server.requests(pathOf(UserInterface.GET_COURSE_ORDER)).size();
        click(detail, R.id.btn_buy);
        next(detail, LoginActivity.class);
        assertEquals(before, server.requests(pathOf(UserInterface.GET_COURSE_ORDER)).size());

        logIn(5);
        // A status 0 reply refuses the order; its message appears in the dialog and no screen is
        // started.
        server.answer(pathOf(UserInterface.GET_COURSE_ORDER), "{\"status\":0,\"message\":\"名额已满\"}");
        click(detail, R.id.btn_buy);
        idleUntil(() -> "名额已满".equals(niftyMessage()));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Status 0 in the details reply marks the course ended: the button shows the ended label
        // and is disabled.
        server.answer(pathOf(UserInterface.GET_ORG_COURSE_DETAILS), String.format(DETAIL, 0));
        OrgCourseDetailsActivity ended = openCourse();
        assertEquals("已结束", text(ended, R.id.btn_buy));
        assertFalse(ended.findViewById(R.id.btn_buy).isEnabled());
    }

    @Test
    public void anUnreadableCourseShowsTheErrorViewAndARetryLoadsIt() {
        // A reply that is not JSON shows the hint view and hides the buy button; tapping the hint
        // view fetches the details again.
        server.answer(pathOf(UserInterface.GET_ORG_COURSE_DETAILS), "oops");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgCourseDetailsActivity.class).putExtra("courseId", 64);
        OrgCourseDetailsActivity detail = start(OrgCourseDetailsActivity.class, intent);
        idleUntil(() -> detail.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_buy).getVisibility());

        server.answer(pathOf(UserInterface.GET_ORG_COURSE_DETAILS), String.format(DETAIL, 3));
        click(detail, R.id.ll_hint_view);
        idleUntil(() -> detail.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        assertEquals("游泳体验课", text(detail, R.id.tv_course_name));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheCoursesAfterThoseShown() {
        String courses = pathOf(UserInterface.GET_ORG_COURSE_LIST);
        // Replies count course pages from 1, while the first load-more request sends page 1 and
        // the next one sends page 2.
        server.answer(courses, coursePage(1, 61, "亲子绘本课"));
        OrgCourseListActivity all = start(OrgCourseListActivity.class, new Intent().putExtra("id", 5));
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(courses, coursePage(2, 62, "音乐启蒙课"));
        loadMore(list);
        assertEquals("1", lastParams(courses).get("page"));

        // A failed refresh leaves page 2's course at adapter row 1 and keeps the paging, since the
        // next request still asks for page 2.
        failedRefresh(list);
        assertEquals("音乐启蒙课", text(adapterRow(list, 1), R.id.tv_title));
        server.answer(courses, coursePage(3, 63, "感统训练课"));
        loadMore(list);
        assertEquals("2", lastParams(courses).get("page"));
    }

    /** A page (counted from 1) of three with one course. */
    private static String coursePage(int page, int id, String name) {
        // totalPage 3 leaves further pages to load, and the id and name are passed in so each
        // page's row can be told apart.
        return "{\"status\":1,\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":[" + String.format(COURSE, id, name) + "]}}";
    }

    /**
     * Starts the screen for organization 5, waits until the institution name is shown, then checks
     * that the request carried that id.
     */
    private static OrganizationActivity openOrganization() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class);
        intent.putExtra("id", 5);
        OrganizationActivity organization = start(OrganizationActivity.class, intent);
        idleUntil(() -> "阳光早教中心".equals(text(organization, R.id.tv_hospital)));
        idle(100);
        assertEquals("5", lastParams(pathOf(UserInterface.GET_ORGAN_DETAIL)).get("organizationId"));
        return organization;
    }

    /**
     * Starts course 64's detail screen and returns once the buy button is visible, so callers can
     * tap it or read its state.
     */
    private static OrgCourseDetailsActivity openCourse() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgCourseDetailsActivity.class);
        intent.putExtra("courseId", 64);
        OrgCourseDetailsActivity detail = start(OrgCourseDetailsActivity.class, intent);
        idleUntil(() -> detail.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        return detail;
    }
}
