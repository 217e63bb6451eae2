/*
 * Robolectric tests that drive the expert-finding screens against canned server answers registered
 * by API path, then check both what each screen shows and the parameters the matching request
 * carried. The @Before method logs in and registers answers for the home page, the expert list,
 * one expert's details and his comments. A test that needs a different body registers the same
 * path again before the action that fetches it. IGSExpertListActivity leads from an expert to his
 * package list. IGSExpertListActivity2, opened with a chosen package's type, level and
 * consultType, places an order straight away. The helpers at the bottom build one-row paged
 * bodies, count saved JPEGs and press Enter in the search box.
 */
package com.obnelia.yuerdashi.igs;

import static com.obnelia.yuerdashi.igs.IGSServiceListActivityTest.EXPERTS;
import static com.obnelia.yuerdashi.igs.IGSServiceListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.service.LocationService;

import java.io.File;
import java.util.Map;

import com.android.framework.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Finding a talent expert: the filtered list, search, the expert's page, all comments and the WeChat QR code. */
public class IGSExpertListActivityTest extends AppTest {

    private static final String DETAILS = "/v3/ChildCareUser/GetTalentExpertDetail";
    private static final String COMMENTS = "/v3/ChildCareUser/GetTalentCommentList";
    private static final String SEARCH = "/v3/childcareuser/SearchTalentExpert";
    private static final String QR = "/v3/ChildCareUser/GetTwExpertInfo";
    /**
     * One comment row, reused to fill both the three-item preview on the expert's page and the
     * five-row full list; its content "很准" is what the comment screens are checked by.
     */
    private static final String COMMENT = "{\"username\":\"小明妈妈\",\"commentScore\":5,\"content\":\"很准\",\"tag\":\"儿童版\"}";

