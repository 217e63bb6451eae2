/*
 * Checks that the collection screen's video tab replaces its list with the data-exception view
 * when a refresh comes back empty. The first answer carries one video, so the list becomes
 * visible; the answer for the same path is then swapped for an empty page before refresh() is
 * called, so only the second request sees it.
 */
package com.obnelia.yuerdashi.collection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;

import org.junit.Test;

/** The collection screen's video tab. */
public class CollectionMainActivityTest extends AppTest {

    private static final String VIDEOS = "/v3/ChildCareUser/GetMyFavoriteVideos";

    @Test
    public void aRefreshWithNothingLeftShowsTheEmptyView() {
        logIn(71);
        server.answer(VIDEOS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"videoId\":401,\"title\":\"新生儿黄疸\",\"theme\":\"新生儿黄疸\",\"expert\":\"\"}]}}");
        CollectionMainActivity collection = start(CollectionMainActivity.class, new Intent());
        // The pager's first child is the video tab's page, and both the list and the exception
        // view are looked up inside it.
        View page = ((ViewGroup) collection.findViewById(R.id.viewpager)).getChildAt(0);
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.lv_doctor);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);

        server.answer(VIDEOS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
        list.refresh();
        idleUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_data_exception).getVisibility());
    }
}
