/*
 * Checks the password change screen, opened both from the settings row and directly. Valid old,
 * new and confirmed passwords are sent hashed together with the token, while each check on the
 * device and a server refusal keep the screen open. The account field is kept so the second test
 * can give it an access token and save it again, after which the settings screen hides the
 * password row.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.setting.SettingActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the settings, and the checks on the three fields. */
public class ResetPasswordActivityTest extends AppTest {

    private static final String CHANGE = "/v3/auth/updatepassword";

    /**
     * Kept across the test so it can be changed and saved again at the end.
     */
    private Account account;

    @Before
    public void logIn() {
        account = new Account();
        account.setUserId(111);
        account.setToken("tk111");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void theNewPasswordIsSentAndTheScreenCloses() throws Exception {
        server.answer(CHANGE, "{\"status\":1,\"message\":\"密码修改成功\"}");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.ll_reset_password);
        ResetPasswordActivity reset = next(settings, ResetPasswordActivity.class);

        type(reset, R.id.et_old_password, "oldpass1");
        type(reset, R.id.et_new_password, "newpass2");
        type(reset, R.id.et_confirm_password, "newpass2");
        click(reset, R.id.btn_sure);
        idleUntil(reset::isFinishing);
        Map<String, String> sent = lastParams(CHANGE);
        // Both passwords are sent as MD5 hashes, so they are compared with md5 of the typed text.
        assertEquals(md5("oldpass1"), sent.get("oldPassword"));
        assertEquals(md5("newpass2"), sent.get("newPassword"));
        assertEquals("tk111", sent.get("token"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputOrAWrongOldPasswordKeepTheScreen() {
        server.answer(CHANGE, "{\"status\":0,\"message\":\"原密码错误\"}");
        int before = server.requests(CHANGE).size();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        type(reset, R.id.et_old_password, "oldpass1");
        click(reset, R.id.btn_sure);
        // The checks run in order: an empty new or confirm field first, then a length of 6 to 24,
        // then a mismatch; "short" has 5 characters and so fails the length check.
        assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_new_password, "short");
        type(reset, R.id.et_confirm_password, "short");
        click(reset, R.id.btn_sure);
        assertEquals("密码输入不能小于6位或者大于24位", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_new_password, "newpass2");
        type(reset, R.id.et_confirm_password, "newpass3");
        click(reset, R.id.btn_sure);
        assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
        idle(300);
        // None of the three refusals on the device sent a request.
        assertEquals(before, server.requests(CHANGE).size());

        type(reset, R.id.et_confirm_password, "newpass2");
        click(reset, R.id.btn_sure);
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A status 0 answer is toasted and the screen stays open for another try.
        assertFalse(reset.isFinishing());

        // An account signed in through WeChat, QQ or Weibo has no password to change.
        account.setAccessToken("qq-access");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        SettingActivity settings = start(SettingActivity.class, new Intent());
        // The settings screen reads the saved account when it starts, which is why the account is
        // saved before start.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_reset_password).getVisibility());
    }
}
