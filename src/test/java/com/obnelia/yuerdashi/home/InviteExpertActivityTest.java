/*
 * Robolectric tests for inviting an expert, run against a stubbed server. Before each test, logIn
 * stubs a logged-in user and canned replies for the expert detail, address check, address list and
 * invite endpoints. Each test then drives the screens and reads back the parameters recorded for
 * an endpoint with lastParams. One test walks from the expert detail page through the time picker,
 * the address list result and the confirmation dialog. The others start InviteExpertActivity
 * directly with a consultType, or BookAddressListActivity with a preselected address, to check
 * validation, the no-address state, refusals and the back-press guard.
 */
package com.obnelia.yuerdashi.home;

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

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Asking an expert whose consult is not open to open it, or to set a schedule at a chosen place and time. */
public class InviteExpertActivityTest extends AppTest {

    /**
     * Two addresses. The tests pick row 1, so they expect addressId 32 and its address text.
     */
    private static final String ADDRESSES = "{\"status\":1,\"data\":{\"list\":[{\"addressId\":31,\"address\":\"体育西路1号\"},"
            + "{\"addressId\":32,\"address\":\"中山大道2号\"}]}}";

    @Before
    public void logIn() {
        logIn(5);
        // With this reply the detail page shows fl_meet, which the first test waits for before it
        // clicks.
        server.answer(pathOf(UserInterface.GET_EXPERT_DETAIL2), "{\"status\":1,\"data\":{\"expertId\":9,\"expertName\":\"王医生\","
                + "\"isExpert\":true,\"faceConsult\":0,\"picConsult\":0,\"phoneConsult\":0}}");
        server.answer(pathOf(UserInterface.IS_HAS_ADDRESS), "{\"status\":1,\"data\":{\"isHas\":true}}");
        server.answer(pathOf(UserInterface.GET_ADDRESS_LIST), ADDRESSES);
        // Success with empty data. The third test replaces it with a status 2 refusal.
        server.answer(pathOf(UserInterface.INVITE_EXPERT), "{\"status\":1,\"data\":{}}");
    }

