/*
 * Tests booking a picture consult (consultType 3) or a phone consult (consultType 4) from the
 * expert profile, through the booking form to the payment page. The booking-info answer is built
 * by bookInfo, so a test can set which member is preselected and whether that member's details are
 * complete. member() builds the result that the member picker and editor hand back to the form.
 * openDetail and openForm start a screen and wait until its content shows.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.member.MemberEditActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.payment.OrderPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a picture or a phone consult from the expert's profile. */
public class ExpertDetailBookingTest extends AppTest {

    private static final String DETAIL = "/v3/childcareuser/getexpertdetail";
    private static final String BOOK_INFO = "/v3/ChildCareUser/GetAppointmentInfo";
    private static final String SUBMIT = "/v3/ChildCareUser/SubmitOrder";
    private static final String PAY_INFO = "/v3/ChildCareUser/GetTradeDetailForPay";

    @Before
    public void answers() {
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"expertId\":11,\"expertName\":\"王医生\","
                + "\"position\":\"主任医师\",\"isExpert\":true,\"picConsult\":1,\"picConsultCost\":20,\"phoneConsult\":1,"
                + "\"phoneConsultCost\":30}}");
        // By default member 5 is preselected with complete details.
        bookInfo(5, 1);
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":9002}}");
        server.answer(PAY_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":9002,\"orderState\":1,\"consultType\":3,"
                + "\"expertName\":\"王医生\",\"position\":\"主任医师\",\"goodsTitle\":\"图文咨询\",\"goodsPrice\":20,\"couponId\":0}}");
    }

    @Test
    public void aPictureConsultIsBookedAndWaitsForPaymentAndThePhoneConsultOpensItsForm() {
        logIn(7);
        ExpertDetailActivity detail = openDetail();
        assertEquals("￥20.00/次", text(detail.findViewById(R.id.tv_teletext_price)));

        click(detail, R.id.ll_teletext);
        OrderSubmitActivity submit = next(detail, OrderSubmitActivity.class);
        idleUntil(() -> submit.findViewById(R.id.btn_book).getVisibility() == View.VISIBLE);
        Map<String, String> asked = lastParams(BOOK_INFO);
        assertEquals("11", asked.get("expertId"));
        assertEquals("3", asked.get("consultType"));
        // A picture consult has no time slot, so no timeId is sent.
        assertFalse(asked.containsKey("timeId"));
        assertEquals("图文咨询", text(submit.findViewById(R.id.tv_title)));
        // The form hides the time row and the image grid.
        assertEquals(View.GONE, submit.findViewById(R.id.ll_time).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.gv_images).getVisibility());
        assertEquals("小明", text(submit.findViewById(R.id.tv_member)));

        type(submit, R.id.et_descr, "孩子挑食怎么办");
        click(submit, R.id.btn_book);
        idleUntil(submit::isFinishing);
        Map<String, String> order = lastParams(SUBMIT);
        assertEquals("3", order.get("consultType"));
        assertEquals("5", order.get("memberId"));
        assertEquals("孩子挑食怎么办", order.get("illnessInfo"));
        assertFalse(order.containsKey("timeId"));
        OrderPayActivity pay = next(submit, OrderPayActivity.class);
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("9002", lastParams(PAY_INFO).get("orderId"));
        // The payment page titles the order with the expert's name and position.
        assertEquals("王医生 主任医师", text(pay.findViewById(R.id.tv_goods)));

        // The profile is still open, so its phone entry opens a second form.
        click(detail, R.id.ll_phone);
        OrderSubmitActivity phone = next(detail, OrderSubmitActivity.class);
        idleUntil(() -> phone.findViewById(R.id.btn_book).getVisibility() == View.VISIBLE);
        assertEquals("4", lastParams(BOOK_INFO).get("consultType"));
        assertEquals("电话咨询", text(phone.findViewById(R.id.tv_title)));
    }

    @Test
    public void bookingNeedsALogin() {
        // Without a login, both booking entries open the login screen.
        ExpertDetailActivity detail = openDetail();
        click(detail, R.id.ll_teletext);
        next(detail, LoginActivity.class);
        click(detail, R.id.ll_phone);
        next(detail, LoginActivity.class);
    }

    @Test
    public void aMemberMustBeChosenAndHaveFullDetails() {
        logIn(7);
        // Member 0 with valid 0 leaves the form with no member chosen.
        bookInfo(0, 0);
        OrderSubmitActivity submit = openForm();
        type(submit, R.id.et_descr, "孩子挑食怎么办");
        int sent = server.requests(SUBMIT).size();
        click(submit, R.id.btn_book);
        // No member is chosen, so the form refuses with a toast before sending anything.
        assertEquals("请选择家庭成员", ShadowToast.getTextOfLatestToast());

        // the picked member lacks details: the editor is offered
        click(submit, R.id.ll_member);
        Intent pick = shadowOf(submit).getNextStartedActivity();
        assertEquals(MemberManageActivity.class.getName(), pick.getComponent().getClassName());
        // The member list is opened in select mode.
        assertTrue(pick.getBooleanExtra("isSelect", false));
        // Member 6 comes back with incomplete details.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, member(6, false));
        assertEquals("小红", text(submit.findViewById(R.id.tv_member)));
        click(submit, R.id.btn_book);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您选择的家庭成员小红相关资料欠缺，请前往填写资料", text(dialog.findViewById(R.id.message)));
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent edit = shadowOf(submit).getNextStartedActivity();
        assertEquals(MemberEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the member that was just picked.
        assertEquals(6, ((Member) edit.getSerializableExtra("memberModel")).getMemberId());
        // No order was sent while the member's details were incomplete.
        assertEquals(sent, server.requests(SUBMIT).size());

        // once the details are filled in, the booking goes out
        shadowOf(submit).receiveResult(edit, Activity.RESULT_OK, member(6, true));
        click(submit, R.id.btn_book);
        idleUntil(submit::isFinishing);
        assertEquals("6", lastParams(SUBMIT).get("memberId"));
    }

    @Test
    public void aBookingTheServerRefusesKeepsTheFormAndSaysWhy() {
        logIn(7);
        OrderSubmitActivity submit = openForm();
        // An empty description is refused before any request is made.
        click(submit, R.id.btn_book);
        assertEquals("请输入200字以内的病情描述", ShadowToast.getTextOfLatestToast());

        server.answer(SUBMIT, "{\"status\":0,\"message\":\"专家暂停接诊\"}");
        type(submit, R.id.et_descr, "孩子挑食怎么办");
        // The toast count before the tap lets the wait notice the toast caused by the refused
        // booking.
        int toasts = ShadowToast.shownToastCount();
        click(submit, R.id.btn_book);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        idle(300);
        // The server's message is shown unchanged, and the form stays open.
        assertEquals("专家暂停接诊", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
    }

    /**
     * The name is set only for a positive member id. For example, bookInfo(0, 0) gives an empty
     * name and valid 0.
     */
    private void bookInfo(int memberId, int valid) {
        server.answer(BOOK_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"serviceInfo\":\"图文咨询\",\"servicePrice\":20,"
                + "\"memberId\":" + memberId + ",\"name\":\"" + (memberId > 0 ? "小明" : "") + "\",\"valid\":" + valid + "}}");
    }

    /**
     * Builds the member picker's or editor's result: member id with the name 小红, and a valid flag
     * telling whether the details are complete.
     */
    private static Intent member(int id, boolean valid) {
        Intent result = new Intent();
        result.putExtra("memberModel", new Gson().fromJson("{\"memberId\":" + id + ",\"name\":\"小红\"}", Member.class));
        result.putExtra("valid", valid);
        return result;
    }

    private static ExpertDetailActivity openDetail() {
        Intent intent = new Intent();
        intent.putExtra("id", 11);
        ExpertDetailActivity detail = start(ExpertDetailActivity.class, intent);
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * serviceType 3 opens the form for a picture consult, as the profile's picture entry does.
     */
    private static OrderSubmitActivity openForm() {
        Intent intent = new Intent();
        intent.putExtra("expertId", 11);
        intent.putExtra("serviceType", 3);
        OrderSubmitActivity submit = start(OrderSubmitActivity.class, intent);
        idleUntil(() -> submit.findViewById(R.id.btn_book).getVisibility() == View.VISIBLE);
        return submit;
    }
}
