/*
 * Tests MasterDetailsActivity, the expert lists it opens (MasterSimpleExpertListActivity and the
 * filtered MasterExpertListActivity) and the SelectDepartment grid, all against canned server
 * replies. Each test queues JSON for the endpoints it expects and starts a screen. It then checks
 * the request parameters, the texts shown, and the intents that taps start. nextIntent reads
 * started intents in the order the taps made them. clickRow taps a ListView row by its text and is
 * also used by ArticleListActivityTest. The paging tests check that a failed refresh keeps the
 * rows shown and keeps the load-more position.
 */
package com.obnelia.yuerdashi.master.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;

import java.util.Map;

import org.junit.Test;

/** A disease's page: its introduction and experts, the full expert lists, and the department grid. */
public class MasterDetailsActivityTest extends AppTest {

    /**
     * Detail of one disease: its introduction, its experts, its articles and its small classes.
     */
    private static final String DETAIL = "/v3/ChildCareUser/DepartmentsTagDetail";
    /**
     * Expert list used by both the simple and the filtered expert screens; the sent parameters
     * tell them apart.
     */
    private static final String EXPERTS = "/v3/ChildCareUser/GetExpertInfoList";
    /**
     * Expert list of one department, as requested by ConsultListActivity.
     */
    private static final String DEPARTMENT_EXPERTS = "/v3/ChildCareUser/GetV3Experts";
    /**
     * Two experts, one with isExpert true and one with false, and with picConsult values 1 and 2,
     * so the list shows both 开通 and 关闭; doctorNum 2 gives the header 为你推荐2位专家.
     */
    private static final String EXPERT_LIST = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,"
            + "\"doctorNum\":2,\"list\":[{\"expertId\":31,\"expertName\":\"王医生\",\"isExpert\":true,\"picConsult\":1},"
            + "{\"expertId\":32,\"expertName\":\"李护士\",\"isExpert\":false,\"picConsult\":2}]}}";

    @Test
    public void aDiseaseShowsItsExpertsAndMoreOpensTheirList() {
        // Four experts against the page's three slots, plus one article and one small class, so
        // each section below has a row to find.
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"diseaseName\":\"吐奶\","
                + "\"introduction\":\"喂奶后轻拍背部\",\"expertsList\":["
                + "{\"expertId\":31,\"expertName\":\"王医生\",\"jobTitle\":\"主任医师\",\"consultNum\":12,\"isExpert\":true},"
                + "{\"expertId\":32,\"expertName\":\"李护士\",\"isExpert\":false},"
                + "{\"expertId\":33,\"expertName\":\"赵医生\",\"isExpert\":true},"
                + "{\"expertId\":34,\"expertName\":\"孙医生\",\"isExpert\":true}],"
                + "\"articleList\":[{\"articleId\":51,\"articleTitle\":\"吐奶怎么办\",\"url\":\"http://m.parenting.example/a/51\"}],"
                + "\"smallClassList\":[{\"smallClassId\":61,\"smallClassTitle\":\"拍嗝手法\"}]}}");
        server.answer(EXPERTS, EXPERT_LIST);
        // The "id" extra goes out as searchId and diseaseType goes out under its own name, as
        // checked below.
        Intent intent = new Intent().putExtra("id", 17).putExtra("diseaseType", 4);
        MasterDetailsActivity details = start(MasterDetailsActivity.class, intent);
        // The title shows the diseaseName only once the detail reply has been handled, so polling
        // on it waits out the load.
        idleUntil(() -> "吐奶".equals(text(details, R.id.tv_title)));

