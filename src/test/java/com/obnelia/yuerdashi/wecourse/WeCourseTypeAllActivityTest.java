/*
 * Robolectric tests for browsing mini-course channels and lecture types. The channel list travels
 * between screens as a Serializable list of ColumnType in the "typeDatas" extra, built from JSON
 * by channels(). The "openType" extra decides what a tap in the channel grid does. With OPEN_MAIN
 * the grid finishes and starts the tabbed list, and with OPEN_LIST it returns a result to the list
 * screen so it can switch tabs. Columns marked isLive never become tabs, and tapping one opens the
 * lecture hall instead.
 */
package com.obnelia.yuerdashi.wecourse;

import static com.obnelia.yuerdashi.wecourse.MiniCourseFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.model2.ColumnType;
import com.obnelia.yuerdashi.model2.CourseType;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Browsing the mini-course channels, and the lecture types. */
@Config(qualifiers = "w400dp-h3000dp")
public class WeCourseTypeAllActivityTest extends AppTest {

    /**
     * The first path loads a whole channel and the second pages through one of its sections.
     */
    private static final String CHANNEL = "/v3/ChildCareUser/GetMiniCourse/";
    private static final String CHANNEL_PAGE = "/v3/ChildCareUser/GetMiniCourseList/";
    /**
     * Eight columns, the second of them live. The array is left unclosed so a test can append
     * either "]" or a ninth column; with these eight the list hides its all button, and with nine
     * it shows it.
     */
    private static final String COLUMNS = "[{\"columnId\":1,\"columnName\":\"孕期\"},{\"columnId\":2,\"columnName\":\"大讲堂\",\"isLive\":true},"
            + "{\"columnId\":3,\"columnName\":\"新生儿\"},{\"columnId\":4,\"columnName\":\"营养\"},{\"columnId\":5,\"columnName\":\"心理\"},"
            + "{\"columnId\":6,\"columnName\":\"早教\"},{\"columnId\":7,\"columnName\":\"睡眠\"},{\"columnId\":8,\"columnName\":\"疫苗\"}";

