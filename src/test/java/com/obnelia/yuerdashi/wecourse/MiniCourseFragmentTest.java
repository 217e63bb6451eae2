/*
 * Drives the 微课 tab, the second child of the main screen's tab bar, and the channel's more-courses
 * screen against canned answers. reset logs out and installs the home answer. openTab starts
 * MainActivity with isFrist true, taps the tab and waits for the recommended course to appear.
 * Tests check what banners, channels, live shows and notices open, booking and unbooking a notice
 * after login, a failed home answer shown over a cached one, and paging. tap is also used by the
 * lecture hall test.
 */
package com.obnelia.yuerdashi.wecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.home.MiniCourseMoreActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.master.activity.MasterArticleDetailsActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The "微课" tab: banners, channels, live shows and their notices, recommended courses. */
@Config(qualifiers = "w400dp-h3000dp")
public class MiniCourseFragmentTest extends AppTest {

    private static final String HOME = "/v3/ChildCareUser/NewMiniCourseHome";
    private static final String RESERVE = "/v3/ChildCareUser/LiveReserve";
    private static final String UNRESERVE = "/v3/ChildCareUser/UnLiveReserve";
    private static final String MORE = "/v3/ChildCareUser/GetMiniCourseList/";
    /**
     * Two banners (type 0 a shareable web page, type 8 package 81), eight columns where column 2
     * is live, one live show, one unbooked notice and one recommended video.
     */
    private static final String HOME_ANSWER = "{\"status\":1,\"message\":\"\",\"data\":{"
            + "\"bannerList\":[{\"type\":0,\"title\":\"春季育儿\",\"url\":\"http://m.parenting.example/spring\",\"isEnableShare\":true,"
            + "\"shareTitle\":\"春季育儿指南\"},{\"type\":8,\"multiId\":81,\"shareTitle\":\"辅食套餐\"}],"
            + "\"columnList\":[{\"columnId\":1,\"columnName\":\"孕期\"},{\"columnId\":2,\"columnName\":\"大讲堂\",\"isLive\":true},"
            + "{\"columnId\":3,\"columnName\":\"新生儿\"},{\"columnId\":4,\"columnName\":\"营养\"},{\"columnId\":5,\"columnName\":\"心理\"},"
            + "{\"columnId\":6,\"columnName\":\"早教\"},{\"columnId\":7,\"columnName\":\"睡眠\"},{\"columnId\":8,\"columnName\":\"疫苗\"}],"
            + "\"liveList\":[{\"liveId\":70,\"title\":\"直播：宝宝发烧\",\"liveUrl\":\"http://m.parenting.example/live/70\"}],"
            + "\"noticeList\":[{\"liveId\":71,\"title\":\"预告：辅食添加\",\"liveUrl\":\"http://m.parenting.example/live/71\",\"isBook\":false}],"
            + "\"recommendList\":[{\"videoId\":91,\"title\":\"如何添加辅食\",\"playNum\":1200,\"praiseNum\":30}]}}";

