/*
 * Drives the order-message screen with scripted server answers and checks what it requests and
 * shows. The first test loads page 0 of 2 and checks the request parameters and that only the
 * unread row shows its red dot. It then taps the footer twice to fetch page 1 with a single
 * request, and drags the list down to ask for page 0 again. The second test expects the no-data
 * hint for a refused or unparseable answer, and the network hint for a failed request. The third
 * expects paging to continue from the last page reached after a failed refresh.
 */
package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** Order messages: the list with a red dot on unread ones, page by page. */
public class OrderMessageActivityTest extends AppTest {

    /**
     * Every test sets answers with this path and looks up requests by it.
     */
    private static final String ORDER_MESSAGES = "/v3/ChildCareUser/OrderMessageList";

    @Before
    public void logIn() {
        // Runs before each test, so every request carries this user's token, which the first test
        // expects as tk10.
        logIn(10);
    }

    @Test
    public void theListMarksUnreadOrdersLoadsTheNextPageAndAPullReloadsTheFirst() {
        // Page 0 of 2 holds one unread row and one read row, so the red dot is checked both shown
        // and hidden.
        server.answer(ORDER_MESSAGES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":2,\"list\":["
                + "{\"msgId\":\"o1\",\"title\":\"订单已支付\",\"content\":\"您已成功预约张医生\",\"time\":\"10:00\",\"read\":false},"
                + "{\"msgId\":\"o2\",\"title\":\"订单已完成\",\"content\":\"请评价本次服务\",\"time\":\"昨天\",\"read\":true}]}}");
        OrderMessageActivity screen = start(OrderMessageActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        // rowCount counts rows that hold the dot view, whatever its visibility. The read row,
        // whose dot is GONE, still counts toward the 2.
        idleUntil(() -> rowCount(list, R.id.tv_red_buble) == 2);

        assertEquals("订单消息", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The first request asks for page 0, ten rows per page.
        assertEquals("0", lastParams(ORDER_MESSAGES).get("page"));
        assertEquals("10", lastParams(ORDER_MESSAGES).get("size"));
        assertEquals("tk10", lastParams(ORDER_MESSAGES).get("token"));
        assertEquals("订单已支付", text(row(list, 0), R.id.tv_title));
        assertEquals("您已成功预约张医生", text(row(list, 0), R.id.tv_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_red_buble).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_red_buble).getVisibility());

        // This answer is set before the footer tap so the page-1 request gets it. Since page 1 of
        // totalPage 2 is the last page, the footer hides afterwards.
        server.answer(ORDER_MESSAGES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":2,\"list\":["
                + "{\"msgId\":\"o3\",\"title\":\"订单已取消\",\"content\":\"退款将原路返回\",\"time\":\"前天\",\"read\":true}]}}");
        // Request count before the taps, so the check after them shows the two taps caused exactly
        // one request.
        int asked = server.requests(ORDER_MESSAGES).size();
        View footer = list.findViewById(R.id.refresh_footer_content);
        footer.performClick();
        footer.performClick();   // a second tap while the page loads asks for nothing more
        idleUntil(() -> rowCount(list, R.id.tv_red_buble) == 3);
        assertEquals(asked + 1, server.requests(ORDER_MESSAGES).size());
        assertEquals("1", lastParams(ORDER_MESSAGES).get("page"));
        assertEquals("订单已取消", text(row(list, 2), R.id.tv_title));
        // No further page exists after page 1 of 2, so the load-more footer is gone.
        assertEquals(View.GONE, footer.getVisibility());

        // Feeds a 400-pixel downward drag in 20-pixel steps: down at y 0, moves through 380, up at
        // 400. All events share one timestamp.
        long now = SystemClock.uptimeMillis();
        for (int y = 0; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 0 ? MotionEvent.ACTION_DOWN
                    : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // A pull refresh restarts paging, so the newest request's page falls back from 1 to 0.
        idleUntil(() -> "0".equals(lastParams(ORDER_MESSAGES).get("page")));
    }

    @Test
    public void aRefusedOrUnreadableListShowsNoDataAndAFailedOneNoNetwork() {
        // With status 0 the server refused. The screen shows the no-data hint, not the server's
        // message, and hides the list.
        server.answer(ORDER_MESSAGES, "{\"status\":0,\"message\":\"系统繁忙\"}");
        OrderMessageActivity refused = start(OrderMessageActivity.class, new Intent());
        idleUntil(() -> "暂无数据".equals(hint(refused)));
        assertEquals(View.GONE, refused.findViewById(R.id.listview).getVisibility());

        // A body that is not JSON ends in the same no-data hint as a refusal.
        server.answer(ORDER_MESSAGES, "<html>502 Bad Gateway</html>");
        OrderMessageActivity unreadable = start(OrderMessageActivity.class, new Intent());
        idleUntil(() -> "暂无数据".equals(hint(unreadable)));

        // A null answer makes the request fail. That case gets the tap-to-reload network hint
        // instead of no-data.
        server.answer(ORDER_MESSAGES, null);
        OrderMessageActivity failed = start(OrderMessageActivity.class, new Intent());
        idleUntil(() -> "网络不给力，点击重新加载".equals(hint(failed)));
        assertEquals(View.GONE, failed.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheRowsStillShown() {
        // Each page here reports totalPage 3, so two more pages can follow page 0.
        server.answer(ORDER_MESSAGES, page(0, "o1"));
        OrderMessageActivity screen = start(OrderMessageActivity.class, new Intent());
        PullToRefreshListView list = screen.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_red_buble) == 1);
        server.answer(ORDER_MESSAGES, page(1, "o2"));
        loadMore(list);
        assertEquals("1", lastParams(ORDER_MESSAGES).get("page"));

        // After the failed pull refresh both loaded rows remain. The next load-more asks for page
        // 2, continuing instead of restarting at 1.
        failedRefresh(list);
        assertEquals(2, rowCount(list, R.id.tv_red_buble));
        server.answer(ORDER_MESSAGES, page(2, "o3"));
        loadMore(list);
        assertEquals("2", lastParams(ORDER_MESSAGES).get("page"));
    }

    /**
     * One read row per page. totalPage is fixed at 3 so loading more stays possible through page
     * 2.
     */
    private static String page(int page, String msgId) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"msgId\":\"" + msgId + "\",\"title\":\"订单已支付\",\"content\":\"您已成功预约张医生\",\"time\":\"10:00\",\"read\":true}]}}";
    }

    private static String hint(OrderMessageActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString();
    }
}
