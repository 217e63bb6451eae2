/*
 * Opens CommonOrderDetailsActivity on canned order details and checks, for each order kind and
 * state, which fields and buttons show and what each button starts, sends or reloads. The screen
 * loads details by order id from DETAILS and reveals its scroll view once loaded, which open waits
 * for. Several actions reload the details, and tests detect each reload by a growing request count
 * on DETAILS. The @Before method saves a logged-in account and clears recorded alert dialogs, so
 * getLatestAlertDialog sees only this test's dialogs.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The details of one order, with the actions its kind and state allow. */
public class CommonOrderDetailsActivityTest extends AppTest {

    /**
     * Path of the details request, answered anew by each test before the screen opens.
     */
    static final String DETAILS = pathOf(UserInterface.GET_ORDER_DETAILS);

    /**
     * A finished team text consult waiting for a review. Its price of 30 with a coupon of 5 gives
     * a paid amount of 25.
     */
    private static final String TEAM_DONE = "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":401,\"orderNo\":\"NO2099030101\","
            + "\"orderState\":4,\"orderStateText\":\"待评价\",\"orderTime\":\"2099-03-01 10:00\",\"consultType\":19,"
            + "\"multiTitle\":\"儿科团队\",\"goodsTitle\":\"团队图文咨询\",\"goodsPrice\":30,\"couponMoney\":5,\"cardMoney\":0,"
            + "\"actualPrice\":25,\"expertName\":\"张医生\",\"serviceTel\":\"4001234567\",\"des\":\"24小时内回复\"}}";

    @Before
    public void logIn() {
        Account account = new Account();
        account.setUserId(8);
        account.setToken("tk8");
        account.setImId("im8");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        // Alert dialogs recorded by the shadow would otherwise persist from earlier tests.
        ShadowAlertDialog.reset();
    }

