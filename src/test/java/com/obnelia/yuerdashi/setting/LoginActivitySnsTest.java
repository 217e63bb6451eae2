/*
 * Starts each test logged out and covers social sign-in and phone binding. The WeChat icon only
 * shows a not-installed toast. The QQ attempt shows a progress dialog that closes without a
 * sign-in request. The binding screen is then started with the extras from fromQq: it sends an SMS
 * code and binds, which logs the user in, sets the push alias and opens the stage screen. The
 * second test checks local refusals, the confirm dialog for an already registered number, and the
 * direct-login offer when the phone is bound elsewhere; those dialogs are found through shown().
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.android.extras.sns.model.SnsUser;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.register.BindingPhoneActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with WeChat, QQ or Weibo, then binding a phone. Here WeChat is not installed and QQ
 * cancels, so the binding screen is opened as the login does after a first QQ sign-in.
 */
public class LoginActivitySnsTest extends AppTest {

    private static final String SNS_LOGIN = "/v3/auth/sign/";
    private static final String SMS = "/v3/auth/sms";
    private static final String BIND = "/v3/auth/signbindingphone/";

    @Before
    public void loggedOut() {
        // An empty account counts as logged out.
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), new Account());
    }

    @Test
    public void socialSignInThenTheBoundPhoneLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.iv_wechat);
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_qq);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
        assertFalse(login.isFinishing());
        // The cancelled sign-in never reaches the server.
        assertEquals(0, server.requests(SNS_LOGIN).size());

        server.answer(SMS, "{\"status\":1,\"message\":\"\"}");
        server.answer(BIND, "{\"status\":1,\"msg\":\"\",\"data\":{\"userId\":131,\"token\":\"tk131\","
                + "\"phone\":\"13800000131\",\"gestationStage\":0,\"imId\":\"im131\",\"imToken\":\"imt131\"}}");
        // Answers are set first because the binding screen calls both paths during this test.
        BindingPhoneActivity bind = start(BindingPhoneActivity.class, fromQq());
        assertEquals("绑定手机号", text(bind, R.id.tv_title));
        // The nickname comes from the user extra.
        assertEquals("小红", text(bind, R.id.tv_username));

        type(bind, R.id.phone, "13800000131");
        click(bind, R.id.btn_send_code);
        idleUntil(() -> text(bind, R.id.btn_send_code).endsWith("秒后重新发送"));
        Map<String, String> code = lastParams(SMS);
        assertEquals("13800000131", code.get("phone"));
        assertEquals("3", code.get("from"));
        // Here both "from" and "type" of the code request are "3"; "type" matches the sign-in type
        // in the extras.
        assertEquals("3", code.get("type"));

        type(bind, R.id.verification_code, "6688");
        click(bind, R.id.btn_submit);
        // On success the screen finishes itself, so this wait covers the request and its answer.
        idleUntil(bind::isFinishing);
        Map<String, String> sent = lastParams(BIND);
        // The token and openid from the extras go with the phone and code.
        assertEquals("qq-token", sent.get("access_token"));
        assertEquals("qq-openid", sent.get("openid"));
        assertEquals("13800000131", sent.get("phone"));
        assertEquals("6688", sent.get("code"));
        assertEquals("3", sent.get("type"));
        assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountUtils.isLogin(bind));
        assertEquals(131, AccountUtils.getLoginAccount(bind).getUserId());
        assertEquals("13800000131", AccountUtils.getLoginAccount(bind).getPhone());
        // The push alias is the new user id as text.
        assertEquals("131", JPushInterface.testGetAlias());
        // No family stage yet: it is asked for next.
        StageActivity stage = next(bind, StageActivity.class);
        // With gestationStage 0 the stage screen opens next, with jump_flag 1, the value the
        // binding screen was started with.
        assertEquals(1, stage.getIntent().getIntExtra("jump_flag", 0));
    }

    @Test
    public void missingFieldsSendNothingAndABoundPhoneOffersToLogIn() {
        server.answer(SMS, "{\"status\":2,\"message\":\"该手机号已注册，是否继续获取验证码？\"}");
        // Status 2 and status 3 each open a confirm dialog rather than a toast.
        server.answer(BIND, "{\"status\":3,\"msg\":\"该手机号已绑定其他账号\"}");
        int codes = server.requests(SMS).size();
        int binds = server.requests(BIND).size();
        BindingPhoneActivity bind = start(BindingPhoneActivity.class, fromQq());
        click(bind, R.id.btn_send_code);
        // A code request needs a phone, and a submit needs the phone, the code and the agreement;
        // each missing one is refused in turn below.
        assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.btn_submit);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.phone, "13800000132");
        click(bind, R.id.btn_submit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.verification_code, "6688");
        ((CheckBox) bind.findViewById(R.id.agreement)).setChecked(false);
        // The agreement is unchecked after the fields are filled, so it is the only reason for
        // this refusal.
        click(bind, R.id.btn_submit);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(codes, server.requests(SMS).size());
        // None of the refused taps reached the server.
        assertEquals(binds, server.requests(BIND).size());

        // A number that already has an account asks before the code is sent anyway.
        click(bind, R.id.btn_send_code);
        // Status 2 starts no countdown; it asks whether to send the code anyway.
        idleUntil(() -> shown() != null);
        assertEquals("该手机号已注册，是否继续获取验证码？", text(shown(), R.id.nifty_message));
        shown().findViewById(R.id.nifty_button1).performClick();
        // Two new requests: the first ask and the one resent after confirming, which carries
        // "from" "0".
        idleUntil(() -> server.requests(SMS).size() == codes + 2);
        assertEquals("0", lastParams(SMS).get("from"));

        ((CheckBox) bind.findViewById(R.id.agreement)).setChecked(true);
        click(bind, R.id.btn_submit);
        // Status 3 shows the server text with a button to log in directly.
        idleUntil(() -> shown() != null && "该手机号已绑定其他账号".equals(text(shown(), R.id.nifty_message)));
        assertEquals("直接登录", text(shown(), R.id.nifty_button1));
        shown().findViewById(R.id.nifty_button1).performClick();
        // That button closes the binding screen and opens the login while still logged out.
        assertTrue(bind.isFinishing());
        next(bind, LoginActivity.class);
        assertFalse(AccountUtils.isLogin(bind));
    }

    /** The extras the login passes after a first QQ sign-in that has no phone yet. */
    private static Intent fromQq() {
        // The token and openid here are the values the bind request must send back.
        SnsUser user = new SnsUser(3, "qq-token", "qq-openid", 0, "小红",
                "http://resource.parenting.example/qq/s.png", "http://resource.parenting.example/qq/l.png");
        // jump_flag 1 and type 3 are the extras the login passes after a first sign-in without a
        // phone.
        return new Intent(RuntimeEnvironment.getApplication(), BindingPhoneActivity.class)
                .putExtra("jump_flag", 1).putExtra("type", 3).putExtra("user", user);
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a nifty_message view counts, so a progress dialog or a closed
        // one gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.nifty_message) != null ? dialog : null;
    }
}
