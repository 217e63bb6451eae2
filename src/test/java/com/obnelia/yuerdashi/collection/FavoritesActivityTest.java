/*
 * Drives the favorites screen against canned answers for the list and delete paths, with experts
 * on tab 0 and videos on tab 1, logged in as user 71. Every lookup goes through shownList, which
 * finds the page laid out at the pager's left edge, so it follows the tab last clicked. Opening a
 * row is checked through the started activity's extras. Deleting is checked through a long press,
 * the confirm dialog's positive button and the delete request's parameters. The last two tests
 * check that a failed refresh keeps both the loaded rows and the page counter.
 */
package com.obnelia.yuerdashi.collection;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My favorites: the collected experts and videos in two tabs, opening one, and deleting one. */
public class FavoritesActivityTest extends AppTest {

    private static final String EXPERTS = "/v3/ChildCareUser/GetMyFavoriteExperts";
    private static final String DELETE_EXPERT = "/v3/ChildCareUser/DeteleMycollectionExperts";
    private static final String VIDEOS = "/v3/ChildCareUser/GetMyFavoriteVideos";
    private static final String DELETE_VIDEO = "/v3/ChildCareUser/DeteleCollection";
    /**
     * Every test uses this as the video tab's only row; it has no page or totalPage fields.
     */
    private static final String ONE_VIDEO = "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
            + "{\"videoId\":401,\"title\":\"新生儿黄疸\",\"playNum\":88,\"praiseNum\":6}]}}";

    @Before
    public void logIn() {
        logIn(71);
    }

