/*
 * Robolectric tests for booking a meet consult and rescheduling one, against stubbed replies for
 * expert info, the day schedule, time slots, order data, order submission, order details and
 * Alipay. Setup resets the PayTask stub and stubs each endpoint. Tests then open
 * MeetExpertActivity from a push intent, or MeetNoExpertActivity with a rescheduleIntent, and tap
 * days and slots through the tapSlot helper. A free slot leads to OrderSubmitActivity and then
 * OrderPayActivity. openOrderForm starts the form directly for the validation and birthday tests,
 * and submitAndRead reads the dialog shown after a submit.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.order.OrderPayActivity;
import com.obnelia.yuerdashi.order.OrderSubmitActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking a meet consult from the expert's schedule, and moving a booked one to another slot. */
public class MeetExpertActivityTest extends AppTest {

    /**
     * Day statuses line up with dates by index: -1 for the first day, 2 for the second and 0 for
     * the third. The tests show the second day is the one loaded, while the other two give the
     * rest and fully-booked prompts.
     */
    private static final String DAYS = "{\"status\":1,\"data\":{\"date\":[\"2099-03-01\",\"2099-03-02\",\"2099-03-03\"],"
            + "\"status\":[-1,2,0]}}";
    /**
     * One address group with two slots. Slot 81 (status 1) ignores taps and slot 82 (status 0)
     * opens the order form.
     */
    private static final String SLOTS = "{\"status\":1,\"data\":{\"list\":[{\"address\":\"体育西路1号\",\"distance\":\"1km\","
            + "\"timeList\":[{\"timeId\":81,\"time\":\"10:00-10:15\",\"status\":1},{\"timeId\":82,\"time\":\"10:15-10:30\",\"status\":0}]}]}}";
    /**
     * The data the order form fills itself from. The birthday test strips the birthday field from
     * this string.
     */
    private static final String FOR_ORDER = "{\"status\":1,\"data\":{\"babyId\":3,\"babyName\":\"小宝\",\"birthday\":\"2020-05-01\","
            + "\"expertName\":\"王医生\",\"position\":\"主任医师\",\"hospital\":\"市儿童医院\",\"serviceInfo\":\"见面咨询\","
            + "\"servicePrice\":\"200\",\"diagnoseTime\":\"2099-03-02 10:15\",\"serviceAddress\":\"体育西路1号\","
            + "\"guarantee\":\"不满意可退\",\"mattersInfo\":\"<p>请准时到诊</p>\"}}";

