package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.List;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Order messages: the list with a red dot on unread ones, page by page. */
public class OrderMessageActivityTest extends AppTest {

    private static final String ORDER_MESSAGES = "/v3/ChildCareUser/OrderMessageList";

    @Before
    public void logIn() {
        Account account = new Account();
        account.setUserId(10);
        account.setToken("tk10");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void theListMarksUnreadOrdersAndLoadsTheNextPage() {
        server.answer(ORDER_MESSAGES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":2,\"list\":["
                + "{\"msgId\":\"o1\",\"title\":\"订单已支付\",\"content\":\"您已成功预约张医生\",\"time\":\"10:00\",\"read\":false},"
                + "{\"msgId\":\"o2\",\"title\":\"订单已完成\",\"content\":\"请评价本次服务\",\"time\":\"昨天\",\"read\":true}]}}");
        OrderMessageActivity screen = start(OrderMessageActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        idleUntil(() -> rows(list) == 2);

        assertEquals("订单消息", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0", last().params.get("page"));
        assertEquals("10", last().params.get("size"));
        assertEquals("tk10", last().params.get("token"));
        assertEquals("订单已支付", text(row(list, 0), R.id.tv_title));
        assertEquals("您已成功预约张医生", text(row(list, 0), R.id.tv_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_red_buble).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_red_buble).getVisibility());

        server.answer(ORDER_MESSAGES, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":2,\"list\":["
                + "{\"msgId\":\"o3\",\"title\":\"订单已取消\",\"content\":\"退款将原路返回\",\"time\":\"前天\",\"read\":true}]}}");
        list.findViewById(R.id.refresh_footer_content).performClick();
        idleUntil(() -> rows(list) == 3);
        assertEquals("1", last().params.get("page"));
        assertEquals("订单已取消", text(row(list, 2), R.id.tv_title));
        assertEquals(View.GONE, list.findViewById(R.id.refresh_footer_content).getVisibility());
    }

    @Test
    public void aRefusedListShowsNoDataAndAFailedOneNoNetwork() {
        server.answer(ORDER_MESSAGES, "{\"status\":0,\"message\":\"系统繁忙\"}");
        OrderMessageActivity refused = start(OrderMessageActivity.class, new Intent());
        idleUntil(() -> "暂无数据".equals(hint(refused)));
        assertEquals(View.GONE, refused.findViewById(R.id.listview).getVisibility());

        server.answer(ORDER_MESSAGES, null);
        OrderMessageActivity failed = start(OrderMessageActivity.class, new Intent());
        idleUntil(() -> "网络不给力，点击重新加载".equals(hint(failed)));
        assertEquals(View.GONE, failed.findViewById(R.id.listview).getVisibility());
    }

    private static String hint(OrderMessageActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString();
    }

    private static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.tv_red_buble) != null ? 1 : 0;
        }
        return rows;
    }

    private static View row(ListView list, int index) {
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static BackendServer.Request last() {
        List<BackendServer.Request> sent = server.requests(ORDER_MESSAGES);
        return sent.get(sent.size() - 1);
    }
}
