/*
 * Tests the face-to-face booking flow: choosing an address, then a day and time, filling in the
 * booking form, and reaching the payment page. Every endpoint is answered with canned JSON before
 * each test, and a test may override an answer for its own case. Each screen is started or reached
 * with expert 11 and address 21. Each test waits until a view turns visible once its answer has
 * arrived, then checks the parameters the app sent with lastParams. Dates in the answers come from
 * day(), so the offered days are relative to whenever the test runs.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.payment.CMBPayActivity;
import com.obnelia.yuerdashi.payment.OrderPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a face-to-face consult: address, day and time, the booking form, then the payment page. */
public class ExpertAddressListActivityTest extends AppTest {

    /**
     * These request paths are what the fake server answers and what lastParams and requests look
     * up.
     */
    private static final String ADDRESSES = "/v3/ChildCareUser/GetScheduleAddressList";
    private static final String DAYS = "/v3/ChildCareUser/GetScheduleStatus";
    private static final String TIMES = "/v3/ChildCareUser/GetScheduleTimeList";
    private static final String BOOK_INFO = "/v3/ChildCareUser/GetAppointmentInfo";
    private static final String SUBMIT = "/v3/ChildCareUser/SubmitOrder";
    private static final String PAY_INFO = "/v3/ChildCareUser/GetTradeDetailForPay";
    private static final String CMB = "/v3/payment/GenerateCMBChinaOrderInfo/";
    private static final String PAY_STATUS = "/v3/ChildCareUser/GetOrderStatus";

