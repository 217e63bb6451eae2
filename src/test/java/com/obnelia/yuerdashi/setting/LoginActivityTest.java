/*
 * Drives the login screen through Robolectric against the fake server inherited from AppTest. Each
 * test registers a canned reply for the login path, fills the phone and password fields, taps the
 * login button, then checks what was sent, what the account store holds, and which toast, dialog
 * or next screen follows. The status in the reply picks the branch under test: 1 for success, 100
 * for a wrong password, 101 for a locked account. The failure cases go through logIn, which waits
 * until a request has left and the message dialog is up. The empty-input case proves no request
 * leaves at all.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.register.ForgetPwdActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password, and the answers that keep the user on the login screen. */
public class LoginActivityTest extends AppTest {

    /**
     * Path that the canned replies are registered under and that sent requests are looked up by.
     */
    private static final String LOGIN = "/v3/auth/login";

    @Test
    public void phoneAndPasswordLogInKeepTheAccountAndCloseTheScreen() {
        // Status 1 with a data object is the success reply; the fields inside are the ones
        // compared with the stored account below.
        server.answer(LOGIN, "{\"status\":1,\"msg\":\"\",\"data\":{\"userId\":7,\"token\":\"tk7\","
                + "\"userName\":\"小明\",\"phone\":\"13800000001\",\"gestationStage\":2,"
                + "\"imId\":\"im7\",\"imToken\":\"imt7\"}}");
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phone_num, "13800000001");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        // Waits on isFinishing rather than a fixed time, because the screen closes only after the
        // reply has been handled.
        idleUntil(login::isFinishing);

        Map<String, String> sent = lastParams(LOGIN);
        assertEquals("13800000001", sent.get("username"));
        // The password is not sent as typed: the expected value is the lower-case MD5 of its
        // bytes, so any change in hashing or letter case breaks this line.
        assertEquals(EndecodeUtil.MD5("secret1".getBytes()).toLowerCase(), sent.get("password"));
        assertTrue(AccountUtils.isLogin(login));
        Account account = AccountUtils.getLoginAccount(login);
        assertEquals(7, account.getUserId());
        assertEquals("tk7", account.getToken());
        assertEquals("小明", account.getUserName());
        assertEquals(2, account.getGestationStage());
        assertEquals("im7", account.getImId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordOffersForgetPassword() {
        // The dialog does not show this reply's msg; it shows the fixed text checked below.
        server.answer(LOGIN, "{\"status\":100,\"msg\":\"密码错误\"}");
        LoginActivity login = logIn("13800000001", "wrong1");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码不正确，您可通过忘记密码设置您的新密码", text(dialog, R.id.nifty_message));
        // The first button leads to the forgotten-password screen, while the login screen stays
        // open underneath and no account is saved.
        dialog.findViewById(R.id.nifty_button1).performClick();
        next(login, ForgetPwdActivity.class);
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));
    }

    @Test
    public void lockedAccountOffersTheServicePhone() {
        // The msg of a status-101 reply carries the service number; the dialog text and the dial
        // intent both reuse it.
        server.answer(LOGIN, "{\"status\":101,\"msg\":\"400-800-1234\"}");
        LoginActivity login = logIn("13800000001", "secret1");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.nifty_message).contains("您的账号存在安全隐患,请拨打客服电话\n400-800-1234"));
        dialog.findViewById(R.id.nifty_button1).performClick();
        // ACTION_DIAL only fills in the number in the dialer; no call is placed.
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        assertFalse(AccountUtils.isLogin(login));
    }

    @Test
    public void emptyPhoneOrPasswordSendsNothing() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Counting from the requests already recorded keeps requests made by earlier tests out of
        // the check at the end.
        int before = server.requests(LOGIN).size();
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // A phone made only of spaces is treated as empty and rejected with the phone prompt.
        type(login, R.id.et_phone_num, "   ");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone_num, "13800000001");
        type(login, R.id.et_password, "");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Gives any request that was started time to go out before counting, so a late send would
        // still be caught.
        idle(500);
        assertEquals(before, server.requests(LOGIN).size());
    }

    /** Types phone and password, taps the login button and waits for the answer. */
    private static LoginActivity logIn(String phone, String password) {
        // Counted before the screen starts, so the wait below can tell this test's request from
        // older ones.
        int before = server.requests(LOGIN).size();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phone_num, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Checking for nifty_message keeps the wait from ending on a showing dialog that lacks the
        // message view.
        idleUntil(() -> server.requests(LOGIN).size() > before
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        return login;
    }
}
