/*
 * Checks paging of the all-orders tab in OrderMainActivity. After one load-more and a refresh the
 * server refuses, the list stays shown and the next load-more asks for page 2, so the refused
 * refresh did not reset the page counter.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;

import org.junit.Test;

/** The older order list (OrderMainActivity, which no screen of the app opens): its tab of all orders. */
public class OrderMainActivityTest extends AppTest {

    private static final String ORDERS = pathOf(UserInterface.ALL_ORDER);

    @Test
    public void aRefreshTheServerRefusesKeepsLoadingAfterTheOrdersStillShown() {
        logIn(8);
        server.answer(ORDERS, orderPage(0, "王医生"));
        OrderMainActivity orders = start(OrderMainActivity.class, new Intent());
        // The list sits in the first pager fragment, found by a tag built from the pager id and
        // position 0.
        PullToRefreshListView list = (PullToRefreshListView) orders.getSupportFragmentManager()
                .findFragmentByTag("pager:" + R.id.viewpager + ":0").getView().findViewById(R.id.lv_order);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(ORDERS, orderPage(1, "李医生"));
        loadMore(list);
        // The first load-more after page 0 asks for page 1.
        assertEquals("1", lastParams(ORDERS).get("page"));

        // with no network the list gives way to the no-network hint; a refused refresh leaves it
        server.answer(ORDERS, "{\"status\":0,\"message\":\"服务繁忙\"}");
        list.refresh();
        idle(100);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(ORDERS, orderPage(2, "张医生"));
        loadMore(list);
        assertEquals("2", lastParams(ORDERS).get("page"));
    }

    /**
     * Builds a one-order page; orderId is 401 plus the page, and totalPage 3 leaves pages up to 2
     * to load.
     */
    private static String orderPage(int page, String expert) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"orderId\":" + (401 + page) + ",\"consultType\":1,\"orderState\":1,\"expertName\":\"" + expert + "\",\"cost\":50}]}}";
    }
}
