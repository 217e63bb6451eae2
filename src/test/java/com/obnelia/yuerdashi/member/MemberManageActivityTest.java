/*
 * Tests the family-member screens: MemberManageActivity lists members, MemberEditActivity adds,
 * edits or deletes one, and RegionActivity picks the region inside the form. Before every test the
 * user is logged in and a two-member list is queued, so each screen opens on MOM and GRANDPA. An
 * edit screen hands its result back to the list with returnResult. The list then reloads, or drops
 * the deleted row, and decides what it returns to its own caller on back. Further tests cover
 * picking a member for a caller, the order of the form's checks, and paging after a failed
 * refresh.
 */
package com.obnelia.yuerdashi.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.home.RegionActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Family members: the list, picking one, adding one (with the region screen), editing and deleting. */
public class MemberManageActivityTest extends AppTest {

    private static final String LIST = "/v3/ChildCareUser/GetFamilyMemberList";
    private static final String SAVE = "/v3/ChildCareUser/SaveFamilyMember";
    private static final String DELETE = "/v3/ChildCareUser/DeleteFamilyMember";
    /**
     * A status of 1 marks success; the replies with status 0 below count as refusals.
     */
    private static final String OK = "{\"status\":1,\"message\":\"成功\",\"data\":{}}";
    /**
     * The default member, with valid 1, whose id 1 is what an add returns to the caller on back.
     */
    private static final String MOM = "{\"memberId\":1,\"name\":\"妈妈\",\"gender\":2,\"birthday\":\"1990-01-02\","
            + "\"phone\":\"13800000001\",\"area\":\"北京市北京市\",\"cityId\":1,\"address\":\"朝阳路1号\",\"isDefault\":true,\"valid\":1}";
    /** Its id comes as text, as the server sends some numbers: it still reads as the number. */
    private static final String GRANDPA = "{\"memberId\":\"2\",\"name\":\"爷爷\",\"gender\":1,\"birthday\":\"1950-03-08\","
            + "\"phone\":\"13800000003\",\"area\":\"上海市上海市\",\"cityId\":3,\"address\":\"南京路3号\",\"isDefault\":false,\"valid\":0}";

    /**
     * Runs before each test, so each list request is answered with MOM and GRANDPA unless a test
     * queues another reply.
     */
    @Before
    public void loggedIn() {
        logIn(7);
        server.answer(LIST, list(MOM, GRANDPA));
    }

    @Test
    public void addedMemberWithItsRegionJoinsTheList() {
        MemberManageActivity manage = open(new Intent());
        assertEquals("妈妈", text(adapterRow(manage, 0), R.id.tv_info));
        // The address row joins area and address: 上海市上海市 plus 南京路3号.
        assertEquals("上海市上海市南京路3号", text(adapterRow(manage, 1), R.id.tv_address));

        click(manage, R.id.btn_text);
        MemberEditActivity edit = next(manage, MemberEditActivity.class);
        type(edit, R.id.et_name, "爸爸");
        click(edit, R.id.rbtn_male);
        click(edit, R.id.tv_birthday);
        ((WheelView) edit.findViewById(R.id.year)).setCurrentItem(1988 - 1900);
        ((WheelView) edit.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) edit.findViewById(R.id.day)).setCurrentItem(19);
        // Cancelling leaves the birthday empty even though the wheels were moved.
        click(edit, R.id.btnCancel);
        assertEquals("", text(edit, R.id.tv_birthday));
        click(edit, R.id.tv_birthday);
        // The wheels keep their items: year item 88 is 1900 + 88 = 1988, month item 4 is 05 and
        // day item 19 is 20, giving 1988/05/20.
        click(edit, R.id.btnSubmit);
        // Submitting closes the picker, so its button is no longer in the view tree.
        assertNull(edit.findViewById(R.id.btnSubmit));
        assertEquals("1988/05/20", text(edit, R.id.tv_birthday));
        type(edit, R.id.et_phone, "13800000002");
        // Province row 1, city row 0 gives 上海市上海市 and cityId 3, both sent with the save.
        pickRegion(edit, 1, 0);
        assertEquals("上海市上海市", text(edit, R.id.tv_region));
        type(edit, R.id.et_address, "人民路2号");

