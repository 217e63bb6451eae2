/*
 * Tests the screen for binding third-party accounts, opened from the profile. The canned user info
 * marks only QQ as bound, and reset saves a logged-in account with token tk7 before each test.
 * Unbinding asks in a confirm dialog and then posts to the bind endpoint, while binding needs a
 * finished platform login before anything is posted. Each test opens the profile, waits for a
 * fresh user-info request, taps the bind row and starts the screen the profile asked for. Weibo
 * logins are completed by passing the callback URL to the login page's WebView client, and
 * forgetWeiboKey re-initialises the Weibo config after every test.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.extras.sns.config.SnsConfig;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding WeChat, QQ and Weibo from the profile. */
public class BindOpenPlatformActivityTest extends AppTest {

    /**
     * These are the paths the canned answers are keyed by. The user-info answer sets the starting
     * labels, and counts of bind requests show whether anything was posted.
     */
    private static final String USER_INFO = "/v3/auth/getUserInfo";
    private static final String BIND = "/v3/auth/bindthirdparty";
    /**
     * finishWeiboLogin builds its redirect from this address, and the Weibo test passes the same
     * address to SnsConfig.init, so the two match.
     */
    private static final String WEIBO_CALLBACK = "http://callback.example/weibo";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        // Because only isQQBind is true, QQ starts as "解除绑定" and WeChat and Weibo as "绑定".
        server.answer(USER_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"isWeChatBind\":false,"
                + "\"isQQBind\":true,\"isSinaBind\":false}}");
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        account.setPhone("13800000007");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @After
    public void forgetWeiboKey() {
        // Overwrites the Weibo key and callback that aWeiboLoginIsBound sets, so they do not carry
        // into the tests that follow it.
        SnsConfig.init("", "", SnsConfig.PLATFORM_SINA_WEIBO);
    }

    @Test
    public void unbindingQQAsksFirstAndTheProfileFollows() {
        server.answer(BIND, "{\"status\":1,\"message\":\"解绑成功\"}");
        ProfileActivity profile = openProfile();
        BindOpenPlatformActivity bind = openBind(profile);
        assertEquals("解除绑定", text(bind, R.id.btn_qq));
        assertEquals("绑定", text(bind, R.id.btn_wechat));
        assertEquals("绑定", text(bind, R.id.btn_weibo));

        click(bind, R.id.btn_qq);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否解除绑定？", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        // nifty_button1 is the confirm button of the dialog; only after it is pressed is the bind
        // request posted.
        dialog.findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> "解绑成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Map<String, String> sent = lastParams(BIND);
        // Unbinding QQ is sent as type 3 with action 0; the Weibo bind below is sent as type 4
        // with action 1.
        assertEquals("3", sent.get("type"));
        assertEquals("0", sent.get("action"));
        assertEquals("tk7", sent.get("token"));
        assertEquals("绑定", text(bind, R.id.btn_qq));
        // The profile that opened the bind screen also updates its QQ icon to the unbound one.
        assertEquals(R.mipmap.ic_qq_unbind, drawnResourceId(profile, R.id.iv_qq));
    }

    @Test
    public void withoutWeChatOrWithACancelledLoginNothingIsBound() {
        ProfileActivity profile = openProfile();
        BindOpenPlatformActivity bind = openBind(profile);
        // The bind request count is taken here and again after the unbind, to prove that the
        // failed or cancelled logins post nothing.
        int before = server.requests(BIND).size();

        click(bind, R.id.btn_wechat);
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());

        // Weibo needs the app key of the Weibo web login, which this build does not carry: the login fails.
        click(bind, R.id.btn_weibo);
        // The Weibo attempt shows a progress dialog, and the test waits until it has closed again.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());

