/*
 * Drives the older find-a-doctor tab and the expert screens it opens, under Robolectric. Each test
 * either hosts the tab's fragment in Host or starts an expert screen directly, lets the backend
 * answer with the JSON that answers() registers, and follows each started screen through next().
 * The app's requests are checked by the parameters of the last call to each path. What the user
 * sees is checked by view text, toasts and the message of the latest dialog. A test that needs a
 * different answer registers it for the path before the screen asks for it.
 */
package com.obnelia.yuerdashi.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.order.OrderDetailsActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older find-a-doctor tab: by hospital, by disease or recommended, then an expert's page and a booked slot. */
public class BookExpertFragmentTest extends AppTest {

    /**
     * One page (page 0 of one) holding one expert, id 9, whose slot time 2099-03-02 09:00 the
     * recommended list shows as "03/02\n09：00 可约". Three paths answer with it, so the by-hospital,
     * by-disease and recommended lists all show this same expert.
     */
    private static final String EXPERTS = "{\"status\":1,\"data\":{\"page\":0,\"totalPage\":1,\"list\":[{\"expertsId\":9,"
            + "\"expertName\":\"王医生\",\"jobTitle\":\"主任医师\",\"hospital\":\"市儿童医院\",\"goodAt\":\"哮喘\",\"score\":4.5,"
            + "\"timeCoord\":\"2099-03-02 09:00\",\"time\":\"2099-03-02 09:00\",\"serviceNum\":1}]}}";
    /**
     * Expert 9 with one service location, 41, the id that the scheduling summary request and the
     * submitted order are checked against. Works and reviews are empty here; the test of those
     * tabs fills them in with replace().
     */
    private static final String DETAIL = "{\"status\":1,\"data\":{\"expertsId\":9,\"expertName\":\"王医生\",\"jobTitle\":\"主任医师\","
            + "\"hospital\":\"市儿童医院\",\"goodAt\":\"哮喘\",\"score\":4.5,\"expertInfo\":\"<p>从医20年</p>\",\"isCollection\":0,"
            + "\"serviceLocation\":[{\"locationId\":41,\"locationInfo\":\"人民路1号\",\"diatance\":\"2.1\"}],"
            + "\"expertWorksNum\":0,\"userEvaluateNum\":0,\"expertWorks\":[],\"userEvaluate\":[]}}";

