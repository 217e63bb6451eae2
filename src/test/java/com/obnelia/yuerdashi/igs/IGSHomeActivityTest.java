/*
 * Tests the talent-test home, a project's details screen with its free trial order, and the older
 * intro screen, all against stubbed home, detail and order endpoints. The home fills its cards,
 * report counts and share content from HOME_DATA. A project card opens the details screen, and a
 * free trial posts an order whose orderId and level are handed to the questionnaire. The second
 * test walks through login and each way an order can fail, then a failed home load. The shared
 * constants and helpers loaded and openHome are used by IGSServiceListActivityTest as well.
 */
package com.obnelia.yuerdashi.igs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent-test home, a project's details and its free trial order (and the older home screen). */
public class IGSHomeActivityTest extends AppTest {

    /**
     * Package-visible so the service list test can answer the same endpoints.
     */
    static final String HOME = "/v3/ChildCareUser/TalentHome";
    static final String DETAIL = "/v3/ChildCareUser/GetTalentProjectDetail";
    static final String ORDER = "/v3/ChildCareUser/SubmitTalentOrder";

    /**
     * Two child projects (the first free), one parent project, one TW expert, three other experts,
     * two reports and one unfinished test. shareConfig gives only a WeChat block, so the other
     * share fields fall back to their defaults.
     */
    static final String HOME_DATA = "{\"status\":1,\"message\":\"\",\"data\":{"
            + "\"childrenList\":[{\"type\":1,\"name\":\"儿童天赋检测\",\"priceRange\":\"免费\",\"desc\":\"找出孩子的天赋\",\"joinNum\":25},"
            + "{\"type\":2,\"name\":\"八大原智\",\"priceRange\":\"￥199起\",\"joinNum\":8}],"
            + "\"parentList\":[{\"type\":1,\"name\":\"家长天赋检测\",\"priceRange\":\"免费\",\"joinNum\":3}],"
            + "\"serviceIntro\":\"专家一对一解读\",\"twExpertList\":[{\"expertId\":31,\"expertName\":\"林老师\",\"position\":\"解读师\"}],"
            + "\"expertList\":[{\"expertId\":41,\"expertName\":\"王老师\"},{\"expertId\":42,\"expertName\":\"李老师\"},"
            + "{\"expertId\":43,\"expertName\":\"赵老师\"}],"
            + "\"commentList\":[{\"username\":\"小明妈妈\",\"commentScore\":5,\"content\":\"很准\",\"tag\":\"儿童版\"}],"
            + "\"reportNum\":2,\"isNotFilled\":true,\"notFilled\":1,"
            + "\"shareConfig\":{\"shareWeixin\":{\"title\":\"测测孩子的天赋\",\"link\":\"http://share.example/igs\"}}}}";

