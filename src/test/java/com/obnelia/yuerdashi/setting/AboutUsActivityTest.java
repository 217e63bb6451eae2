/*
 * Checks the about screen reached from settings: header and version, the service row that confirms
 * and then starts a dial intent, and the agreement, disclaimer, guide and feedback rows. The
 * second test covers what those rows do when the service info is refused, no market app is
 * installed or nobody is logged in. Both tests open the screen through openAbout, which waits
 * until the service-info request has been made.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.launcher.GuideActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About us, reached from the settings: version, service phone, agreement, disclaimer, guide, feedback. */
public class AboutUsActivityTest extends AppTest {

    private static final String SERVICE_INFO = "/v3/ChildCareUser/GetServiceInfo";

    @Before
    public void logIn() {
        // Logged in as user 7, so the feedback row opens feedback instead of the login.
        logIn(7);
    }

    @Test
    public void aboutShowsTheVersionCallsTheServiceAndOpensTheTexts() {
        server.answer(SERVICE_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"phone\":\"400-800-1234\",\"workTime\":\"9:00-18:00\"}}");
        AboutUsActivity about = openAbout();
        assertEquals("关于我们", text(about, R.id.tv_big_title));
        assertEquals("V1.0", text(about, R.id.tv_app_version));

        // The row answers once the service phone has arrived.
        idleUntil(() -> {
            // The row does nothing until the phone has arrived, so the tap is repeated inside the
            // wait until a dialog shows.
            click(about, R.id.ll_contact_cs);
            return !ShadowDialog.getShownDialogs().isEmpty();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message joins the phone "400-800-1234" and the work time "9:00-18:00" from the
        // answer.
        assertEquals("确定要拨打电话400-800-1234\n客服服务时间:9:00-18:00",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the confirm handler run before the started intent is read.
        idle(100);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial action with a tel: URI opens the dialer without placing the call.
        assertEquals("tel:400-800-1234", dial.getDataString());

        click(about, R.id.tv_service_agreement);
        BaseWebViewActivity agreement = next(about, BaseWebViewActivity.class);
        assertEquals("育儿大师用户服务协议", text(agreement, R.id.tv_title));
        // The agreement is a fixed page loaded by address into the web view.
        assertEquals("http://api.appvendor.example/files/minicourseuser_pact.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

        click(about, R.id.tv_disclaimer);
        AppDisclaimerActivity disclaimer = next(about, AppDisclaimerActivity.class);
        assertEquals("免责声明", text(disclaimer, R.id.tv_title));
        assertTrue(text(disclaimer, R.id.tv_disclaimer).startsWith("1、甲方的服务提供者均为拥有中华人民共和国医师资格证书的专业医生"));
        assertTrue(text(disclaimer, R.id.tv_disclaimer).endsWith("\n6、甲方保留对本声明作出不定时修改的权利。"));
        click(disclaimer, R.id.imgbtn_back);
        assertTrue(disclaimer.isFinishing());

        click(about, R.id.ll_guide_page);
        assertStarted(about, GuideActivity.class);
        click(about, R.id.ll_feedback);
        assertStarted(about, FeedbackActivity.class);
    }

    @Test
    public void withoutPhoneMarketOrLoginTheRowsDoLittle() {
        server.answer(SERVICE_INFO, "{\"status\":0,\"message\":\"暂无客服\"}");
        AboutUsActivity about = openAbout();
        click(about, R.id.ll_contact_cs);
        // With status 0 the phone is never set, so the row shows no dialog and starts nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(about).getNextStartedActivity());

        click(about, R.id.ll_go_score);
        // With no market app on the device, rating only shows a toast.
        assertEquals("需下载应用市场才可进行评分", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // Saving an empty account logs out, so the feedback row sends to the login.
        AccountUtils.saveAccount(about, new Account());
        click(about, R.id.ll_feedback);
        assertStarted(about, LoginActivity.class);
    }

    /** Opens the settings and taps "关于我们", then waits for the service phone answer. */
    private static AboutUsActivity openAbout() {
        // Counted before settings open, so the wait sees the request the about screen makes.
        int before = server.requests(SERVICE_INFO).size();
        SettingActivity setting = start(SettingActivity.class, new Intent());
        click(setting, R.id.ll_about_us);
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        idleUntil(() -> server.requests(SERVICE_INFO).size() > before);
        // The extra half second lets the answer be handled after the request is seen.
        idle(500);
        return about;
    }
}