    @Test
    public void favoriteExpertsAndVideosOpenAndAnExpertIsDeleted() {
        server.answer(EXPERTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"expertId\":11,\"expertName\":\"王医生\",\"position\":\"主任医师\",\"hospital\":\"儿童医院\","
                + "\"department\":\"儿科\",\"goodAt\":\"小儿发热\",\"isExpert\":true},"
                + "{\"expertId\":12,\"expertName\":\"李老师\",\"position\":\"讲师\",\"hospital\":\"育儿中心\","
                + "\"department\":\"早教\",\"goodAt\":\"亲子阅读\",\"isExpert\":false}]}}");
        server.answer(DELETE_EXPERT, "{\"status\":1,\"message\":\"删除成功\"}");
        server.answer(VIDEOS, ONE_VIDEO);
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        // shownList is called inside the wait so it is looked up again on each check, since it is
        // null until a page has been laid out.
        idleUntil(() -> rowCount(shownList(favorites), R.id.tv_username) == 2);

        assertEquals("我的收藏", ((TextView) favorites.findViewById(R.id.tv_big_title)).getText().toString());
        ListView experts = shownList(favorites);
        assertEquals("王医生", text(row(experts, 0), R.id.tv_username));
        assertEquals("主任医师", text(row(experts, 0), R.id.tv_job));
        assertEquals("儿童医院 儿科", text(row(experts, 0), R.id.tv_info));
        assertEquals("10", lastParams(EXPERTS).get("size"));

        // The position comes from getPositionForView rather than the row index, so any header
        // views of the list are counted in.
        experts.performItemClick(row(experts, 0), experts.getPositionForView(row(experts, 0)), 0);
        ExpertDetailActivity expert = next(favorites, ExpertDetailActivity.class);
        assertEquals(11, expert.getIntent().getIntExtra("id", 0));

        // The second row is 李老师, expertId 12, which is the id the delete request must carry.
        row(experts, 1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此专家吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row count drops to one only after a successful delete answer, so this wait also puts
        // the parameter check after the request.
        idleUntil(() -> rowCount(experts, R.id.tv_username) == 1);
        assertEquals("12", lastParams(DELETE_EXPERT).get("expertId"));

        // Tab 1 holds the videos, and shownList resolves to the video page once that page sits at
        // the left edge.
        tab(favorites, 1).performClick();
        idleUntil(() -> rowCount(shownList(favorites), R.id.tv_title) == 1);
        ListView videos = shownList(favorites);
        assertEquals("新生儿黄疸", text(row(videos, 0), R.id.tv_title));
        videos.performItemClick(row(videos, 0), videos.getPositionForView(row(videos, 0)), 0);
        WeCourseDetailActivity video = next(favorites, WeCourseDetailActivity.class);
        assertEquals(401, video.getIntent().getIntExtra("id", 0));
        assertEquals("新生儿黄疸", video.getIntent().getStringExtra("title"));
    }

    @Test
    public void noExpertsSaysSoAndAFailedDeleteKeepsTheVideo() {
        // An empty experts list with no paging fields must leave the expert page showing its hint
        // instead of rows.
        server.answer(EXPERTS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[]}}");
        server.answer(VIDEOS, ONE_VIDEO);
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        // The null check comes first because hint() dereferences shownPage without one, and &&
        // skips that call until a page is laid out.
        idleUntil(() -> shownList(favorites) != null && "还没有收藏专家".equals(hint(favorites)));

        tab(favorites, 1).performClick();
        idleUntil(() -> rowCount(shownList(favorites), R.id.tv_title) == 1);
        ListView videos = shownList(favorites);
        // Nothing answers the delete, so the request fails.
        row(videos, 0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该视频吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "删除失败,稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The video's id goes out as the string collectionStrId, and the row stays because the
        // request failed.
        assertEquals("401", lastParams(DELETE_VIDEO).get("collectionStrId"));
        assertEquals(1, rowCount(videos, R.id.tv_title));
    }

    @Test
    public void aFailedRefreshOfTheExpertsKeepsLoadingAfterTheRowsStillShown() {
        server.answer(EXPERTS, expertPage(0));
        server.answer(VIDEOS, ONE_VIDEO);
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        idleUntil(() -> rowCount(shownList(favorites), R.id.tv_username) == 1);
        PullToRefreshListView experts = (PullToRefreshListView) shownList(favorites);
        server.answer(EXPERTS, expertPage(1));
        loadMore(experts);
        assertEquals("1", lastParams(EXPERTS).get("page"));

        // After the failed refresh, row 1 must still be 专家1 and the next load-more must ask for
        // page 2, so the failure kept both the rows and the page counter.
        failedRefresh(experts);
        assertEquals("专家1", text(adapterRow(experts, 1), R.id.tv_username));
        server.answer(EXPERTS, expertPage(2));
        loadMore(experts);
        assertEquals("2", lastParams(EXPERTS).get("page"));
    }

    @Test
    public void aFailedRefreshOfTheVideosKeepsLoadingAfterTheRowsStillShown() {
        server.answer(EXPERTS, expertPage(0));
        server.answer(VIDEOS, videoPage(0));
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        tab(favorites, 1).performClick();
        idleUntil(() -> rowCount(shownList(favorites), R.id.tv_title) == 1);
        PullToRefreshListView videos = (PullToRefreshListView) shownList(favorites);
        server.answer(VIDEOS, videoPage(1));
        loadMore(videos);
        assertEquals("1", lastParams(VIDEOS).get("page"));

        failedRefresh(videos);
        assertEquals("第1讲", text(adapterRow(videos, 1), R.id.tv_title));
        server.answer(VIDEOS, videoPage(2));
        loadMore(videos);
        assertEquals("2", lastParams(VIDEOS).get("page"));
    }

    /**
     * One expert per page out of three: page n yields expertId 20+n named 专家n, so page 1 gives id
     * 21 and 专家1.
     */
    private static String expertPage(int page) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"expertId\":" + (20 + page) + ",\"expertName\":\"专家" + page + "\",\"isExpert\":true}]}}";
    }

    /**
     * Same shape for videos: page n yields videoId 410+n titled 第n讲, so page 2 gives 412 and 第2讲.
     */
    private static String videoPage(int page) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"videoId\":" + (410 + page) + ",\"title\":\"第" + page + "讲\"}]}}";
    }

    /** The page of the pager that is on screen: the one laid out at its left edge. */
    private static View shownPage(FavoritesActivity favorites) {
        ViewGroup pager = favorites.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page that is not yet laid out has zero width and also reads a left edge of 0, so
            // the width is checked as well.
            if (page.getWidth() > 0 && page.getLeft() == 0) {
                return page;
            }
        }
        // Null until some page has a width; shownList passes this null on.
        return null;
    }

    private static ListView shownList(FavoritesActivity favorites) {
        View page = shownPage(favorites);
        return page == null ? null : (ListView) page.findViewById(R.id.listview);
    }

    private static String hint(FavoritesActivity favorites) {
        // There is no null check here, so call it only once shownPage can find a page.
        return ((TextView) shownPage(favorites).findViewById(R.id.tv_hint)).getText().toString();
    }

    private static View tab(FavoritesActivity favorites, int index) {
        // The first child of the tab container is the strip that holds one view per tab, in pager
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) favorites.findViewById(R.id.tabs)).getChildAt(0);
        return strip.getChildAt(index);
    }
}
