package com.obnelia.yuerdashi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.VipServiceActivity;
import com.obnelia.yuerdashi.igs.IGSIntroDetailsActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A parentingmaster4user:// link tapped inside a page opens the screen it names. */
public class URIUtilsTest extends AppTest {

    private static final String EXPERT_DETAIL = "/v3/childcareuser/getexpertdetail";

    @Test
    public void expertLinkInAPageOpensThatExpert() {
        VipServiceActivity page = openPage();
        // true means the app took the link itself, and the WebView does not load it.
        assertTrue(tap(page, "parentingmaster4user://expertDetails/5"));

        ExpertDetailActivity expert = next(page, ExpertDetailActivity.class);
        // The expert screen asks for its data asynchronously. The path segment "5" is sent as
        // expertId.
        idleUntil(() -> !server.requests(EXPERT_DETAIL).isEmpty());
        assertEquals("5", server.requests(EXPERT_DETAIL).get(0).params.get("expertId"));
        assertFalse(expert.isFinishing());
    }

    @Test
    public void linkQueryLoginAndUnknownLinks() {
        VipServiceActivity page = openPage();

        // The query goes along as an object, its values decoded.
        assertTrue(tap(page, "parentingmaster4user://IGSProjectDetails/3?level=2&title=%E5%A4%A9%E8%B5%8B"));
        Intent intro = shadowOf(page).getNextStartedActivity();
        assertEquals(IGSIntroDetailsActivity.class.getName(), intro.getComponent().getClassName());
        // The path segment becomes the int extra "id".
        assertEquals(3, intro.getIntExtra("id", 0));
        MJsonObject query = intro.getParcelableExtra("jsonobject");
        assertEquals("2", query.getValue("level"));
        assertEquals("天赋", query.getValue("title"));

        // A parameter without a value is left out; the others still go along.
        assertTrue(tap(page, "parentingmaster4user://IGSProjectDetails/3?level=2&share"));
        // Each getNextStartedActivity call takes one intent off, so every tap's intent is read
        // before the next tap.
        query = shadowOf(page).getNextStartedActivity().getParcelableExtra("jsonobject");
        assertEquals("2", query.getValue("level"));

        // The login link asks for a result.
        assertTrue(tap(page, "parentingmaster4user://login/"));
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(URIUtils.REQUEST_CODE, login.requestCode);
        // A screen started for a result is also recorded as a plain start. It is taken off here so
        // the null check below sees only the two taps after it.
        shadowOf(page).getNextStartedActivity();

        // Links the app doesn't know are left to the page.
        assertFalse(tap(page, "parentingmaster4user://unknownPage/1"));
        // Ordinary web links return false and load in the page.
        assertFalse(tap(page, "http://h5.parenting.example/other"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static VipServiceActivity openPage() {
        return start(VipServiceActivity.class,
                new Intent().putExtra("url", "http://h5.parenting.example/vip"));
    }

    /** The user taps a link in the page: the page's WebViewClient decides who opens it. */
    private static boolean tap(VipServiceActivity page, String url) {
        WebView webView = (WebView) page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is called directly with the tapped address, as the WebView calls it for a
        // link.
        return client.shouldOverrideUrlLoading(webView, url);
    }
}