        Map<String, String> sent = lastParams(DETAIL);
        assertEquals("17", sent.get("searchId"));
        assertEquals("4", sent.get("diseaseType"));
        assertEquals("喂奶后轻拍背部", text(details, R.id.tv_explain));
        assertEquals("王医生", text(details, R.id.doctor_name_1));
        assertEquals("主任医师", text(details, R.id.doctor_level_1));
        // consultNum 12 is shown as 12人咨询过.
        assertEquals("12人咨询过", text(details, R.id.doctor_consultation_1));
        assertEquals("赵医生", text(details, R.id.doctor_name_3));   // the fourth expert is left to 更多
        View page = details.findViewById(R.id.parent_panel);
        assertNotNull(findText(page, "吐奶怎么办"));
        assertNotNull(findText(page, "拍嗝手法"));
        // the last two sections, articles then small classes, open their full lists from 更多
        ViewGroup panel = (ViewGroup) page;
        // Searching only inside the second-to-last section makes sure the 更多 that is clicked
        // belongs to the articles, not to an earlier section.
        findText(panel.getChildAt(panel.getChildCount() - 2), "更多").performClick();
        Intent articles = nextIntent(details);
        assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
        // The article list gets the disease id as searchId.
        assertEquals(17, articles.getIntExtra("searchId", -1));
        findText(panel.getChildAt(panel.getChildCount() - 1), "更多").performClick();
        assertEquals(MasterSmallClassListActivity.class.getName(), nextIntent(details).getComponent().getClassName());

