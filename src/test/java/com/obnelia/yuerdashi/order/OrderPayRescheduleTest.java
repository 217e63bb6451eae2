/*
 * Tests rebooking a face-to-face consult after the expert removed its slot. Before each test,
 * replies are set up for the order details, an Alipay refusal with status 3, the expert's address
 * list, the bookable days and the times of a day. openScheduling walks from the pay screen through
 * the rebook alert and the address list to the time screen. It keeps the address list in a field
 * so the first test can hand the time screen's result back to it. The tests cover a successful
 * change, a refused change, a full day, and a slot of today that has already begun.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertAddressListActivity;
import com.obnelia.yuerdashi.home.ExpertSchedulingActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the time of a booked face-to-face consult whose slot the expert removed. */
public class OrderPayRescheduleTest extends AppTest {

    /**
     * Order 55 for expert 9. The pay screen titles it as a face-to-face consult of 王医生.
     */
    private static final String ORDER = "{\"status\":1,\"data\":{\"orderId\":55,\"orderState\":1,\"consultType\":1,"
            + "\"cost\":\"200\",\"startTime\":\"2099-01-01 10:00:00\",\"expert\":{\"expertId\":9,\"expertName\":\"王医生\"}}}";
    /**
     * Two dates with parallel status codes. The screen picks the date with status 3 as the first
     * bookable day, and tapping the date with status 0 shows the full-day notice instead of times.
     */
    private static final String DAYS = "{\"status\":1,\"data\":{\"date\":[\"2099-03-01\",\"2099-03-02\"],\"status\":[0,3]}}";
    /**
     * Two time rows, so tapping row 1 must send timeId 72.
     */
    private static final String TIMES = "{\"status\":1,\"data\":{\"list\":[{\"timeId\":71,\"time\":\"09:00-09:15\"},"
            + "{\"timeId\":72,\"time\":\"09:15-09:30\"}]}}";