        server.answer(SAVE, OK);
        // The reloaded list that the manage screen gets once the edit screen returns, now holding
        // the new member with id 5.
        server.answer(LIST, list(MOM, GRANDPA, "{\"memberId\":5,\"name\":\"爸爸\",\"gender\":1,"
                + "\"area\":\"上海市上海市\",\"address\":\"人民路2号\",\"isDefault\":false}"));
        click(edit, R.id.btn_text);
        // A successful save finishes the edit screen by itself.
        idleUntil(edit::isFinishing);
        Map<String, String> sent = lastParams(SAVE);
        assertEquals("爸爸", sent.get("name"));
        assertEquals("1", sent.get("gender"));
        // The form shows the date with slashes but sends it with dashes.
        assertEquals("1988-05-20", sent.get("birthday"));
        assertEquals("13800000002", sent.get("phone"));
        assertEquals("上海市上海市", sent.get("area"));
        assertEquals("3", sent.get("cityId"));
        assertEquals("人民路2号", sent.get("address"));
        // With members already in the list the new one is sent as not default; with an empty list,
        // at the end of the form test, it is sent as default.
        assertEquals("false", sent.get("isDefault"));
        // An add sends no memberId; an edit sends one.
        assertFalse(sent.containsKey("memberId"));

        // Hands the edit screen's result to the list, which then reloads to three rows.
        returnResult(edit, manage);
        idleUntil(() -> rows(manage) == 3);
        assertEquals("爸爸", text(adapterRow(manage, 2), R.id.tv_info));
        // After an add, going back tells the caller its member.
        manage.onBackPressed();
        // The result holds member 1, not the added member 5.
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertEquals(1, ((Member) shadowOf(manage).getResultIntent().getSerializableExtra("memberModel")).getMemberId());
    }

    @Test
    public void pickingReturnsTheTappedMember() {
        MemberManageActivity manage = open(new Intent().putExtra("isSelect", true).putExtra("memberId", 2).putExtra("from", 1));
        // In this picking setup the right-hand image is hidden.
        assertEquals(View.GONE, manage.findViewById(R.id.img_right).getVisibility());

        // Row 1 is GRANDPA: its id, sent as the text "2", arrives as 2, and its valid value 0
        // arrives as a false "valid" extra.
        tapRow(list(manage), 1);
        assertTrue(manage.isFinishing());
        Intent picked = shadowOf(manage).getResultIntent();
        assertEquals(2, ((Member) picked.getSerializableExtra("memberModel")).getMemberId());
        assertFalse(picked.getBooleanExtra("valid", true));
    }

    @Test
    public void editingSendsTheMemberAndDeletingRemovesItsRow() {
        MemberManageActivity manage = open(new Intent());
        adapterRow(manage, 1).findViewById(R.id.iv_edit).performClick();
        MemberEditActivity edit = next(manage, MemberEditActivity.class);
        assertEquals("爷爷", text(edit, R.id.et_name));
        // The stored 1950-03-08 is shown as 1950/03/08.
        assertEquals("1950/03/08", text(edit, R.id.tv_birthday));
        type(edit, R.id.et_address, "南京路5号");
        server.answer(SAVE, OK);
        click(edit, R.id.btn_text);
        idleUntil(edit::isFinishing);
        Map<String, String> sent = lastParams(SAVE);
        // An edit sends the member's id, and the birthday goes back in dash form.
        assertEquals("2", sent.get("memberId"));
        assertEquals("1950-03-08", sent.get("birthday"));
        assertEquals("南京路5号", sent.get("address"));
        // Counted first, so the wait below sees the reload that the returned result starts.
        int loads = server.requests(LIST).size();
        returnResult(edit, manage);
        idleUntil(() -> server.requests(LIST).size() > loads);

        adapterRow(manage, 1).findViewById(R.id.iv_edit).performClick();
        edit = next(manage, MemberEditActivity.class);
        // tv_right asks for a confirmation before anything is deleted.
        click(edit, R.id.tv_right);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要删除该家庭成员吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        server.answer(DELETE, OK);
        // Only the positive button sends the DELETE request with the member's id.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("2", lastParams(DELETE).get("memberId"));
        returnResult(edit, manage);
        // Checked right after the result returns, without waiting on another list request.
        assertEquals(1, rows(manage));
        assertEquals("妈妈", text(adapterRow(manage, 0), R.id.tv_info));

        // Edits don't change the caller's member; the delete of a member it didn't hold doesn't either.
        manage.onBackPressed();
        // An edit and the delete of a member the caller did not hold leave the result as
        // cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manage).getResultCode());
    }

    @Test
    public void formChecksComeInOrderAndARefusalKeepsTheForm() {
        MemberManageActivity manage = open(new Intent());
        click(manage, R.id.btn_text);
        MemberEditActivity edit = next(manage, MemberEditActivity.class);
        int saves = server.requests(SAVE).size();

        // Each step pairs an action with the toast expected once it is done; the checks run in
        // order, so each filled field brings up the next missing one. An 11-digit number not
        // accepted as a phone still gives 请输入电话.
        String[][] steps = {
                {"", "请输入姓名"}, {"name", "请输入生日"}, {"birthday", "请输入电话"},
                {"badPhone", "请输入电话"}, {"phone", "请输入所在地区"}, {"region", "请输入详细地址"}};
        for (String[] step : steps) {
            switch (step[0]) {
                case "name": type(edit, R.id.et_name, "奶奶"); break;
                case "birthday": click(edit, R.id.tv_birthday); click(edit, R.id.btnSubmit); break;
                case "badPhone": type(edit, R.id.et_phone, "12345678901"); break;
                case "phone": type(edit, R.id.et_phone, "13900000009"); break;
                case "region": pickRegion(edit, 0, 0); break;
                default: break;
            }
            click(edit, R.id.btn_text);
            // The step name is the assertion message, so a failure names the step that went wrong.
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        // No refused step sent a save request.
        assertEquals(saves, server.requests(SAVE).size());

        type(edit, R.id.et_address, "长安街1号");
        // A status 0 reply shows its message as a toast and keeps the form open for another try.
        server.answer(SAVE, "{\"status\":0,\"message\":\"成员已满\"}");
        click(edit, R.id.btn_text);
        idleUntil(() -> "成员已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // With no members yet, and without checkOthers (the thermometer's picker), a name is enough
        // and the first member becomes the default.
        server.answer(LIST, list());
        // An empty list queued for the picker; the open helper is not used because it waits for
        // rows.
        MemberManageActivity empty = start(MemberManageActivity.class,
                new Intent().putExtra("isSelect", true).putExtra("checkOthers", false));
        // ll_hint_view2 is the view shown when there are no members.
        idleUntil(() -> empty.findViewById(R.id.ll_hint_view2).getVisibility() == View.VISIBLE);
        click(empty, R.id.btn_text);
        MemberEditActivity first = next(empty, MemberEditActivity.class);
        // The first member gets no default switch, and it is sent as default below.
        assertEquals(View.GONE, first.findViewById(R.id.ll_default).getVisibility());
        type(first, R.id.et_name, "外婆");
        server.answer(SAVE, OK);
        click(first, R.id.btn_text);
        idleUntil(first::isFinishing);
        Map<String, String> sent = lastParams(SAVE);
        // Without a gender being chosen, the form sends gender "2".
        assertEquals("2", sent.get("gender"));
        assertEquals("true", sent.get("isDefault"));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheMembersStillShown() {
        // Starts at page 0, so the first load-more sends "1" and, after the failed refresh, the
        // next sends "2".
        server.answer(LIST, page(0, MOM));
        MemberManageActivity manage = open(new Intent());
        PullToRefreshListView list = (PullToRefreshListView) list(manage);
        server.answer(LIST, page(1, GRANDPA));
        loadMore(list);
        assertEquals("1", lastParams(LIST).get("page"));

        failedRefresh(list);
        // Both loaded members are still there after the failed refresh.
        assertEquals(2, rows(manage));
        server.answer(LIST, page(2, MOM));
        loadMore(list);
        assertEquals("2", lastParams(LIST).get("page"));
    }

    private static MemberManageActivity open(Intent intent) {
        MemberManageActivity manage = start(MemberManageActivity.class, intent);
        // Waits for the list to be visible and to hold at least one member, so it cannot open an
        // empty list.
        idleUntil(() -> list(manage).getVisibility() == View.VISIBLE && rows(manage) > 0);
        return manage;
    }

    private static String list(String... members) {
        // A single page, page 0 of 1, so nothing is left to load; with no arguments the list is
        // empty.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + String.join(",", members) + "]}}";
    }

    private static String page(int page, String member) {
        // One member on a page out of three, so load-more has pages left.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":[" + member + "]}}";
    }

    private static ListView list(Activity manage) {
        return (ListView) manage.findViewById(R.id.listview);
    }

    private static int rows(Activity manage) {
        ListView list = list(manage);
        // The list's header and footer views are left out, so the count is members only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens the region screen from the form and taps a province, then a city. */
    private static void pickRegion(MemberEditActivity edit, int province, int city) {
        click(edit, R.id.tv_region);
        RegionActivity region = next(edit, RegionActivity.class);
        // The first tap on a province shows the cities, and the tap on a city closes the region
        // screen.
        tapRow((ListView) region.findViewById(R.id.lv_one_level), province);
        tapRow((ListView) region.findViewById(R.id.lv_two_level), city);
        assertTrue(region.isFinishing());
        // Hands the chosen region back to the form, which fills in tv_region.
        returnResult(region, edit);
    }
}
