/*
 * Tests the watch-history screen for user 61: the first page lists the played videos, a tap opens
 * the video detail, and a long press with confirmation deletes a row once the server agrees.
 * Records are served under the playingRecordewList key, and the empty-history answer uses the same
 * key. A refused delete and a failed refresh must both leave the shown rows in place.
 */
package com.obnelia.yuerdashi.collection;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Watch history: the videos watched, opening one again, and deleting one with a long press. */
public class PlayRecordActivityTest extends AppTest {

    private static final String RECORDS = "/v3/ChildCareUser/PlayedRecord";
    private static final String DELETE = "/v3/ChildCareUser/DetelePlayingRecord";
    /**
     * The first record's playNum of 12000 is what produces the 1.2万 in its page-view text.
     */
    private static final String TWO_VIDEOS = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,"
            + "\"playingRecordewList\":[{\"videoId\":301,\"title\":\"宝宝发烧怎么办\",\"playNum\":12000,\"praiseNum\":8},"
            + "{\"videoId\":302,\"title\":\"辅食添加\",\"playNum\":35,\"praiseNum\":2}]}}";

    @Before
    public void logIn() {
        logIn(61);
    }

    @Test
    public void historyListsTheVideosOpensOneAndDeletesOne() {
        server.answer(RECORDS, TWO_VIDEOS);
        server.answer(DELETE, "{\"status\":1,\"message\":\"删除成功\"}");
        PlayRecordActivity records = start(PlayRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_title) == 2);

        // The first request asks for page 0 with ten rows per page.
        assertEquals("0", lastParams(RECORDS).get("page"));
        assertEquals("10", lastParams(RECORDS).get("size"));
        assertEquals("宝宝发烧怎么办", text(row(list, 0), R.id.tv_title));
        assertEquals("1.2万", text(row(list, 0), R.id.tv_page_view));
        assertEquals("辅食添加", text(row(list, 1), R.id.tv_title));

        View first = row(list, 0);
        list.performItemClick(first, list.getPositionForView(first), 0);
        WeCourseDetailActivity detail = next(records, WeCourseDetailActivity.class);
        assertEquals(301, detail.getIntent().getIntExtra("id", 0));
        assertEquals("宝宝发烧怎么办", detail.getIntent().getStringExtra("title"));

        // Deleting the second record, 302, leaves 宝宝发烧怎么办 as the only row, which the final asserts
        // check.
        row(list, 1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该视频吗？", text(confirm, R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rowCount(list, R.id.tv_title) == 1);
        // The record id goes out as the string playingRecordStrId.
        assertEquals("302", lastParams(DELETE).get("playingRecordStrId"));
        assertEquals("宝宝发烧怎么办", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void aRefusedDeleteKeepsTheRowAndNoHistorySaysSo() {
        server.answer(RECORDS, TWO_VIDEOS);
        // Status 0 is a refusal, and its message 记录不存在 must reach the user as a toast.
        server.answer(DELETE, "{\"status\":0,\"message\":\"记录不存在\"}");
        PlayRecordActivity records = start(PlayRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_title) == 2);
        // Delete requests already recorded are counted first, so the wait below passes only once
        // this click's own request has arrived.
        int before = server.requests(DELETE).size();
        row(list, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.requests(DELETE).size() > before && "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The toast can appear before the list would change, so a short idle gives any removal
        // time to happen before the row count is checked.
        idle(200);
        assertEquals(2, rowCount(list, R.id.tv_title));

        // A list with no rows and no paging fields must hide the list and show 暂无播放记录 in the hint.
        server.answer(RECORDS, "{\"status\":1,\"message\":\"\",\"data\":{\"playingRecordewList\":[]}}");
        PlayRecordActivity empty = start(PlayRecordActivity.class, new Intent());
        TextView hint = empty.findViewById(R.id.tv_hint);
        idleUntil(() -> "暂无播放记录".equals(hint.getText().toString()));
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheRowsStillShown() {
        server.answer(RECORDS, recordPage(0));
        PlayRecordActivity records = start(PlayRecordActivity.class, new Intent());
        PullToRefreshListView list = records.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_title) == 1);
        server.answer(RECORDS, recordPage(1));
        loadMore(list);
        assertEquals("1", lastParams(RECORDS).get("page"));

        // The rows and the page counter both survive the failed refresh: row 1 is still 第1讲, and
        // the next load-more asks for page 2.
        failedRefresh(list);
        assertEquals("第1讲", text(adapterRow(list, 1), R.id.tv_title));
        server.answer(RECORDS, recordPage(2));
        loadMore(list);
        assertEquals("2", lastParams(RECORDS).get("page"));
    }

    /**
     * One record per page of three: page n yields videoId 310+n titled 第n讲, so page 1 gives 311
     * and 第1讲.
     */
    private static String recordPage(int page) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,"
                + "\"playingRecordewList\":[{\"videoId\":" + (310 + page) + ",\"title\":\"第" + page + "讲\"}]}}";
    }
}
