/*
 * Opens the agreement screen with type "1" twice. The first time the help path has no answer, so
 * the screen must show the network-error toast, hide the progress bar and load nothing. The second
 * time an HTML answer must be loaded as data into the web view under the agreement title, and the
 * request parameters are then checked.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user agreement page (nothing in the app opens it): its text comes from the help service. */
public class AgreementActivityTest extends AppTest {

    private static final String HELP = "/v3/help/content";

    @Test
    public void theAgreementIsFetchedAndShownAndAFailureSaysSo() {
        // The token "tk7" checked at the end comes from this login.
        logIn(7);

        // No answer from the help service yet.
        AgreementActivity failed = open();
        idleUntil(() -> "网络异常，请检查网络后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, failed.findViewById(R.id.progressbar).getVisibility());
        // A failed fetch loads no data into the web view.
        assertNull(shadowOf((WebView) failed.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());

        // The answer is HTML, not JSON, and its body goes to the web view unchanged.
        server.answer(HELP, "<p>育儿大师用户服务协议正文</p>");
        AgreementActivity agreement = open();
        assertEquals("育儿大师用户服务协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) agreement.findViewById(R.id.webView);
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>育儿大师用户服务协议正文</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, agreement.findViewById(R.id.progressbar).getVisibility());
        Map<String, String> sent = lastParams(HELP);
        assertEquals("1", sent.get("type"));
        // Besides the type, the request adds platform "4" and the login token.
        assertEquals("4", sent.get("platform"));
        assertEquals("tk7", sent.get("token"));
    }

    private static AgreementActivity open() {
        // The "type" extra is a string and reappears as the request's "type".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("type", "1");
        return start(AgreementActivity.class, intent);
    }
}
