/*
 * Takes a course order through OrderClassPayActivity. The payment info is loaded, Alipay is chosen
 * and submitted, and a stubbed PayTask records what it was given but returns no result, so the
 * order stays unpaid. When the server then refuses a second payment as already paid, the pay
 * screen closes, toasts the server's message and opens OrderDetailsClassActivity. That screen's
 * organization and refund actions are checked last.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.OrganizationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying for an institution's course, and the course order's details. */
public class OrderClassPayActivityTest extends AppTest {

    private static final String PAY_INFO = pathOf(UserInterface.GET_ORDER_PAYMENT_INFO);
    private static final String ALI = pathOf(UserInterface.PAY_BY_ALI);
    private static final String DETAILS = pathOf(UserInterface.GET_COURSE_ORDER_DETAILS);

    @Test
    public void aCourseStaysUnpaidByAlipayAndAPaidOneShowsItsDetailsWithARefund() {
        // With a null result, the stubbed payment never reports success, so the pay screen must
        // stay where it is.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        server.answer(PAY_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":601,\"courseName\":\"游泳体验课\","
                + "\"price\":150,\"couponId\":0,\"isUsableCard\":false}}");
        server.answer(ALI, "{\"status\":1,\"message\":\"\",\"data\":{\"outTradeNo\":\"T601\",\"subject\":\"游泳体验课\",\"totalFee\":\"150\"}}");
        OrderClassPayActivity pay = start(OrderClassPayActivity.class,
                new Intent().putExtra("orderId", 601).putExtra("ConsultType", 1));
        // Waits on the course name as well as the visibility, so the fields are read only once
        // they are filled in.
        idleUntil(() -> pay.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE
                && "游泳体验课".equals(text(pay.findViewById(R.id.tv_expert_name))));
        assertEquals("601", lastParams(PAY_INFO).get("orderId"));
        // The ConsultType extra of 1 is sent as the type parameter.
        assertEquals("1", lastParams(PAY_INFO).get("type"));
        assertEquals("实付款:￥150.00", text(pay.findViewById(R.id.tv_total_price)));

        click(pay, R.id.rl_alipay);
        click(pay, R.id.btn_submit);
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T601"));
        // Gives any reaction to the empty pay result time to happen, so the checks below can show
        // the screen neither closed nor moved on.
        idle(300);
        assertEquals("601", lastParams(ALI).get("orderId"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // A status 2 refusal is what closes the pay screen and hands over to the details.
        server.answer(ALI, "{\"status\":2,\"message\":\"订单已支付\"}");
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"status\":1,\"payType\":1,\"organizationId\":5,"
                + "\"organizationName\":\"阳光游泳馆\",\"courseId\":64,\"courseName\":\"游泳体验课\",\"date\":\"2099-03-01\","
                + "\"price\":150,\"couponValue\":20,\"isEnable\":true,\"orderNo\":\"C601\",\"userName\":\"小明\"}}");
        click(pay, R.id.btn_submit);
        idleUntil(pay::isFinishing);
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        OrderDetailsClassActivity details = next(pay, OrderDetailsClassActivity.class);
        idleUntil(() -> details.findViewById(R.id.sv_order_details).getVisibility() == View.VISIBLE);
        assertEquals("601", lastParams(DETAILS).get("orderId"));
        assertEquals("已报名", text(details.findViewById(R.id.tv_order_status)));
        assertEquals("阳光游泳馆", text(details.findViewById(R.id.tv_organization_name)));
        assertEquals("订单编号：C601", text(details.findViewById(R.id.tv_order_id)));
        assertEquals("支付方式：支付宝支付", text(details.findViewById(R.id.tv_pay_type)));
        // Price 150 less couponValue 20 shows as ￥130.0, with one decimal, unlike the pay screen's
        // two.
        assertEquals("￥130.0", text(details.findViewById(R.id.tv_pay_price)));

        click(details, R.id.tv_organization_name);
        assertEquals(5, next(details, OrganizationActivity.class).getIntent().getIntExtra("id", -1));
        assertEquals("申请退款", text(details.findViewById(R.id.tv_right)));
        click(details, R.id.tv_right);
        RefundActivity refund = next(details, RefundActivity.class);
        assertEquals(601, refund.getIntent().getIntExtra("orderId", -1));
        // Course orders open the refund screen with REFUND_TYPE_CLASS, while consult orders use
        // REFUND_TYPE_ORDER.
        assertEquals(RefundActivity.REFUND_TYPE_CLASS, refund.getIntent().getIntExtra("isOpenType", -1));
    }
}
