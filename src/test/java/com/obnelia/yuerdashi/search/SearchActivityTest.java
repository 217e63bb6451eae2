/*
 * Checks SearchActivity and SearchListActivity against fixed answers for the prompt, search and
 * expert-list endpoints, set before each test. The first test follows a hospital prompt and a
 * search that shows three of the four experts returned. It then taps into an expert and a
 * mini-course and opens the full expert list. The second covers an empty keyword, a search with no
 * results, a repeat from the history list and an empty full list. The third checks that a failed
 * refresh does not reset paging.
 */
package com.obnelia.yuerdashi.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.ExpertDetailActivity;
import com.obnelia.yuerdashi.book.ExpertListActivity;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The older search of the find-a-doctor tab: prompts, experts and mini-courses, and the full expert list. */
public class SearchActivityTest extends AppTest {

    /**
     * Template for one expert: %d is expertId and %s is expertName.
     */
    private static final String EXPERT = "{\"expertId\":%d,\"expertName\":\"%s\",\"positionName\":\"儿科\",\"jobTitle\":\"主任医师\","
            + "\"hospitalName\":\"市儿童医院\",\"introduction\":\"擅长哮喘\"}";
    private static final String VIDEO = "{\"videoId\":81,\"theme\":\"哮喘护理\",\"expertsName\":\"王医生\",\"summary\":\"居家护理\"}";

    @Before
    public void answers() {
        // The prompts give one hot word, one expert and one hospital with id 301.
        server.answer(pathOf(UserInterface.LIST_SEARCH_PROMPT), "{\"status\":1,\"data\":{\"hotSearch\":[{\"content\":\"发烧\"}],"
                + "\"experts\":[" + String.format(EXPERT, 9, "王医生") + "],"
                + "\"hospitals\":[{\"hospitalId\":301,\"hospitalName\":\"市儿童医院\"}]}}");
        // Four experts named with 王 and one mini-course.
        server.answer(pathOf(UserInterface.SEARCH), "{\"status\":1,\"data\":{\"expertsList\":[" + String.format(EXPERT, 9, "王医生")
                + "," + String.format(EXPERT, 10, "王二") + "," + String.format(EXPERT, 11, "王三") + "," + String.format(EXPERT, 12, "王四")
                + "],\"videoList\":[" + VIDEO + "]}}");
        // The full list answers two of them, 9 and 12, on a single page.
        server.answer(pathOf(UserInterface.LIST_SEARCH_EXPERT), "{\"status\":1,\"data\":{\"page\":0,\"totalPage\":1,\"expertsList\":["
                + String.format(EXPERT, 9, "王医生") + "," + String.format(EXPERT, 12, "王四") + "]}}");
    }

