/*
 * Checks the paged watch-history list against canned answers from one records endpoint, reading
 * back the page parameter of the latest request. One test loads a second page, refreshes with a
 * failing answer and then loads more, to show that paging carries on where the shown rows end. The
 * other refreshes with an empty record list and expects the empty view in place of the list. page
 * builds a successful answer of three pages holding one record.
 */
package com.obnelia.yuerdashi.videorecord;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;

import org.junit.Test;

/** The older video watch history (VideoRecordActivity, which no screen of the app opens): its paged list. */
public class VideoRecordActivityTest extends AppTest {

    /**
     * Used both to install canned answers and to read back the parameters of the requests that
     * were sent.
     */
    private static final String RECORDS = "/v3/ChildCareUser/GetVideoRecord";

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheVideosStillShown() {
        // This list counts pages from 0, so the first answer is page 0.
        server.answer(RECORDS, page(0, 301));
        VideoRecordActivity records = start(VideoRecordActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.lv_doctor);
        // The list only becomes visible once the first answer has been shown.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(RECORDS, page(1, 302));
        loadMore(list);
        // After page 0 is shown, loading more asks for page 1.
        assertEquals("1", lastParams(RECORDS).get("page"));

        // The failed refresh must neither hide the list nor reset paging: the next load asks for
        // page 2, after the two pages still shown.
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(RECORDS, page(2, 303));
        loadMore(list);
        assertEquals("2", lastParams(RECORDS).get("page"));
    }

    @Test
    public void aRefreshWithNothingLeftShowsTheEmptyView() {
        server.answer(RECORDS, page(0, 301));
        VideoRecordActivity records = start(VideoRecordActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.lv_doctor);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);

        // A successful refresh whose record list is empty and whose totalPage is 1, meaning there
        // is nothing left to show.
        server.answer(RECORDS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"playingRecordewList\":[]}}");
        list.refresh();
        idle(100);
        // The data exception view takes the place of the list, which is hidden.
        assertEquals(View.VISIBLE, records.findViewById(R.id.tv_data_exception).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Page of three of the history, with one video of this id. */
    private static String page(int page, int videoId) {
        // totalPage 3 keeps further pages available, so load-more still sends requests; the same
        // id fills videoId and collectionId.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"playingRecordewList\":["
                + "{\"videoId\":" + videoId + ",\"collectionId\":" + videoId + ",\"theme\":\"辅食添加\",\"expert\":\"\"}]}}";
    }
}