        // The second slot holds 李护士, whose isExpert is false, so it opens NonExpertDetailActivity.
        click(details, R.id.ll_recommend_two);
        assertEquals(NonExpertDetailActivity.class.getName(), nextIntent(details).getComponent().getClassName());
        // The first slot holds 王医生, whose isExpert is true, so it opens ExpertDetailActivity with
        // expertId 31 as "id".
        click(details, R.id.ll_recommend_one);
        Intent expert = nextIntent(details);
        assertEquals(ExpertDetailActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals(31, expert.getIntExtra("id", -1));

        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_doctor_more).getVisibility());
        click(details, R.id.tv_doctor_more);
        MasterSimpleExpertListActivity list = next(details, MasterSimpleExpertListActivity.class);
        // The full list loads its own reply from EXPERTS, and its header waits for doctorNum 2.
        idleUntil(() -> "为你推荐2位专家".equals(text(list, R.id.doctornum_tv)));
        sent = lastParams(EXPERTS);
        assertEquals("17", sent.get("diseaseId"));
        assertEquals("4", sent.get("diseaseType"));
        // Opened from a disease page, the list sends departmentId "0" next to the disease id and
        // type.
        assertEquals("0", sent.get("departmentId"));
        assertEquals("吐奶", text(list, R.id.tv_title));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertNotNull(findText(rows, "开通"));
        assertNotNull(findText(rows, "关闭"));
        // The row's isExpert false again picks NonExpertDetailActivity, now with 32 as "id".
        clickRow(rows, "李护士");
        Intent nonExpert = nextIntent(list);
        assertEquals(NonExpertDetailActivity.class.getName(), nonExpert.getComponent().getClassName());
        assertEquals(32, nonExpert.getIntExtra("id", -1));
    }

    @Test
    public void aFailedDetailShowsNoData() {
        // A status of 0 shows 暂无数据 and hides the whole detail panel.
        server.answer(DETAIL, "{\"status\":0,\"message\":\"\"}");
        MasterDetailsActivity details = start(MasterDetailsActivity.class, new Intent().putExtra("id", 17));
        idleUntil(() -> "暂无数据".equals(text(details, R.id.tv_hint)));
        assertEquals(View.GONE, details.findViewById(R.id.parent_panel).getVisibility());
    }

    @Test
    public void theFilteredExpertListSendsTheChosenFilters() {
        server.answer(EXPERTS, EXPERT_LIST);
        Intent intent = new Intent().putExtra("diseaseType", 2).putExtra("diseaseId", 17);
        MasterExpertListActivity list = start(MasterExpertListActivity.class, intent);
        idleUntil(() -> "为你推荐2位专家".equals(text(list, R.id.doctornum_tv)));
        View menu = list.findViewById(R.id.dropdownmenu);
        // A diseaseType of 2 shows as the 生长发育 category in the drop-down menu.
        assertNotNull(findText(menu, "生长发育"));   // the incoming type is the chosen category
        assertEquals("2", lastParams(EXPERTS).get("diseaseType"));
        assertEquals("17", lastParams(EXPERTS).get("diseaseId"));

        // The number of requests is counted first, so the wait further down sees a new request and
        // not the first load.
        int before = server.requests(EXPERTS).size();
        findText(menu, "综合排序").performClick();
        // Gives the opened drop-down time to lay out its options before one is searched for.
        idle(100);
        // The option list is found two parents up from the option's text, so this cast depends on
        // how the option rows are nested.
        clickRow((ListView) findText(menu, "好评优先").getParent().getParent(), "好评优先");
        idleUntil(() -> server.requests(EXPERTS).size() > before);
        // Choosing 好评优先 reloads with sort "1", and the menu then shows the chosen label.
        assertEquals("1", lastParams(EXPERTS).get("sort"));
        assertNotNull(findText(menu, "好评优先"));
    }

    @Test
    public void aDepartmentOpensTheExpertListOfThatDepartment() {
        SelectDepartment select = start(SelectDepartment.class, new Intent());
        ViewGroup grid = (ViewGroup) select.findViewById(R.id.gv_department);
        idle(100);
        // findText returns the text view inside the grid cell, not the cell itself.
        View pediatrics = findText(grid, "儿科");
        // Climbs up to the grid's direct child, because performItemClick needs the item view and
        // its index within the grid.
        while (pediatrics.getParent() != grid) {
            pediatrics = (View) pediatrics.getParent();
        }
        ((android.widget.GridView) grid).performItemClick(pediatrics, grid.indexOfChild(pediatrics), 0);
        // Counted before the next screen opens, since ConsultListActivity sends its own request as
        // it starts.
        int before = server.requests(DEPARTMENT_EXPERTS).size();
        next(select, ConsultListActivity.class);
        idleUntil(() -> server.requests(DEPARTMENT_EXPERTS).size() > before);
        // 儿科 sends departmentId "1".
        assertEquals("1", lastParams(DEPARTMENT_EXPERTS).get("departmentId"));
    }

    @Test
    public void aFailedRefreshOfTheFilteredExpertsKeepsLoadingAfterTheRowsStillShown() {
        // These replies count pages from 1: after the reply for page 1, the first load-more sends
        // "1", and after the failed refresh the next one sends "2".
        server.answer(EXPERTS, expertPage(1, 31));
        MasterExpertListActivity experts = start(MasterExpertListActivity.class, new Intent().putExtra("diseaseId", 17));
        PullToRefreshListView list = (PullToRefreshListView) experts.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(EXPERTS, expertPage(2, 32));
        loadMore(list);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(EXPERTS, expertPage(3, 33));
        loadMore(list);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    @Test
    public void aFailedRefreshOfADiseasesExpertsKeepsLoadingAfterTheRowsStillShown() {
        // Same paging check on the simple list, which needs a title and a diseaseId to start.
        server.answer(EXPERTS, expertPage(1, 31));
        MasterSimpleExpertListActivity experts = start(MasterSimpleExpertListActivity.class,
                new Intent().putExtra("title", "吐奶").putExtra("diseaseId", 17));
        PullToRefreshListView list = (PullToRefreshListView) experts.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(EXPERTS, expertPage(2, 32));
        loadMore(list);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(EXPERTS, expertPage(3, 33));
        loadMore(list);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    /** A page of experts: the server of these lists counts its pages from 1. */
    private static String expertPage(int page, int expertId) {
        // Three pages of one expert each, so load-more has pages left after the first two.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"doctorNum\":3,"
                + "\"list\":[{\"expertId\":" + expertId + ",\"expertName\":\"王医生\",\"isExpert\":true,\"picConsult\":1}]}}";
    }

    private static Intent nextIntent(Activity from) {
        // Robolectric hands out started intents oldest first and removes each one it returns, so
        // calls must follow the order of the taps.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a clear message instead of a NullPointerException at the next use.
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Taps the list row that shows this text. */
    static void clickRow(ListView list, String text) {
        // Only the rows attached as children are searched, so a row scrolled out of view ends in
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                // Child indexes count from the first visible row: with first visible position 3
                // and child 1, the adapter position is 4.
                int position = list.getFirstVisiblePosition() + i;
                // Passes the adapter's item id so the activity's click listener gets the same
                // arguments a real tap gives.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
