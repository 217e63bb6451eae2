/*
 * Exercises the search screen: a keyword goes to the summary search endpoint, which returns counts
 * and short lists per kind, and each list row opens the screen for its kind. The all-experts entry
 * opens the full result list, which queries a second endpoint by keyword and type and pages like
 * the other lists. Keywords are kept as history on a fresh search screen; a history row searches
 * again, and the last row clears all history after a confirmation. Both endpoints are stubbed and
 * LocationService.result is cleared before each test, and searchFor waits on the request count and
 * the progress bar before returning.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.CourseCollection2;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.topic.TopicDetailsActivity;
import com.obnelia.yuerdashi.wecourse.CourseCollectionH5activity;
import com.obnelia.yuerdashi.wecourse.CourseDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching experts, institutions, courses, series, mini-courses and topics by one keyword. */
public class SearchActivityTest extends AppTest {

    /**
     * Expert template: id, name and an isExpert flag given as the JSON literal true or false.
     */
    private static final String EXPERT = "{\"expertId\":%d,\"expertName\":\"%s\",\"isExpert\":%s,\"position\":\"主任医师\"}";
    /**
     * expertNum is 4 while only three experts are inlined, so the fourth comes only from the full
     * list; every other kind counts and lists one.
     */
    private static final String FOUND = "{\"status\":1,\"data\":{\"expertNum\":4,\"organizationNum\":1,\"courseNum\":1,"
            + "\"packageNum\":1,\"weCourseNum\":1,\"topicNum\":1,\"expertList\":["
            + String.format(EXPERT, 9, "王医生", "true") + "," + String.format(EXPERT, 10, "李老师", "false") + ","
            + String.format(EXPERT, 11, "赵医生", "true") + "],"
            + "\"organizationList\":[{\"organizationId\":5,\"organizationName\":\"阳光早教中心\"}],"
            + "\"courseList\":[{\"courseId\":61,\"courseTitle\":\"哮喘护理课\",\"courseUrl\":\"http://c.example/61\"}],"
            + "\"packageList\":[{\"packageId\":71,\"packageName\":\"哮喘系列\",\"packageUrl\":\"http://p.example/71\"}],"
            + "\"videoList\":[{\"videoId\":81,\"title\":\"哮喘微课\"}],"
            + "\"topicList\":[{\"topicId\":91,\"title\":\"哮喘话题\"}]}}";
    /**
     * Every list left empty; tests splice in one kind or a count to build narrower replies.
     */
    private static final String EMPTY_LISTS = "\"expertList\":[],\"organizationList\":[],\"courseList\":[],\"packageList\":[],"
            + "\"videoList\":[],\"topicList\":[]";

    @Before
    public void answers() {
        // LocationService.result is static, so it is cleared before each test.
        LocationService.result = null;
        server.answer(pathOf(UserInterface.SEARCH), FOUND);
        // The full list returns four people, ids 9 to 12, two of them with isExpert false.
        server.answer(pathOf(UserInterface.SEARCH_LIST), "{\"status\":1,\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + String.format(EXPERT, 9, "王医生", "true") + "," + String.format(EXPERT, 10, "李老师", "false") + ","
                + String.format(EXPERT, 11, "赵医生", "true") + "," + String.format(EXPERT, 12, "钱老师", "false") + "]}}");
    }

    @Test
    public void aKeywordFindsEachKindAndTheFullExpertList() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        // With no history yet, the empty-history hint is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_not_history).getVisibility());
        // The spaces around the keyword are trimmed before sending, as the next assert shows.
        searchFor(search, " 哮喘 ");

        assertEquals("哮喘", lastParams(pathOf(UserInterface.SEARCH)).get("searchText"));
        // The summary sentence names each kind with its count, in the order experts, institutions,
        // courses, series, mini-courses, topics.
        assertEquals("为您搜索到4位专家、1个机构、1个课程、1个系列、1个微课、1个话题。", text(search, R.id.tv_search_result_hint));
        assertEquals("专家（4）", text(search, R.id.tv_experts_hint));
        // The all-experts entry shows with four counted and three listed; the all-institutions
        // entry stays hidden with one counted and one listed.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_all_experts).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_all_orgs).getVisibility());

        // each kind opens its own page
        tapRow(search, R.id.lv_experts, 1);
        // Row 1 is id 10 with isExpert false, and it opens the non-expert profile.
        assertEquals(10, next(search, NonExpertDetailActivity.class).getIntent().getIntExtra("id", 0));
        tapRow(search, R.id.lv_orgs, 0);
        // started pops the next started intent, so each tap here is checked against the one intent
        // it produced.
        assertEquals(5, started(search, OrganizationActivity.class).getIntExtra("id", 0));
        tapRow(search, R.id.lv_course, 0);
        // A course row opens course details with its courseUrl as the url extra.
        assertEquals("http://c.example/61", started(search, CourseDetailsActivity.class).getStringExtra("url"));
        tapRow(search, R.id.lv_topics, 0);
        assertEquals(91, started(search, TopicDetailsActivity.class).getIntExtra("id", 0));

        click(search, R.id.ll_all_experts);
        SearchResultListActivity all = next(search, SearchResultListActivity.class);
        ListView list = (ListView) all.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("相关专家", text(all, R.id.tv_title));
        assertEquals("哮喘", lastParams(pathOf(UserInterface.SEARCH_LIST)).get("searchText"));
        // The full list repeats the keyword and sends type 1 for experts.
        assertEquals("1", lastParams(pathOf(UserInterface.SEARCH_LIST)).get("type"));
        // Counting only data rows gives four, one more than the summary listed.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Row 3 is id 12, also a non-expert, so it opens the non-expert profile.
        tapRow(list, 3);
        assertEquals(12, next(all, NonExpertDetailActivity.class).getIntent().getIntExtra("id", 0));