    @Test
    public void aScheduleIsAskedForAtAChosenPlaceAndTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class);
        intent.putExtra("id", 9);
        ExpertDetailActivity detail = start(ExpertDetailActivity.class, intent);
        // The detail page loads asynchronously, so the test must wait before clicking or the
        // button may still be hidden.
        idleUntil(() -> detail.findViewById(R.id.fl_meet).getVisibility() == View.VISIBLE);
        click(detail, R.id.fl_meet);
        InviteExpertActivity invite = next(detail, InviteExpertActivity.class);
        idleUntil(() -> invite.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        // The "id" extra 9 given to the detail page reaches the invite screen and is sent as
        // expertId in the address check.
        assertEquals("9", lastParams(pathOf(UserInterface.IS_HAS_ADDRESS)).get("expertId"));

        // the time picker offers tomorrow 8 o'clock first
        click(invite, R.id.ll_book_time);
        // Pressing the picker's confirm without scrolling accepts its default, which the assertion
        // below pins to tomorrow at 08:00.
        invite.findViewById(R.id.btn_sure).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String time = text(invite, R.id.tv_book_time);
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy年MM月dd日 ").format(tomorrow.getTime()) + "08:00"));

        click(invite, R.id.ll_book_address);
        // Only peeked, so the started intent stays queued for next() and can be handed back to
        // receiveResult as the request being answered.
        Intent pickAddress = shadowOf(invite).peekNextStartedActivityForResult().intent;
        BookAddressListActivity addresses = next(invite, BookAddressListActivity.class);
        idleUntil(() -> addresses.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        tapRow((ListView) addresses.findViewById(R.id.listview), 1);
        assertTrue(addresses.isFinishing());
        // Robolectric does not carry a result back between activities, so the picked address is
        // delivered by hand using the finished list's result code and intent.
        shadowOf(invite).receiveResult(pickAddress, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("中山大道2号", text(invite, R.id.tv_book_address));

        type(invite, R.id.et_describe, "希望周末能约到");
        // The counter shows the typed length over a 200 limit: the seven characters of the text
        // give 7/200.
        assertEquals("7/200", text(invite, R.id.tv_text_num));
        click(invite, R.id.tv_right);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认向专家发起排班请求", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "发送成功，我们将通知专家尽快排班".equals(niftyMessage()));

        Map<String, String> sent = lastParams(pathOf(UserInterface.INVITE_EXPERT));
        assertEquals("9", sent.get("expertId"));
        // The meet entry point yields consultType 1, even though the detail-page intent here sets
        // only "id".
        assertEquals("1", sent.get("consultType"));
        // The time is sent exactly as displayed in tv_book_time, not reformatted.
        assertEquals(time, sent.get("invitationTime"));
        assertEquals("32", sent.get("invitationAddressID"));
        assertEquals("希望周末能约到", sent.get("invitationContent"));
        // Confirming the success dialog finishes the invite screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1).performClick();
        assertTrue(invite.isFinishing());
    }

    @Test
    public void theScheduleFormNeedsATimeAndKnowsWhenThereIsNoAddress() {
        // Overridden before the activity starts, because the address check runs while it loads.
        server.answer(pathOf(UserInterface.IS_HAS_ADDRESS), "{\"status\":1,\"data\":{\"isHas\":false}}");
        InviteExpertActivity invite = start(InviteExpertActivity.class, inviteIntent(1));
        idleUntil(() -> invite.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        assertEquals("暂无服务地址", text(invite, R.id.tv_book_address));
        assertFalse(invite.findViewById(R.id.ll_book_address).isEnabled());

        type(invite, R.id.et_describe, "想约面诊");
        click(invite, R.id.tv_right);
        // A description is present, yet sending is still refused for lack of a time. The time
        // check holds whatever the text.
        assertEquals("请选择意向填写时间", alertMessage());
    }

    @Test
    public void anOpenRequestNeedsTextAndShowsARefusal() {
        server.answer(pathOf(UserInterface.INVITE_EXPERT), "{\"status\":2,\"message\":\"您已邀请过该专家\"}");
        // Counting requests before the start lets the assertion below show that consultType 3
        // makes no address check.
        int checks = server.requests(pathOf(UserInterface.IS_HAS_ADDRESS)).size();
        InviteExpertActivity invite = start(InviteExpertActivity.class, inviteIntent(3));
        // consultType 3 hides both the time and the address rows.
        assertEquals(View.GONE, invite.findViewById(R.id.ll_book_time).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.ll_book_address).getVisibility());
        assertEquals(checks, server.requests(pathOf(UserInterface.IS_HAS_ADDRESS)).size());

        click(invite, R.id.tv_right);
        // With an empty description the content prompt comes first, before any confirmation.
        assertEquals("请填写内容", alertMessage());

        type(invite, R.id.et_describe, "请开通图文咨询");
        click(invite, R.id.tv_right);
        assertEquals("是否确认向专家发起开通请求", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "您已邀请过该专家".equals(niftyMessage()));
        Map<String, String> sent = lastParams(pathOf(UserInterface.INVITE_EXPERT));
        assertEquals("3", sent.get("consultType"));
        // With no time row, the request carries no invitationTime key at all.
        assertFalse(sent.containsKey("invitationTime"));

        // leaving with unsent text asks first
        invite.onBackPressed();
        assertEquals("是否确认关闭，关闭后留言将不被发送", alertMessage());
        // The back press only raises the dialog. Finishing waits for its positive button.
        assertFalse(invite.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void tappingTheChosenAddressAgainClearsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAddressListActivity.class);
        intent.putExtra("expertId", 9);
        intent.putExtra("addressId", 32);
        // Passing addressId 32 marks that address as the current choice, so row 1 shows as
        // selected.
        BookAddressListActivity addresses = start(BookAddressListActivity.class, intent);
        ListView list = (ListView) addresses.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // Extra idle so the list rows are laid out before getChildAt reads them.
        idle(100);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_selected).getVisibility());
        // Row labels count from 1, so row index 1 reads as address 2.
        assertEquals("服务地址2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_index)).getText().toString());

        tapRow(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // Tapping the selected row again returns RESULT_OK with addressId -1 and an empty address,
        // which clears the choice.
        assertEquals(-1, shadowOf(addresses).getResultIntent().getIntExtra("addressId", 0));
        assertEquals("", shadowOf(addresses).getResultIntent().getStringExtra("address"));
    }

    private static Intent inviteIntent(int consultType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteExpertActivity.class);
        intent.putExtra("expertId", 9);
        intent.putExtra("consultType", consultType);
        return intent;
    }

    private static String alertMessage() {
        // Idles first so the latest dialog has been shown before its message is read.
        idle(100);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
    }
}
