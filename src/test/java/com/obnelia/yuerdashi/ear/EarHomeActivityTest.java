/*
 * Exercises EarHomeActivity, the temperature screen, against canned home answers and the Gizwits
 * SDK fake. reset() runs before each test: it clears the SDK fake and the stored chosen device,
 * saves account 7 with token "tk7", and answers the home path with two members and two readings.
 * The first test reaches the screen through MainActivity's person tab, then checks the member
 * grid, the latest reading, the chart and switching members. The second covers an empty record
 * plus adding, reminding and deleting. The third feeds thermometer data through the SDK fake and
 * checks which readings are uploaded.
 */
package com.obnelia.yuerdashi.ear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The temperature screen (体温管理): each member's readings with a chart, and readings the thermometer sends. */
public class EarHomeActivityTest extends AppTest {

    /**
     * Package-private so the other thermometer tests can answer the same home path with
     * TWO_MEMBERS.
     */
    static final String HOME = "/v3/ChildCareUser/TmrHome";
    private static final String ADD_DEGREE = "/v3/ChildCareUser/AddTmrDegree";
    private static final String ADD_MEMBER = "/v3/ChildCareUser/AddTmrMember";
    private static final String DEL_MEMBER = "/v3/ChildCareUser/DelTmrMember";
    private static final String NOTICE = "/v3/ChildCareUser/setTmrNotic";

