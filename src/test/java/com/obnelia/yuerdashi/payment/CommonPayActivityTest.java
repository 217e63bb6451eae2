/*
 * Checks where the common payment screen leads for an order that is already past the waiting
 * state. The same order is answered three times with only consultType changed, and each time the
 * test asserts which screen follows and with which orderId. Kind 19 must open the chat screen and
 * kind 13 the order-details screen. Kind 1 must open nothing: the activity stays open and only
 * shows a toast.
 */
package com.obnelia.yuerdashi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.order.CommonOrderDetailsActivity;
import com.obnelia.yuerdashi.order.HttpChatActivity;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The common payment page, opened for an order that is no longer waiting: it leads on by the order's kind. */
public class CommonPayActivityTest extends AppTest {

    /**
     * The %d is filled with each case's consultType, while orderId 961 and orderState 2 stay
     * fixed, so only the kind can change the route.
     */
    private static final String ORDER = "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":961,\"orderState\":2,"
            + "\"consultType\":%d,\"goodsTitle\":\"团队图文咨询\",\"goodsPrice\":30}}";

    @Test
    public void aPaidTeamOrderOpensItsChatACourseItsDetailsAndAnotherKindIsRefused() throws Exception {
        // Canned answers are keyed by path, so only the path of the pay-info URL is taken.
        String payInfo = new URL(UserInterface.GET_ORDER_PAY).getPath();
        server.answer(payInfo, String.format(ORDER, 19));
        CommonPayActivity team = start(CommonPayActivity.class, new Intent().putExtra("orderId", 961));
        // Finishing is the sign that the order info has arrived and the next screen has been
        // started, so the assertion below can read it.
        idleUntil(team::isFinishing);
        assertEquals(961, next(team, HttpChatActivity.class).getIntent().getIntExtra("orderId", -1));

        server.answer(payInfo, String.format(ORDER, 13));
        CommonPayActivity course = start(CommonPayActivity.class, new Intent().putExtra("orderId", 961));
        idleUntil(course::isFinishing);
        assertEquals(961, next(course, CommonOrderDetailsActivity.class).getIntent().getIntExtra("orderId", -1));

        server.answer(payInfo, String.format(ORDER, 1));
        CommonPayActivity other = start(CommonPayActivity.class, new Intent().putExtra("orderId", 961));
        // An unhandled kind neither finishes nor starts anything, so the wait keys on the toast
        // text instead.
        idleUntil(() -> "页面数据异常！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
