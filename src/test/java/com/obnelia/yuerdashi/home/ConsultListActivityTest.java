/*
 * Tests the consult list. Its pager holds an expert page with department, region and consult-type
 * filters, and an institution page with a type filter. Filters are chosen from a popup list
 * through pick, or in RegionActivity, whose result giveResult hands back. Each choice must update
 * its filter label and send a new search that carries every filter set so far. Expert requests
 * pile up on the shared server, so reset records how many came before the test, and searches()
 * returns only the later ones.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Finding an expert or an institution in the consult list, with its filters. */
public class ConsultListActivityTest extends AppTest {

    private static final String EXPERTS = "/v3/ChildCareUser/GetV3Experts";
    private static final String ORGS = "/v3/ChildCareUser/GetOrganList";
    private static final String TWO_EXPERTS = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
            + "{\"expertId\":11,\"expertName\":\"王医生\",\"position\":\"主任医师\",\"hospital\":\"市儿童医院\",\"department\":\"儿科\","
            + "\"picConsult\":1,\"phoneConsult\":2,\"isExpert\":true},"
            + "{\"expertId\":12,\"expertName\":\"李老师\",\"position\":\"营养师\",\"sign\":\"科学喂养\",\"isExpert\":false,\"isNutritionExpert\":true}]}}";

    @Before
    public void reset() {
        // Both statics feed the region of the first search, and clearing them keeps a city set by
        // an earlier test out of this one.
        HomeFragment.mPositionCity = null;
        LocationService.result = null;
        // The baseline for searches(), taken before this test sends anything.
        earlier = server.requests(EXPERTS).size();
        server.answer(EXPERTS, TWO_EXPERTS);
        server.answer(ORGS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"organizationId\":31,\"organizationName\":\"阳光儿童诊所\",\"address\":\"天河路1号\",\"doctorNum\":8,\"distance\":\"1.2km\"}]}}");
    }