        // the keyword is kept as history, which searches again when tapped and can be cleared
        SearchActivity again = start(SearchActivity.class, new Intent());
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Taking the request count before the tap proves the history row started a new search; the
        // box is then filled with the kept keyword.
        int before = server.requests(pathOf(UserInterface.SEARCH)).size();
        tapRow(history, 0);
        idleUntil(() -> server.requests(pathOf(UserInterface.SEARCH)).size() > before);
        assertEquals("哮喘", ((EditText) again.findViewById(R.id.et_search)).getText().toString());

        SearchActivity third = start(SearchActivity.class, new Intent());
        ListView history3 = (ListView) third.findViewById(R.id.lv_history);
        // The last history row is the clear-all entry: tapping it asks for confirmation, and
        // accepting brings back the empty-history hint.
        tapRow(history3, history3.getCount() - 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除全部历史搜索内容？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_not_history).getVisibility());
    }

    @Test
    public void anEmptyKeywordNoResultsAndResultsOfCoursesOnly() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        int before = server.requests(pathOf(UserInterface.SEARCH)).size();
        ((EditText) search.findViewById(R.id.et_search)).setText("   ");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword of only spaces shows a toast and sends no request.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests(pathOf(UserInterface.SEARCH)).size());

        // With every list empty, the result area is hidden and the hint view shown.
        server.answer(pathOf(UserInterface.SEARCH), "{\"status\":1,\"data\":{" + EMPTY_LISTS + "}}");
        searchFor(search, "无此词");
        assertEquals(View.GONE, search.findViewById(R.id.sv_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hint_view).getVisibility());

        // a keyword that only finds courses still shows them
        server.answer(pathOf(UserInterface.SEARCH), "{\"status\":1,\"data\":{" + EMPTY_LISTS.replace("\"courseList\":[]",
                "\"courseList\":[{\"courseId\":61,\"courseTitle\":\"哮喘护理课\"}]") + ",\"courseNum\":1}}");
        searchFor(search, "护理");
        // Only courseNum is set, so the summary sentence names courses alone.
        assertEquals("为您搜索到1个课程。", text(search, R.id.tv_search_result_hint));
        assertEquals(View.VISIBLE, search.findViewById(R.id.sv_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_course).getVisibility());
    }

    @Test
    public void aSeriesFromTheFullListOpensItsOnePage() {
        server.answer(pathOf(UserInterface.SEARCH_LIST), "{\"status\":1,\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"packageId\":71,\"packageTitle\":\"哮喘系列\",\"packageUrl\":\"http://p.example/71\",\"currPrice\":9.9}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultListActivity.class);
        intent.putExtra("keyword", "哮喘");
        intent.putExtra("model", new CourseCollection2());
        // The type extra selects the series list, which is sent to the server as type 6 and titled
        // for series.
        intent.putExtra(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_PACKAGE);
        SearchResultListActivity all = start(SearchResultListActivity.class, intent);
        ListView list = (ListView) all.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("相关系列", text(all, R.id.tv_title));
        assertEquals("6", lastParams(pathOf(UserInterface.SEARCH_LIST)).get("type"));

        tapRow(list, 0);
        // A series row opens its H5 page with packageId as id and packageUrl as url, and starts no
        // other screen.
        Intent series = started(all, CourseCollectionH5activity.class);
        assertEquals(71, series.getIntExtra("id", 0));
        assertEquals("http://p.example/71", series.getStringExtra("url"));
        assertNull(shadowOf(all).getNextStartedActivity());
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheSeriesAfterThoseShown() {
        String found = pathOf(UserInterface.SEARCH_LIST);
        // Series pages count from 0 here, so the first load-more asks for page 1.
        server.answer(found, seriesPage(0, "哮喘系列"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultListActivity.class).putExtra("keyword", "哮喘")
                .putExtra("model", new CourseCollection2()).putExtra(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_PACKAGE);
        SearchResultListActivity all = start(SearchResultListActivity.class, intent);
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(found, seriesPage(1, "过敏系列"));
        loadMore(list);
        assertEquals("1", lastParams(found).get("page"));

        // After the failed refresh, page 1's series is still at adapter row 1 and the next load
        // asks for page 2.
        failedRefresh(list);
        assertEquals("过敏系列", text(adapterRow(list, 1), R.id.tv_title));
        server.answer(found, seriesPage(2, "湿疹系列"));
        loadMore(list);
        assertEquals("2", lastParams(found).get("page"));
    }

    /**
     * packageId is 71 plus the page and the title is passed in, so each page's row can be told
     * apart; totalPage 3 allows pages 0 to 2.
     */
    private static String seriesPage(int page, String title) {
        return "{\"status\":1,\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"packageId\":" + (71 + page) + ",\"packageTitle\":\"" + title + "\",\"currPrice\":9.9}]}}";
    }

    /**
     * Records the request count first, so the wait ends only after a new search request and once
     * the progress bar is gone; the editor's search action is what starts the search.
     */
    private static void searchFor(SearchActivity search, String keyword) {
        int before = server.requests(pathOf(UserInterface.SEARCH)).size();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> server.requests(pathOf(UserInterface.SEARCH)).size() > before
                && search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle(100);
    }

    /**
     * Pops the next started intent and fails unless it targets the given screen's class, returning
     * it for checks on its extras.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Looks up the list by id, then taps through the shared tapRow that takes a ListView.
     */
    private static void tapRow(Activity screen, int listId, int position) {
        tapRow((ListView) screen.findViewById(listId), position);
    }
}