    @Test
    public void aFinishedTeamConsultIsShownWithItsFollowUps() {
        server.answer(DETAILS, TEAM_DONE);
        // The delete endpoint is answered up front because the last step of the test deletes the
        // order.
        server.answer(pathOf(UserInterface.DEL_ORDER), "{\"status\":1,\"message\":\"删除成功\"}");
        CommonOrderDetailsActivity details = open(401);
        // The order id travels as a string parameter.
        assertEquals("401", lastParams(DETAILS).get("orderId"));
        assertEquals("订单详情", text(details.findViewById(R.id.tv_title)));
        assertEquals("订单号：NO2099030101", text(details.findViewById(R.id.tv_order_no)));
        assertEquals("待评价", text(details.findViewById(R.id.tv_status)));
        assertEquals("儿科团队", text(details.findViewById(R.id.tv_subject)));
        assertEquals("团队图文咨询", text(details.findViewById(R.id.tv_goods)));
        // For this team consult, the expert name lands in tv_time, which the face-to-face order
        // below uses for its consult time.
        assertEquals("张医生", text(details.findViewById(R.id.tv_time)));
        assertEquals("24小时内回复", text(details.findViewById(R.id.tv_service_des)));
        // Prices are formatted with two decimals: goodsPrice 30 shows as ￥30.00, couponMoney 5 as
        // -￥5.00, and actualPrice 25 as ￥25.00.
        assertEquals("￥30.00", text(details.findViewById(R.id.tv_price)));
        assertEquals("-￥5.00", text(details.findViewById(R.id.tv_coupon_discount_price)));
        assertEquals("￥25.00", text(details.findViewById(R.id.tv_actual_price)));
        assertEquals("下单时间：2099-03-01 10:00", text(details.findViewById(R.id.tv_order_time)));

        // call the service desk
        assertEquals("联系客服", text(details.findViewById(R.id.btn_left_second)));
        click(details, R.id.btn_left_second);
        // The call dialog quotes serviceTel. Confirming it starts ACTION_DIAL with a tel: URI of
        // the same number.
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要拨打客服电话4001234567？", text(call.findViewById(R.id.message)));
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click go through before the started intent is read.
        idle(100);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // read the chat, rate it, ask for a refund (which reloads the order when done)
        assertEquals("咨询记录", text(details.findViewById(R.id.btn_right_second)));
        click(details, R.id.btn_right_second);
        // The chat record screen receives the order id as an int, while the review screen in the
        // next step gets it as a string.
        assertEquals(401, next(details, HttpChatActivity.class).getIntent().getIntExtra("orderId", -1));
        assertEquals("去评价", text(details.findViewById(R.id.btn_confirm)));
        click(details, R.id.btn_confirm);
        assertEquals("401", next(details, UserEvaluationActivity.class).getIntent().getStringExtra("orderId"));
        assertEquals("申请退款", text(details.findViewById(R.id.btn_right)));
        click(details, R.id.btn_right);
        // The refund intent is peeked before next consumes it, because receiveResult must be given
        // that same intent to match the pending request.
        Intent refundAsked = shadowOf(details).peekNextStartedActivity();
        RefundActivity refund = next(details, RefundActivity.class);
        assertEquals(401, refund.getIntent().getIntExtra("orderId", -1));
        assertEquals(RefundActivity.REFUND_TYPE_ORDER, refund.getIntent().getIntExtra("isOpenType", -1));
        // Counts the requests before the refund result, so the wait below detects the reload that
        // RESULT_OK triggers.
        int loads = server.requests(DETAILS).size();
        shadowOf(details).receiveResult(refundAsked, Activity.RESULT_OK, null);
        idleUntil(() -> server.requests(DETAILS).size() > loads);

        // delete: the screen closes and tells the list
        idleUntil(() -> details.findViewById(R.id.rl_button_bar).getVisibility() == View.VISIBLE);
        // The button bar must be visible again after the reload before the delete button is used.
        // Delete asks for confirmation, sends the order id, then closes the screen.
        assertEquals("删除订单", text(details.findViewById(R.id.btn_left)));
        click(details, R.id.btn_left);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(details::isFinishing);
        assertEquals("401", lastParams(pathOf(UserInterface.DEL_ORDER)).get("orderId"));
        // RESULT_OK is what the calling list receives after a successful delete.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aConsultIsConfirmedAsFinishedAndItsExpertOpens() {
        // A face-to-face consult with an expert, isExpert true and multiId 11, waiting for
        // confirmation. In this state the refund button is hidden.
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":402,\"orderState\":3,\"orderStateText\":\"待确认\","
                + "\"consultType\":1,\"multiId\":11,\"isExpert\":true,\"multiTitle\":\"王医生\",\"goodsTitle\":\"面对面咨询\","
                + "\"consultTime\":\"2099-03-01 09:00-09:15\",\"consultAddress\":\"市儿童医院门诊楼3层\",\"goodsPrice\":50,\"name\":\"小明\"}}");
        server.answer(pathOf(UserInterface.COMFIRM_ORDER), "{\"status\":1,\"message\":\"\"}");
        CommonOrderDetailsActivity details = open(402);
        assertEquals("2099-03-01 09:00-09:15", text(details.findViewById(R.id.tv_time)));
        assertEquals("市儿童医院门诊楼3层", text(details.findViewById(R.id.tv_address)));
        assertEquals("小明", text(details.findViewById(R.id.tv_member)));
        assertEquals(View.GONE, details.findViewById(R.id.btn_right).getVisibility());

        // Tapping the source row opens the expert, passing multiId as its id extra.
        click(details, R.id.rl_source);
        assertEquals(11, next(details, ExpertDetailActivity.class).getIntent().getIntExtra("id", -1));

