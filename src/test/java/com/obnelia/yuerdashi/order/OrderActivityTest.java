/*
 * Checks the my-orders screen: a pager with one fragment per tab, each holding a list of that
 * tab's orders. Before each test the user logs in, earlier dialogs are cleared and the list answer
 * is two unpaid orders. The tests cover paying, opening and deleting unpaid orders, and confirming
 * an order in consult until its tab is empty. They also cover a team order that opens its chat
 * once, a rental in that row offering only deletion after a resume, and paging that continues
 * after a failed refresh. The helpers reach a tab's fragment through the pager's tag, read its
 * list and tab label, build order pages and find the first list request for an order type.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.payment.OrderPayActivity;

import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the tabs list the orders of each state, and each row offers what its state allows. */
public class OrderActivityTest extends AppTest {

    /**
     * Not private, so other tests in this package can use these paths.
     */
    static final String LIST = pathOf(UserInterface.GET_ORDER_LIST);
    static final String DELETE = pathOf(UserInterface.DEL_ORDER);
    static final String CONFIRM = pathOf(UserInterface.COMFIRM_ORDER);

    /**
     * Two unpaid orders: a face-to-face consult with a time and an address, and a membership card
     * (consult type 12) priced with one decimal.
     */
    private static final String UNPAID = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
            + "{\"orderId\":301,\"orderState\":1,\"orderStateText\":\"待付款\",\"consultType\":1,\"multiId\":11,"
            + "\"multiTitle\":\"王医生\",\"goodsTitle\":\"面对面咨询\",\"goodsPrice\":\"50\",\"isExpert\":true,"
            + "\"consultTime\":\"2099-03-01 09:00-09:15\",\"consultAddress\":\"市儿童医院门诊楼3层\"},"
            + "{\"orderId\":302,\"orderState\":1,\"orderStateText\":\"待付款\",\"consultType\":12,"
            + "\"multiTitle\":\"儿童会员\",\"goodsTitle\":\"儿童会员年卡\",\"goodsPrice\":\"99.5\"}]}}";

    @Before
    public void logIn() {
        logIn(8);
        // Clears earlier dialogs so getLatestAlertDialog returns only this test's.
        ShadowAlertDialog.reset();
        // Every test starts with this answer for any list request. Tests that need other orders
        // replace it before starting the screen.
        server.answer(LIST, UNPAID);
    }