    @Before
    public void answers() {
        server.answer(ADDRESSES, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"addressId\":21,\"address\":\"市儿童医院门诊楼3层\"}]}}");
        // Tomorrow has status 1, which shows as open, and the day after has status 0, which shows
        // as full.
        server.answer(DAYS, "{\"status\":1,\"message\":\"\",\"data\":{\"date\":[\"" + day(1) + "\",\"" + day(2) + "\"],\"status\":[1,0]}}");
        // A single slot; its timeId 301 is expected in the later booking requests.
        server.answer(TIMES, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"time\":\"09:00-09:15\",\"timeId\":301}]}}");
        // memberId 5 with valid 1 lets the form submit without a member being picked.
        server.answer(BOOK_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"serviceInfo\":\"面对面咨询15分钟\",\"servicePrice\":50,"
                + "\"serviceTime\":\"" + day(1) + " 09:00-09:15\",\"serviceAddress\":\"市儿童医院门诊楼3层\",\"memberId\":5,"
                + "\"name\":\"小明\",\"phone\":\"13800000001\",\"valid\":1}}");
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":9001}}");
        server.answer(PAY_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":9001,\"orderState\":1,\"consultType\":1,"
                + "\"goodsTitle\":\"王医生 面对面咨询\",\"consultTime\":\"" + day(1) + " 09:00-09:15\","
                + "\"consultAddress\":\"市儿童医院门诊楼3层\",\"goodsPrice\":50,\"couponId\":0}}");
        server.answer(CMB, "{\"status\":1,\"message\":\"\",\"data\":{\"jsonRequestData\":\"{}\"}}");
        // payStatus false keeps the order unpaid, so the payment page must stay open.
        server.answer(PAY_STATUS, "{\"status\":1,\"message\":\"\",\"data\":{\"payStatus\":false}}");
    }

    @Test
    public void pickAnAddressADayAndATimeDescribeTheIllnessAndTheOrderWaitsForPayment() {
        // Picking a slot needs a login; the second test shows that without one the login screen
        // opens.
        logIn(7);
        ExpertAddressListActivity addresses = start(ExpertAddressListActivity.class, withExpert());
        ListView addressList = (ListView) addresses.findViewById(R.id.listview);
        idleUntil(() -> addressList.getVisibility() == View.VISIBLE);
        // Extras go out as string parameters, so expert 11 arrives as "11".
        assertEquals("11", lastParams(ADDRESSES).get("expertId"));
        assertEquals("市儿童医院门诊楼3层", rowText(addressList, 0, R.id.tv_address));
        tapRow(addressList, 0);

        ExpertSchedulingActivity scheduling = next(addresses, ExpertSchedulingActivity.class);
        ListView times = (ListView) scheduling.findViewById(R.id.lv_times);
        idleUntil(() -> times.getVisibility() == View.VISIBLE);
        GridView days = (GridView) scheduling.findViewById(R.id.gv_date);
        assertEquals("可约", text(days.getChildAt(0).findViewById(R.id.tv_status)));
        assertEquals("约满", text(days.getChildAt(1).findViewById(R.id.tv_status)));
        Map<String, String> asked = lastParams(TIMES);
        assertEquals("21", asked.get("addressId"));
        // The times for the first day are requested without a tap.
        assertEquals(day(1), asked.get("date"));
        assertEquals("09:00-09:15", text(times.getChildAt(0).findViewById(R.id.tv_time)));
        times.performItemClick(times.getChildAt(0), 0, 0);

        OrderSubmitActivity submit = next(scheduling, OrderSubmitActivity.class);
        idleUntil(() -> submit.findViewById(R.id.btn_book).getVisibility() == View.VISIBLE);
        assertEquals("1", lastParams(BOOK_INFO).get("consultType"));
        assertEquals("301", lastParams(BOOK_INFO).get("timeId"));
        assertEquals("面诊预约", text(submit.findViewById(R.id.tv_title)));
        assertEquals("￥50.00", text(submit.findViewById(R.id.tv_price)));
        assertEquals("小明", text(submit.findViewById(R.id.tv_member)));
        type(submit, R.id.et_descr, "  发热两天，咳嗽  ");
        // The counter counts the trimmed text: the seven characters between the spaces give 7/200.
        assertEquals("7/200", text(submit.findViewById(R.id.tv_num)));
        click(submit, R.id.btn_book);
        idleUntil(submit::isFinishing);
        Map<String, String> order = lastParams(SUBMIT);
        assertEquals("11", order.get("expertId"));
        assertEquals("1", order.get("consultType"));
        assertEquals("5", order.get("memberId"));
        assertEquals("301", order.get("timeId"));
        // The illness description is sent trimmed.
        assertEquals("发热两天，咳嗽", order.get("illnessInfo"));

        OrderPayActivity pay = next(submit, OrderPayActivity.class);
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("9001", lastParams(PAY_INFO).get("orderId"));
        assertEquals("王医生 面对面咨询", text(pay.findViewById(R.id.tv_goods)));
        // The price of 50 is shown with two decimals.
        assertEquals("实付款:￥50.00", text(pay.findViewById(R.id.tv_total_price)));
        // WeChat, the default, is not on the phone
        click(pay, R.id.btn_submit);
        assertEquals("您还没有安装该应用，请先安装", ShadowToast.getTextOfLatestToast());
        // the bank's page comes back unpaid: the order stays on the payment page
        click(pay, R.id.ll_cmbpay);
        click(pay, R.id.btn_submit);
        // The count of status checks made so far lets the wait below notice the one caused by the
        // return from the bank page.
        int checks = server.requests(PAY_STATUS).size();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("9001", lastParams(CMB).get("orderId"));
        // Peeking leaves the intent queued for next(), and the same intent is needed to deliver
        // the result back.
        Intent bankAsked = shadowOf(pay).peekNextStartedActivity();
        CMBPayActivity bank = next(pay, CMBPayActivity.class);
        bank.onBackPressed();
        // Hands the bank page's result back to the payment page, as if it had returned from that
        // screen.
        shadowOf(pay).receiveResult(bankAsked, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        idleUntil(() -> server.requests(PAY_STATUS).size() == checks + 1);
        // The extra idle gives the unpaid answer time to act before the page is checked.
        idle(500);
        assertEquals("9001", lastParams(PAY_STATUS).get("orderId"));
        assertFalse(pay.isFinishing());
        // No further screen was opened.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aFullDayAsksForNoTimesAndASlotNeedsALoginAndATimeStillAhead() {
        ExpertSchedulingActivity scheduling = start(ExpertSchedulingActivity.class, withExpert());
        ListView times = (ListView) scheduling.findViewById(R.id.lv_times);
        idleUntil(() -> times.getVisibility() == View.VISIBLE);
        // The times request count before the tap shows that tapping a full day asks for nothing.
        int asked = server.requests(TIMES).size();
        GridView days = (GridView) scheduling.findViewById(R.id.gv_date);
        // Index 1 is the day with status 0.
        days.performItemClick(days.getChildAt(1), 1, 1);
        idle(500);
        assertEquals(View.VISIBLE, scheduling.findViewById(R.id.tv_overdue).getVisibility());
        assertEquals(View.GONE, times.getVisibility());
        assertEquals(asked, server.requests(TIMES).size());

        // today: one slot already gone, one whose time can't be read
        server.answer(DAYS, "{\"status\":1,\"message\":\"\",\"data\":{\"date\":[\"" + day(0) + "\"],\"status\":[1]}}");
        // The first slot ends at a time of day already past, and "待定" cannot be read as a time.
        server.answer(TIMES, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"time\":\"00:00-00:15\",\"timeId\":301},"
                + "{\"time\":\"待定\",\"timeId\":302}]}}");
        ExpertSchedulingActivity today = start(ExpertSchedulingActivity.class, withExpert());
        ListView todayTimes = (ListView) today.findViewById(R.id.lv_times);
        idleUntil(() -> todayTimes.getVisibility() == View.VISIBLE);
        // Not yet logged in, so the tap opens the login screen instead.
        todayTimes.performItemClick(todayTimes.getChildAt(0), 0, 0);
        next(today, LoginActivity.class);

        logIn(7);
        // After login, the same slot is refused in a dialog because its time has passed.
        todayTimes.performItemClick(todayTimes.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该时段已过期，请预约其他时段！", text(dialog.findViewById(R.id.message)));
        // A slot whose time cannot be read gives a toast instead.
        todayTimes.performItemClick(todayTimes.getChildAt(1), 1, 1);
        assertEquals("数据异常！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(today).getNextStartedActivity());
    }

    @Test
    public void anExpertWithoutAddressesSaysThereIsNothingToChoose() {
        // This overrides the address answer from the setup method for this test only.
        server.answer(ADDRESSES, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[]}}");
        ExpertAddressListActivity addresses = start(ExpertAddressListActivity.class, withExpert());
        idleUntil(() -> "暂无数据".equals(text(addresses.findViewById(R.id.tv_hint))));
        assertEquals(View.GONE, addresses.findViewById(R.id.listview).getVisibility());
    }

    /**
     * The address list uses the expert id; the scheduling screen reads both ids.
     */
    private static Intent withExpert() {
        Intent intent = new Intent();
        intent.putExtra("expertId", 11);
        intent.putExtra("addressId", 21);
        return intent;
    }

    /** The date this many days from today, as the server writes it. */
    private static String day(int fromToday) {
        // Calendar.add carries across months and years, so day(1) on a month's last day gives the
        // next month's first day. The default time zone applies.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }
}
