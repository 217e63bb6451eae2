/*
 * Drives the main screen's fifth tab under Robolectric against a scripted server and checks what
 * the personal page shows for a logged-in account, a logged-out one, and a refused or expired
 * count request. Each test starts from the blank saved account written by reset, may save a
 * logged-in one through logIn, and scripts the person-data answer. It then opens the tab with
 * openPersonTab and reads views from the page that shownPage returns. The NIM client's unread
 * counts and EnvUtil.isShowDialog are static, so reset clears them before every test to keep one
 * test's state out of the next.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.collection.FavoritesActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.coupon.CouponListActivity;
import com.obnelia.yuerdashi.ear.EarHomeActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.order.OrderActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.setting.SettingActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.MyCourseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre ("我的" tab): name, badge counts, the red point, and where each entry leads. */
public class PersonFragmentTest extends AppTest {

    /**
     * Request path the page's counts come from; tests script its answer and then count or read the
     * requests sent to it.
     */
    private static final String PERSON_DATA = "/v3/ChildCareUser/GetPersonData";

    @Before
    public void reset() {
        // Both pieces of static state are cleared here, and saving a blank Account leaves the app
        // logged out unless the test calls logIn.
        NIMClient.reset();
        EnvUtil.isShowDialog = false;
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), new Account());
    }

    @Test
    public void theTabShowsNameCountsAndRedPointAndOpensEachEntry() {
        logIn();
        // Two unread messages in a one-to-one session are what make both the order-unread badge
        // and the main screen's red point visible in the checks below.
        NIMClient.setUnreadCount("expert1", SessionTypeEnum.P2P, 2);
        server.answer(PERSON_DATA, "{\"status\":1,\"message\":\"\",\"data\":{\"orderNum\":3,\"courseNum\":1200,\"cardNum\":2}}");
        MainActivity main = openPersonTab();
        View page = shownPage(main);

        // The counts arrive asynchronously, so the test waits until the order count shows the
        // scripted 3 before it reads the other views.
        idleUntil(() -> "3".equals(text(page, R.id.tv_order_num)));
        assertEquals("小明妈妈", text(page, R.id.tv_username));
        // A courseNum of 1200 is shown as three dots rather than as the number, while a cardNum of
        // 2 is shown as is.
        assertEquals("···", text(page, R.id.tv_course_num));
        assertEquals("2", text(page, R.id.tv_discount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_order_unread).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point).getVisibility());
        // The request must carry the token that logIn saved.
        assertEquals("tk7", lastParams(PERSON_DATA).get("token"));

        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
        // new entry needs its screen at the same index.
        int[] entries = {R.id.rl_order, R.id.rl_course, R.id.rl_discount, R.id.ll_add_member, R.id.ll_ear,
                R.id.ll_favorite, R.id.ll_invite, R.id.ll_setting};
        Class<?>[] screens = {OrderActivity.class, MyCourseActivity.class, CouponListActivity.class,
                MemberManageActivity.class, EarHomeActivity.class, FavoritesActivity.class, InviteActivity.class,
                SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            assertStarted(main, screens[i]);
        }
        // The header opens the profile, which shows the same saved user name as the page.
        page.findViewById(R.id.ll_header).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertEquals("小明妈妈", text(profile.getWindow().getDecorView(), R.id.tv_nickname));
    }

    @Test
    public void loggedOutTheEntriesLeadToLoginButSettingsOpens() {
        // The count is taken before opening, so the last check proves that a logged-out page sends
        // no person-data request.
        int before = server.requests(PERSON_DATA).size();
        MainActivity main = openPersonTab();
        View page = shownPage(main);

        assertEquals("点击登录", text(page, R.id.tv_username));
        assertEquals("0", text(page, R.id.tv_order_num));
        assertEquals("0", text(page, R.id.tv_discount));
        // Every entry except settings, the header included, leads to the login screen while logged
        // out.
        int[] gated = {R.id.ll_header, R.id.rl_order, R.id.rl_course, R.id.rl_discount, R.id.ll_add_member,
                R.id.ll_ear, R.id.ll_favorite, R.id.ll_invite};
        for (int id : gated) {
            page.findViewById(id).performClick();
            assertStarted(main, LoginActivity.class);
        }
        page.findViewById(R.id.ll_setting).performClick();
        assertStarted(main, SettingActivity.class);
        // Idles so that any late request would be recorded before the counts are compared.
        idle(300);
        assertEquals(before, server.requests(PERSON_DATA).size());
    }

    @Test
    public void aRefusedCountShowsTheMessageAndAnExpiredLoginLogsOut() {
        logIn();
        server.answer(PERSON_DATA, "{\"status\":0,\"message\":\"获取失败\"}");
        MainActivity main = openPersonTab();
        View page = shownPage(main);
        // Status 0 is a refusal: its message is toasted, all counts stay 0 and the account stays
        // logged in.
        idleUntil(() -> "获取失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", text(page, R.id.tv_order_num));
        assertEquals("0", text(page, R.id.tv_course_num));
        assertEquals("0", text(page, R.id.tv_discount));
        assertTrue(AccountUtils.isLogin(main));

        // Status -1 counts as an expired login: the message shows in a dialog, the saved account
        // is cleared and the name falls back to the login prompt. The wait also looks for the
        // message view, so it ends only once that dialog is the latest one.
        server.answer(PERSON_DATA, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        MainActivity again = openPersonTab();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        assertFalse(AccountUtils.isLogin(again));
        assertEquals("点击登录", text(shownPage(again), R.id.tv_username));
    }

    /**
     * Saves a logged-in account whose token and user name are the values the assertions expect.
     */
    private static void logIn() {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        account.setPhone("13800000007");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** Opens the main screen and taps its last tab, "我的". */
    private static MainActivity openPersonTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFrist", true);
        MainActivity main = start(MainActivity.class, intent);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        // The fifth child of the tab strip must be the personal tab, so a change in tab order
        // fails here instead of a wrong tab being clicked.
        assertEquals("我的", ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.getChildAt(4).performClick();
        // A short idle lets the fragment attach and start its request before callers look at the
        // page.
        idle(100);
        return main;
    }
}