    /**
     * Members 5 and 6, with readings at 08:00 (36.5, contract_doc 0) and 10:30 (38.6, contract_doc
     * 1). Tests build variants with String.replace on exact substrings such as
     * "38.6,\"time\":\"10:30" and "1}]", so those pieces must stay as written.
     */
    static final String TWO_MEMBERS = "{\"status\":1,\"message\":\"\",\"data\":{"
            + "\"members\":[{\"memberId\":5,\"name\":\"小明\"},{\"memberId\":6,\"name\":\"小红\"}],"
            + "\"tms\":[{\"degree\":36.5,\"time\":\"08:00\",\"des\":\"体温正常\",\"advice\":\"注意保暖\",\"color\":\"#0cd3b5\",\"contract_doc\":0},"
            + "{\"degree\":38.6,\"time\":\"10:30\",\"des\":\"发烧\",\"advice\":\"多喝水，及时就医\",\"color\":\"#ff6600\",\"contract_doc\":1}],"
            + "\"help_url\":\"http://help.example/tmr\",\"find_device_first_des\":\"长按开关3秒\"}}";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        GizWifiSDK.testReset();
        // An empty selected id means no thermometer counts as in use unless a test stores one.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "gizinfo", "selectdid", "");
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        // Saved directly rather than through logIn, with user 7 and token "tk7", which the request
        // assertions below expect.
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        server.answer(HOME, TWO_MEMBERS);
        // Uploads succeed by default; the third test switches this answer to null to see a
        // failure.
        server.answer(ADD_DEGREE, "{\"status\":1,\"message\":\"\"}");
    }

    @Test
    public void theEarEntryShowsTheMembersReadingsOnAChartAndSwitchesMember() {
        EarHomeActivity ear = openFromPersonTab();
        // The newest reading, 38.6 at 10:30, is the one shown, together with its description and
        // advice.
        idleUntil(() -> "38.6℃".equals(text(ear, R.id.tv_dergee)));

        GridView members = (GridView) ear.findViewById(R.id.gv_member);
        // The grid holds the two members plus an "添加" chip at the end, three items in all, and the
        // first member starts selected.
        assertEquals(3, members.getAdapter().getCount());
        assertEquals("小明", ((Member) members.getAdapter().getItem(0)).getName());
        assertEquals("添加", ((Member) members.getAdapter().getItem(2)).getName());
        assertTrue(((Member) members.getAdapter().getItem(0)).selected());
        assertEquals("体温管理", text(ear, R.id.tv_title));
        assertEquals("10:30", text(ear, R.id.tv_time));
        assertEquals("发烧", text(ear, R.id.tv_des_title));
        assertEquals("多喝水，及时就医", text(ear, R.id.tv_des_info));
        // The consult link shows here, where the latest reading has contract_doc 1; it is hidden
        // in the next test, which has no readings.
        assertEquals(View.VISIBLE, ear.findViewById(R.id.tv_contract).getVisibility());
        ear.findViewById(R.id.tv_contract).performClick();
        assertEquals(ConsultListActivity.class.getName(),
                shadowOf(ear).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, ear.findViewById(R.id.tv_norecord).getVisibility());
        // The chart's first line has one point per reading in the answer's order, so 36.5 then
        // 38.6.
        List<PointValue> points = ((LinearChatView) ear.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        assertEquals(2, points.size());
        assertEquals(36.5f, points.get(0).getY(), 0.01f);
        assertEquals(38.6f, points.get(1).getY(), 0.01f);

        // Replaces the 10:30 reading with 37.2 at 11:00 so the reload for the other member can be
        // told apart.
        server.answer(HOME, TWO_MEMBERS.replace("38.6,\"time\":\"10:30", "37.2,\"time\":\"11:00"));
        // Position 1 is the second member, 小红 with id 6.
        members.performItemClick(null, 1, 1);
        idleUntil(() -> "37.2℃".equals(text(ear, R.id.tv_dergee)));
        // Selecting a member re-requests the home data with that member's id and the token.
        assertEquals("6", lastParams(HOME).get("memberid"));
        assertEquals("tk7", lastParams(HOME).get("token"));
        assertEquals("11:00", text(ear, R.id.tv_time));
        assertTrue(((Member) members.getAdapter().getItem(1)).selected());

        ear.findViewById(R.id.tv_all_tms).performClick();
        Intent all = shadowOf(ear).getNextStartedActivity();
        assertEquals(MemberTMListActivity.class.getName(), all.getComponent().getClassName());
        // The full-list screen receives the id of the member now selected, 6.
        assertEquals(6, all.getIntExtra("id", 0));
    }

    @Test
    public void noReadingsShowTheEmptyViewAndMembersCanBeAddedRemindedAndDeleted() {
        // Two members and no readings at all.
        server.answer(HOME, "{\"status\":1,\"message\":\"\",\"data\":{\"members\":[{\"memberId\":5,\"name\":\"小明\"},"
                + "{\"memberId\":6,\"name\":\"小红\"}],\"tms\":[]}}");
        server.answer(ADD_MEMBER, "{\"status\":1,\"message\":\"\"}");
        server.answer(NOTICE, "{\"status\":1,\"message\":\"\"}");
        // A null answer makes the delete fail, which the toast at the end of the test checks.
        server.answer(DEL_MEMBER, null);
        EarHomeActivity ear = start(EarHomeActivity.class, new Intent());
        // Waits for three grid items: the two members and the add chip.
        idleUntil(() -> ((GridView) ear.findViewById(R.id.gv_member)).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, ear.findViewById(R.id.tv_norecord).getVisibility());
        assertEquals(View.GONE, ear.findViewById(R.id.ll_has_reocrd).getVisibility());
        assertEquals(View.GONE, ear.findViewById(R.id.tv_contract).getVisibility());

        // The last chip adds a member picked on the family-member screen.
        GridView members = (GridView) ear.findViewById(R.id.gv_member);
        // Position 2 is the add chip, the last item.
        members.performItemClick(null, 2, 2);
        // The member screen is started for a result in selection mode.
        Intent pick = shadowOf(ear).getNextStartedActivityForResult().intent;
        assertEquals(MemberManageActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isSelect", false));
        Member picked = memberWithId(9);
        // Hands back member 9 as if the member screen finished with RESULT_OK; the activity then
        // posts AddTmrMember with that id.
        shadowOf(ear).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("memberModel", picked));
        idleUntil(() -> server.requests(ADD_MEMBER).size() == 1);
        assertEquals("9", server.requests(ADD_MEMBER).get(0).params.get("memberId"));

        // A reminder in 30 minutes.
        ear.findViewById(R.id.tv_remind).performClick();
        // The reminder choices appear in a popup window, not in a dialog.
        View popup = latestPopupView();
        popup.findViewById(R.id.tv_time_30).performClick();
        idleUntil(() -> server.requests(NOTICE).size() == 1);
        assertEquals("5", server.requests(NOTICE).get(0).params.get("memberid"));
        // The 30-minute choice is sent as 1800 seconds for the selected member, 5.
        assertEquals("1800", server.requests(NOTICE).get(0).params.get("seconds"));

        // Deleting asks first; a failed delete says so.
        ear.findViewById(R.id.tv_deletc).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该成员的全部体温数据？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the prefix is checked, since the text after the colon is not fixed by this answer.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("删除失败："));
        assertEquals("5", server.requests(DEL_MEMBER).get(0).params.get("memberId"));
    }

    @Test
    public void aReadingOfTheThermometerInUseIsUploadedForTheShownMember() {
        // This device is controlled, and its id matches the selected id stored below; the second
        // device is offline.
        GizWifiDevice inUse = new GizWifiDevice("AC:CF:23:00:00:01", GizWifiDeviceNetStatus.GizDeviceControlled, true);
        GizWifiDevice other = new GizWifiDevice("AC:CF:23:00:00:02", GizWifiDeviceNetStatus.GizDeviceOffline, true);
        GizWifiSDK.testSetDevices(Arrays.asList(inUse, other));
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "gizinfo", "selectdid", "AC:CF:23:00:00:01");
        EarHomeActivity ear = start(EarHomeActivity.class, new Intent());
        idleUntil(() -> "38.6℃".equals(text(ear, R.id.tv_dergee)));
        // The header names the device stored as selected.
        assertEquals("正在使用设备：AC:CF:23:00:00:01", text(ear, R.id.tv_machine));

        // The reload after the upload returns an extra 37.5 reading at 10:45, which then becomes
        // the reading shown.
        server.answer(HOME, TWO_MEMBERS.replace("1}]", "1},{\"degree\":37.5,\"time\":\"10:45\",\"des\":\"低烧\",\"color\":\"#ff9900\"}]"));
        GizWifiSDK.testSendData("AC:CF:23:00:00:01", Collections.<String, Object>singletonMap("degree", 37.46));
        idleUntil(() -> "37.5℃".equals(text(ear, R.id.tv_dergee)));
        assertEquals("5", server.requests(ADD_DEGREE).get(0).params.get("memberid"));
        // 37.46 from the device is sent as "37.5", rounded to one decimal.
        assertEquals("37.5", server.requests(ADD_DEGREE).get(0).params.get("degree"));
        assertEquals("低烧", text(ear, R.id.tv_des_title));

        // A reading of another device, or no reading at all, is not uploaded; a failed upload says so.
        idle(300);
        GizWifiSDK.testSendData("AC:CF:23:00:00:02", Collections.<String, Object>singletonMap("degree", 39.0));
        // Neither 39.0 from the other device nor 0.05 from the device in use is uploaded; after
        // the idle only the first upload is recorded.
        GizWifiSDK.testSendData("AC:CF:23:00:00:01", Collections.<String, Object>singletonMap("degree", 0.05));
        idle(500);
        assertEquals(1, server.requests(ADD_DEGREE).size());
        // A null answer makes the next upload fail.
        server.answer(ADD_DEGREE, null);
        // A string degree is also accepted and sent as "38.0".
        GizWifiSDK.testSendData("AC:CF:23:00:00:01", Collections.<String, Object>singletonMap("degree", "38.0"));
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("添加失败："));
        assertEquals("38.0", server.requests(ADD_DEGREE).get(1).params.get("degree"));
    }

    /**
     * Builds a Member through the app's JSON parser with only memberId set.
     */
    private static Member memberWithId(int id) {
        return com.obnelia.yuerdashi.utils.AutoParseJsonUtils.parseJson2Object("{\"memberId\":" + id + "}", Member.class);
    }

    /**
     * Returns the content of the most recent popup window shown in the application.
     */
    private static View latestPopupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Starts MainActivity with isFrist true, clicks the fifth tab (index 4) and then the ear
     * entry, and returns the EarHomeActivity that click starts.
     */
    private static EarHomeActivity openFromPersonTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFrist", true);
        MainActivity main = start(MainActivity.class, intent);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        tabs.getChildAt(4).performClick();
        // Lets the tab switch settle before the ear entry is clicked.
        idle(100);
        main.findViewById(R.id.ll_ear).performClick();
        return next(main, EarHomeActivity.class);
    }
}
