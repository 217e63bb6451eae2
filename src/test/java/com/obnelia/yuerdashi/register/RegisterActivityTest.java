/*
 * Drives sign-up end to end against the test server. Each test gives the picture code, code check,
 * register and login paths canned answers, starts a screen, types and taps, then reads back the
 * parameters the server saw and the toasts shown. The first test runs login, register, picture
 * dialog, SMS countdown, registration, and finally the result back to the login, which logs in
 * with it. The others check that local validation sends nothing and that server refusals are shown
 * while the screen stays open.
 */
package com.obnelia.yuerdashi.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering with a picture code and an SMS code, started from the login screen. */
public class RegisterActivityTest extends AppTest {

    private static final String PICTURES = "/v3/auth/getverifycode";
    private static final String CHECK_PICTURES = "/v3/auth/smsByCodes";
    private static final String REGISTER = "/v3/auth/register";
    private static final String LOGIN = "/v3/auth/login";
    /**
     * The pictures are listed cat first (position 0), then dog (position 1), while the prompt asks
     * for dog before cat, so the right order is position 1, then position 0.
     */
    private static final String TWO_PICTURES = "{\"status\":1,\"data\":{\"text\":\"请依次点击：狗、猫\",\"codes\":["
            + "{\"code\":\"cat\",\"icon\":\"http://resource.parenting.example/c/cat.png\"},"
            + "{\"code\":\"dog\",\"icon\":\"http://resource.parenting.example/c/dog.png\"}]}}";

    @Test
    public void registerWithPictureAndSmsCodeThenLogIn() throws Exception {
        server.answer(PICTURES, TWO_PICTURES);
        server.answer(CHECK_PICTURES, "{\"status\":1,\"message\":\"\"}");
        server.answer(REGISTER, "{\"status\":1,\"msg\":\"\",\"data\":{}}");
        server.answer(LOGIN, "{\"status\":1,\"msg\":\"\",\"data\":{\"userId\":21,\"token\":\"tk21\","
                + "\"phone\":\"13900000021\",\"gestationStage\":0}}");
        // Starting from the login makes the register screen its child, so the register result can
        // be fed back to the login at the end.
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);

        type(register, R.id.et_phone_num, "13900000021");
        // With a phone typed, asking for an SMS code opens the picture challenge first.
        Dialog dialog = openPictureCode(register, R.id.btn_send_code);
        assertEquals("请依次点击：狗、猫", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        Map<String, String> asked = lastParams(PICTURES);
        assertEquals("13900000021", asked.get("mobile"));
        // The picture request carries the phone as "mobile" with type "2"; the check below names
        // the same number "phone".
        assertEquals("2", asked.get("type"));

        GridView pictures = dialog.findViewById(R.id.gv_images);
        // The first tap marks the dog cell with order number 1; re-reading the cell from the
        // adapter shows that badge is visible.
        tap(pictures, 1);
        View dogCell = pictures.getAdapter().getView(1, null, pictures);
        assertEquals("1", ((TextView) dogCell.findViewById(R.id.tv_index)).getText().toString());
        assertEquals(View.VISIBLE, dogCell.findViewById(R.id.tv_index).getVisibility());
        // The second tap completes the order and sends the check; the dialog closing shows it
        // passed.
        tap(pictures, 0);
        idleUntil(() -> !dialog.isShowing());

        Map<String, String> checked = lastParams(CHECK_PICTURES);
        assertEquals("13900000021", checked.get("phone"));
        assertEquals("2", checked.get("type"));
        assertEquals("1", checked.get("from"));
        // The codes are joined in tap order: position 1 "dog", then position 0 "cat".
        assertEquals("dog,cat", checked.get("code"));
        Button send = register.findViewById(R.id.btn_send_code);
        // A passed check starts the resend countdown and makes the button unclickable.
        assertTrue(send.getText().toString().endsWith("秒后重新发送"));
        assertFalse(send.isClickable());

        type(register, R.id.et_verification_code, "483920");
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        // The screen finishes itself after a successful registration, so this wait covers both the
        // request and its answer.
        idleUntil(register::isFinishing);

        Map<String, String> sent = lastParams(REGISTER);
        assertEquals("13900000021", sent.get("phone"));
        // The password is sent hashed; the plain text comes back in the result for the login.
        assertEquals(md5("abc123"), sent.get("password"));
        assertEquals("483920", sent.get("code"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The login screen gets the new phone and plain password as result extras and logs in with them.
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("abc123", result.getStringExtra("password"));
        // Counting earlier login requests lets the check below see only the one the result
        // triggers.
        int logins = server.requests(LOGIN).size();
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, result);
        idleUntil(login::isFinishing);
        assertEquals(logins + 1, server.requests(LOGIN).size());
        assertEquals("13900000021", lastParams(LOGIN).get("username"));
        assertEquals(md5("abc123"), lastParams(LOGIN).get("password"));
        // The login stores the phone and the token "tk21" from its answer.
        assertEquals("13900000021", AccountUtils.getLoginPhone(login));
        assertEquals("tk21", AccountUtils.getAccountToken(login));
    }

    @Test
    public void emptyOrBadFieldsSendNothing() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        int pictures = server.requests(PICTURES).size();
        int registers = server.requests(REGISTER).size();

        click(register, R.id.btn_send_code);
        assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
        // The latest dialog may be null when none was ever made.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        type(register, R.id.et_phone_num, "13900000021");
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        // Phone and a valid password are filled, so the refusal is for the missing code.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_verification_code, "483920");
        type(register, R.id.et_password, "abc12");
        click(register, R.id.btn_register);
        // Five characters ("abc12") are refused with the app's password rule text, while "abc123"
        // passes.
        assertEquals(register.getString(R.string.password_validate), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_password, "abc123");
        // This tap turns the agreement off, so the next press is refused for that alone.
        click(register, R.id.agreement);
        click(register, R.id.btn_register);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        // The pause gives any stray request time to reach the server before the counts are
        // compared.
        idle(500);
        assertEquals(pictures, server.requests(PICTURES).size());
        assertEquals(registers, server.requests(REGISTER).size());
        assertFalse(register.isFinishing());
    }

