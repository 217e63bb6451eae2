/*
 * Drives the main screen's "我的" tab against canned replies for the personal-data request and
 * checks how each failure is handled. Status -1 logs the user out, posts an Account on the
 * EventBus and shows the message in a dialog; its button then starts the home screen and the login
 * screen. A failure with status 0 only shows its message as a toast and leaves the login in place.
 */
package com.obnelia.yuerdashi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A reply saying the session has expired logs the user out and leads back to the login screen. */
public class EnvUtilTest extends AppTest {

    /**
     * The request the tab sends, carrying the saved token.
     */
    private static final String PERSON_DATA = "/v3/ChildCareUser/GetPersonData";

    /** Collects the Accounts posted on the app's event bus. */
    public static class Posted {
        /**
         * Grows by one per Account posted; the expiry test expects exactly one.
         */
        final List<Account> accounts = new ArrayList<>();

        /**
         * greenrobot EventBus 2 finds handlers by the public onEvent name and its parameter type,
         * so renaming this would silently stop collection.
         */
        public void onEvent(Account account) {
            accounts.add(account);
        }
    }

    @Before
    public void loggedIn() {
        EnvUtil.isShowDialog = false;
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明");
        account.setGestationStage(2);
        // Saved before each test, so the screen starts logged in with token tk7.
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void expiredTokenOnMyTabLogsOutAndLeadsToLogin() {
        server.answer(PERSON_DATA, "{\"status\":-1,\"message\":\"登录已失效\"}");
        Posted posted = new Posted();
        // Registered before the screen starts so no post is missed; the finally block unregisters
        // it even when an assertion fails, so later tests are not affected.
        EventBus.getDefault().register(posted);
        try {
            MainActivity main = start(MainActivity.class, new Intent());
            tab(main, "我的").performClick();
            // By the time the dialog is showing, the logout has already run.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

            assertEquals("tk7", server.requests(PERSON_DATA).get(0).params.get("token"));
            assertFalse(AccountUtils.isLogin(main));
            assertEquals(1, posted.accounts.size());
            // The name view falls back to the login prompt once the account is gone.
            assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("登录已失效", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
            dialog.findViewById(R.id.nifty_button1).performClick();
            assertFalse(dialog.isShowing());
            // The login screen is started last, over the home screen it returns to.
            next(main, LoginActivity.class);
            Intent home = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // The defaults differ from the expected values, so only extras the intent really
            // carries pass.
            assertEquals(1, home.getIntExtra("ErrorLogin", 0));
            assertTrue(home.getBooleanExtra("isFrist", false));
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void otherFailureOnMyTabOnlyShowsItsMessage() {
        // Status 0 is the plain-failure branch: unlike -1, it leaves the account saved and shows
        // no dialog.
        server.answer(PERSON_DATA, "{\"status\":0,\"message\":\"服务繁忙\"}");
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, "我的").performClick();
        idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(AccountUtils.isLogin(main));
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        // No dialog has been shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The bottom tab with this title. */
    private static View tab(MainActivity main, String title) {
        // Only TextView children are compared, and the first one whose text matches is returned.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView && title.equals(((TextView) tab).getText().toString())) {
                return tab;
            }
        }
        // A missing tab fails with its title rather than with a null pointer later on.
        throw new AssertionError("no tab " + title);
    }
}