    @Test
    public void filterExpertsByDepartmentAndRegionThenOpenAnExpertOrAnInstitution() {
        ConsultListActivity consult = start(ConsultListActivity.class, new Intent());
        ListView experts = (ListView) page(consult, 0).findViewById(R.id.listview);
        idleUntil(() -> experts.getVisibility() == View.VISIBLE);
        assertEquals("王医生", rowText(experts, 0, R.id.tv_username));
        assertEquals("市儿童医院 儿科", rowText(experts, 0, R.id.tv_info));
        // picConsult 1 shows as 开通 and phoneConsult 2 as 关闭.
        assertEquals("开通", rowText(experts, 0, R.id.tv_teletext_status));
        assertEquals("关闭", rowText(experts, 0, R.id.tv_phone_status));
        // The second row is a non-expert and shows its sign as the signature.
        assertEquals("科学喂养", rowText(experts, 1, R.id.tv_signatures));

        // department from the popup
        page(consult, 0).findViewById(R.id.tv_category).performClick();
        pick(consult, 1);
        // Choosing popup row 1, 儿科, starts a second search that carries departmentId 1.
        idleUntil(() -> searches().size() == 2);
        assertEquals("儿科", text(page(consult, 0), R.id.tv_category));
        assertEquals("1", searches().get(1).params.get("departmentId"));

        // region: 广东省, then 广州市
        page(consult, 0).findViewById(R.id.tv_region).performClick();
        // The started intent is kept so that giveResult can deliver the region's answer to it.
        Intent asked = shadowOf(consult).peekNextStartedActivity();
        RegionActivity region = next(consult, RegionActivity.class);
        // Province row 4 and then city row 1 give pId 4 and cId 2, shown as 广州市, and the
        // department from the popup stays in this third search.
        tapRow((ListView) region.findViewById(R.id.lv_one_level), 4);
        tapRow((ListView) region.findViewById(R.id.lv_two_level), 1);
        // The second tap alone ends RegionActivity, and its result is then fed back by hand.
        assertTrue(region.isFinishing());
        giveResult(consult, asked, region);
        idleUntil(() -> searches().size() == 3);
        assertEquals("广州市", text(page(consult, 0), R.id.tv_region));
        Map<String, String> sent = searches().get(2).params;
        assertEquals("4", sent.get("pId"));
        assertEquals("2", sent.get("cId"));
        assertEquals("1", sent.get("departmentId"));

        tapRow(experts, 0);
        assertEquals(11, next(consult, ExpertDetailActivity.class).getIntent().getIntExtra("id", 0));
        // Row 1 has isExpert false, so tapping it opens the non-expert detail instead.
        tapRow(experts, 1);
        assertEquals(12, next(consult, NonExpertDetailActivity.class).getIntent().getIntExtra("id", 0));

        // the institution tab
        click(consult, R.id.tv_org_tab);
        // The tab switch is given time before its selected state is checked.
        idle(100);
        assertTrue(consult.findViewById(R.id.tv_org_tab).isSelected());
        ListView orgs = (ListView) page(consult, 1).findViewById(R.id.listview);
        idleUntil(() -> orgs.getVisibility() == View.VISIBLE);
        assertEquals("阳光儿童诊所", rowText(orgs, 0, R.id.tv_organization_name));
        // Institution searches are counted first, so the wait below notices the one the type
        // filter sends.
        int orgSearches = server.requests(ORGS).size();
        page(consult, 1).findViewById(R.id.tv_type).performClick();
        // Popup row 4 is shown as 儿童诊所 and sent as organizationType 4.
        pick(consult, 4);
        idleUntil(() -> server.requests(ORGS).size() == orgSearches + 1);
        assertEquals("儿童诊所", text(page(consult, 1), R.id.tv_type));
        assertEquals("4", server.requests(ORGS).get(orgSearches).params.get("organizationType"));
        tapRow(orgs, 0);
        assertEquals(31, next(consult, OrganizationActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void aPresetDepartmentOrConsultTypeAndTheLocatedCityGoIntoTheFirstSearch() {
        // A located city supplies the region, so cId 2 and pId 4 must appear in the first search,
        // labelled 广州市.
        HomeFragment.mPositionCity = new Gson().fromJson(
                "{\"cityName\":\"广州市\",\"cId\":2,\"pId\":4,\"pName\":\"广东省\",\"cityLocation\":true}", SortModel.class);
        Intent intent = new Intent();
        // Index 1 with id 2 presets the department, shown as 儿童保健科 and sent as departmentId 2,
        // while consultType stays 0.
        intent.putExtra("index", 1);
        intent.putExtra("id", 2);
        ConsultListActivity consult = start(ConsultListActivity.class, intent);
        idleUntil(() -> !searches().isEmpty());
        assertEquals("儿童保健科", text(page(consult, 0), R.id.tv_category));
        assertEquals("广州市", text(page(consult, 0), R.id.tv_region));
        Map<String, String> sent = searches().get(0).params;
        assertEquals("2", sent.get("departmentId"));
        assertEquals("4", sent.get("pId"));
        assertEquals("2", sent.get("cId"));
        assertEquals("0", sent.get("consultType"));

        // The same intent is reused, so these putExtra calls overwrite index and id. Index 3 with
        // id 4 presets the consult type instead, shown as 电话咨询 and sent as consultType 4.
        intent.putExtra("index", 3);
        intent.putExtra("id", 4);
        consult = start(ConsultListActivity.class, intent);
        idleUntil(() -> searches().size() == 2);
        assertEquals("电话咨询", text(page(consult, 0), R.id.tv_type));
        assertEquals("4", searches().get(1).params.get("consultType"));
    }

    @Test
    public void aWholeProvinceShowsItsNameAndBackKeepsTheRegion() {
        ConsultListActivity consult = start(ConsultListActivity.class, new Intent());
        idleUntil(() -> searches().size() == 1);
        page(consult, 0).findViewById(R.id.tv_region).performClick();
        Intent asked = shadowOf(consult).peekNextStartedActivity();
        RegionActivity region = next(consult, RegionActivity.class);
        // Province row 5 followed by city row 0 picks the whole province: the label shows 浙江省 and
        // the search sends pId 5 with cId -1.
        tapRow((ListView) region.findViewById(R.id.lv_one_level), 5);
        tapRow((ListView) region.findViewById(R.id.lv_two_level), 0);
        giveResult(consult, asked, region);
        idleUntil(() -> searches().size() == 2);
        assertEquals("浙江省", text(page(consult, 0), R.id.tv_region));
        assertEquals("5", searches().get(1).params.get("pId"));
        assertEquals("-1", searches().get(1).params.get("cId"));

        page(consult, 0).findViewById(R.id.tv_region).performClick();
        asked = shadowOf(consult).peekNextStartedActivity();
        region = next(consult, RegionActivity.class);
        // Backing out makes no choice, so after the idle the label must still read 浙江省 and no
        // third search may have gone out.
        region.onBackPressed();
        giveResult(consult, asked, region);
        idle(500);
        assertEquals("浙江省", text(page(consult, 0), R.id.tv_region));
        assertEquals(2, searches().size());
    }

    @Test
    public void noExpertsOrNoNetworkShowAHintAndATapOnItRetries() {
        server.answer(EXPERTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":[]}}");
        ConsultListActivity consult = start(ConsultListActivity.class, new Intent());
        View expertPage = page(consult, 0);
        idleUntil(() -> "暂无专家".equals(text(expertPage, R.id.tv_hint)));
        assertEquals(View.GONE, expertPage.findViewById(R.id.listview).getVisibility());
        // the filters stay usable
        assertEquals(View.VISIBLE, expertPage.findViewById(R.id.ll_tools_bar).getVisibility());

        // Offline, the screen toasts the missing connection, shows a tap-to-reload hint and also
        // hides the filter bar.
        offline(true);
        ConsultListActivity offline = start(ConsultListActivity.class, new Intent());
        View offlinePage = page(offline, 0);
        idleUntil(() -> "网络不给力，点击重新加载".equals(text(offlinePage, R.id.tv_hint)));
        assertEquals("无网络连接，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offlinePage.findViewById(R.id.ll_tools_bar).getVisibility());

        offline(false);
        server.answer(EXPERTS, TWO_EXPERTS);
        // With the network back and two experts served, tapping the hint reloads the page into
        // visible rows.
        offlinePage.findViewById(R.id.ll_hint_view).performClick();
        ListView experts = (ListView) offlinePage.findViewById(R.id.listview);
        idleUntil(() -> experts.getVisibility() == View.VISIBLE);
        assertEquals("王医生", rowText(experts, 0, R.id.tv_username));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheExpertsAfterThoseShown() {
        server.answer(EXPERTS, expertPage(1, "王医生"));
        ConsultListActivity consult = start(ConsultListActivity.class, new Intent());
        PullToRefreshListView experts = (PullToRefreshListView) page(consult, 0).findViewById(R.id.listview);
        idleUntil(() -> experts.getVisibility() == View.VISIBLE);
        server.answer(EXPERTS, expertPage(2, "李老师"));
        loadMore(experts);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        // The failed refresh must keep 李老师 as row 1, and the next load-more must send page 2, so
        // neither the rows nor the counter were reset.
        failedRefresh(experts);
        assertEquals("李老师", text(adapterRow(experts, 1), R.id.tv_username));
        server.answer(EXPERTS, expertPage(3, "赵医生"));
        loadMore(experts);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheInstitutionsAfterThoseShown() {
        server.answer(ORGS, orgPage(1, "阳光儿童诊所"));
        ConsultListActivity consult = start(ConsultListActivity.class, new Intent());
        click(consult, R.id.tv_org_tab);
        PullToRefreshListView orgs = (PullToRefreshListView) page(consult, 1).findViewById(R.id.listview);
        idleUntil(() -> orgs.getVisibility() == View.VISIBLE);
        server.answer(ORGS, orgPage(2, "星星早教"));
        loadMore(orgs);
        assertEquals("1", lastParams(ORGS).get("page"));

        // Institutions behave the same way: 星星早教 stays as row 1 and the next load-more sends page
        // 2.
        failedRefresh(orgs);
        assertEquals("星星早教", text(adapterRow(orgs, 1), R.id.tv_organization_name));
        server.answer(ORGS, orgPage(3, "彩虹诊所"));
        loadMore(orgs);
        assertEquals("2", lastParams(ORGS).get("page"));
    }

    /**
     * The number of expert requests recorded before this test, set in reset.
     */
    private int earlier;

    /** The expert searches this test made. */
    private List<BackendServer.Request> searches() {
        List<BackendServer.Request> all = server.requests(EXPERTS);
        // Requests from earlier tests are dropped, so index 0 is this test's first search.
        return all.subList(earlier, all.size());
    }

    /** A page (counted from 1) of three with one expert. */
    private static String expertPage(int page, String name) {
        // Page n carries expertId 10+n, so expertPage(2, name) gives 12.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"expertId\":" + (10 + page) + ",\"expertName\":\"" + name + "\",\"isExpert\":true}]}}";
    }

    /** A page (counted from 1) of three with one institution. */
    private static String orgPage(int page, String name) {
        // Page n carries organizationId 30+n, so orgPage(1, name) gives 31.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"organizationId\":" + (30 + page) + ",\"organizationName\":\"" + name + "\"}]}}";
    }

    /** The page of the view pager at this position. */
    private static View page(Activity consult, int position) {
        ViewGroup pager = (ViewGroup) consult.findViewById(R.id.viewpager);
        // The idle lets the pager lay out its children before they are searched.
        idle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // only the expert page has the department filter
            if ((child.findViewById(R.id.tv_category) != null) == (position == 0)) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Picks the row of the open filter popup. */
    private static void pick(Activity screen, int position) {
        idle(100);
        // The popup's list is the first child of fl_container. getChildAt counts visible rows, so
        // the position matches the adapter position only while the list is scrolled to its top.
        ListView options = (ListView) ((ViewGroup) screen.findViewById(R.id.fl_container)).getChildAt(0);
        options.performItemClick(options.getChildAt(position), position, position);
        // The long idle lets the search started by the choice go out before the caller checks it.
        idle(500);
    }

    private static void giveResult(Activity caller, Intent asked, Activity answering) {
        // Hands the answering activity's result code and intent back to the caller as the result
        // for the intent it started, and the idle lets the search this triggers go out.
        shadowOf(caller).receiveResult(asked, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        idle(100);
    }
}
