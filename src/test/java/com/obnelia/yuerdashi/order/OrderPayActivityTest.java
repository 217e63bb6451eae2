/*
 * Tests OrderPayActivity for consult orders. It loads the order from DETAILS and shows the expert
 * and price. It then pays through a stubbed Alipay task, closes an overdue visit, reloads after a
 * removed slot, or forwards an order that is no longer payable to OrderDetailsActivity, which in
 * turn forwards a talent test order to OrderDetailsIgsActivity. The ORDER template is reused with
 * different orderState values, so one order moves from payable to awaiting confirmation to
 * finished. Every test opens the screen through open, so the request always carries order id "501"
 * and consult type 3 whatever JSON is answered.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The consult payment page of the booking form, and the order details it hands over to once the
 * order is no longer waiting for payment.
 */
public class OrderPayActivityTest extends AppTest {

    static final String DETAILS = pathOf(UserInterface.ORDER_DETAILS_NEW);
    private static final String ALI = pathOf(UserInterface.PAY_BY_ALI);
    /**
     * %d is orderState: 1 is payable, 3 shows as 待确认 in the details, and 4 is finished. Cost 30
     * less couponValue 5 gives the paid 25.
     */
    private static final String ORDER = "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":501,\"orderState\":%d,"
            + "\"consultType\":3,\"cost\":\"30\",\"orderNumber\":\"NO501\",\"orderInfo\":\"图文咨询\",\"illness\":\"夜里咳嗽\","
            + "\"visitingperson\":\"小明\",\"orderTime\":\"2099-03-01 10:00\",\"couponValue\":5,"
            + "\"expert\":{\"expertId\":12,\"expertName\":\"李医生\",\"position\":\"主任医师\"}}}";