    @Test
    public void unpaidOrdersArePaidOpenedOrDeleted() {
        server.answer(DELETE, "{\"status\":1,\"message\":\"删除成功\"}");
        OrderActivity orders = start(OrderActivity.class, new Intent());
        assertEquals("我的订单", text(orders.findViewById(R.id.tv_title)));
        assertEquals("待付款", text(tab(orders, 0)));
        ListView list = page(orders, 0);
        // Waits until the list is shown and holds more children than its headers plus one, so both
        // order rows are present.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > list.getHeaderViewsCount() + 1);
        // The first tab asks for orderType 1, page 0, twenty per page, with user 8's token.
        Map<String, String> asked = firstFor(LIST, "1");
        assertEquals("0", asked.get("page"));
        assertEquals("20", asked.get("size"));
        assertEquals("tk8", asked.get("token"));

        View meet = row(list, 0);
        assertEquals("王医生", text(meet.findViewById(R.id.tv_title)));
        assertEquals("待付款", text(meet.findViewById(R.id.tv_status)));
        // Prices are shown with two decimals: 50 becomes ￥50.00 and 99.5 becomes ￥99.50.
        assertEquals("￥50.00", text(meet.findViewById(R.id.tv_price)));
        assertEquals("2099-03-01 09:00-09:15", text(meet.findViewById(R.id.tv_time)));
        assertEquals("市儿童医院门诊楼3层", text(meet.findViewById(R.id.tv_address)));
        assertEquals("付款", text(meet.findViewById(R.id.btn_first)));
        assertEquals("删除订单", text(meet.findViewById(R.id.btn_second)));
        assertEquals(View.GONE, meet.findViewById(R.id.btn_third).getVisibility());
        assertEquals("￥99.50", text(row(list, 1).findViewById(R.id.tv_price)));

        // pay: the consult opens the consult payment page, the membership the common one
        meet.findViewById(R.id.btn_first).performClick();
        // Which payment page opens depends on the order type: the consult goes to the consult
        // payment page, the membership card to the common one.
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(301, pay.getIntExtra("orderId", -1));
        assertEquals(2, pay.getIntExtra("from_flag", -1));
        row(list, 1).findViewById(R.id.btn_first).performClick();
        Intent payVip = shadowOf(orders).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), payVip.getComponent().getClassName());
        assertEquals(302, payVip.getIntExtra("orderId", -1));

        // the row opens the order's details
        list.performItemClick(meet, list.getHeaderViewsCount(), 0);
        // The click's position is the header count plus 0, which is the first order, so the
        // details open for order 301.
        CommonOrderDetailsActivity details = next(orders, CommonOrderDetailsActivity.class);
        assertEquals(301, details.getIntent().getIntExtra("orderId", -1));

        // delete, after the user confirms
        row(list, 1).findViewById(R.id.btn_second).performClick();
        // Delete only asks for confirmation. No request goes out until the positive button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该订单吗？", text(dialog.findViewById(R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a successful delete, the server's message appears as a toast.
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("302", lastParams(DELETE).get("orderId"));
        idle(100);
        // After the delete, adapter count minus headers and footers leaves one order, and it is
        // the consult.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("王医生", text(row(list, 0).findViewById(R.id.tv_title)));
    }

    @Test
    public void anOrderInConsultIsConfirmedAndAnEmptyTabSaysSo() {
        // A single order in state 3, listed under the third tab.
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"orderId\":305,\"orderState\":3,\"orderStateText\":\"咨询中\",\"consultType\":3,"
                + "\"multiTitle\":\"李医生\",\"goodsTitle\":\"图文咨询\",\"goodsPrice\":\"20\"}]}}");
        OrderActivity orders = start(OrderActivity.class, new Intent());
        ((View) tab(orders, 2)).performClick();
        ListView list = page(orders, 2);
        // Clicking the tab is what brings its page up. The wait needs at least one row past the
        // headers.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > list.getHeaderViewsCount());
        // Fails unless a list request with orderType 3 was made.
        firstFor(LIST, "3");
        View consult = row(list, 0);
        assertEquals("确定完成", text(consult.findViewById(R.id.btn_first)));
        assertEquals(View.GONE, consult.findViewById(R.id.btn_second).getVisibility());

        // A refused confirm (status 0) shows the server's message as a toast.
        server.answer(CONFIRM, "{\"status\":0,\"message\":\"订单状态已变更\"}");
        consult.findViewById(R.id.btn_first).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要结束您的咨询订单吗?", text(dialog.findViewById(R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "订单状态已变更".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("305", lastParams(CONFIRM).get("orderId"));

        // confirmed: the tab reloads, and now holds nothing
        server.answer(CONFIRM, "{\"status\":1,\"message\":\"\"}");
        // This time the confirm succeeds, and the reload answers with no orders.
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":[]}}");
        int loads = server.requests(LIST).size();
        consult.findViewById(R.id.btn_first).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a new list request and for the emptied list to hide. That tab's fragment then
        // shows its no-orders hint.
        idleUntil(() -> server.requests(LIST).size() > loads && list.getVisibility() == View.GONE);
        View pageView = pageFragment(orders, 2).getView();
        assertEquals("暂无订单", text(pageView.findViewById(R.id.tv_hint)));
    }

    @Test
    public void aTeamOrderOpensItsChatOnceAndARentalInItsPlaceOffersOnlyDeleting() {
        // A finished team order (type 19) shows the expert's name in the time slot, and a
        // consult-record button instead of payment.
        String team = "{\"orderId\":306,\"orderState\":5,\"orderStateText\":\"已完成\",\"consultType\":19,"
                + "\"multiTitle\":\"儿科团队\",\"goodsTitle\":\"团队图文\",\"goodsPrice\":\"30\",\"expertName\":\"张医生\"}";
        String rental = "{\"orderId\":307,\"orderState\":1,\"orderStateText\":\"待付款\",\"consultType\":15,"
                + "\"multiTitle\":\"助乳仪\",\"goodsTitle\":\"租用\",\"goodsPrice\":\"10\"}";
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":[" + team + "]}}");
        // Answers the visit-record request that the consult-record button sends before the chat
        // opens.
        server.answer(pathOf(UserInterface.ORDER_GET_ORDER_VISIT_RECORD), "{\"status\":1,\"message\":\"\",\"data\":{\"im_count\":2}}");
        // Built through a controller so the same screen can be paused and resumed below.
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, new Intent()).setup();
        OrderActivity orders = controller.get();
        ListView list = page(orders, 0);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > list.getHeaderViewsCount());
        View row = row(list, 0);
        assertEquals("张医生", text(row.findViewById(R.id.tv_time)));
        assertEquals("咨询记录", text(row.findViewById(R.id.btn_first)));
        row.findViewById(R.id.btn_first).performClick();
        idleUntil(() -> !server.requests(pathOf(UserInterface.ORDER_GET_ORDER_VISIT_RECORD)).isEmpty());
        // Gives the chat time to start. Exactly one activity follows: the chat for order 306, with
        // nothing started after it.
        idle(300);
        HttpChatActivity chat = next(orders, HttpChatActivity.class);
        assertEquals(306, chat.getIntent().getIntExtra("orderId", -1));
        assertNull(shadowOf(orders).getNextStartedActivity());

        // back from the chat the list is read again; the breast-pump rental now in that row has no
        // payment page, so it offers only deleting
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":[" + rental + "]}}");
        // Pause then resume makes the tab read its list again, so the rental answered just before
        // replaces the team order.
        controller.pause().resume();
        idleUntil(() -> "助乳仪".equals(text(row(list, 0).findViewById(R.id.tv_title))));
        View rentalRow = row(list, 0);
        // The rental (type 15) has no payment page, so its first button is hidden and only
        // deletion remains.
        assertEquals(View.GONE, rentalRow.findViewById(R.id.btn_first).getVisibility());
        assertEquals("删除订单", text(rentalRow.findViewById(R.id.btn_second)));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheOrdersStillShown() {
        // Answers count pages from 1 and report three pages, so loading more stays possible
        // through the third.
        server.answer(LIST, orderPage(1, 311));
        OrderActivity orders = start(OrderActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) page(orders, 0);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(LIST, orderPage(2, 312));
        loadMore(list);
        assertEquals("1", lastParams(LIST).get("page"));

        // After a failed refresh the list stays shown. The next load-more asks for page 2,
        // continuing from the page reached.
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(LIST, orderPage(3, 313));
        loadMore(list);
        assertEquals("2", lastParams(LIST).get("page"));
    }

    // ------------------------------------------------------------------ helpers

    static ListView page(OrderActivity orders, int index) {
        // The tab's fragment must already have its view, or the lookup has nothing to search.
        return (ListView) pageFragment(orders, index).getView().findViewById(R.id.listview);
    }

    private static android.support.v4.app.Fragment pageFragment(OrderActivity orders, int index) {
        // The tag is built from the pager id and the tab index. findFragmentByTag returns null for
        // a tab whose fragment has not been created.
        return orders.getSupportFragmentManager().findFragmentByTag("pager:" + R.id.viewPager + ":" + index);
    }

    private static TextView tab(Activity orders, int index) {
        // The tab container's first child is the strip holding one TextView per tab, in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabs)).getChildAt(0);
        return (TextView) strip.getChildAt(index);
    }

    /** Page (counted from 1, as the server does) of three of the order list, with one membership order. */
    private static String orderPage(int page, int orderId) {
        // Each page holds one unpaid membership order, so no row needs a time or an address.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"orderId\":" + orderId + ",\"orderState\":1,\"orderStateText\":\"待付款\",\"consultType\":12,"
                + "\"multiTitle\":\"儿童会员\",\"goodsTitle\":\"儿童会员年卡\",\"goodsPrice\":\"99.5\"}]}}";
    }

    /** The first list request for this order type. */
    private static Map<String, String> firstFor(String path, String orderType) {
        // Scans requests in the order they were made and returns the first whose orderType
        // matches. A missing one fails the test with that type named.
        for (BackendServer.Request r : server.requests(path)) {
            if (orderType.equals(r.params.get("orderType"))) {
                return r.params;
            }
        }
        throw new AssertionError("no request for orderType " + orderType);
    }
}