    @Before
    public void reset() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        server.answer(HOME, HOME_ANSWER);
    }

    @Test
    public void theTabShowsTheHomeAndARecommendedCourseOpens() {
        MainActivity main = openTab();
        View page = page(main);
        assertNotNull(findText(page, "正在直播"));
        assertNotNull(findText(page, "直播预告"));
        assertEquals("预约", findText(page, "预约").getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_banner).getVisibility());
        // The home answer has two banners, so two dots are expected.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.banner_point)).getChildCount());   // a dot per banner
        AdapterView<?> channels = (AdapterView<?>) main.findViewById(R.id.gv_type);
        assertEquals(8, channels.getCount());   // seven channels and "all channels"
        assertNotNull(findText(channels, "全部频道"));
        // The recommended video's play count of 1200 is shown as is.
        assertNotNull(findText(page, "1200"));

        tap(main.findViewById(R.id.listview), "如何添加辅食");
        WeCourseDetailActivity course = next(main, WeCourseDetailActivity.class);
        assertEquals(91, course.getIntent().getIntExtra("id", -1));
        assertEquals("如何添加辅食", course.getIntent().getStringExtra("title"));

        // The empty text taps the first row of the live list, whose liveUrl opens in
        // MasterArticleDetailsActivity.
        tap(main.findViewById(R.id.lv_popular), "");
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(MasterArticleDetailsActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("http://m.parenting.example/live/70", live.getStringExtra("url"));
    }

    @Test
    public void aChannelOpensByItsKind() {
        MainActivity main = openTab();
        View channels = main.findViewById(R.id.gv_type);
        // The column flagged isLive opens the lecture hall instead of a course list.
        tap(channels, "大讲堂");
        assertEquals(AuditoriumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(channels, "新生儿");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(WeCourseTypeListActivity.class.getName(), list.getComponent().getClassName());
        // typeId is the tapped column's columnId, and typeDatas carries all eight columns from the
        // answer.
        assertEquals(3, list.getIntExtra("typeId", -1));
        assertEquals(8, ((List<?>) list.getSerializableExtra("typeDatas")).size());

        tap(channels, "全部频道");
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(WeCourseTypeAllActivity.class.getName(), all.getComponent().getClassName());
        // The all-channels entry opens its screen with the OPEN_MAIN open type.
        assertEquals(WeCourseTypeAllActivity.OPEN_MAIN, all.getIntExtra("openType", -1));
    }

    @Test
    public void aNoticeIsBookedAfterLoginAndCancelled() {
        MainActivity main = openTab();
        CheckBox book = (CheckBox) findText(page(main), "预约");
        int before = server.requests(RESERVE).size();
        // Logged out, the click opens login, leaves the box unchecked and sends no reserve
        // request.
        book.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(book.isChecked());
        assertEquals(before, server.requests(RESERVE).size());

        Account account = new Account();
        account.setUserId(5);
        account.setToken("tk5");
        // Saving the account through the running activity logs in without reopening the tab.
        AccountUtils.saveAccount(main, account);
        server.answer(RESERVE, "{\"status\":1,\"message\":\"\"}");
        server.answer(UNRESERVE, "{\"status\":1,\"message\":\"\"}");
        book.performClick();
        // A successful reserve changes the label to 已预约, checks the box and sends the notice's
        // liveId 71.
        idleUntil(() -> "已预约".equals(book.getText().toString()));
        assertEquals("71", lastParams(RESERVE).get("liveId"));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(book.isChecked());

        // A second click cancels through the unreserve endpoint and resets the label to 预约.
        book.performClick();
        idleUntil(() -> "预约".equals(book.getText().toString()));
        assertEquals("71", lastParams(UNRESERVE).get("liveId"));
        assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBannerOpensWhatItShows() {
        MainActivity main = openTab();
        Gallery banner = (Gallery) main.findViewById(R.id.banner);
        // With two banners, gallery positions alternate between them; subtracting position % 2
        // gives the nearest position at or below that shows the first one, for example selected 5
        // gives 4, and 5 is the package banner.
        int first = banner.getSelectedItemPosition() - banner.getSelectedItemPosition() % 2;
        banner.setSelection(first);   // the web page banner
        idle(100);
        banner.performItemClick(banner.getSelectedView(), first, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.parenting.example/spring", web.getStringExtra("url"));
        // isEnableShare becomes the isShowShare extra, and shareTitle is passed along with it.
        assertTrue(web.getBooleanExtra("isShowShare", false));
        assertEquals("春季育儿指南", web.getStringExtra("shareTitle"));

        banner.setSelection(first + 1);   // the course package banner
        idle(100);
        banner.performItemClick(banner.getSelectedView(), first + 1, 0);
        Intent courses = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseCollectionActivity.class.getName(), courses.getComponent().getClassName());
        // The type 8 banner opens the course package, its multiId 81 becoming the "id" extra.
        assertEquals(81, courses.getIntExtra("id", -1));
    }

    @Test
    public void aFailedAnswerToastsItsMessageOverTheKeptHome() {
        // A good home answer is cached first, then the live answer fails with status 0.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), MainActivity.CACHE,
                MainActivity.COURSE_FRAGMENT, HOME_ANSWER);
        server.answer(HOME, "{\"status\":0,\"message\":\"服务器维护中\"}");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("isFrist", true));
        // Counting after start means the wait needs a home request sent by the tab click itself.
        int before = server.requests(HOME).size();
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(1).performClick();
        // The failure's message is shown as a toast.
        idleUntil(() -> server.requests(HOME).size() > before && "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(findText(page(main), "如何添加辅食"));   // drawn from the last good answer
    }

    @Test
    public void moreCoursesOfAChannelOpenACourse() {
        server.answer("/v3/ChildCareUser/GetMiniCourseList/", "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,"
                + "\"totalPage\":1,\"list\":[{\"videoId\":92,\"title\":\"宝宝睡眠\",\"expertName\":\"王医生\"}]}}");
        Intent intent = new Intent().putExtra("smallClassId", 7).putExtra("title", "睡眠");
        MiniCourseMoreActivity more = start(MiniCourseMoreActivity.class, intent);
        idleUntil(() -> findText(page(more), "宝宝睡眠") != null);
        // The smallClassId extra is sent as the request parameter of the same name.
        assertEquals("7", lastParams("/v3/ChildCareUser/GetMiniCourseList/").get("smallClassId"));
        assertEquals("睡眠", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        tap(more.findViewById(R.id.listview), "宝宝睡眠");
        Intent course = shadowOf(more).getNextStartedActivity();
        assertEquals(WeCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(92, course.getIntExtra("id", -1));
    }

    @Test
    public void aFailedRefreshKeepsLoadingMoreCoursesAfterThoseShown() {
        // This list counts pages from 0.
        server.answer(MORE, coursePage(0, "宝宝睡眠"));
        MiniCourseMoreActivity more = start(MiniCourseMoreActivity.class, new Intent().putExtra("smallClassId", 7));
        PullToRefreshListView list = (PullToRefreshListView) more.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(MORE, coursePage(1, "宝宝辅食"));
        loadMore(list);
        assertEquals("1", lastParams(MORE).get("page"));

        failedRefresh(list);
        // After the failed refresh, row 1 of the adapter still holds the second page's course.
        assertEquals("宝宝辅食", text(adapterRow((ListView) list, 1), R.id.tv_title));
        server.answer(MORE, coursePage(2, "宝宝出牙"));
        loadMore(list);
        assertEquals("2", lastParams(MORE).get("page"));
    }

    private static String coursePage(int page, String title) {
        // Each page's video id is 92 plus the page number, so rows from different pages differ.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"videoId\":" + (92 + page) + ",\"title\":\"" + title + "\"}]}}";
    }

    private static MainActivity openTab() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("isFrist", true));
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(1).performClick();
        idleUntil(() -> findText(page(main), "如何添加辅食") != null);
        return main;
    }

    private static View page(Activity main) {
        return main.getWindow().getDecorView();
    }

    /** Taps the item of this list or grid that shows the text ("" for the first item). */
    static void tap(View list, String text) {
        AdapterView<?> adapterView = (AdapterView<?>) list;
        // Only rows currently laid out as children are searched, so an item scrolled out of view
        // is not found.
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View child = adapterView.getChildAt(i);
            if (text.isEmpty() ? i == 0 : findText(child, text) != null) {
                // Child index i is at adapter position first visible + i; for example, with first
                // visible 2 and i 1, position 3 is clicked.
                int position = adapterView.getFirstVisiblePosition() + i;
                adapterView.performItemClick(child, position, adapterView.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails the test when no laid-out row shows the text.
        throw new AssertionError("nothing shows " + text);
    }
}