    @Before
    public void logIn() {
        // Calls the inherited logIn(int) overload, not this method.
        logIn(8);
        ShadowAlertDialog.reset();
        // PayTask is a static stub. Each test starts with no pay result and an account present, so
        // leftovers from another test cannot decide a payment.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndAnOrderNoLongerPayableShowsItsDetails() {
        server.answer(DETAILS, String.format(ORDER, 1));
        server.answer(ALI, "{\"status\":1,\"message\":\"\",\"data\":{\"partner\":\"p1\",\"seller\":\"s1\","
                + "\"outTradeNo\":\"T501\",\"subject\":\"图文咨询\",\"totalFee\":\"30\"}}");
        OrderPayActivity pay = open();
        assertEquals("501", lastParams(DETAILS).get("orderId"));
        // The consult type comes from the ConsultType extra and is sent as a string.
        assertEquals("3", lastParams(DETAILS).get("consultType"));
        // The title joins the expert name, 专家, and the order info.
        assertEquals("李医生专家 － 图文咨询", text(pay.findViewById(R.id.tv_expert_name)));
        assertEquals("实付款:￥30.00", text(pay.findViewById(R.id.tv_total_price)));

        click(pay, R.id.rl_alipay);
        click(pay, R.id.btn_submit);
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T501"));
        idle(300);
        assertEquals("501", lastParams(ALI).get("orderId"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // the order was paid meanwhile: the server refuses, and the details take over
        server.answer(ALI, "{\"status\":2,\"message\":\"订单已支付\"}");
        // The details that the forwarded screen loads are now in state 3.
        server.answer(DETAILS, String.format(ORDER, 3));
        click(pay, R.id.btn_submit);
        idleUntil(pay::isFinishing);
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        OrderDetailsActivity details = next(pay, OrderDetailsActivity.class);
        // Both the details block and the submit button must be visible before they are read.
        idleUntil(() -> details.findViewById(R.id.rl_order_details).getVisibility() == View.VISIBLE
                && details.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        assertEquals("订单号:NO501", text(details.findViewById(R.id.tv_orderid)));
        assertEquals("待确认", text(details.findViewById(R.id.tv_order_status)));
        assertEquals("李医生", text(details.findViewById(R.id.tv_expert_name)));
        assertEquals("夜里咳嗽", text(details.findViewById(R.id.tv_illness_info)));
        // The coupon of 5 shows with a minus, and cost 30 less 5 is paid as ￥25.0, with one
        // decimal here.
        assertEquals("-￥5.0", text(details.findViewById(R.id.tv_coupon)));
        assertEquals("￥25.0", text(details.findViewById(R.id.tv_pay_price)));

        // the user confirms the consult is over
        server.answer(pathOf(UserInterface.COMFIRM_ORDER), "{\"status\":1,\"message\":\"\"}");
        // Answer for the reload after confirming: state 4, which relabels the button to lead to
        // the review.
        server.answer(DETAILS, String.format(ORDER, 4));
        assertEquals("确认完成", text(details.findViewById(R.id.btn_submit)));
        click(details, R.id.btn_submit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // This dialog's message is read from its shadow rather than from a view id.
        assertEquals("确定要结束您的咨询订单吗?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "咨询完毕,去评价".equals(text(details.findViewById(R.id.btn_submit))));
        assertEquals("501", lastParams(pathOf(UserInterface.COMFIRM_ORDER)).get("orderId"));
        click(details, R.id.btn_submit);
        assertEquals("501", next(details, UserEvaluationActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void anOverdueVisitIsNotPaidAndARemovedSlotReloadsTheOrder() {
        // A start time long in the past makes this visit overdue, so it cannot be paid.
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":502,\"orderState\":1,\"consultType\":1,"
                + "\"cost\":\"50\",\"startTime\":\"2000-01-01 09:00:00\",\"expert\":{\"expertName\":\"王医生\"}}}");
        OrderPayActivity overdue = open();
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.tv_over_due).getVisibility());
        assertEquals("确定", text(overdue.findViewById(R.id.btn_submit)));
        // Counted before submitting, to prove that the overdue order sends no payment request.
        int asked = server.requests(ALI).size();
        click(overdue, R.id.rl_alipay);
        click(overdue, R.id.btn_submit);
        // Submitting an overdue order only closes the screen.
        assertTrue(overdue.isFinishing());
        assertEquals(asked, server.requests(ALI).size());

        server.answer(DETAILS, String.format(ORDER, 1));
        // Status 4 from the pay request means the expert removed the time slot. The screen toasts
        // and reloads the order instead of closing.
        server.answer(ALI, "{\"status\":4,\"message\":\"\"}");
        OrderPayActivity pay = open();
        int loads = server.requests(DETAILS).size();
        click(pay, R.id.rl_alipay);
        click(pay, R.id.btn_submit);
        idleUntil(() -> server.requests(DETAILS).size() > loads);
        assertEquals("抱歉！专家已删除此时间段的排班", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidTalentTestOrderOpensItsOwnDetailsWhereTheExpertIsBooked() {
        // consultType 6 with IGSOrderState 2: the pay screen forwards at once, and the plain
        // details screen forwards again to the IGS details.
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":503,\"orderState\":2,\"IGSOrderState\":2,"
                + "\"consultType\":6,\"cost\":\"300\",\"orderInfo\":\"天赋测评\",\"cardMoney\":100,"
                + "\"expert\":{\"expertName\":\"赵老师\",\"position\":\"测评师\"},"
                + "\"printReport\":{\"name\":\"小明妈妈\",\"phone\":\"13800000001\",\"area\":\"广州市\",\"address\":\"体育西路1号\"}}}");
        server.answer(pathOf(UserInterface.CALL_AND_BOOK_TIME), "{\"status\":1,\"message\":\"已通知专家\"}");
        OrderPayActivity pay = open();
        // Both the pay screen and the intermediate details screen finish during the chain of
        // forwards.
        assertTrue(pay.isFinishing());
        OrderDetailsActivity forward = next(pay, OrderDetailsActivity.class);
        assertEquals(503, forward.getIntent().getIntExtra("orderId", -1));
        assertTrue(forward.isFinishing());
        OrderDetailsIgsActivity details = next(forward, OrderDetailsIgsActivity.class);
        idleUntil(() -> details.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        assertEquals("赵老师", text(details.findViewById(R.id.tv_expert_name)));
        // The shipping address joins area and address with nothing between them.
        assertEquals("广州市体育西路1号", text(details.findViewById(R.id.tv_shipping_address)));
        assertEquals("收货人：小明妈妈", text(details.findViewById(R.id.tv_consignee)));
        // Cost 300 less cardMoney 100 is reported as 200.0 paid.
        assertTrue(text(details.findViewById(R.id.tv_actual_payment)).contains("已成功支付200.0元"));
        assertEquals("预约专家", text(details.findViewById(R.id.btn_submit)));
        assertEquals("填写资料", text(details.findViewById(R.id.btn_right)));

        click(details, R.id.btn_submit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("专家在线，是否现在联系专家？", text(ask.findViewById(R.id.nifty_message)));
        // The second button sends the booking request, and that reply's message becomes the toast.
        ask.findViewById(R.id.nifty_button2).performClick();
        idleUntil(() -> "已通知专家".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("503", lastParams(pathOf(UserInterface.CALL_AND_BOOK_TIME)).get("orderId"));
    }

    @Test
    public void aRefusedOrderLeavesTheSubmitButtonDoingNothing() {
        // A status 0 reply shows its message as a toast but leaves the submit button visible.
        server.answer(DETAILS, "{\"status\":0,\"message\":\"订单不存在\"}");
        OrderPayActivity pay = open();
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_submit).getVisibility());
        // With no order loaded, a submit click does nothing.
        click(pay, R.id.btn_submit);
        // Gives a submit click time to act before checking that nothing happened.
        idle(100);
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /**
     * Every open uses order id "501" as a string and consult type 3, so the answered JSON alone
     * decides what the screen shows. The wait ends when the content shows or when the screen
     * forwards elsewhere and finishes.
     */
    private static OrderPayActivity open() {
        Intent intent = new Intent().putExtra("orderId", "501").putExtra("ConsultType", 3);
        OrderPayActivity pay = start(OrderPayActivity.class, intent);
        idleUntil(() -> pay.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE || pay.isFinishing());
        return pay;
    }
}