    @Test
    public void aChannelShowsItsCoursesAndTheNextFewOfASection() {
        // The popular section holds one course and the all section holds one course; both are
        // checked and tapped below.
        server.answer(CHANNEL, "{\"status\":1,\"message\":\"\",\"data\":{"
                + "\"popularList\":[{\"videoId\":101,\"title\":\"热门：黄疸\"}],\"newsList\":[],\"likeList\":[],"
                + "\"allList\":[{\"videoId\":111,\"title\":\"脐带护理\",\"expertName\":\"王医生\"}]}}");
        // The next page of the popular section, whose course is expected to replace the one
        // already shown.
        server.answer(CHANNEL_PAGE, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":2,"
                + "\"list\":[{\"videoId\":102,\"title\":\"热门：湿疹\"}]}}");
        WeCourseTypeAllActivity all = start(WeCourseTypeAllActivity.class, channels(COLUMNS + "]", WeCourseTypeAllActivity.OPEN_MAIN));
        assertNotNull(findText(all.findViewById(R.id.gridview), "大讲堂"));
        tap(all.findViewById(R.id.gridview), "新生儿");
        assertTrue(all.isFinishing());

        WeCourseTypeListActivity list = next(all, WeCourseTypeListActivity.class);
        // Because the live column is skipped, 新生儿, the third column, becomes tab index 1.
        assertNull(findText(list.findViewById(R.id.tabs), "大讲堂"));   // a live channel is no tab
        assertEquals(View.GONE, list.findViewById(R.id.iv_right).getVisibility());
        ViewPager pager = (ViewPager) list.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        View page = shown(pager).getView();
        idleUntil(() -> findText(page, "脐带护理") != null);
        // The channel is requested by its columnId, which is sent as smallClassId.
        assertTrue(server.requests(CHANNEL).stream().anyMatch(r -> "3".equals(r.params.get("smallClassId"))));
        assertNotNull(findText(page, "热门：黄疸"));

        // The more button asks for the next page of the popular section with type 1, page 1 and
        // size 4, and the new page replaces the earlier course instead of adding to it.
        page.findViewById(R.id.tv_popular_more).performClick();
        idleUntil(() -> findText(page, "热门：湿疹") != null);
        Map<String, String> sent = lastParams(CHANNEL_PAGE);
        assertEquals("1", sent.get("type"));
        assertEquals("1", sent.get("page"));
        assertEquals("4", sent.get("size"));
        assertNull(findText(page, "热门：黄疸"));
        // A status of 0 is a failed answer, and the rows already shown are expected to stay.
        server.answer(CHANNEL_PAGE, "{\"status\":0,\"message\":\"x\"}");
        page.findViewById(R.id.tv_popular_more).performClick();
        // Waits a fixed time, because a failure leaves nothing new on screen to wait for.
        idle(100);
        assertNotNull(findText(page, "热门：湿疹"));

        tap(page.findViewById(R.id.listview), "脐带护理");
        Intent course = shadowOf(list).getNextStartedActivity();
        assertEquals(WeCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(111, course.getIntExtra("id", -1));
    }

    @Test
    public void withManyChannelsTheAllButtonPicksTheTab() {
        server.answer(CHANNEL, "{\"status\":1,\"message\":\"\",\"data\":{\"popularList\":[],\"newsList\":[],\"likeList\":[],\"allList\":[]}}");
        Intent intent = channels(COLUMNS + ",{\"columnId\":9,\"columnName\":\"安全\"}]", WeCourseTypeAllActivity.OPEN_MAIN);
        // typeId 1 is the first column, so the pager starts at tab 0.
        intent.putExtra("typeId", 1);
        WeCourseTypeListActivity list = start(WeCourseTypeListActivity.class, intent);
        ViewPager pager = (ViewPager) list.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        // The all button opens the grid for a result and passes OPEN_LIST.
        click(list, R.id.iv_right);

        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(WeCourseTypeAllActivity.OPEN_LIST, pick.getIntExtra("openType", -1));
        WeCourseTypeAllActivity all = start(WeCourseTypeAllActivity.class, pick);
        // Skipping the live column, the tabs run 孕期, 新生儿, 营养, 心理, 早教, 睡眠, 疫苗, which places 疫苗 at
        // index 6.
        tap(all.findViewById(R.id.gridview), "疫苗");
        assertTrue(all.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        assertEquals(6, pager.getCurrentItem());   // 疫苗 is the seventh tab

        // The same pick intent is reused to open a second grid.
        WeCourseTypeAllActivity again = start(WeCourseTypeAllActivity.class, pick);
        tap(again.findViewById(R.id.gridview), "大讲堂");   // a live channel opens the lecture hall instead
        assertEquals(AuditoriumActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLectureTypeShowsItsLecturesAndOneOpens() {
        // One free lecture with a URL and one priced lecture with a current and an original price.
        server.answer("/v3/ChildCareUser/GetLivesList", "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"courseId\":201,\"courseTitle\":\"母乳喂养\",\"courseUrl\":\"http://m.parenting.example/c/201\",\"isFree\":true},"
                + "{\"courseId\":202,\"courseTitle\":\"科学断奶\",\"currPrice\":9.9,\"origPrice\":19.9}]}}");
        List<CourseType> types = AutoParseJsonUtils.parseJson2List(
                "[{\"typeId\":1,\"typeName\":\"喂养\"},{\"typeId\":2,\"typeName\":\"护理\"}]", CourseType.class);
        // typeId 2 is the second type, so the pager should open on tab 1.
        Intent intent = new Intent().putExtra("typeDatas", (Serializable) types).putExtra("typeId", 2);
        CourseTypeListActivity list = start(CourseTypeListActivity.class, intent);
        ViewPager pager = (ViewPager) list.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        View page = shown(pager).getView();
        idleUntil(() -> findText(page, "科学断奶") != null);
        assertTrue(server.requests("/v3/ChildCareUser/GetLivesList").stream().anyMatch(r -> "2".equals(r.params.get("typeId"))));
        // A free lecture is expected to show "免费", and a currPrice of 9.9 to show "￥9.9".
        assertNotNull(findText(page, "免费"));
        assertNotNull(findText(page, "￥9.9"));

        tap(page.findViewById(R.id.listview), "母乳喂养");
        Intent course = shadowOf(list).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(201, course.getIntExtra("id", -1));
        assertEquals("http://m.parenting.example/c/201", course.getStringExtra("url"));
    }

    @Test
    public void aLectureTypeRefreshedWithNoLecturesLeftSaysSo() {
        server.answer("/v3/ChildCareUser/GetLivesList", "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"courseId\":201,\"courseTitle\":\"母乳喂养\",\"isFree\":true}]}}");
        List<CourseType> types = AutoParseJsonUtils.parseJson2List("[{\"typeId\":1,\"typeName\":\"喂养\"}]", CourseType.class);
        // Without a typeId extra, the first type's tab is the one shown.
        CourseTypeListActivity list = start(CourseTypeListActivity.class, new Intent().putExtra("typeDatas", (Serializable) types));
        View page = shown((ViewPager) list.findViewById(R.id.container)).getView();
        idleUntil(() -> findText(page, "母乳喂养") != null);

        // A refresh that returns an empty list with totalPage 1 is expected to hide the list and
        // show the no-data hint.
        server.answer("/v3/ChildCareUser/GetLivesList", "{\"status\":1,\"message\":\"\",\"data\":{\"totalPage\":1,\"list\":[]}}");
        ((PullToRefreshListView) page.findViewById(R.id.listview)).refresh();
        idle(100);
        assertEquals("暂无数据", text(page, R.id.tv_hint));
        assertEquals(View.GONE, page.findViewById(R.id.listview).getVisibility());
    }

    private static Intent channels(String json, int openType) {
        // The cast to Serializable selects the putExtra overload that can carry the list.
        List<ColumnType> columns = AutoParseJsonUtils.parseJson2List(json, ColumnType.class);
        return new Intent().putExtra("typeDatas", (Serializable) columns).putExtra("openType", openType);
    }

    private static Fragment shown(ViewPager pager) {
        // Fetches the fragment at the pager's current position through the adapter.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }
}
