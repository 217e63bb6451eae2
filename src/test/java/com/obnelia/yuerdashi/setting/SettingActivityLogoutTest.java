/*
 * Exercises logout from the settings screen. Before each test, user 101 is saved, the push alias
 * is set to its id and the NIM client is logged in with the IM id. Confirming the dialog must
 * clear all three: the saved account, the push alias in JPush and in preferences, and the NIM
 * login. It must then close settings and open login. Cancelling keeps everything, and a screen
 * started while logged out hides the logout, push and reset-password rows.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the settings, after a confirmation. */
public class SettingActivityLogoutTest extends AppTest {

    @Before
    public void logIn() {
        // Clears NIM login state left by other tests before this test logs in again.
        NIMClient.reset();
        Account account = new Account();
        account.setUserId(101);
        account.setToken("tk101");
        account.setImId("im101");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        // Gives logout a non-empty alias to clear, so the empty values checked later prove it was
        // reset.
        RequestBiz.setAlias("101");
        NIMClient.getService(AuthService.class).login(new LoginInfo("im101", "imt101"));
        // Lets the NIM login finish before the screen starts.
        idle(100);
    }

    @Test
    public void logoutForgetsTheAccountAndOpensTheLogin() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        // Confirms the setup took hold before anything is tapped.
        assertEquals("im101", NIMClient.getLoginAccount());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchCompat)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_logout).getVisibility());

        click(settings, R.id.ll_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出当前帐号？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the confirm button run before the results are checked.
        idle(100);

        assertFalse(AccountUtils.isLogin(settings));
        assertEquals("", JPushInterface.testGetAlias());
        // The default "x" makes a missing key fail; only a stored empty string passes.
        assertEquals("", PreferencesUtils.getPreference(settings, "account_pre", "account_alias", "x"));
        assertNull(NIMClient.getLoginAccount());
        assertTrue(settings.isFinishing());
        next(settings, LoginActivity.class);
    }

    @Test
    public void cancelKeepsTheLoginAndLoggedOutUsersSeeNoLogout() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.ll_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(AccountUtils.isLogin(settings));
        assertFalse(settings.isFinishing());

        // Logs out directly and starts a new screen, so the rows below are checked on a screen
        // created while logged out.
        AccountUtils.logout(settings);
        SettingActivity loggedOut = start(SettingActivity.class, new Intent());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_push).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_reset_password).getVisibility());
    }
}