    @Before
    public void answers() {
        // Resets the PayTask stub's result and account flag. The pay steps later poll
        // PayTask.testLastPayInfo to see what was handed to it.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        server.answer(pathOf(UserInterface.GET_EXPERT_INFO), "{\"status\":1,\"data\":{\"expertId\":9,\"expertName\":\"王医生\","
                + "\"position\":\"主任医师\",\"hospital\":\"市儿童医院\",\"department\":\"儿科\",\"workTime\":12,\"isExpert\":true}}");
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULE_STATUS), DAYS);
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULE_TIME_LIST), SLOTS);
        server.answer(pathOf(UserInterface.GET_EXPERT_INFO_FOR_ORDER), FOR_ORDER);
        server.answer(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER), "{\"status\":1,\"data\":{\"orderId\":88}}");
        // Order 88 costs "200", which the pay page shows as 200.00.
        server.answer(pathOf(UserInterface.ORDER_DETAILS_NEW), "{\"status\":1,\"data\":{\"orderId\":88,\"orderState\":1,"
                + "\"consultType\":1,\"cost\":\"200\",\"startTime\":\"2099-03-02 10:15:00\",\"expert\":{\"expertId\":9,\"expertName\":\"王医生\"}}}");
        // outTradeNo T88 is the marker the test looks for in the pay info handed to PayTask.
        server.answer(pathOf(UserInterface.PAY_BY_ALI), "{\"status\":1,\"data\":{\"partner\":\"p1\",\"seller\":\"s1\","
                + "\"outTradeNo\":\"T88\",\"subject\":\"见面咨询\",\"body\":\"王医生\",\"totalFee\":\"200\",\"notifyUrl\":\"http://n.example/\"}}");
    }

    @Test
    public void aPushedInvitationIsBookedOnAFreeSlotAndLeftUnpaid() {
        logIn(5);
        // the invitation push names only the expert
        Intent push = new Intent("com.obnelia.yuerdashi.home.MeetExpertActivity");
        // The push intent carries an action string and also an explicit class, so Robolectric can
        // start the activity directly.
        push.setClassName(RuntimeEnvironment.getApplication(), MeetExpertActivity.class.getName());
        push.putExtra("id", 9);
        push.putExtra("jump_flag", 4);
        MeetExpertActivity meet = start(MeetExpertActivity.class, push);
        ViewGroup groups = (ViewGroup) meet.findViewById(R.id.ll_address_and_time);
        // One child appears once the slot reply for the loaded day has been turned into its
        // address group.
        idleUntil(() -> groups.getChildCount() == 1);

        assertEquals("9", lastParams(pathOf(UserInterface.GET_EXPERT_INFO)).get("expertId"));
        assertEquals("王医生", text(meet, R.id.tv_username));
        // workTime 12 from the expert info is shown as the years-in-practice text.
        assertEquals("从医12年", text(meet, R.id.tv_job_age));
        // Slots are requested for the second day, the one whose status is 2.
        assertEquals("2099-03-02", lastParams(pathOf(UserInterface.GET_EXPERT_SCHEDULE_TIME_LIST)).get("selectedDate"));
        View group = groups.getChildAt(0);
        assertEquals("体育西路1号", ((TextView) group.findViewById(R.id.tv_address)).getText().toString());

        // a taken slot does nothing, a free one opens the order form
        tapSlot(group, 0);
        // Tapping slot 81 (status 1) starts no activity.
        assertNull(shadowOf(meet).getNextStartedActivity());
        tapSlot(group, 1);
        OrderSubmitActivity submit = next(meet, OrderSubmitActivity.class);
        idleUntil(() -> submit.findViewById(R.id.sv_order_submit).getVisibility() == View.VISIBLE);
        Map<String, String> asked = lastParams(pathOf(UserInterface.GET_EXPERT_INFO_FOR_ORDER));
        // The form asks for order data with the tapped slot's timeId 82 and consultType 1.
        assertEquals("82", asked.get("timeId"));
        assertEquals("1", asked.get("consultType"));
        assertEquals("小宝", text(submit, R.id.et_username));

        type(submit, R.id.et_phone, "13800000002");
        type(submit, R.id.et_description, "发烧三天");
        click(submit, R.id.btn_submit);
        // The form finishes once the submit succeeds, so waiting on isFinishing waits for the
        // reply.
        idleUntil(submit::isFinishing);

        Map<String, String> sent = lastParams(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER));
        assertEquals("9", sent.get("expertId"));
        assertEquals("82", sent.get("timeId"));
        assertEquals("小宝", sent.get("name"));
        assertEquals("2020-05-01", sent.get("birthday"));
        assertEquals("13800000002", sent.get("phone"));
        assertEquals("发烧三天", sent.get("illnessInfo"));
        // The success toast is shown before the pay page is opened.
        assertEquals("提交预约订单成功！", ShadowToast.getTextOfLatestToast());

        // paying by Alipay: the order is fetched and handed to Alipay, which leaves it unpaid
        OrderPayActivity pay = next(submit, OrderPayActivity.class);
        idleUntil(() -> pay.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("88", lastParams(pathOf(UserInterface.ORDER_DETAILS_NEW)).get("orderId"));
        // cost "200" is formatted with two decimals and the currency sign.
        assertEquals("实付款:￥200.00", text(pay, R.id.tv_total_price));
        click(pay, R.id.rl_alipay);
        click(pay, R.id.btn_submit);
        // Polls until PayTask has received pay info containing T88, which proves the PAY_BY_ALI
        // reply was passed on.
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T88"));
        idle(300);
        assertEquals("88", lastParams(pathOf(UserInterface.PAY_BY_ALI)).get("orderId"));
        // PayTask's result was set to null, so the pay page neither finishes nor starts a success
        // screen.
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void theOrderFormChecksItsFieldsAndShowsARefusal() {
        logIn(5);
        server.answer(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER), "{\"status\":0,\"message\":\"该时段已被预约\"}");
        OrderSubmitActivity submit = openOrderForm();
        // Baseline count. No invalid input below may add a submit request.
        int before = server.requests(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).size();

        // An empty name is checked first, before the phone and the description.
        type(submit, R.id.et_username, "");
        assertEquals("就诊人为必填项，请正确填写", submitAndRead(submit));
        type(submit, R.id.et_username, "小宝");
        // A five-digit number is rejected with the phone prompt.
        type(submit, R.id.et_phone, "12345");
        assertEquals("请填写正确的手机号码", submitAndRead(submit));
        type(submit, R.id.et_phone, "13800000002");
        // Whitespace alone counts as no description.
        type(submit, R.id.et_description, "   ");
        assertEquals("请输入100字以内的病情描述", submitAndRead(submit));
        // None of the three rejected submits reached the server.
        assertEquals(before, server.requests(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).size());

        type(submit, R.id.et_description, "发烧");
        click(submit, R.id.btn_submit);
        // Waits for both the new request and the refusal dialog, so the message cannot come from
        // an earlier submit.
        idleUntil(() -> server.requests(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).size() > before
                && "该时段已被预约".equals(niftyMessage()));
        assertFalse(submit.isFinishing());
    }

    @Test
    public void aBabyWithoutABirthdayShowsTheDefaultAgeAndIsSentWithoutOne() {
        logIn(5);
        // Same order data but with no birthday key.
        server.answer(pathOf(UserInterface.GET_EXPERT_INFO_FOR_ORDER), FOR_ORDER.replace("\"birthday\":\"2020-05-01\",", ""));
        OrderSubmitActivity submit = openOrderForm();
        assertEquals("小宝", text(submit, R.id.et_username));
        // Without a birthday the age reads 0.
        assertEquals("0岁", text(submit, R.id.tv_age));

        server.answer(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER), "{\"status\":0,\"message\":\"该时段已被预约\"}");
        type(submit, R.id.et_phone, "13800000002");
        type(submit, R.id.et_description, "发烧");
        click(submit, R.id.btn_submit);
        idleUntil(() -> "该时段已被预约".equals(niftyMessage()));
        // The refused submit still records its params, and birthday is absent from them rather
        // than sent empty.
        assertNull(lastParams(pathOf(UserInterface.SUBMIT_APPOINTMENT_ORDER)).get("birthday"));
    }

    @Test
    public void aBookedOrderMovesToTheSlotPickedOnTheNonExpertPage() {
        logIn(5);
        // The diagnoseTime in this reply becomes the "time" extra returned to the caller.
        server.answer(pathOf(UserInterface.MODIFY_ORDER_TIME), "{\"status\":1,\"data\":{\"diagnoseTime\":\"2099-03-02 10:15\"}}");
        MeetNoExpertActivity meet = start(MeetNoExpertActivity.class, rescheduleIntent());
        ViewGroup groups = (ViewGroup) meet.findViewById(R.id.ll_address_and_time);
        idleUntil(() -> groups.getChildCount() == 1);
        // The name comes from the Expert passed in the intent, not from the server's expert info.
        assertEquals("李老师", text(meet, R.id.tv_username));

        tapSlot(groups.getChildAt(0), 1);
        idleUntil(meet::isFinishing);
        Map<String, String> sent = lastParams(pathOf(UserInterface.MODIFY_ORDER_TIME));
        assertEquals("77", sent.get("orderId"));
        assertEquals("82", sent.get("timeId"));
        assertEquals("修改时间成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(meet).getResultCode());
        // RESULT_OK with the new time lets the caller show the moved slot.
        assertEquals("2099-03-02 10:15", shadowOf(meet).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void dayPromptsAGuestTappingASlotIsSentToLogInAndAnUnreadableScheduleOffersARetry() {
        // Logging out makes the slot tap go to login instead of sending a time change.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        MeetNoExpertActivity meet = start(MeetNoExpertActivity.class, rescheduleIntent());
        ViewGroup groups = (ViewGroup) meet.findViewById(R.id.ll_address_and_time);
        idleUntil(() -> groups.getChildCount() == 1);
        int before = server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size();

        tapSlot(groups.getChildAt(0), 1);
        next(meet, LoginActivity.class);
        // No time change was sent while logged out.
        assertEquals(before, server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size());

        GridView days = (GridView) meet.findViewById(R.id.gv_time_schedule);
        // Day 0 has status -1 and day 2 has status 0. Each tap swaps the prompt text.
        days.performItemClick(days.getChildAt(0), 0, 0);
        idle(100);
        assertEquals("温馨提示：该专家当天休息！", text(meet, R.id.tv_prompt));
        days.performItemClick(days.getChildAt(2), 2, 2);
        idle(100);
        assertEquals("温馨提示：该专家当天已约满！", text(meet, R.id.tv_prompt));
        assertEquals(View.VISIBLE, meet.findViewById(R.id.ll_prompt).getVisibility());

        // A non-JSON reply for the day schedule makes the new screen show the network hint.
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULE_STATUS), "<html>502 Bad Gateway</html>");
        MeetNoExpertActivity unreadable = start(MeetNoExpertActivity.class, rescheduleIntent());
        idleUntil(() -> "网络不可用，请检查网络设置".equals(text(unreadable, R.id.tv_hint)));
    }

    /** What order.OrderPayIgsActivity sends when the paid slot is gone. */
    private static Intent rescheduleIntent() {
        Expert expert = new Expert();
        expert.setExpertId(9);
        expert.setExpertName("李老师");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetNoExpertActivity.class);
        intent.putExtra("model", expert);
        // orderId travels as a String and is sent unchanged as "77".
        intent.putExtra("orderId", "77");
        // Flag 3 here, against 4 on the booking push, marks this as a time change.
        intent.putExtra("jump_flag", 3);
        return intent;
    }

    private static OrderSubmitActivity openOrderForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class);
        intent.putExtra("consultType", 1);
        intent.putExtra("expertId", 9);
        // The form is opened for slot 82, as the booking flow would.
        intent.putExtra("timeId", 82);
        OrderSubmitActivity submit = start(OrderSubmitActivity.class, intent);
        idleUntil(() -> submit.findViewById(R.id.sv_order_submit).getVisibility() == View.VISIBLE);
        return submit;
    }

    private static String submitAndRead(OrderSubmitActivity submit) {
        click(submit, R.id.btn_submit);
        // Gives the dialog time to appear before niftyMessage reads it.
        idle(100);
        return niftyMessage();
    }

    private static void tapSlot(View group, int position) {
        GridView slots = (GridView) group.findViewById(R.id.gv_time);
        // Idles first so the grid has created its child views before getChildAt.
        idle(100);
        // Passes the position as both position and id, matching how the tests tap days.
        slots.performItemClick(slots.getChildAt(position), position, position);
        idle(100);
    }
}