    @Before
    public void answers() {
        logIn(7);
        // The location result is a static field that outlives a single activity, so it is cleared
        // here and every test starts without one.
        LocationService.result = null;
        server.answer(IGSHomeActivityTest.HOME, IGSHomeActivityTest.HOME_DATA);
        // The list holds a single expert, id 41, which tap(experts, 0) later opens; the details
        // answer repeats that id so the request and the page can be matched.
        server.answer(EXPERTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"expertId\":41,\"expertName\":\"王老师\",\"position\":\"解读师\",\"intro\":\"十年经验\"}]}}");
        // Two addresses and three comments, the counts the details assertions check; consulted 120
        // becomes the "120人已咨询" label.
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"expertId\":41,\"expertName\":\"王老师\","
                + "\"position\":\"解读师\",\"consulted\":120,\"intro\":\"十年经验\",\"userEvaluateNum\":5,"
                + "\"addresseList\":[{\"distance\":\"1.2km\",\"address\":\"朝阳路1号\"},{\"distance\":\"3km\",\"address\":\"长安街2号\"}],"
                + "\"commentList\":[" + COMMENT + "," + COMMENT + "," + COMMENT + "]}}");
        // Five copies of the comment on page 0, so the full list's last row is index 4.
        server.answer(COMMENTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + COMMENT + "," + COMMENT + "," + COMMENT + "," + COMMENT + "," + COMMENT + "]}}");
    }

    @Test
    public void anExpertFoundInTheTaiwanGroupShowsHisPageAllCommentsAndHisPackages() {
        IGSHomeActivity home = IGSHomeActivityTest.openHome();
        click(home, R.id.tv_more_cn);
        IGSExpertListActivity experts = next(home, IGSExpertListActivity.class);
        // The list turns visible only once its first page is in, so this wait marks the first
        // EXPERTS request as answered.
        idleUntil(() -> experts.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // Opened from the home page's "more" link, the list asks for areaType 1, and pages count
        // from 0 with 10 rows each.
        Map<String, String> asked = lastParams(EXPERTS);
        assertEquals("1", asked.get("areaType"));
        assertEquals("0", asked.get("page"));
        assertEquals("10", asked.get("size"));

        // The dropdown's first tab is child 0 of child 0, and its list of groups sits at child 2 →
        // child 2 → child 0; these index paths follow the menu's view tree and break if its layout
        // changes.
        ViewGroup menu = (ViewGroup) experts.findViewById(R.id.dropdownmenu);
        TextView groupTab = (TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0);
        assertEquals("大陆专家团", groupTab.getText().toString());
        groupTab.performClick();
        ListView groups = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(0);
        // The request count is taken before picking a group, because the list is already visible
        // and a wait on visibility alone would pass before the new load.
        int loads = server.requests(EXPERTS).size();
        // Position 1 is the second group; the assertions below show it relabels the tab "台湾专家团"
        // and sends areaType 2, with pId and bookType sent as -1.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        idleUntil(() -> server.requests(EXPERTS).size() > loads && experts.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        assertEquals("台湾专家团", groupTab.getText().toString());
        asked = lastParams(EXPERTS);
        assertEquals("2", asked.get("areaType"));
        assertEquals("-1", asked.get("pId"));
        assertEquals("-1", asked.get("bookType"));

        tap(experts, 0);
        IGSExpertDetailsActivity details = next(experts, IGSExpertDetailsActivity.class);
        // The details request goes out with the tapped expert's id, 41.
        IGSHomeActivityTest.loaded(details);
        assertEquals("41", lastParams(DETAILS).get("expertId"));
        assertEquals("王老师", text(details, R.id.tv_username));
        assertEquals("120人已咨询", text(details, R.id.tv_consulted_num));
        ViewGroup addresses = (ViewGroup) details.findViewById(R.id.ll_address_container);
        assertEquals(2, addresses.getChildCount());
        // Address labels count from 1, so the second address row (child 1) reads "服务地址2".
        assertEquals("服务地址2", ((TextView) addresses.getChildAt(1).findViewById(R.id.tv_index)).getText().toString());
        assertEquals("长安街2号", ((TextView) addresses.getChildAt(1).findViewById(R.id.tv_address)).getText().toString());
        assertEquals(3, ((ListView) details.findViewById(R.id.lv_comment)).getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_all_evaluation).getVisibility());

        click(details, R.id.tv_all_evaluation);
        IGSExpertCommentListActivity comments = next(details, IGSExpertCommentListActivity.class);
        // The progress bar going away marks the comment page as loaded; the list is then read at
        // its fifth row.
        idleUntil(() -> comments.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("41", lastParams(COMMENTS).get("expertId"));
        assertEquals("0", lastParams(COMMENTS).get("page"));
        assertEquals("很准", text(adapterRow(comments, 4), R.id.tv_content));

        // With no package chosen, the buy button offers the package list and hands it the expert
        // id as the "id" extra.
        assertEquals("选择解读套餐", text(details, R.id.btn_buy));
        click(details, R.id.btn_buy);
        assertEquals(41, next(details, IGSServiceListActivity.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void aSearchNeedsAKeywordAndLeadsToTheExpertsPackages() {
        // Opened directly with areaType 1, so no home page or list answer has to be waited for
        // before searching.
        IGSExpertListActivity experts = start(IGSExpertListActivity.class, new Intent().putExtra("areaType", 1));
        click(experts, R.id.imgbtn_search);
        IGSSearchActivity search = next(experts, IGSSearchActivity.class);
        // Enter in an empty box must send nothing: the count of SEARCH requests is the same after
        // a 300 ms idle.
        int searches = server.requests(SEARCH).size();
        pressEnter(search);
        idle(300);
        assertEquals(searches, server.requests(SEARCH).size());

        // An empty result list shows the no-result hint and hides the list.
        server.answer(SEARCH, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":[]}}");
        type(search, R.id.et_search, "张");
        search(search);
        assertEquals(search.getString(R.string.no_search_result), text(search, R.id.tv_hint));
        assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());

        server.answer(SEARCH, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"expertId\":41,\"expertName\":\"王老师\",\"position\":\"解读师\"}]}}");
        type(search, R.id.et_search, "王");
        search(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.listview).getVisibility());
        assertEquals("王", lastParams(SEARCH).get("keyword"));
        View found = adapterRow(search, 0);
        assertEquals("王老师", ((TextView) found.findViewById(R.id.tv_username)).getText().toString());
        // In the plain flow the row's button reads "选择专家" and opens the package list for that
        // expert.
        assertEquals("选择专家", ((TextView) found.findViewById(R.id.tv_choose)).getText().toString());
        found.findViewById(R.id.tv_choose).performClick();
        assertEquals(41, next(search, IGSServiceListActivity.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void withAPackageChosenTheSearchAndTheExpertsPageOrderAtOnce() {
        // The order answer's orderId 602 is what the pay screen must receive.
        server.answer(IGSHomeActivityTest.ORDER, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":602}}");
        server.answer(SEARCH, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"expertId\":42,\"expertName\":\"李老师\"}]}}");
        // type, level and consultType stand for the chosen package and reappear on the order as
        // detectionIGSType, level and consultType.
        Intent chosen = new Intent().putExtra("type", 3).putExtra("level", 2).putExtra("consultType", 7);
        IGSExpertListActivity2 experts = start(IGSExpertListActivity2.class, chosen);
        idleUntil(() -> experts.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        click(experts, R.id.imgbtn_search);
        IGSSearchActivity search = next(experts, IGSSearchActivity.class);
        type(search, R.id.et_search, "李");
        search(search);
        View found = adapterRow(search, 0);
        assertEquals("选择专家，立即下单", ((TextView) found.findViewById(R.id.tv_choose)).getText().toString());
        found.findViewById(R.id.tv_choose).performClick();
        // The order is placed through a request, so the test waits for a started activity before
        // reading the order's parameters.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Map<String, String> order = lastParams(IGSHomeActivityTest.ORDER);
        assertEquals("42", order.get("expertId"));
        assertEquals("3", order.get("detectionIGSType"));
        assertEquals("2", order.get("level"));
        assertEquals("7", order.get("consultType"));
        assertEquals(602, next(search, IGSPayActivity.class).getIntent().getIntExtra("orderId", -1));

        // The list behind the search still shows the @Before answer, so row 0 is expert 41, not
        // the searched 42.
        tap(experts, 0);
        IGSExpertDetailsActivity details = next(experts, IGSExpertDetailsActivity.class);
        IGSHomeActivityTest.loaded(details);
        // The expert's page asks with the package's type and level, and its buy button orders at
        // once instead of opening the package list.
        assertEquals("3", lastParams(DETAILS).get("type"));
        assertEquals("2", lastParams(DETAILS).get("level"));
        assertEquals("选择专家，立即下单", text(details, R.id.btn_buy));
        click(details, R.id.btn_buy);
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("41", lastParams(IGSHomeActivityTest.ORDER).get("expertId"));
        assertEquals("7", lastParams(IGSHomeActivityTest.ORDER).get("consultType"));
        next(details, IGSPayActivity.class);
    }

    @Test
    public void theExpertsQRCodeIsShownAndSavedToThePhone() {
        String image = "file://" + new File("src/main/res/drawable/app_back_btn_black.png").getAbsolutePath();
        server.answer(QR, "{\"status\":1,\"message\":\"\",\"data\":{\"expertName\":\"林老师\",\"position\":\"解读师\","
                + "\"hospital\":\"台北天赋中心\",\"expertWXUrl\":\"" + image + "\",\"phone\":\"400-800-1234\"}}");
        IGSExpertQRCodeActivity qr = start(IGSExpertQRCodeActivity.class, new Intent().putExtra("expertId", 31));
        idleUntil(() -> qr.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("31", lastParams(QR).get("expertId"));
        assertEquals("林老师", text(qr, R.id.tv_username));
        assertEquals("台北天赋中心", text(qr, R.id.tv_hospital));
        // The prompt embeds the phone number from the answer.
        assertEquals("扫描二维码添加专家微信，或拨打电话400-800-1234联系专家", text(qr, R.id.tv_prompt));

        // The app makes its download folder on mounted storage, as a phone has.
        CacheManager.downloadDir.mkdirs();
        // JPEGs are counted before and after the save, so exactly one new .jpg must appear,
        // whatever earlier tests left behind.
        int saved = jpegs();
        click(qr, R.id.btn_save);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved + 1, jpegs());

        // status 0 puts the server's message in a toast, keeps the content hidden and shows the
        // no-network hint.
        server.answer(QR, "{\"status\":0,\"message\":\"专家不存在\"}");
        IGSExpertQRCodeActivity missing = start(IGSExpertQRCodeActivity.class, new Intent().putExtra("expertId", 32));
        idleUntil(() -> "专家不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.ll_content).getVisibility());
        assertEquals(missing.getString(R.string.no_network2), text(missing, R.id.tv_hint));
    }

    /**
     * Each failed-refresh test loads page 0, loads more to page 1, fails a refresh, and then
     * checks that the second row is still shown and that the next load asks for page 2, so a
     * failed refresh does not reset the page counter.
     */
    @Test
    public void aFailedRefreshKeepsLoadingTheExpertsAfterThoseShown() {
        server.answer(EXPERTS, page(1, expert("王老师")));
        IGSExpertListActivity experts = start(IGSExpertListActivity.class, new Intent().putExtra("areaType", 1));
        PullToRefreshListView list = (PullToRefreshListView) experts.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(EXPERTS, page(2, expert("李老师")));
        loadMore(list);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        // After the failed refresh the row from page 1 ("李老师") must still be at index 1.
        failedRefresh(list);
        assertEquals("李老师", text(adapterRow(list, 1), R.id.tv_username));
        server.answer(EXPERTS, page(3, expert("张老师")));
        loadMore(list);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheExpertsOfAPackageAfterThoseShown() {
        server.answer(EXPERTS, page(1, expert("王老师")));
        Intent chosen = new Intent().putExtra("type", 3).putExtra("level", 2).putExtra("consultType", 7);
        IGSExpertListActivity2 experts = start(IGSExpertListActivity2.class, chosen);
        PullToRefreshListView list = (PullToRefreshListView) experts.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(EXPERTS, page(2, expert("李老师")));
        loadMore(list);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        failedRefresh(list);
        assertEquals("李老师", text(adapterRow(list, 1), R.id.tv_username));
        server.answer(EXPERTS, page(3, expert("张老师")));
        loadMore(list);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheCommentsAfterThoseShown() {
        // The comment list starts at page 0 like the full-list answer in @Before, so one load more
        // asks for page 1.
        server.answer(COMMENTS, page(0, COMMENT));
        IGSExpertCommentListActivity comments = start(IGSExpertCommentListActivity.class, new Intent().putExtra("id", 41));
        PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(COMMENTS, page(1, COMMENT.replace("很准", "很细致")));
        loadMore(list);
        assertEquals("1", lastParams(COMMENTS).get("page"));

        failedRefresh(list);
        assertEquals("很细致", text(adapterRow(list, 1), R.id.tv_content));
        server.answer(COMMENTS, page(2, COMMENT));
        loadMore(list);
        assertEquals("2", lastParams(COMMENTS).get("page"));
    }

    /** A page of three holding this one row. */
    private static String page(int page, String row) {
        // totalPage is always 3, leaving room for the two further loads the failed-refresh tests
        // make.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":[" + row + "]}}";
    }

    private static String expert(String name) {
        // Every expert row has id 41; only the name differs, and rows are checked by name.
        return "{\"expertId\":41,\"expertName\":\"" + name + "\",\"position\":\"解读师\"}";
    }

    private static int jpegs() {
        // listFiles gives null when the folder is missing or can't be listed, which counts as zero
        // files.
        File[] files = CacheManager.downloadDir.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    /** Presses enter in the search box and waits for the answer to be shown. */
    private static void search(IGSSearchActivity search) {
        // The wait needs both a new SEARCH request and the progress bar gone, so it can't pass on
        // a previous search's result.
        int searches = server.requests(SEARCH).size();
        pressEnter(search);
        idleUntil(() -> server.requests(SEARCH).size() > searches
                && search.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private static void pressEnter(IGSSearchActivity search) {
        // Only a key-down event is dispatched, straight to the search box.
        search.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
