/*
 * Tests the stage picker in its two modes, which depend on how it is reached. After a first login
 * whose answer has stage 0 it opens with no way back until a stage is picked; opened from the
 * profile with jump_flag 2 it marks the saved stage and can be closed. Picking a stage sends it
 * with the token and user id and saves the stage from the answer, while an expired-login answer
 * logs out and keeps the picker open. resetStatics clears the dialog flag before every test.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the family stage: forced after a first login, optional from the profile. */
public class StageActivityTest extends AppTest {

    private static final String LOGIN = "/v3/auth/login";
    private static final String STAGE = "/v3/ChildCareUser/UpdateBreedStage";

    @Before
    public void resetStatics() {
        EnvUtil.isShowDialog = false;
    }

    @Test
    public void firstLoginAsksForTheStageAndKeepsTheChoice() {
        // A gestationStage of 0 in the login answer is what sends the user on to the stage screen.
        server.answer(LOGIN, "{\"status\":1,\"msg\":\"\",\"data\":{\"userId\":41,\"token\":\"tk41\","
                + "\"phone\":\"13600000041\",\"gestationStage\":0}}");
        // The answer's stage 2 is what gets saved, and it matches the pregnant choice sent below.
        server.answer(STAGE, "{\"status\":1,\"message\":\"\",\"data\":{\"gestationStage\":2}}");
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phone_num, "13600000041");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        StageActivity stage = next(login, StageActivity.class);

        // The stage must be chosen: no back button, and the back key only reminds.
        assertEquals(View.GONE, stage.findViewById(R.id.imgbtn_back).getVisibility());
        // Back is swallowed and a reminder toast is shown instead of closing the screen.
        stage.onBackPressed();
        assertEquals("请选择一个阶段", ShadowToast.getTextOfLatestToast());
        assertFalse(stage.isFinishing());

        // Tapping a stage selects it and sends the request at once, and the screen closes after
        // success; the pregnant image is sent as stage 2.
        click(stage, R.id.iv_pregnant);
        assertTrue(stage.findViewById(R.id.iv_pregnant).isSelected());
        idleUntil(stage::isFinishing);
        Map<String, String> sent = lastParams(STAGE);
        assertEquals("2", sent.get("gestationStage"));
        assertEquals("tk41", sent.get("token"));
        assertEquals("41", sent.get("userId"));
        assertEquals(2, AccountUtils.getLoginAccount(stage).getGestationStage());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromTheProfileTheCurrentStageIsMarkedAndBackCloses() {
        logInWithStage(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("jump_flag", 2);
        StageActivity stage = start(StageActivity.class, intent);

        // With saved stage 3 the child image gets its pressed background, so the current stage is
        // shown as chosen.
        assertEquals(R.mipmap.img_child_pressed,
                shadowOf(stage.findViewById(R.id.iv_child).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, stage.findViewById(R.id.imgbtn_back).getVisibility());
        click(stage, R.id.imgbtn_back);
        assertTrue(stage.isFinishing());
    }

    @Test
    public void expiredLoginLogsOutAndSaysSo() {
        server.answer(STAGE, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        logInWithStage(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("jump_flag", 1);
        StageActivity stage = start(StageActivity.class, intent);
        // With jump_flag 1, tapping iv_prepare sends the stage request straight away.
        click(stage, R.id.iv_prepare);

        // On status -1 the message appears in a dialog, the account is logged out, the progress
        // bar is hidden and the screen stays open.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        assertFalse(AccountUtils.isLogin(stage));
        assertEquals(View.GONE, stage.findViewById(R.id.progressbar).getVisibility());
        assertFalse(stage.isFinishing());
    }

    /**
     * Saves a logged-in account with the given stage, and that stage decides which image is shown
     * as chosen.
     */
    private static void logInWithStage(int gestationStage) {
        Account account = new Account();
        account.setUserId(41);
        account.setToken("tk41");
        account.setGestationStage(gestationStage);
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }
}