    @Before
    public void answers() {
        logIn(7);
        EnvUtil.isShowDialog = false;
        server.answer(HOME, HOME_DATA);
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"igsName\":\"家长天赋检测\","
                + "\"introList\":[{\"icon\":\"\",\"desc\":\"了解自己的天赋\"}],\"twExpertList\":[],\"expertList\":[],\"commentList\":[]}}");
        // orderId 501 is what the questionnaire is expected to carry.
        server.answer(ORDER, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":501}}");
    }

    @Test
    public void aFreeProjectFromTheHomeStartsItsQuestionnaire() {
        IGSHomeActivity home = openHome();
        assertEquals("儿童天赋检测", cardName(home, 0));
        assertEquals("八大原智", cardName(home, 1));
        assertEquals("共有2份报告", text(home, R.id.tv_report_num));
        assertEquals("您有1个检测未完成", text(home, R.id.tv_not_filled));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_more_cn).getVisibility());
        // The more link shows for the three-expert list but not for the single TW expert.
        assertEquals(View.GONE, home.findViewById(R.id.tv_more_tw).getVisibility());
        // The home request sends cId as -1 in this setup.
        assertEquals("-1", lastParams(HOME).get("cId"));

        // Sharing uses the server's words per platform, and the defaults where it gives none.
        click(home, R.id.imgbtn_share);
        SnsShareContent shared = (SnsShareContent) next(home, MultiPlatformSupportShareActivity.class)
                .getIntent().getSerializableExtra("SnsShareContent");
        assertEquals("测测孩子的天赋", shared.getWechatTilte());
        assertEquals("http://share.example/igs", shared.getWechatUrl());
        // With no wap link in shareConfig, the wap URL is the default.
        assertEquals("http://share.example/", shared.getWapUrl());

        // The parent tab replaces the cards with the single parent project.
        click(home, R.id.tv_parent_tab);
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_igs_list)).getChildCount());
        ((ViewGroup) home.findViewById(R.id.ll_igs_list)).getChildAt(0).performClick();
        IGSIntroDetailsActivity details = next(home, IGSIntroDetailsActivity.class);
        loaded(details);
        assertEquals("1", lastParams(DETAIL).get("type"));
        // The details request takes type from the card and level 2 from the parent tab.
        assertEquals("2", lastParams(DETAIL).get("level"));
        assertEquals("家长天赋检测", text(details, R.id.tv_title));
        assertEquals("免费体验", text(details, R.id.btn_choice));
        // No serviceIntro in the detail answer, so its section is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ll_service_intro).getVisibility());

        click(details, R.id.btn_choice);
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Map<String, String> order = lastParams(ORDER);
        assertEquals("2", order.get("level"));
        assertEquals("1", order.get("detectionIGSType"));
        // A free trial order is sent with consultType 9 and no expertId.
        assertEquals("9", order.get("consultType"));
        assertFalse(order.containsKey("expertId"));
        IgsQuestionAllActivity questions = next(details, IgsQuestionAllActivity.class);
        // The questionnaire gets the order's id and level.
        assertEquals(501, questions.getDetection().getIGSOrderId());
        assertEquals(2, questions.getDetection().getLevel());
        assertEquals(View.GONE, questions.findViewById(R.id.tv_prompt).getVisibility());
    }

    @Test
    public void theFreeTrialNeedsALoginAndSaysWhyTheServerRefuses() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        IGSHomeActivity home = openHome();
        // Logged out, the report section is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_report).getVisibility());
        IGSIntroDetailsActivity details = openFreeDetails(home);
        int orders = server.requests(ORDER).size();
        click(details, R.id.btn_choice);
        next(details, LoginActivity.class);
        // Without a login the tap opens the login screen, and no order is posted.
        assertEquals(orders, server.requests(ORDER).size());

        logIn(7);
        server.answer(ORDER, "{\"status\":0,\"message\":\"今日名额已满\"}");
        click(details, R.id.btn_choice);
        // A refused order shows the server's message in a dialog. When that message is empty, the
        // default failure text is shown instead.
        assertEquals("今日名额已满", dialogText());
        server.answer(ORDER, "{\"status\":0,\"message\":\"\"}");
        click(details, R.id.btn_choice);
        assertEquals("提交预约订单失败,稍候重试！", dialogText());

        // With no network, the same default text comes as a toast, not a dialog.
        offline(true);
        click(details, R.id.btn_choice);
        idleUntil(() -> "提交预约订单失败,稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
        offline(false);

        server.answer(ORDER, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        click(details, R.id.btn_choice);
        // Status -1 shows its message, logs the user out and starts no screen.
        assertEquals("登录已过期，请重新登录", dialogText());
        assertFalse(AccountUtils.isLogin(details));
        assertEquals(null, shadowOf(details).getNextStartedActivity());

        // A home the server can't give shows the no-network hint instead of the content.
        server.answer(HOME, "{\"status\":0,\"message\":\"\"}");
        IGSHomeActivity failed = start(IGSHomeActivity.class, new Intent());
        idleUntil(() -> failed.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, failed.findViewById(R.id.ll_content).getVisibility());
        assertEquals(failed.getString(R.string.no_network2), text(failed, R.id.tv_hint));
    }

    @Test
    public void theOlderHomeOrdersAFreeProjectFromItsPriceList() {
        IGSIntroActivity intro = start(IGSIntroActivity.class, new Intent());
        // The older screen is ready once its project list has children.
        idleUntil(() -> ((ViewGroup) intro.findViewById(R.id.ll_igs_list)).getChildCount() > 0);
        click(intro, R.id.btn_choice);
        // btn_choice puts a price list as the first child of fl_container, with one row per child
        // project.
        ListView prices = (ListView) ((ViewGroup) intro.findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals(2, prices.getAdapter().getCount());
        View row = prices.getAdapter().getView(0, null, prices);
        // Each row label joins a fixed version prefix to the project name.
        assertEquals("儿童版儿童天赋检测", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        prices.performItemClick(row, 0, 0);
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        // The free row orders with level 1 and its type, then opens the questionnaire with the
        // returned orderId.
        assertEquals("1", lastParams(ORDER).get("level"));
        assertEquals("1", lastParams(ORDER).get("detectionIGSType"));
        assertEquals(501, next(intro, IgsQuestionAllActivity.class).getDetection().getIGSOrderId());

        // A paid project goes to the expert list instead.
        click(intro, R.id.btn_choice);
        // Row 1 is the paid project, so no order is posted and the expert list opens.
        prices.performItemClick(prices.getAdapter().getView(1, null, prices), 1, 1);
        next(intro, IGSExpertListActivity.class);
    }

    /** Waits until the screen's load is over (its progress bar gone) and checks it shows its content. */
    static void loaded(Activity screen) {
        // The progress bar is hidden on success and on failure alike, so the content check is what
        // tells a loaded screen from a failed one.
        idleUntil(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
    }

    static IGSHomeActivity openHome() {
        IGSHomeActivity home = start(IGSHomeActivity.class, new Intent());
        loaded(home);
        return home;
    }

    private static IGSIntroDetailsActivity openFreeDetails(IGSHomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.ll_igs_list)).getChildAt(0).performClick();
        IGSIntroDetailsActivity details = next(home, IGSIntroDetailsActivity.class);
        loaded(details);
        return details;
    }

    private static String cardName(Activity home, int index) {
        // The cards are direct children of ll_igs_list, in the order they appear in the answer.
        View card = ((ViewGroup) home.findViewById(R.id.ll_igs_list)).getChildAt(index);
        return ((TextView) card.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Waits for the prompt dialog the last tap brought up and returns its message. */
    private static String dialogText() {
        // The previous dialog is recorded so the wait ends only on a newer one. Two taps in a row
        // may bring up the same text, so comparing messages could not tell them apart.
        Dialog before = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString();
    }
}