        assertEquals("确定完成", text(details.findViewById(R.id.btn_confirm)));
        click(details, R.id.btn_confirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要结束您的咨询订单吗?", text(dialog.findViewById(R.id.message)));
        // Counted before confirming, so the wait below proves that a reload followed the confirm
        // request.
        int loads = server.requests(DETAILS).size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.requests(DETAILS).size() > loads);
        assertEquals("402", lastParams(pathOf(UserInterface.COMFIRM_ORDER)).get("orderId"));
    }

    @Test
    public void aPaidPhoneConsultInvitesTheOfflineExpertOrCallsTheOnlineOne() {
        // A paid phone consult template. %s fills isOnline, which decides between inviting the
        // expert online and calling them.
        String phone = "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":403,\"orderState\":2,\"orderStateText\":\"待咨询\","
                + "\"consultType\":4,\"multiId\":12,\"multiTitle\":\"李医生\",\"goodsTitle\":\"电话咨询\",\"goodsPrice\":40,"
                + "\"isOnline\":%s}}";
        server.answer(DETAILS, String.format(phone, "false"));
        server.answer(pathOf(UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE), "{\"status\":1,\"message\":\"\"}");
        CommonOrderDetailsActivity details = open(403);
        // An unanswered phone consult has no left button.
        assertEquals(View.GONE, details.findViewById(R.id.btn_left).getVisibility());
        assertEquals("邀请上线", text(details.findViewById(R.id.btn_right)));
        // Inviting sends the order id and the expert's multiId as expertId, toasts on success, and
        // relabels the button to 已邀请.
        click(details, R.id.btn_right);
        idleUntil(() -> "邀请成功，请等待专家上线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("403", lastParams(pathOf(UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE)).get("orderId"));
        assertEquals("12", lastParams(pathOf(UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE)).get("expertId"));
        assertEquals("已邀请", text(details.findViewById(R.id.btn_right)));

        // The same order is answered again with the expert online and opened on a fresh screen.
        server.answer(DETAILS, String.format(phone, "true"));
        server.answer(pathOf(UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE), "{\"status\":1,\"message\":\"\"}");
        CommonOrderDetailsActivity online = open(403);
        assertEquals("发起通话", text(online.findViewById(R.id.btn_right)));
        click(online, R.id.btn_right);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("专家在线，是否现在联系专家？", text(ask.findViewById(R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "请留意来电，专家稍后将给您回电".equals(ShadowToast.getTextOfLatestToast()));
        // The call request sends type 1 and the IM id of the account saved in @Before.
        assertEquals("1", lastParams(pathOf(UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE)).get("type"));
        assertEquals("im8", lastParams(pathOf(UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE)).get("imId"));
    }

    @Test
    public void anOrderThatDoesNotLoadOffersToRetryAndARefundWaitsForAnExpertChange() {
        // A status 0 reply fails the load. The screen keeps its scroll view hidden and offers a
        // retry in the hint.
        server.answer(DETAILS, "{\"status\":0,\"message\":\"订单不存在\"}");
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", 404));
        idleUntil(() -> "加载失败，点击重试".equals(text(details.findViewById(R.id.tv_hint))));
        assertEquals(View.GONE, details.findViewById(R.id.scrollView).getVisibility());

        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":404,\"orderState\":2,\"consultType\":1,"
                + "\"multiTitle\":\"王医生\",\"goodsPrice\":50,\"isReplaceExpert\":true}}");
        // Tapping the hint view reloads with the new answer, which marks the expert as being
        // replaced.
        click(details, R.id.ll_hint_view);
        idleUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("申请退款", text(details.findViewById(R.id.btn_right)));
        // While isReplaceExpert is true, the refund button only toasts and starts nothing.
        click(details, R.id.btn_right);
        assertEquals("工作人员正在处理更换专家,请稍候...", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(details).getNextStartedActivity() == null);
    }

    /**
     * Starts the screen for an order id and waits until its content shows, so callers can read
     * loaded fields at once. A failed load keeps the content hidden, so the retry test starts the
     * screen itself and waits on the hint instead.
     */
    private static CommonOrderDetailsActivity open(int orderId) {
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", orderId));
        idleUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return details;
    }
}
