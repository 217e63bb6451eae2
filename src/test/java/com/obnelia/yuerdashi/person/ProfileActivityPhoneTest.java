/*
 * Covers changing the bound phone: the profile's phone row opens the update screen, which first
 * asks for an SMS code for the new number and then submits the number together with that code.
 * logIn scripts the user-info answer the profile loads when it opens and saves an account with a
 * known phone and token. The first test follows the successful path back to the profile, which
 * shows the saved phone again on resume. The second checks that the same number, a missing code or
 * a refused change never alters the saved phone.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.register.UpdatePhoneActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Changing the bound phone from the profile: an SMS code for the new number, then the change. */
public class ProfileActivityPhoneTest extends AppTest {

    /**
     * The profile loads USER_INFO when it opens; CODE asks for the SMS code and UPDATE changes the
     * binding.
     */
    private static final String USER_INFO = "/v3/auth/getUserInfo";
    private static final String CODE = "/v3/auth/verifymobile";
    private static final String UPDATE = "/v3/auth/updatebindphone";

    @Before
    public void logIn() {
        // An empty data object is enough for the profile to open without an error.
        server.answer(USER_INFO, "{\"status\":1,\"message\":\"\",\"data\":{}}");
        Account account = new Account();
        account.setUserId(91);
        account.setToken("tk91");
        account.setPhone("13800000091");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void theNewPhoneIsBoundAndShownOnTheProfile() {
        server.answer(CODE, "{\"status\":1,\"message\":\"\"}");
        server.answer(UPDATE, "{\"status\":1,\"message\":\"\"}");
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        ProfileActivity profile = controller.get();
        assertEquals("13800000091", text(profile, R.id.tv_phone));
        click(profile, R.id.ll_phone);
        UpdatePhoneActivity update = next(profile, UpdatePhoneActivity.class);
        // The update screen gets the current phone from the profile and shows it after a fixed
        // prefix.
        assertEquals("当前绑定手机号：13800000091", text(update, R.id.tv_current_phone));

        type(update, R.id.et_phone_num, "13900000092");
        click(update, R.id.btn_get);
        // Once the code request succeeds, the button turns into a countdown whose text ends with
        // the resend suffix, so waiting for that suffix confirms the request went out.
        idleUntil(() -> text(update, R.id.btn_get).endsWith("秒后重新发送"));
        assertEquals("13900000092", lastParams(CODE).get("phone"));

        type(update, R.id.et_verification_code, "4321");
        click(update, R.id.btn_submit);
        idleUntil(update::isFinishing);
        Map<String, String> sent = lastParams(UPDATE);
        assertEquals("13900000092", sent.get("phone"));
        assertEquals("4321", sent.get("code"));
        assertEquals("tk91", sent.get("token"));
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        // On success the saved account's phone is replaced and the update screen closes.
        assertEquals("13900000092", AccountUtils.getLoginAccount(update).getPhone());

        // Pausing and resuming the profile makes it show the phone from the saved account again,
        // so the new number appears without reopening the screen.
        controller.pause().resume();
        assertEquals("13900000092", text(profile, R.id.tv_phone));
    }

    @Test
    public void theSameNumberNoCodeOrARefusedCodeKeepTheOldPhone() {
        server.answer(UPDATE, "{\"status\":0,\"message\":\"验证码错误\"}");
        // The count is taken before both local checks, since neither the same-number case nor the
        // missing-code case may send an SMS request.
        int before = server.requests(CODE).size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneActivity.class)
                .putExtra("phone", "13800000091");
        UpdatePhoneActivity update = start(UpdatePhoneActivity.class, intent);

        // Entering the current number is refused on the device with a toast.
        type(update, R.id.et_phone_num, "13800000091");
        click(update, R.id.btn_get);
        assertEquals("新手机号与当前绑定的手机号相同", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_phone_num, "13900000093");
        // Submitting without a code is refused on the device as well.
        click(update, R.id.btn_submit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(before, server.requests(CODE).size());

        type(update, R.id.et_verification_code, "0000");
        click(update, R.id.btn_submit);
        // With a code the request is sent, and a status 0 answer is toasted while the screen stays
        // open, the saved phone is unchanged and the account stays logged in.
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        assertEquals("13800000091", AccountUtils.getLoginAccount(update).getPhone());
        assertTrue(AccountUtils.isLogin(update));
    }
}