        // QQ is unbound first so that the next tap on QQ tries to bind, which starts the QQ login.
        server.answer(BIND, "{\"status\":1,\"message\":\"解绑成功\"}");
        click(bind, R.id.btn_qq);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> "绑定".equals(text(bind, R.id.btn_qq)));
        int afterUnbind = server.requests(BIND).size();
        click(bind, R.id.btn_qq); // QQ answers that the user cancelled
        Dialog qqProgress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !qqProgress.isShowing());
        idle(300);
        // Across all the taps, exactly one bind request (the unbind) was sent.
        assertEquals(before + 1, afterUnbind);
        assertEquals(afterUnbind, server.requests(BIND).size());
        assertEquals("绑定", text(bind, R.id.btn_weibo));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aWeiboLoginIsBoundAndAPhoneOfAnotherAccountSendsBackToLogin() {
        // The login page must load the authorize URL with this key as client_id, and
        // finishWeiboLogin checks that.
        SnsConfig.init("wbkey", WEIBO_CALLBACK, SnsConfig.PLATFORM_SINA_WEIBO);
        server.answer(BIND, "{\"status\":1,\"message\":\"绑定成功\"}");
        ProfileActivity profile = openProfile();
        BindOpenPlatformActivity bind = openBind(profile);

        click(bind, R.id.btn_weibo);
        finishWeiboLogin("wbtoken", "5501");
        idleUntil(() -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, String> sent = lastParams(BIND);
        assertEquals("4", sent.get("type"));
        assertEquals("1", sent.get("action"));
        // The token and uid from the callback fragment are sent as access_token and openid.
        assertEquals("wbtoken", sent.get("access_token"));
        assertEquals("5501", sent.get("openid"));
        assertEquals("解除绑定", text(bind, R.id.btn_weibo));
        assertEquals(R.mipmap.ic_weibo_binded, drawnResourceId(profile, R.id.iv_weibo));

        // The server says the Weibo account belongs to another phone: log out and log in with that phone.
        server.answer(BIND, "{\"status\":101,\"message\":\"13900000099\"}");
        // isSinaBind is false, so on the new profile Weibo reads "绑定" again and a tap starts a
        // bind.
        server.answer(USER_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"isSinaBind\":false}}");
        ProfileActivity again = openProfile();
        BindOpenPlatformActivity rebind = openBind(again);
        click(rebind, R.id.btn_weibo);
        finishWeiboLogin("wbtoken2", "5502");
        idleUntil(rebind::isFinishing);
        assertFalse(AccountUtils.isLogin(rebind));
        assertEquals(Activity.RESULT_OK, shadowOf(rebind).getResultCode());
        // The result is handed to the profile explicitly, using the intent the profile started for
        // result, to stand in for the return from the bind screen.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(rebind).getResultIntent());
        assertTrue(again.isFinishing());
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13900000099", login.getStringExtra("phone"));
    }

    @Test
    public void aRefusedUnbindKeepsTheBindingAndAnExpiredLoginLogsOut() {
        // Status 0 only shows the server's message, and the QQ button keeps its bound label.
        server.answer(BIND, "{\"status\":0,\"message\":\"解绑失败\"}");
        BindOpenPlatformActivity bind = openBind(openProfile());
        click(bind, R.id.btn_qq);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> "解绑失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("解除绑定", text(bind, R.id.btn_qq));

        // Status -1 logs the account out and still leaves the label unchanged.
        server.answer(BIND, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        click(bind, R.id.btn_qq);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> !AccountUtils.isLogin(bind));
        assertEquals("解除绑定", text(bind, R.id.btn_qq));
    }

    private static ProfileActivity openProfile() {
        // The earlier count lets the wait require a new user-info request, so a request left over
        // from an earlier profile cannot satisfy it.
        int before = server.requests(USER_INFO).size();
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        idleUntil(() -> server.requests(USER_INFO).size() > before && profile.findViewById(R.id.rl_bind).isClickable());
        return profile;
    }

    /** Taps the bound-accounts row of the profile and opens the screen it asks for. */
    private static BindOpenPlatformActivity openBind(ProfileActivity profile) {
        click(profile, R.id.rl_bind);
        // Reusing the intent the profile started for result gives the bind screen the same extras
        // a real start would.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        BindOpenPlatformActivity bind = start(BindOpenPlatformActivity.class, intent);
        assertEquals("绑定第三方账号", text(bind, R.id.tv_title));
        return bind;
    }

    /** The Weibo login page sends the browser to the app's callback address with the token. */
    private static void finishWeiboLogin(String token, String uid) {
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = findWebView(page.getWindow().getDecorView());
        // The page must have loaded the Weibo authorize URL with the configured key, which shows
        // the web login is the path being tested.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?client_id=wbkey"));
        // The client's redirect hook is called with the callback URL, and the token, uid and
        // expiry are in its fragment. After that the login page must have closed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                WEIBO_CALLBACK + "#access_token=" + token + "&uid=" + uid + "&expires_in=3600");
        assertFalse(page.isShowing());
    }

    /**
     * Searches depth first, returning the view itself if it is a WebView, else the first WebView
     * found among its children in order, else null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
