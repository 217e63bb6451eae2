/*
 * Drives the talent-test payment screen from loading the order to handing an order to Alipay. The
 * canned order info fills the title and price, and the address row opens the expert's address
 * list, whose result is fed back by hand. With the printed-report switch on, submit checks in turn
 * for a chosen family member, then the member's phone, then the member's address, and each gap
 * gives its own toast. When all three pass, paying with Alipay posts the order to the Alipay
 * endpoint. The test checks the sent parameters and that the screen stays open with no next
 * screen.
 */
package com.obnelia.yuerdashi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.BookAddressListActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model2.Member;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying for a talent test: a printed report goes to a family member, and the service address is chosen. */
public class IGSPayActivityTest extends AppTest {

    private static final String PAY_INFO = pathOf(UserInterface.GET_ORDER_PAY);
    private static final String ALI = pathOf(UserInterface.PAY_BY_ALI);

    @Test
    public void aPrintedReportNeedsAMemberWithPhoneAndAddressAndAlipayLeavesItUnpaid() {
        // The PayTask test hooks are set before the screen starts; testLastPayInfo later shows
        // what the screen handed to the SDK.
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        server.answer(PAY_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":951,\"orderState\":1,\"consultType\":6,"
                + "\"expertId\":21,\"goodsTitle\":\"天赋测评（见面）\",\"goodsPrice\":300,\"couponId\":0,\"IGSType\":2,\"IGSLevel\":1}}");
        server.answer(ALI, "{\"status\":1,\"message\":\"\",\"data\":{\"outTradeNo\":\"T951\",\"subject\":\"天赋测评\",\"totalFee\":\"300\"}}");
        IGSPayActivity pay = start(IGSPayActivity.class, new Intent().putExtra("orderId", 951).putExtra("from_flag", 1));
        // The test waits for the bottom bar to become visible before it checks the order fields.
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("天赋测评（见面）", text(pay.findViewById(R.id.tv_goods)));
        // The goodsPrice of 300 from the canned order is shown with two decimals.
        assertEquals("实付款:￥300.00", text(pay.findViewById(R.id.tv_total_price)));

        // the service address comes from the expert's address list
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_address).getVisibility());
        click(pay, R.id.tv_address);
        // The asking intent is peeked before next() takes the started screen, because
        // receiveResult matches a result to the intent that asked for it.
        Intent addressAsked = shadowOf(pay).peekNextStartedActivity();
        BookAddressListActivity addresses = next(pay, BookAddressListActivity.class);
        // The expertId 21 from the order info is passed on to the address list.
        assertEquals(21, addresses.getIntent().getIntExtra("expertId", -1));
        shadowOf(pay).receiveResult(addressAsked, Activity.RESULT_OK,
                new Intent().putExtra("addressId", 31).putExtra("address", "体育西路1号"));
        assertEquals("体育西路1号", text(pay.findViewById(R.id.tv_address)));

        ((CompoundButton) pay.findViewById(R.id.switchCompat)).setChecked(true);
        click(pay, R.id.btn_submit);
        assertEquals("请选择家庭成员", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.ll_member);
        Intent memberAsked = shadowOf(pay).peekNextStartedActivity();
        MemberManageActivity members = next(pay, MemberManageActivity.class);
        assertEquals(true, members.getIntent().getBooleanExtra("isSelect", false));
        // The member starts with an empty phone so the phone check can be reached. The same object
        // is then filled in step by step and sent back after each change.
        Member member = new Gson().fromJson("{\"memberId\":5,\"name\":\"小明\",\"phone\":\"\"}", Member.class);
        shadowOf(pay).receiveResult(memberAsked, Activity.RESULT_OK, new Intent().putExtra("memberModel", member));
        assertEquals("小明", text(pay.findViewById(R.id.tv_member)));
        click(pay, R.id.btn_submit);
        assertEquals("请填写家庭成员的电话", ShadowToast.getTextOfLatestToast());
        member.setPhone("13800000001");
        shadowOf(pay).receiveResult(memberAsked, Activity.RESULT_OK, new Intent().putExtra("memberModel", member));
        click(pay, R.id.btn_submit);
        assertEquals("请填写家庭成员的收货地址", ShadowToast.getTextOfLatestToast());
        member.setAddress("体育东路2号");
        shadowOf(pay).receiveResult(memberAsked, Activity.RESULT_OK, new Intent().putExtra("memberModel", member));

        // Alipay is chosen only after the member is complete, so the next submit passes all three
        // checks.
        click(pay, R.id.ll_alipay);
        click(pay, R.id.btn_submit);
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T951"));
        // After the SDK has the pay info, a short idle lets any callbacks run before the screen is
        // checked as still open.
        idle(300);
        Map<String, String> sent = lastParams(ALI);
        assertEquals("951", sent.get("orderId"));
        // The addressId 31 returned by the address list is sent as addressID, and printReport is 1
        // because the switch was on.
        assertEquals("31", sent.get("addressID"));
        assertEquals("1", sent.get("printReport"));
        assertEquals("5", sent.get("memberId"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