    @Before
    public void logIn() {
        logIn(5);
        PayTask.testSetAccount(true);
        server.answer(pathOf(UserInterface.ORDER_DETAILS_NEW), ORDER);
        // This reply (status 3 with a message) makes submit on the pay screen show the rebook
        // alert instead of paying.
        server.answer(pathOf(UserInterface.PAY_BY_ALI), "{\"status\":3,\"message\":\"排班已删除\"}");
        server.answer(pathOf(UserInterface.GET_EXPERT_ADDRESS_LIST),
                "{\"status\":1,\"data\":{\"list\":[{\"addressId\":31,\"address\":\"体育西路1号\"}]}}");
        // Default days for every test; aSlotOfTodayThatHasBegunIsRefused replaces it with one that
        // makes today bookable.
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULING), DAYS);
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULING_TIME), TIMES);
    }

    @Test
    public void aRemovedSlotIsRebookedAtAnotherTimeOfTheSameOrder() {
        // A successful change returns diagnoseTime, which must come back to the caller as the
        // "time" extra.
        server.answer(pathOf(UserInterface.MODIFY_ORDER_TIME), "{\"status\":1,\"data\":{\"diagnoseTime\":\"2099-03-02 09:15\"}}");
        ExpertSchedulingActivity scheduling = openScheduling();

        // the first bookable day is chosen and its times are shown
        assertEquals("2099-03-02", lastParams(pathOf(UserInterface.GET_EXPERT_SCHEDULING_TIME)).get("date"));
        // The times request carries addressId 31, the address tapped in the list, so the time
        // screen is bound to the chosen address.
        assertEquals("31", lastParams(pathOf(UserInterface.GET_EXPERT_SCHEDULING_TIME)).get("addressId"));
        ListView times = (ListView) scheduling.findViewById(R.id.lv_times);
        // Row 1 is 09:15-09:30, timeId 72.
        tapRow(times, 1);
        // The time screen finishes only after the change succeeds, so this wait also waits for the
        // reply.
        idleUntil(scheduling::isFinishing);

        Map<String, String> sent = lastParams(pathOf(UserInterface.MODIFY_ORDER_TIME));
        assertEquals("55", sent.get("orderId"));
        assertEquals("72", sent.get("timeId"));
        assertEquals("修改时间成功！", ShadowToast.getTextOfLatestToast());
        // The time screen reports success with RESULT_OK and the new time as an extra.
        assertEquals(Activity.RESULT_OK, shadowOf(scheduling).getResultCode());
        Intent result = shadowOf(scheduling).getResultIntent();
        assertEquals("2099-03-02 09:15", result.getStringExtra("time"));

        // the address list hands the new time back to the order and closes
        ExpertAddressListActivity addresses = addressList;
        // The address list gets the time screen's result directly and must pass the same time on
        // to its own caller and finish.
        shadowOf(addresses).receiveResult(scheduling.getIntent(), Activity.RESULT_OK, result);
        assertTrue(addresses.isFinishing());
        assertEquals("2099-03-02 09:15", shadowOf(addresses).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void aRefusedChangeKeepsTheTimeScreenOpen() {
        // Status 0 is a refusal, and its message is toasted.
        server.answer(pathOf(UserInterface.MODIFY_ORDER_TIME), "{\"status\":0,\"message\":\"该时段已被预约\"}");
        ExpertSchedulingActivity scheduling = openScheduling();
        // Counting earlier requests first lets the wait below tell this tap's request apart from
        // earlier ones.
        int before = server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size();
        tapRow((ListView) scheduling.findViewById(R.id.lv_times), 0);
        // The reply arrives asynchronously, so the wait needs both the new request and its toast.
        idleUntil(() -> server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size() > before
                && "该时段已被预约".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused change keeps the time screen open so another slot can be picked.
        assertFalse(scheduling.isFinishing());

        // a full day shows the notice instead of times
        TextView overdue = (TextView) scheduling.findViewById(R.id.tv_overdue);
        android.widget.GridView days = (android.widget.GridView) scheduling.findViewById(R.id.gv_date);
        // Item 0 is 2099-03-01, the date with status 0.
        days.performItemClick(days.getChildAt(0), 0, 0);
        // A short idle lets the click's view changes run before the visibilities are read.
        idle(100);
        assertEquals(View.VISIBLE, overdue.getVisibility());
        assertEquals(View.GONE, scheduling.findViewById(R.id.lv_times).getVisibility());
    }

    @Test
    public void aSlotOfTodayThatHasBegunIsRefused() {
        // Today's date in the device's default zone, in the same yyyy-MM-dd form as the days
        // reply, so the bookable date becomes today.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULING), DAYS.replace("2099-03-02", today));
        // One slot that starts at 00:00 today and so has already begun when the test runs.
        server.answer(pathOf(UserInterface.GET_EXPERT_SCHEDULING_TIME), "{\"status\":1,\"data\":{\"list\":[{\"timeId\":70,"
                + "\"time\":\"00:00-00:15\"}]}}");
        // Opens the time screen directly, with the extras the address list would pass, including
        // isAgain set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertSchedulingActivity.class);
        intent.putExtra("expertId", 9);
        intent.putExtra("addressId", 31);
        intent.putExtra("orderId", "55");
        intent.putExtra("isAgain", true);
        ExpertSchedulingActivity scheduling = start(ExpertSchedulingActivity.class, intent);
        idleUntil(() -> scheduling.findViewById(R.id.lv_times).getVisibility() == View.VISIBLE);
        int before = server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size();

        // Tapping a slot that has begun only shows an alert; the request count below proves no
        // change was sent.
        tapRow((ListView) scheduling.findViewById(R.id.lv_times), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该时段已过期，请预约其他时段！", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(before, server.requests(pathOf(UserInterface.MODIFY_ORDER_TIME)).size());
        assertFalse(scheduling.isFinishing());
    }

    /**
     * Set by openScheduling; only aRemovedSlotIsRebookedAtAnotherTimeOfTheSameOrder reads it
     * afterwards.
     */
    private ExpertAddressListActivity addressList;

    /** Pays the order, meets the removed slot, and follows the rebook dialog to the time screen. */
    private ExpertSchedulingActivity openScheduling() {
        // Starts the pay screen for order 55 with consult type 1, the same values as the order
        // details reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
        intent.putExtra("orderId", "55");
        intent.putExtra("ConsultType", 1);
        OrderPayActivity pay = start(OrderPayActivity.class, intent);
        idleUntil(() -> pay.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // The expert name and the consult type are joined into one title.
        assertEquals("王医生专家 － 见面咨询", ((TextView) pay.findViewById(R.id.tv_expert_name)).getText().toString());

        // Choosing Alipay makes submit reach PAY_BY_ALI, whose status-3 reply leads to the rebook
        // alert.
        click(pay, R.id.rl_alipay);
        click(pay, R.id.btn_submit);
        // Waits until the latest alert also has a message view, so the message read below exists.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉！专家已删除此时间段的排班",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming the alert opens the expert's address list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        addressList = next(pay, ExpertAddressListActivity.class);
        idleUntil(() -> addressList.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // The address list asks for the addresses of expert 9, taken from the order details.
        assertEquals("9", lastParams(pathOf(UserInterface.GET_EXPERT_ADDRESS_LIST)).get("expertId"));
        // Tapping the only address (id 31) opens the time screen for it.
        tapRow((ListView) addressList.findViewById(R.id.listview), 0);

        ExpertSchedulingActivity scheduling = next(addressList, ExpertSchedulingActivity.class);
        // The times list becomes visible only after the days and the chosen day's times have
        // loaded.
        idleUntil(() -> scheduling.findViewById(R.id.lv_times).getVisibility() == View.VISIBLE);
        return scheduling;
    }
}
