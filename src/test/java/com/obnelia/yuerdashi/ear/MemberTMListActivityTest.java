/*
 * Tests the full reading list of a member, reached either from the temperature home screen or by
 * starting it directly with the member id in the id extra. Setup clears the dialog flag, resets
 * GizWifiSDK, logs in as user 7 and serves the home screen two members, so a member is shown
 * before the all-readings link is tapped. Rows are counted without header and footer views. The
 * footer both loads the next page and hides once the last page is in.
 */
package com.obnelia.yuerdashi.ear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.junit.Before;
import org.junit.Test;

/** 所有体温数据: every reading of the member shown on the temperature screen, page by page. */
public class MemberTMListActivityTest extends AppTest {

    private static final String LIST = "/v3/ChildCareUser/GetTmrList";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        GizWifiSDK.testReset();
        logIn(7);
        server.answer(EarHomeActivityTest.HOME, EarHomeActivityTest.TWO_MEMBERS);
    }

    @Test
    public void allReadingsOfTheMemberAreListedAndMoreLoadOnTheFooter() {
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":2,\"tms\":["
                + "{\"degree\":38.6,\"time\":\"2016-05-02 10:30\",\"des\":\"发烧\"},{\"degree\":36.5,\"time\":\"2016-05-02 08:00\",\"des\":\"体温正常\"}]}}");
        EarHomeActivity ear = start(EarHomeActivity.class, new Intent());
        idleUntil(() -> "38.6℃".equals(text(ear, R.id.tv_dergee)));
        // The list is opened from the home screen, so the member id it sends, 5, comes from the
        // member shown there.
        ear.findViewById(R.id.tv_all_tms).performClick();
        MemberTMListActivity list = next(ear, MemberTMListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        idleUntil(() -> rows.getVisibility() == View.VISIBLE);

        assertEquals("所有体温数据", text(list, R.id.tv_title));
        assertEquals("5", server.requests(LIST).get(0).params.get("memberid"));
        assertEquals("0", server.requests(LIST).get(0).params.get("page"));
        assertEquals("10", server.requests(LIST).get(0).params.get("size"));
        assertEquals(2, dataRows(rows));
        // Adapter positions count one header at 0, so position 1 is the first reading, 38.6 with
        // 发烧.
        assertRow(rows, 1, "发烧", "2016-05-02 10:30", "38.6℃");

        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":2,\"tms\":["
                + "{\"degree\":37.1,\"time\":\"2016-05-01 20:00\",\"des\":\"体温正常\"}]}}");
        // Tapping the footer requests page 1, which is the last page of totalPage 2, so the footer
        // is hidden afterwards.
        rows.findViewById(R.id.refresh_footer_content).performClick();
        idleUntil(() -> dataRows(rows) == 3);
        assertEquals("1", server.requests(LIST).get(1).params.get("page"));
        // Position 3 is the third reading, the one that came from page 1.
        assertRow(rows, 3, "体温正常", "2016-05-01 20:00", "37.1℃");
        assertEquals(View.GONE, rows.findViewById(R.id.refresh_footer_content).getVisibility());
    }

    @Test
    public void noMemberClosesAtOnceAndNoReadingsHideTheList() {
        int before = server.requests(LIST).size();
        MemberTMListActivity none = start(MemberTMListActivity.class, new Intent());
        // With no id extra the screen finishes at once and never asks for readings.
        assertTrue(none.isFinishing());
        // The idle gives any stray request time to be recorded before the counts are compared.
        idle(200);
        assertEquals(before, server.requests(LIST).size());

        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":0,\"tms\":[]}}");
        MemberTMListActivity empty = start(MemberTMListActivity.class, new Intent().putExtra("id", 5));
        idleUntil(() -> server.requests(LIST).size() == before + 1);
        // Waiting for the request is not enough, so the idle lets its answer be applied before the
        // visibility check.
        idle(300);
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
        assertEquals("暂无数据", text(empty, R.id.tv_hint));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheReadingsStillShown() {
        server.answer(LIST, readingPage(0));
        MemberTMListActivity list = start(MemberTMListActivity.class, new Intent().putExtra("id", 5));
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.listview);
        idleUntil(() -> rows.getVisibility() == View.VISIBLE);
        server.answer(LIST, readingPage(1));
        loadMore(rows);
        assertEquals("1", lastParams(LIST).get("page"));

        failedRefresh(rows);
        // Two readings stay after the failed refresh, and the next load-more asks for page 2.
        assertEquals(2, dataRows(rows));
        server.answer(LIST, readingPage(2));
        loadMore(rows);
        assertEquals("2", lastParams(LIST).get("page"));
    }

    private static String readingPage(int page) {
        // Each page of three holds one normal reading whose day counts down as n rises, so later
        // pages hold earlier readings.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"tms\":["
                + "{\"degree\":36.5,\"time\":\"2016-05-0" + (3 - page) + " 08:00\",\"des\":\"体温正常\"}]}}";
    }

    private static int dataRows(ListView rows) {
        // The adapter wraps header and footer views, so both counts are subtracted to leave the
        // readings.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private static void assertRow(ListView rows, int position, String des, String time, String degree) {
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(des, ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(degree, ((TextView) row.findViewById(R.id.tv_degree)).getText().toString());
    }
}