    @Test
    public void refusalsShowTheServersMessage() {
        server.answer(PICTURES, TWO_PICTURES);
        server.answer(CHECK_PICTURES, "{\"status\":0,\"message\":\"点击顺序不对\"}");
        server.answer(REGISTER, "{\"status\":0,\"msg\":\"该手机号已注册\"}");
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.et_phone_num, "13900000021");

        // A wrong picture order is told and a new set of pictures is fetched.
        Dialog dialog = openPictureCode(register, R.id.btn_send_code);
        // Counted after the first set is shown, so the wait below can tell when a new set is
        // fetched.
        int fetched = server.requests(PICTURES).size();
        GridView pictures = dialog.findViewById(R.id.gv_images);
        tap(pictures, 0);
        tap(pictures, 1);
        // A wrong order fetches a fresh set; the grid holding two pictures again means it is
        // loaded.
        idleUntil(() -> server.requests(PICTURES).size() > fetched && pictures.getAdapter().getCount() == 2);
        assertEquals("点击顺序不对", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The button still has its first label, so no countdown started after the refused check.
        assertEquals("获取验证码", ((Button) register.findViewById(R.id.btn_send_code)).getText().toString());

        dialog.findViewById(R.id.iv_close).performClick();
        type(register, R.id.et_verification_code, "483920");
        type(register, R.id.et_password, "abc123");
        int registers = server.requests(REGISTER).size();
        click(register, R.id.btn_register);
        idleUntil(() -> server.requests(REGISTER).size() > registers && "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration leaves the screen open for another try.
        assertFalse(register.isFinishing());
    }

    /** Taps the send-code button and waits until the picture code dialog shows its pictures. */
    private static Dialog openPictureCode(Activity screen, int sendButton) {
        // The phone must already be typed; with it empty no dialog shows and the next lines fail.
        click(screen, sendButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView pictures = dialog.findViewById(R.id.gv_images);
        // Two cells match the two codes in TWO_PICTURES.
        idleUntil(() -> pictures.getAdapter().getCount() == 2);
        return dialog;
    }

    private static void tap(GridView grid, int position) {
        // No cell view is given and the item id equals the position.
        grid.performItemClick(null, position, position);
    }
}
