/*
 * Tests the usable tab of the coupon screen for user 51. Paging must survive a failed refresh, and
 * a refresh that returns no coupons must hide the list behind the data-exception view. Both tests
 * reach the list through usableList, and each answer for the coupon path is set just before the
 * request it is meant for.
 */
package com.obnelia.yuerdashi.coupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** My coupons in three tabs (usable, used, expired), page by page. */
public class CouponMainActivityTest extends AppTest {

    private static final String COUPONS = "/v3/ChildCareUser/ListCoupon";

    @Before
    public void logIn() {
        logIn(51);
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheRowsStillShown() {
        server.answer(COUPONS, couponPage(0, 3));
        PullToRefreshListView list = usableList(start(CouponMainActivity.class, new Intent()));
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(COUPONS, couponPage(1, 3));
        loadMore(list);
        assertEquals("1", lastParams(COUPONS).get("page"));

        // Row 1 must still be 新人券1 and the next load-more must ask for page 2, so the failed
        // refresh kept both the rows and the counter.
        failedRefresh(list);
        assertEquals("新人券1", text(adapterRow(list, 1), R.id.tv_coupon_title));
        server.answer(COUPONS, couponPage(2, 3));
        loadMore(list);
        assertEquals("2", lastParams(COUPONS).get("page"));
    }

    @Test
    public void aRefreshWithNoCouponsLeftShowsTheEmptyView() {
        server.answer(COUPONS, couponPage(0, 1));
        CouponMainActivity coupons = start(CouponMainActivity.class, new Intent());
        PullToRefreshListView list = usableList(coupons);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);

        server.answer(COUPONS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
        list.refresh();
        idle(100);
        assertEquals(View.GONE, list.getVisibility());
        // The exception view sits beside the list in the same parent, so it is found through
        // getParent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tv_data_exception).getVisibility());
    }

    /** The list of the first tab, the usable coupons. */
    private static PullToRefreshListView usableList(CouponMainActivity coupons) {
        // The pager's first child is the usable tab's page.
        return (PullToRefreshListView) ((ViewGroup) coupons.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.lv_doctor);
    }

    /**
     * Page n of totalPage yields one coupon with couponId 60+n titled 新人券n, so couponPage(1, 3)
     * gives 61 and 新人券1.
     */
    private static String couponPage(int page, int totalPage) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":" + totalPage + ",\"list\":["
                + "{\"couponId\":" + (60 + page) + ",\"title\":\"新人券" + page + "\",\"couponValue\":10.0,\"endTime\":\"2030-02-28\"}]}}";
    }
}
