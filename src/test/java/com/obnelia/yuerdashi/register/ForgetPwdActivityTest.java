/*
 * Follows password recovery from the login screen. Entering a phone and asking for a code opens a
 * picture dialog; tapping a picture has it checked by the server and starts the SMS countdown, and
 * the SMS code with a new password then resets the password. The reset screen hands the phone and
 * password back to the login screen, which logs in with them. The second test covers the checks on
 * the device, which send nothing, and a server refusal that keeps the screen open.
 */
package com.obnelia.yuerdashi.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting a new password with a picture code and an SMS code, started from the login screen. */
public class ForgetPwdActivityTest extends AppTest {

    /**
     * PICTURES fetches the picture choices, CHECK_PICTURES checks the tapped picture, RESET sets
     * the new password and LOGIN is called afterwards by the login screen.
     */
    private static final String PICTURES = "/v3/auth/getverifycode";
    private static final String CHECK_PICTURES = "/v3/auth/smsByCodes";
    private static final String RESET = "/v3/auth/resetpassword";
    private static final String LOGIN = "/v3/auth/login";

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        // One picture is offered, so the grid has a single item at position 0 whose code is
        // flower.
        server.answer(PICTURES, "{\"status\":1,\"data\":{\"text\":\"请点击：花\",\"codes\":["
                + "{\"code\":\"flower\",\"icon\":\"http://resource.parenting.example/c/flower.png\"}]}}");
        server.answer(CHECK_PICTURES, "{\"status\":1,\"message\":\"\"}");
        server.answer(RESET, "{\"status\":1,\"message\":\"密码已重置\"}");
        server.answer(LOGIN, "{\"status\":1,\"msg\":\"\",\"data\":{\"userId\":31,\"token\":\"tk31\","
                + "\"phone\":\"13700000031\",\"gestationStage\":3}}");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_forget_password);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

        type(forget, R.id.et_phone_num, "13700000031");
        click(forget, R.id.btn_get);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView pictures = dialog.findViewById(R.id.gv_images);
        // The choices load after the dialog opens, so the test waits for the adapter to fill.
        idleUntil(() -> pictures.getAdapter().getCount() == 1);
        assertEquals("0", lastParams(PICTURES).get("type"));
        pictures.performItemClick(null, 0, 0);
        // Tapping a picture sends its check, and the dialog closes once the check succeeds.
        idleUntil(() -> !dialog.isShowing());

        Map<String, String> checked = lastParams(CHECK_PICTURES);
        assertEquals("13700000031", checked.get("phone"));
        assertEquals("0", checked.get("type"));
        // type 0 and from 2 are fixed values this screen sends with the check, while the phone and
        // the code come from the input and the tapped item.
        assertEquals("2", checked.get("from"));
        assertEquals("flower", checked.get("code"));
        assertTrue(((Button) forget.findViewById(R.id.btn_get)).getText().toString().endsWith("秒后重新发送"));

        type(forget, R.id.et_verification_code, "551234");
        type(forget, R.id.et_password, "newpass8");
        click(forget, R.id.btn_recover);
        idleUntil(forget::isFinishing);

        Map<String, String> sent = lastParams(RESET);
        assertEquals("13700000031", sent.get("phone"));
        // The new password is sent as an MD5 hash, along with fixed platform and systemType
        // values.
        assertEquals(md5("newpass8"), sent.get("password"));
        assertEquals("551234", sent.get("code"));
        assertEquals("8", sent.get("platform"));
        assertEquals("2", sent.get("systemType"));
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // The screen finishes with RESULT_OK and a result intent for the login screen.
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        // The login screen logs in at once with the phone and the new password handed back.
        shadowOf(login).receiveResult(forget.getIntent(), Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        idleUntil(login::isFinishing);
        assertEquals("13700000031", lastParams(LOGIN).get("username"));
        assertEquals(md5("newpass8"), lastParams(LOGIN).get("password"));
        // The token from the login answer is saved as the account token.
        assertEquals("tk31", AccountUtils.getAccountToken(login));
    }

    @Test
    public void emptyFieldsSendNothingAndARefusalShowsItsMessage() {
        server.answer(RESET, "{\"status\":0,\"message\":\"验证码已失效\"}");
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, new Intent());
        // Both counts are taken after the screen opens, so only the clicks below are compared.
        int pictures = server.requests(PICTURES).size();
        int resets = server.requests(RESET).size();

        // The checks come in order: the code button needs a phone, and the recover button needs a
        // code and then a password.
        click(forget, R.id.btn_get);
        assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_phone_num, "13700000031");
        type(forget, R.id.et_password, "newpass8");
        click(forget, R.id.btn_recover);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_verification_code, "551234");
        type(forget, R.id.et_password, "");
        click(forget, R.id.btn_recover);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Idles half a second so any late request would be recorded before the counts are
        // compared.
        idle(500);
        assertEquals(pictures, server.requests(PICTURES).size());
        assertEquals(resets, server.requests(RESET).size());

        type(forget, R.id.et_password, "newpass8");
        click(forget, R.id.btn_recover);
        idleUntil(() -> "验证码已失效".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reset request goes out, its status 0 message is toasted and the screen stays
        // open.
        assertEquals(resets + 1, server.requests(RESET).size());
        assertFalse(forget.isFinishing());
    }
}
