/*
 * Tests the refund screen in its three uses: a refund of a paid visit opened from the order
 * details, an expert change for a talent test, and a course refund that shows rules. Each test
 * sets up replies, then checks the local length check, the parameters sent and the toasts. It also
 * checks whether the screen finishes or stays open. The first test also checks that the details
 * screen loads again after the refund screen returns RESULT_OK.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Asking for a refund of a paid order, or for another expert of a talent test. */
public class RefundActivityTest extends AppTest {

    /**
     * Refund path; the course test also reads it to prove no request was sent.
     */
    private static final String REFUND = pathOf(UserInterface.ORDER_REFUND);
    /**
     * Expert-change path, used when the screen opens with REFUND_TYPE_IGS.
     */
    private static final String REPLACE = pathOf(UserInterface.REPLACE_EXPERT);

    @Test
    public void aPaidVisitIsRefundedWithAReasonOfFiveCharactersOrMore() {
        // An order with orderState 2 shows the button bar, and its right button opens the refund
        // screen.
        server.answer(CommonOrderDetailsActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":411,"
                + "\"orderState\":2,\"orderStateText\":\"待咨询\",\"consultType\":1,\"multiTitle\":\"王医生\",\"goodsPrice\":50}}");
        server.answer(REFUND, "{\"status\":1,\"message\":\"退款申请已提交\"}");
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", 411));
        idleUntil(() -> details.findViewById(R.id.rl_button_bar).getVisibility() == View.VISIBLE);
        click(details, R.id.btn_right);
        // Peeking before next() keeps the started intent to hand back later through receiveResult.
        Intent asked = shadowOf(details).peekNextStartedActivity();
        RefundActivity refund = next(details, RefundActivity.class);
        assertEquals("退款申请", text(refund.findViewById(R.id.tv_title)));
        assertEquals("请填写退款原因，不小于5字。", ((EditText) refund.findViewById(R.id.et_refund)).getHint().toString());
        // The counter shows the characters left, starting from 1000.
        assertEquals("1000", text(refund.findViewById(R.id.tv_refund_num)));
        assertFalse(refund.findViewById(R.id.btn_submit).isEnabled());

        // Text of only spaces keeps submit disabled.
        type(refund, R.id.et_refund, "   ");
        assertFalse(refund.findViewById(R.id.btn_submit).isEnabled());
        type(refund, R.id.et_refund, "时间冲突");
        // Four characters typed leave 1000 - 4 = 996.
        assertEquals("996", text(refund.findViewById(R.id.tv_refund_num)));
        click(refund, R.id.btn_submit);
        // Four characters enable submit, but the five-character minimum refuses them locally with
        // this toast.
        assertEquals("不小于5字", ShadowToast.getTextOfLatestToast());
        // Seven characters between spaces; the reason is sent without the surrounding spaces.
        type(refund, R.id.et_refund, " 临时有事去不了 ");
        click(refund, R.id.btn_submit);
        idleUntil(refund::isFinishing);
        assertEquals("411", lastParams(REFUND).get("orderId"));
        assertEquals("临时有事去不了", lastParams(REFUND).get("reason"));
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());

        // Counting detail loads first proves that the RESULT_OK handed back below starts another
        // load.
        int loads = server.requests(CommonOrderDetailsActivityTest.DETAILS).size();
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, null);
        idleUntil(() -> server.requests(CommonOrderDetailsActivityTest.DETAILS).size() > loads);
    }

    @Test
    public void anExpertChangeGoesToItsOwnRequestAndARefusalKeepsTheScreen() {
        // A refusal with status 0, whose message is toasted while the screen stays open.
        server.answer(REPLACE, "{\"status\":0,\"message\":\"已提交过更换申请\"}");
        // REFUND_TYPE_IGS switches the titles and sends the reason to the expert-change endpoint.
        RefundActivity change = start(RefundActivity.class, new Intent().putExtra("orderId", 412)
                .putExtra("isOpenType", RefundActivity.REFUND_TYPE_IGS));
        assertEquals("更换专家", text(change.findViewById(R.id.tv_title)));
        assertEquals("更换原因", text(change.findViewById(R.id.tv_refund_title)));
        type(change, R.id.et_refund, "想换一位离家近的专家");
        click(change, R.id.btn_submit);
        idleUntil(() -> "已提交过更换申请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("412", lastParams(REPLACE).get("orderId"));
        // For an expert change the reason goes out as "content", not as "reason".
        assertEquals("想换一位离家近的专家", lastParams(REPLACE).get("content"));
        assertFalse(change.isFinishing());

        // A new reply and a second submit of the same text show that a refused screen can still
        // succeed and finish.
        server.answer(REPLACE, "{\"status\":1,\"message\":\"\"}");
        click(change, R.id.btn_submit);
        idleUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void aCourseRefundShowsTheRulesAndItsOwnHint() {
        // The course type loads its rules from REPLACE_RULE and shows them on the screen.
        server.answer(pathOf(UserInterface.REPLACE_RULE), "{\"status\":1,\"message\":\"\",\"data\":{\"rules\":\"开课前24小时可全额退款\"}}");
        RefundActivity refund = start(RefundActivity.class, new Intent().putExtra("orderId", 413)
                .putExtra("isOpenType", RefundActivity.REFUND_TYPE_CLASS));
        idleUntil(() -> "开课前24小时可全额退款".equals(text(refund.findViewById(R.id.tv_rule))));
        assertEquals("申请退款", text(refund.findViewById(R.id.tv_title)));
        // Two characters are below the minimum, and the course type answers with its own hint.
        type(refund, R.id.et_refund, "太远");
        click(refund, R.id.btn_submit);
        assertEquals("请输入退款说明，不少于5字", ShadowToast.getTextOfLatestToast());
        // No refund request for order 413 reached the server, so the check happened before any
        // request.
        assertTrue(server.requests(REFUND).stream().noneMatch(r -> "413".equals(r.params.get("orderId"))));
    }
}
