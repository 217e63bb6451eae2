/*
 * Tests the membership payment screen. The pay info reply fills the screen. An Alipay submit whose
 * payment returns no result leaves the screen open and starts nothing. The Alipay reply is then
 * changed to status 2 ("already paid"): the screen toasts it, finishes and opens the membership
 * order details. The test checks that screen's fields and its link to the goods page.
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
import com.obnelia.yuerdashi.home.VipServiceDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying for the child membership, and the membership order's details. */
public class VipServicePayActivityTest extends AppTest {

    /**
     * Path that supplies the order and price to the pay screen.
     */
    private static final String PAY_INFO = pathOf(UserInterface.GET_CHILD_VIP_PAY_INFO);
    private static final String ALI = pathOf(UserInterface.PAY_BY_ALI);
    /**
     * Path the membership order details screen loads from.
     */
    private static final String DETAILS = pathOf(UserInterface.GET_CHILD_VIP_ORDER_INFO);

    @Test
    public void theMembershipStaysUnpaidByAlipayAndAPaidOneShowsItsDetails() {
        // With no pay result set, the Alipay call is expected to leave the order unpaid.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        server.answer(PAY_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":701,\"courseName\":\"二胎VIP\","
                + "\"price\":99,\"couponId\":0,\"isUsableCard\":false}}");
        server.answer(ALI, "{\"status\":1,\"message\":\"\",\"data\":{\"outTradeNo\":\"T701\",\"subject\":\"二胎VIP\",\"totalFee\":\"99\"}}");
        VipServicePayActivity pay = start(VipServicePayActivity.class, new Intent().putExtra("orderId", "701"));
        idleUntil(() -> pay.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("701", lastParams(PAY_INFO).get("orderId"));
        // The price 99 is shown with one decimal place, as ￥99.0.
        assertEquals("￥99.0", text(pay.findViewById(R.id.tv_order_price)));

        click(pay, R.id.ll_alipay);
        click(pay, R.id.btn_submit);
        // The pay string handed to Alipay must carry outTradeNo T701 from the reply.
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T701"));
        // The extra idle gives any follow-up of the payment time to run before the asserts show
        // nothing was started.
        idle(300);
        assertEquals("701", lastParams(ALI).get("orderId"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Status 2 with a message makes submit toast it, finish and open the order details without
        // paying.
        server.answer(ALI, "{\"status\":2,\"message\":\"订单已支付\"}");
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"status\":1,\"payType\":0,\"title\":\"二胎VIP年卡\","
                + "\"price\":99,\"payPrice\":99,\"orderNo\":\"V701\",\"payDate\":\"2099-03-01 10:00\","
                + "\"goodsUrl\":\"http://h5.parenting.example/vip/12\"}}");
        click(pay, R.id.btn_submit);
        idleUntil(pay::isFinishing);
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        OrderDetailsVipActivity details = next(pay, OrderDetailsVipActivity.class);
        idleUntil(() -> details.findViewById(R.id.sv_order_details).getVisibility() == View.VISIBLE);
        assertEquals("701", lastParams(DETAILS).get("orderId"));
        // With status 1 in the details data the right label reads 退款中, and payType 0 shows as 微信支付
        // below.
        assertEquals("退款中", text(details.findViewById(R.id.tv_right)));
        assertEquals("二胎VIP年卡", text(details.findViewById(R.id.tv_class_name)));
        assertEquals("订单编号：V701", text(details.findViewById(R.id.tv_order_id)));
        assertEquals("支付方式：微信支付", text(details.findViewById(R.id.tv_pay_type)));
        // This label uses an ASCII colon and a space, unlike the full-width colons above.
        assertEquals("下单时间: 2099-03-01 10:00", text(details.findViewById(R.id.tv_order_date)));

        // Tapping the course row opens the goods page with goodsUrl as its "url" extra.
        click(details, R.id.rl_class_layout);
        VipServiceDetailsActivity goods = next(details, VipServiceDetailsActivity.class);
        assertEquals("http://h5.parenting.example/vip/12", goods.getIntent().getStringExtra("url"));
    }
}