    /** Hosts a fragment the way a tab of the main screen would. */
    public static class Host extends FragmentActivity {
        /**
         * Must be set before a Host is built, because onCreate adds whatever this holds. It is
         * static, so it keeps the last fragment set until a test sets another.
         */
        static Fragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The frame gets a generated id because the fragment transaction adds the fragment
            // into a container found by its id.
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            // The commit is not run at once, so callers wait for the fragment's views with
            // idleUntil instead of reading them right after setup().
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
        }
    }

    /**
     * Runs before each test. It clears any location fix, so the tab starts without one (hence the
     * location toast one test checks), and it registers an answer for every path the flows call.
     */
    @Before
    public void answers() {
        LocationClient.testSetLocation(null);
        LocationService.result = null;
        // Two areas, with the first (201, five hospitals) shown as "天河区\n(5)" and sent as areaId;
        // one disease, 11, which the by-disease pane sends as diseaseId.
        server.answer(pathOf(UserInterface.READ_AREA), "{\"status\":1,\"data\":{\"areaList\":[{\"cityId\":201,\"cityName\":\"天河区\","
                + "\"hospitalNum\":5},{\"cityId\":202,\"cityName\":\"越秀区\",\"hospitalNum\":3}],"
                + "\"diseaseList\":[{\"diseaseId\":11,\"diseaseName\":\"呼吸科\"}]}}");
        server.answer(pathOf(UserInterface.GET_AD), "{\"status\":1,\"data\":{\"list\":[]}}");
        server.answer(pathOf(UserInterface.GET_HOSPITAL), "{\"status\":1,\"data\":{\"list\":[{\"hospitalId\":301,"
                + "\"hospitalName\":\"市儿童医院\",\"address\":\"人民路1号\",\"km\":\"2.1\"}]}}");
        server.answer(pathOf(UserInterface.GET_DISEASE), "{\"status\":1,\"data\":{\"list\":[{\"diseaseSubclassId\":111,"
                + "\"diseaseSubclassName\":\"哮喘\",\"doctorNum\":4}]}}");
        server.answer(pathOf(UserInterface.GET_EXPERTS), EXPERTS);
        server.answer(pathOf(UserInterface.QUERY_DISEASE), EXPERTS);
        server.answer(pathOf(UserInterface.GET_BOOK_EXPERTS_LIST), EXPERTS);
        server.answer(pathOf(UserInterface.GET_EXPERT_DETAIL), DETAIL);
        // Three days with statuses 2, 0 and -1. The tests show that tapping the second day prompts
        // "该专家当天已约满" and tapping the third prompts "该专家当天未排班", while the first day's slots load.
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULING_SUMMARY),
                "{\"status\":1,\"data\":{\"date\":[\"2099-03-02\",\"2099-03-03\",\"2099-03-04\"],\"status\":[2,0,-1]}}");
        // Two slots, 51 and 52. The tests tap index 1, so the order goes out with timeID 52.
        server.answer(pathOf(UserInterface.GET_SCHEDULING_LIST), "{\"status\":1,\"data\":{\"list\":[{\"timeCroodId\":51,"
                + "\"timeCrood\":\"09:00\",\"status\":1},{\"timeCroodId\":52,\"timeCrood\":\"09:15\",\"status\":0}]}}");
        // The orderId 95 comes back as the "orderId" extra of the order details screen.
        server.answer(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER), "{\"status\":1,\"data\":{\"orderId\":95}}");
    }

    @Test
    public void aSlotOfAHospitalsExpertIsBooked() {
        logIn(5);
        Host tab = openTab();
        assertEquals("广州市", text(tab, R.id.tv_title_bar_area));
        assertEquals("2", lastParams(pathOf(UserInterface.READ_AREA)).get("cityId"));
        ListView areas = (ListView) tab.findViewById(R.id.lv_one_level);
        // No area is tapped: the second-level list turning visible is what shows that the first
        // area was picked and its hospitals were requested with areaId 201.
        idleUntil(() -> tab.findViewById(R.id.lv_two_level).getVisibility() == View.VISIBLE);
        assertEquals("天河区\n(5)", rowText(areas, 0, R.id.tv_name));
        assertEquals("201", lastParams(pathOf(UserInterface.GET_HOSPITAL)).get("areaId"));

        ListView hospitals = (ListView) tab.findViewById(R.id.lv_two_level);
        assertEquals("市儿童医院", rowText(hospitals, 0, R.id.tv_hospital));
        tapRow(hospitals, 0);
        // next() fails unless the tapped hospital started ExpertListActivity, and then starts that
        // screen with the same intent.
        ExpertListActivity list = next(tab, ExpertListActivity.class);
        // the nearest tab needs a location fix; the fastest tab lists the hospital's experts
        idleUntil(() -> shownList(list) != null);
        // 301 is the hospitalId of the only hospital row, carried from the tapped row into the
        // expert list request.
        assertEquals("301", lastParams(pathOf(UserInterface.GET_EXPERTS)).get("hospitalId"));
        ListView experts = shownList(list);
        assertEquals("王医生", rowText(experts, 0, R.id.tv_username));
        tapRow(experts, 0);

        ExpertDetailActivity detail = next(list, ExpertDetailActivity.class);
        GridView slots = (GridView) detail.findViewById(R.id.gv_time);
        // Two slots appear only after a chain of requests has finished: the detail for expert 9,
        // the summary for its location 41, and the slot list for the summary's first date.
        idleUntil(() -> slots.getAdapter().getCount() == 2);
        assertEquals("9", lastParams(pathOf(UserInterface.GET_EXPERT_DETAIL)).get("expertId"));
        assertEquals("41", lastParams(pathOf(UserInterface.GET_EXPERT_SCHEDULING_SUMMARY)).get("locationId"));
        assertEquals("2099-03-02", lastParams(pathOf(UserInterface.GET_SCHEDULING_LIST)).get("selectedDate"));
        assertEquals("王医生", text(detail, R.id.tv_username));
        assertEquals("人民路1号", text(detail, R.id.tv_address));

        tapRow(slots, 1);
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotNull(form.findViewById(R.id.et_username));
        ((TextView) form.findViewById(R.id.et_username)).setText("小宝");
        ((TextView) form.findViewById(R.id.et_phone)).setText("13800000002");
        ((TextView) form.findViewById(R.id.et_description)).setText("咳嗽一周");
        // The counter shows what is left of 200 characters: the four characters of "咳嗽一周" leave
        // 196.
        assertEquals("196字", ((TextView) form.findViewById(R.id.tv_text_num)).getText().toString());
        form.findViewById(R.id.btn_bottom).performClick();
        // The order details screen starting is the sign that the submission has been answered, so
        // the sent parameters and the toast are read only after it.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Map<String, String> sent = lastParams(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER));
        assertEquals("9", sent.get("expertId"));
        assertEquals("41", sent.get("serviceLocationId"));
        assertEquals("52", sent.get("timeID"));
        assertEquals("小宝", sent.get("name"));
        assertEquals("13800000002", sent.get("phone"));
        assertEquals("咳嗽一周", sent.get("illnessInfo"));
        assertEquals("提交预约订单成功！", ShadowToast.getTextOfLatestToast());
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(95, order.getIntExtra("orderId", -1));
    }

    @Test
    public void theBookingFormChecksItsFieldsAndDaysTellWhyTheyAreClosed() {
        logIn(5);
        ExpertDetailActivity detail = openDetail();
        GridView slots = (GridView) detail.findViewById(R.id.gv_time);
        int before = server.requests(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).size();
        tapRow(slots, 1);
        Dialog form = ShadowDialog.getLatestDialog();
        TextView name = (TextView) form.findViewById(R.id.et_username);
        TextView phone = (TextView) form.findViewById(R.id.et_phone);

        // Each submit() shows one message, and only the first failing check is reported. The
        // checks run in this order: empty name, a one-character name, empty phone, a seven-digit
        // phone, then the description, which still fails while it is empty.
        assertEquals("就诊人为必填项，请正确填写", submit(form));
        name.setText("宝");
        assertEquals("请填写正确的就诊人", submit(form));
        name.setText("小宝");
        assertEquals("手机号码为必填项，请正确填写", submit(form));
        phone.setText("1380000");
        assertEquals("请填写正确的手机号码", submit(form));
        phone.setText("13800000002");
        assertEquals("请输入200字以内的病情描述", submit(form));
        assertEquals(before, server.requests(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).size());

        GridView days = (GridView) detail.findViewById(R.id.gv_time_schedule);
        tapRow(days, 1);
        assertEquals("该专家当天已约满", text(detail, R.id.tv_prompt));
        tapRow(days, 2);
        assertEquals("该专家当天未排班", text(detail, R.id.tv_prompt));

        // a guest who taps a free slot is asked to log in
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        // Tapping the open first day loads its two slots again before the logged-out tap on a
        // slot.
        tapRow(days, 0);
        idleUntil(() -> slots.getAdapter().getCount() == 2);
        tapRow(slots, 1);
        // next() asserts that the guest's tap started LoginActivity.
        next(detail, LoginActivity.class);
    }

    @Test
    public void diseasesRecommendedDoctorsAndAnotherCity() {
        // Adds a second expert, id 10, with no slot time, so the recommended list gets the row
        // whose empty book button is checked at 594.
        server.answer(pathOf(UserInterface.GET_BOOK_EXPERTS_LIST), EXPERTS.replace("}]}}", "},{\"expertsId\":10,"
                + "\"expertName\":\"李医生\",\"jobTitle\":\"主治医师\",\"hospital\":\"市儿童医院\",\"goodAt\":\"发热\","
                + "\"score\":4.0,\"serviceNum\":1}]}}"));
        Host tab = openTab();
        assertEquals("无法获取您当前的位置，请开启定位服务！", ShadowToast.getTextOfLatestToast());
        // by disease: the subclass list opens the disease's experts
        click(tab, R.id.ll_type);
        idle(200);
        // This id can appear in more than one pane of the tab; visible() returns the one that is
        // actually shown.
        ListView subclasses = (ListView) visible(tab, R.id.lv_two_level);
        idleUntil(() -> subclasses.getAdapter().getCount() == 1);
        assertEquals("11", lastParams(pathOf(UserInterface.GET_DISEASE)).get("diseaseId"));
        assertEquals("4位医生", rowText(subclasses, 0, R.id.tv_doctor_num));
        tapRow(subclasses, 0);
        ExpertListActivity list = next(tab, ExpertListActivity.class);
        idleUntil(() -> shownList(list) != null);
        // 111 is the id of the tapped disease subclass, sent on to the disease expert query.
        assertEquals("111", lastParams(pathOf(UserInterface.QUERY_DISEASE)).get("diseaseId"));

        // recommended: without a location fix the nearest sort asks for one; the fastest sort lists doctors
        click(tab, R.id.ll_recommend);
        idle(200);
        assertEquals(View.VISIBLE, visible(tab, R.id.tv_position_exception).getVisibility());
        click(tab, R.id.tv_fastest);
        ListView doctors = (ListView) tab.findViewById(R.id.lv_doctor);
        // The adapter counts header and footer views too, so the loop waits until at least one
        // expert row has come in.
        idleUntil(() -> doctors.getAdapter().getCount() > doctors.getHeaderViewsCount() + doctors.getFooterViewsCount());
        // The fastest sort asks the recommended list with type 2.
        assertEquals("2", lastParams(pathOf(UserInterface.GET_BOOK_EXPERTS_LIST)).get("type"));
        assertEquals("03/02\n09：00 可约", rowText(doctors, 0, R.id.tv_book_btn));
        assertEquals("", rowText(doctors, 1, R.id.tv_book_btn));   // an expert with no slot time
        tapRow(doctors, 0);
        assertEquals(9, next(tab, ExpertDetailActivity.class).getIntent().getIntExtra("id", 0));

        // another city reloads its areas
        int before = server.requests(pathOf(UserInterface.READ_AREA)).size();
        click(tab, R.id.tv_title_bar_area);
        // The city picker is a popup window rather than a screen, so its grid is read from the
        // latest popup; its second city is the one expected at 604 and 605.
        GridView cities = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_area);
        tapRow(cities, 1);
        idleUntil(() -> server.requests(pathOf(UserInterface.READ_AREA)).size() > before);
        assertEquals("深圳市", text(tab, R.id.tv_title_bar_area));
        assertEquals("4", lastParams(pathOf(UserInterface.READ_AREA)).get("cityId"));
    }

    @Test
    public void theExpertPageShowsWorksAndReviewsAndIsCollected() {
        // Swaps the empty works and reviews for a work count of 6 with one listed work (81) and
        // one review rated "4.5".
        server.answer(pathOf(UserInterface.GET_EXPERT_DETAIL), DETAIL.replace("\"expertWorksNum\":0,\"userEvaluateNum\":0,\"expertWorks\":[],"
                + "\"userEvaluate\":[]", "\"expertWorksNum\":6,\"userEvaluateNum\":1,\"expertWorks\":[{\"workId\":81,"
                + "\"workInfo\":\"哮喘护理\",\"workTime\":\"2016-01-01\"}],\"userEvaluate\":[{\"userName\":\"张妈妈\","
                + "\"userStarLevel\":\"4.5\",\"evaluateInfo\":\"很专业\"}]"));
        server.answer(pathOf(UserInterface.COLLECT_EXPERT), "{\"status\":1,\"data\":{}}");
        // Starts logged out, so the first tap on collect must lead to the login screen.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        ExpertDetailActivity detail = openDetail();

        click(detail, R.id.tv_works);
        idle(100);
        // The total comes from expertWorksNum, 6, not from the single work listed.
        assertEquals("所有作品（6）", text(detail, R.id.tv_total));
        tapRow((ListView) detail.findViewById(R.id.lv_works), 0);
        Intent work = shadowOf(detail).getNextStartedActivity();
        assertEquals(81, work.getIntExtra("id", 0));
        assertEquals("哮喘护理", work.getStringExtra("title"));
        click(detail, R.id.btn_more);
        assertEquals(9, next(detail, ProductionActivity.class).getIntent().getIntExtra("id", 0));

        click(detail, R.id.tv_evaluation);
        idle(100);
        assertEquals("所有评价（1）", text(detail, R.id.tv_total));
        // The more button applies only to works, so it is hidden on the reviews tab.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_more).getVisibility());
        assertEquals("4.5分", rowText((ListView) detail.findViewById(R.id.lv_evaluation), 0, R.id.tv_evaluation));

        // collecting needs login
        click(detail, R.id.btn_collect);
        next(detail, LoginActivity.class);
        // The same detail screen is used after logging in; the second collect tap reads the new
        // account without the screen restarting.
        logIn(5);
        click(detail, R.id.btn_collect);
        idleUntil(() -> "已收藏".equals(text(detail, R.id.btn_collect)));
        assertEquals("9", lastParams(pathOf(UserInterface.COLLECT_EXPERT)).get("expertId"));
        assertEquals("收藏专家成功！", ShadowToast.getTextOfLatestToast());
        // After a successful collect the button reads "已收藏" and is disabled, so it can't be
        // collected twice.
        assertFalse(detail.findViewById(R.id.btn_collect).isEnabled());
    }

    @Test
    public void theDistrictPickerListsItsDistricts() {
        Host.fragment = new ExpertSelectFragment();
        // The picker is hosted on its own; its five districts are not the two areas that READ_AREA
        // answers with.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle(100);
        ListView districts = (ListView) host.findViewById(R.id.lv_one_level);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < districts.getAdapter().getCount(); i++) {
            names.add(rowText(districts, i, R.id.tv_name));
        }
        assertEquals(java.util.Arrays.asList("海珠区", "越秀区", "天河区", "荔湾区", "白云区"), names);
    }

    @Test
    public void aFailedRefreshOfTheExpertListKeepsLoadingAfterTheRowsStillShown() {
        String path = pathOf(UserInterface.GET_EXPERTS);
        // Page 0 of three, so the list still offers to load more.
        server.answer(path, expertPage(0));
        ExpertListActivity list = start(ExpertListActivity.class, new Intent().putExtra("from", 0).putExtra("id", 301));
        idleUntil(() -> shownList(list) != null);
        PullToRefreshListView experts = (PullToRefreshListView) shownList(list);
        server.answer(path, expertPage(1));
        loadMore(experts);
        // Loading more after page 0 asks for page 1.
        assertEquals("1", lastParams(path).get("page"));

        // The refresh fails while offline. Page 1's expert then still sits in row 1, and the next
        // load asks for page 2, which shows the failure neither cleared the rows nor reset the
        // page count.
        failedRefresh(experts);
        assertEquals("专家1", text(adapterRow(experts, 1), R.id.tv_username));
        server.answer(path, expertPage(2));
        loadMore(experts);
        assertEquals("2", lastParams(path).get("page"));
    }

    /**
     * One expert per page, with id 20 plus the page and name "专家" plus the page; page 1, for
     * example, gives id 21 and "专家1". totalPage 3 keeps load-more open after pages 0 and 1.
     */
    private static String expertPage(int page) {
        return "{\"status\":1,\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":[{\"expertsId\":" + (20 + page) + ","
                + "\"expertName\":\"专家" + page + "\",\"hospital\":\"市儿童医院\",\"serviceNum\":1}]}}";
    }

    private static Host openTab() {
        Host.fragment = new BookExpertFragment();
        Host tab = Robolectric.buildActivity(Host.class).setup().get();
        // The tab is ready once its container is shown and the area list exists. The extra 200 ms
        // lets the area and hospital answers arrive.
        idleUntil(() -> tab.findViewById(R.id.fl_container).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.lv_one_level) != null);
        idle(200);
        return tab;
    }

    private static ExpertDetailActivity openDetail() {
        // Opens expert 9 directly and returns once both slots are listed, meaning the detail,
        // summary and slot answers have all arrived.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class);
        intent.putExtra("id", 9);
        ExpertDetailActivity detail = start(ExpertDetailActivity.class, intent);
        GridView slots = (GridView) detail.findViewById(R.id.gv_time);
        idleUntil(() -> slots.getAdapter().getCount() == 2);
        return detail;
    }

    private static String submit(Dialog form) {
        // After the click the looper runs so the validation dialog can appear; the latest dialog
        // is then read for its nifty_message text.
        form.findViewById(R.id.btn_bottom).performClick();
        idle(100);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)).getText().toString();
    }

    /** The expert list of the tab that shows one. */
    private static ListView shownList(Activity list) {
        // Only the pager's attached pages are searched. The result is null until some page shows
        // an expert list with a row beyond its headers, so callers poll it with idleUntil.
        ViewGroup pager = (ViewGroup) list.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView experts = (ListView) pager.getChildAt(i).findViewById(R.id.lv_doctor);
            if (experts != null && experts.getVisibility() == View.VISIBLE && experts.getAdapter().getCount() > experts.getHeaderViewsCount()) {
                return experts;
            }
        }
        return null;
    }

    /** The first view with this id that is shown. */
    private static View visible(Activity screen, int id) {
        List<View> found = new ArrayList<View>();
        // Every view with the id is collected, including those in hidden panes. isShown() also
        // checks each ancestor, so a view whose own visibility is VISIBLE is still skipped when
        // its pane is hidden.
        collect(screen.getWindow().getDecorView(), id, found);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        // The error names the id by its resource entry name, so a failure says which view was
        // missing.
        throw new AssertionError("no shown view " + screen.getResources().getResourceEntryName(id));
    }

    private static void collect(View view, int id, List<View> found) {
        // The walk is depth-first with each parent before its children, so found lists the views
        // in layout order and visible() returns the first shown one in that order.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