    @Test
    public void expertsAndMiniCoursesAreFoundAndTheFullExpertListOpens() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        idleUntil(() -> search.findViewById(R.id.sv_recommendation).getVisibility() == View.VISIBLE);
        assertEquals("发烧", rowText((AbsListView) search.findViewById(R.id.gv_hot_search), 0, R.id.tv_hot));
        // The hospital prompt opens the expert list with hospital id 301 and from 0.
        tapRow((AbsListView) search.findViewById(R.id.lv_recommendation_hospital), 0);
        Intent hospital = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpertListActivity.class.getName(), hospital.getComponent().getClassName());
        assertEquals(301, hospital.getIntExtra("id", 0));
        assertEquals(0, hospital.getIntExtra("from", -1));

        type(search, R.id.et_search, "王");
        click(search, R.id.tv_search_searchs);
        ListView experts = (ListView) search.findViewById(R.id.lv_specialist);
        // Four experts come back, but the result list holds three.
        idleUntil(() -> search.findViewById(R.id.ll_select_search).getVisibility() == View.VISIBLE
                && experts.getAdapter().getCount() == 3);
        assertEquals("王", lastParams(pathOf(UserInterface.SEARCH)).get("searchText"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_specialist).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_wecoure).getVisibility());

        // Row 1 is the second expert, id 10.
        tapRow(experts, 1);
        assertEquals(10, next(search, ExpertDetailActivity.class).getIntent().getIntExtra("id", 0));
        tapRow((AbsListView) search.findViewById(R.id.lv_wecourse), 0);
        assertEquals("哮喘护理", next(search, WeCourseDetailActivity.class).getIntent().getStringExtra("title"));

        click(search, R.id.rl_specialist);
        SearchListActivity all = next(search, SearchListActivity.class);
        ListView list = (ListView) all.findViewById(R.id.lv_wecourse_search);
        // The count includes header views, so the wait is for rows beyond them.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        assertEquals("王", lastParams(pathOf(UserInterface.LIST_SEARCH_EXPERT)).get("searchText"));
        // The full list pages 20 experts at a time.
        assertEquals("20", lastParams(pathOf(UserInterface.LIST_SEARCH_EXPERT)).get("size"));
        tapRow(list, 1);
        // Row 1 here gives the second answered expert, id 12.
        assertEquals(12, next(all, ExpertDetailActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void anEmptyKeywordAndAKeywordWithNoResult() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        int before = server.requests(pathOf(UserInterface.SEARCH)).size();
        // An empty keyword stops at the toast and sends no request.
        click(search, R.id.tv_search_searchs);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests(pathOf(UserInterface.SEARCH)).size());

        server.answer(pathOf(UserInterface.SEARCH), "{\"status\":1,\"data\":{\"expertsList\":[],\"videoList\":[]}}");
        type(search, R.id.et_search, "无此词");
        click(search, R.id.tv_search_searchs);
        // String.valueOf keeps the wait from comparing against null when no toast has been shown
        // yet.
        idleUntil(() -> "没有找到相关内容".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With no experts and no mini-courses, the result area stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_select_search).getVisibility());

        // Focusing the keyword field brings up the history list.
        search.findViewById(R.id.et_search).requestFocus();
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        idleUntil(() -> history.getVisibility() == View.VISIBLE);
        int searches = server.requests(pathOf(UserInterface.SEARCH)).size();
        tapRow(history, -1);   // the header row
        assertEquals(searches, server.requests(pathOf(UserInterface.SEARCH)).size());
        // Row 0 is the last keyword, 无此词, which is searched again.
        tapRow(history, 0);
        idleUntil(() -> server.requests(pathOf(UserInterface.SEARCH)).size() == searches + 1);
        assertEquals("无此词", lastParams(pathOf(UserInterface.SEARCH)).get("searchText"));

        Intent intent = new Intent(search, SearchListActivity.class);
        intent.putExtra("searchText", "王");
        // SearchListActivity is started with an empty ExpertSearch and an empty answer, which ends
        // in the no-data toast.
        intent.putExtra("data", new com.obnelia.yuerdashi.model.ExpertSearch());
        server.answer(pathOf(UserInterface.LIST_SEARCH_EXPERT), "{\"status\":1,\"data\":{\"page\":0,\"totalPage\":1,\"expertsList\":[]}}");
        SearchListActivity all = start(SearchListActivity.class, intent);
        idleUntil(() -> "没有找到相关数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Clearing the field there gives the same empty-keyword toast.
        type(all, R.id.et_search, "");
        click(all, R.id.tv_search_searchs);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheExpertsStillShown() {
        String experts = pathOf(UserInterface.LIST_SEARCH_EXPERT);
        server.answer(experts, expertPage(0, 9, "王医生"));
        SearchListActivity all = start(SearchListActivity.class, new Intent()
                .putExtra("searchText", "王").putExtra("data", new com.obnelia.yuerdashi.model.ExpertSearch()));
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.lv_wecourse_search);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(experts, expertPage(1, 10, "王二"));
        loadMore(list);
        assertEquals("1", lastParams(experts).get("page"));

        // After a failed refresh the list stays and load-more continues at page 2.
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(experts, expertPage(2, 11, "王三"));
        loadMore(list);
        assertEquals("2", lastParams(experts).get("page"));
    }

    /**
     * One expert per page; totalPage 3 leaves pages up to 2 to load.
     */
    private static String expertPage(int page, int expertId, String name) {
        return "{\"status\":1,\"data\":{\"page\":" + page + ",\"totalPage\":3,\"expertsList\":["
                + String.format(EXPERT, expertId, name) + "]}}";
    }
}
