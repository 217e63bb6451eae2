/*
 * Drives the settings screen under Robolectric with a saved account to check the push switch, the
 * cache size and its clearing, the help page with its token cookie, and which rows appear for a
 * guest, a phone login and a social login. Each test starts from the same reset: the push
 * library's test alias is cleared, the stored alias is blanked and an empty account is saved, so
 * one test's login and alias cannot carry into the next. logIn writes the account that the screen
 * reads when it starts, so it must run before start. text walks a view tree looking for an exact
 * label.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.framework.cache.CacheManager;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.person.ResetPasswordActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the push switch, clearing the cache, help, and the rows a logged-out user does not get. */
public class SettingActivityTest extends AppTest {

    @Before
    public void reset() {
        // Clears the alias that testGetAlias reports, so the "7" asserted after the switch is
        // clicked can only come from this run's click.
        JPushInterface.testReset();
        // The stored alias sets the switch's starting state, as the second test shows by storing
        // "7" and finding the switch checked; blanking it makes the switch start off.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "account_pre", "account_alias", "");
        // An empty Account is the guest that the second test opens the screen as before it logs
        // in.
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), new Account());
    }

    @Test
    public void pushSwitchCacheCleaningAndHelp() throws Exception {
        // An empty access token makes this a phone login; user id 7 is the alias expected below,
        // and token tk7 is the value expected in the help page cookie.
        logIn("");
        CacheManager.downloadDir.mkdirs();
        File cached = new File(CacheManager.downloadDir, "lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 300 * 1024 = 307200 bytes, roughly 0.29 MB, which is enough that the shown size
            // cannot begin with "0.0".
            out.write(new byte[300 * 1024]);
        }
        SettingActivity setting = start(SettingActivity.class, new Intent());
        assertEquals("设置", ((TextView) setting.findViewById(R.id.tv_big_title)).getText().toString());
        TextView size = (TextView) setting.findViewById(R.id.tv_cache_size);
        // The size label fills in some time after start, so the test waits for its MB suffix
        // before reading it.
        idleUntil(() -> size.getText().toString().endsWith("MB"));
        // Kept because the success message after clearing quotes this exact size string.
        String measured = size.getText().toString();
        assertFalse(measured, measured.startsWith("0.0"));

        // Push: off until turned on, and off again when turned off.
        Switch push = (Switch) setting.findViewById(R.id.switchCompat);
        assertFalse(push.isChecked());
        push.performClick();
        idle(100);
        // Switching on sets the alias to the user id, both in the push library and in the stored
        // preference.
        assertEquals("7", JPushInterface.testGetAlias());
        assertEquals("7", pushAlias());
        push.performClick();
        idle(100);
        // Switching off sets both aliases back to empty, not to some other value.
        assertEquals("", JPushInterface.testGetAlias());
        assertEquals("", pushAlias());

        click(setting, R.id.ll_clean_cache);
        // text returns the label only if the progress dialog shows exactly this string, so a
        // missing dialog text fails as null.
        assertEquals("正在清理...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在清理..."));
        // Clearing is finished once the label reads "0.0MB"; by then the progress dialog must
        // already be closed.
        idleUntil(() -> "0.0MB".equals(size.getText().toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The success message is looked for in the activity's own window and quotes the size
        // measured before clearing.
        assertNotNull(text(setting.getWindow().getDecorView(), "已成功清理" + measured + "的空间"));
        assertFalse(cached.exists());

        click(setting, R.id.ll_question);
        BaseWebViewActivity help = next(setting, BaseWebViewActivity.class);
        assertEquals("问题与帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        // The help page is loaded with the from=8 query, and the same URL is used to look up its
        // cookie.
        assertEquals("http://app.example/help/questions/?from=8",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://app.example/help/questions/?from=8").contains("token=tk7"));
        // A page on another host is not given the login token.
        start(BaseWebViewActivity.class, new Intent().putExtra("url", "http://other.example/help"));
        // The cookie string is exactly "token=", so the key is still set for the other host, but
        // with an empty value.
        assertEquals("token=", CookieManager.getInstance().getCookie("http://other.example/help"));
        // Back on the web page finishes it rather than navigating inside the page.
        help.onBackPressed();
        assertTrue(help.isFinishing());

        click(setting, R.id.ll_about_us);
        next(setting, AboutUsActivity.class);
    }

    @Test
    public void pushAndPasswordRowsFollowTheLoginAndHowItWasMade() {
        // The guest saved by reset sees neither the push row nor the reset password row.
        SettingActivity guest = start(SettingActivity.class, new Intent());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_push).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_reset_password).getVisibility());

        logIn("");
        // The alias is stored before the screen starts, so the switch is checked on start without
        // any click.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "account_pre", "account_alias", "7");
        SettingActivity byPhone = start(SettingActivity.class, new Intent());
        assertTrue(((Switch) byPhone.findViewById(R.id.switchCompat)).isChecked());
        assertEquals(View.VISIBLE, byPhone.findViewById(R.id.ll_push).getVisibility());
        // A phone login can open the password reset screen from its row.
        click(byPhone, R.id.ll_reset_password);
        assertStarted(byPhone, ResetPasswordActivity.class);

        // Logged in through WeChat, QQ or Weibo there is no password to change.
        logIn("sns-token");
        SettingActivity bySns = start(SettingActivity.class, new Intent());
        assertEquals(View.GONE, bySns.findViewById(R.id.ll_reset_password).getVisibility());
    }

    /**
     * Saves user 7 with token tk7; the access token decides whether the password row is shown.
     */
    private static void logIn(String accessToken) {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setAccessToken(accessToken);
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** The text of the first TextView under root that shows exactly this text, or null. */
    private static String text(View root, String wanted) {
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString())) {
            return wanted;
        }
        // Children are searched in index order and depth first, so the first match found in that
        // order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String found = text(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
