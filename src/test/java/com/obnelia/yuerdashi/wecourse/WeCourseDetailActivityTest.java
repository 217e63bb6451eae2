/*
 * Robolectric tests that drive WeCourseDetailActivity against canned answers from the shared
 * server object and check both what the screen shows and what the activity sends. answer() runs
 * before every test: it signs out and sets the video, play-record and comment answers. open()
 * starts the course with id 91 and its title, then waits until the loaded screen shows, and most
 * tests begin with it. Each test then works one part of the screen through its views, dialogs,
 * WebView bridge or WebViewClient, and waits with idleUntil for the outcome. Request counts are
 * read before an action, so each check looks only at requests made after that point.
 */
package com.obnelia.yuerdashi.wecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.messege.CommentListNewActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Watching a mini-course: the player, the page below it, comments, sharing and tipping. */
public class WeCourseDetailActivityTest extends AppTest {

    private static final String VIDEO = "/v3/ChildCareUser/GetMiniCourseVideoFilePath";
    private static final String PLAY_RECORD = "/api/playrecord/";
    private static final String COMMENT = "/v3/ChildCareUser/SubmitMCComment";
    /**
     * No answer is set for this path until the tip test sets one, just before the Alipay payment
     * needs it.
     */
    private static final String ADMIRE = "/v3/Payment/GenerateRewardInfo";
    /**
     * The activity must load this URL in its WebView; it comes from the videoUrl field of the
     * canned answer and is not built from the id.
     */
    private static final String PAGE = "http://m.parenting.example/course/91";

    @Before
    public void answer() {
        // Every test starts signed out, so only tests that call logIn(6) have a token; the comment
        // test relies on this to reach the login screen.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        // The checked figures come from this answer: videoCommentNum 3 is the count shown before
        // commenting and 4 after, money 2 is the preset tip shown as 2.00, and maxmoney 200 is the
        // limit the hint names when 300 is typed.
        server.answer(VIDEO, "{\"status\":1,\"message\":\"\",\"data\":{\"url\":\"http://video.parenting.example/91.mp4\","
                + "\"videoType\":\"mp4\",\"videoUrl\":\"" + PAGE + "\",\"videoCommentNum\":3,\"money\":2,"
                + "\"minmoney\":0.01,\"maxmoney\":200}}");
        server.answer(PLAY_RECORD, "{\"status\":1,\"message\":\"\"}");
        server.answer(COMMENT, "{\"status\":1,\"message\":\"\"}");
    }

    @Test
    public void theCoursePlaysAndTakesAComment() {
        // logIn(6) is what makes the play record below carry the token tk6.
        logIn(6);
        WeCourseDetailActivity course = open();
        WebView page = (WebView) course.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals("辅食添加", ((TextView) course.findViewById(R.id.tv_video_title)).getText().toString());
        // tv_like_num holds the comment count, here the canned videoCommentNum of 3.
        assertEquals("3", text(course, R.id.tv_like_num));

        // Not on Wi-Fi: the player waits for the user to accept the data use.
        VideoRootFrame player = (VideoRootFrame) course.findViewById(R.id.player);
        assertFalse(player.isPlaying());
        // Counting first lets the wait below look only for a record sent after playback starts,
        // whatever the log already holds.
        int records = server.requests(PLAY_RECORD).size();
        click(course, R.id.fl_play);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前处于2G/3G/4G网络下，播放视频会耗费流量，是否继续播放？",
                ((TextView) ask.findViewById(R.id.nifty_message)).getText().toString());
        // Accepting the data-use dialog is what starts playback.
        ask.findViewById(R.id.nifty_button1).performClick();
        assertTrue(player.isPlaying());
        assertEquals("http://video.parenting.example/91.mp4", player.getCurrentVideo().url);
        // The player is given two quality entries, 标清 first and 高清 second, and plays the url from
        // the answer.
        assertEquals("标清", player.getVideos().get(0).description);
        assertEquals("高清", player.getVideos().get(1).description);
        idleUntil(() -> server.requests(PLAY_RECORD).size() > records);
        Map<String, String> record = lastParams(PLAY_RECORD);
        assertEquals("tk6", record.get("token"));
        // The record carries the intent's int id 91 as text, together with type 2.
        assertEquals("2", record.get("type"));
        assertEquals("91", record.get("id"));

        course.findViewById(R.id.et_comment).requestFocus();
        type(course, R.id.et_comment, "  讲得很清楚  ");
        click(course, R.id.tv_send);
        idleUntil(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = lastParams(COMMENT);
        // The text is trimmed before sending, so the two spaces on each side of the typed text are
        // gone.
        assertEquals("讲得很清楚", sent.get("content"));
        assertEquals("91", sent.get("videoId"));
        // A successful comment raises the shown count from 3 to 4 and empties the field.
        assertEquals("4", text(course, R.id.tv_like_num));
        assertEquals("", text(course, R.id.et_comment));

        click(course, R.id.tv_like_num);
        CommentListNewActivity comments = next(course, CommentListNewActivity.class);
        // The comment list receives the id as an int extra, while the request parameters above
        // carried it as text.
        assertEquals(91, comments.getIntent().getIntExtra("videoId", -1));
    }

    @Test
    public void theShareTakesThePagesIcon() throws Exception {
        WeCourseDetailActivity course = open();
        // The page's script reaches the activity through the JavaScript interface registered as
        // ShareModel, and the test calls that interface the same way.
        Object bridge = shadowOf((WebView) course.findViewById(R.id.webview)).getJavascriptInterface("ShareModel");
        Method saveIcon = bridge.getClass().getMethod("saveShareIcon", String.class);
        // setAccessible is needed when the bridge's class is not public, because reflection will
        // not call even a public method through a class the caller cannot access.
        saveIcon.setAccessible(true);
        saveIcon.invoke(bridge, "http://img.parenting.example/91.png");   // as the page's script does

        click(course, R.id.iv_share);
        Intent share = shadowOf(course).getNextStartedActivity();
        assertEquals(MultiPlatformSupportShareActivity.class.getName(), share.getComponent().getClassName());
        SnsShareContent content = (SnsShareContent) share.getSerializableExtra("SnsShareContent");
        assertEquals("辅食添加", content.getTitle());
        assertEquals("http://img.parenting.example/91.png", content.getImage());
        // The shared link is built from the id, not from the loaded page URL, and the image is the
        // one the page reported through the bridge.
        assertTrue(content.getUrl().endsWith("/home/detail?id=91"));
    }

    @Test
    public void aCommentNeedsALoginAndText() {
        WeCourseDetailActivity course = open();
        int before = server.requests(COMMENT).size();
        course.findViewById(R.id.et_comment).requestFocus();
        type(course, R.id.et_comment, "   ");
        // Spaces alone count as empty text, so the send button stays disabled.
        assertFalse(course.findViewById(R.id.tv_send).isEnabled());

        type(course, R.id.et_comment, "好");
        // The user is still signed out, because answer() logged out and this test never logs in,
        // so sending opens LoginActivity instead of posting.
        click(course, R.id.tv_send);
        assertEquals(LoginActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        // The pause gives any background send time to happen, so the unchanged count shows that
        // none was made.
        idle(300);
        assertEquals(before, server.requests(COMMENT).size());
    }

    @Test
    public void aTipChecksTheAmountAndAWeChatTipNeedsWeChat() {
        logIn(6);
        WeCourseDetailActivity course = open();
        int before = server.requests(ADMIRE).size();
        WebView page = (WebView) course.findViewById(R.id.webview);
        // Loading this custom-scheme URL is how the page asks for the tip dialog; calling the
        // WebViewClient directly stands in for following that link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "parentingmaster4user://admireExpert/");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The preset amount comes from the answer's money of 2 and is shown with two decimals.
        assertEquals("2.00", ((TextView) tip.findViewById(R.id.tv_money)).getText().toString());

        tip.findViewById(R.id.tv_other_money).performClick();
        View pay = tip.findViewById(R.id.btn_pay);
        TextView hint = (TextView) tip.findViewById(R.id.tv_hint);
        ((TextView) tip.findViewById(R.id.et_money)).setText("300");
        // 300 is over the answer's maxmoney of 200, so paying is blocked and the hint names the
        // limit with two decimals.
        assertFalse(pay.isEnabled());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("金额不能超过200.00元", hint.getText().toString());
        ((TextView) tip.findViewById(R.id.et_money)).setText("5.5");
        assertTrue(pay.isEnabled());
        // INVISIBLE rather than GONE means the hint keeps its space in the dialog.
        assertEquals(View.INVISIBLE, hint.getVisibility());

        pay.performClick();   // WeChat is not installed here
        assertEquals("您还没有安装该应用，请先安装", ShadowToast.getTextOfLatestToast());
        idle(300);
        // The install check stops the WeChat tip before any order is requested.
        assertEquals(before, server.requests(ADMIRE).size());

        // an Alipay tip asks for its order and goes to the billing stand-in, which answers unpaid
        server.answer(ADMIRE, "{\"status\":1,\"message\":\"\",\"data\":{\"partner\":\"2088\",\"outTradeNo\":\"R91\","
                + "\"subject\":\"打赏\",\"totalFee\":\"5.5\",\"sign\":\"c2ln\"}}");
        // Choosing Alipay before pressing pay again makes the request carry payType 2.
        tip.findViewById(R.id.rbtn_alipay).performClick();
        pay.performClick();
        idleUntil(() -> !tip.isShowing());
        // Index before is this tip's request, since the WeChat attempt added none; money keeps the
        // typed text 5.5.
        Map<String, String> sent = server.requests(ADMIRE).get(before).params;
        assertEquals("2", sent.get("payType"));
        assertEquals("5.5", sent.get("money"));
    }

    @Test
    public void aFailedAnswerShowsAReadError() {
        server.answer(VIDEO, "{\"status\":0,\"message\":\"\"}");
        // This test starts the activity itself because open() waits for the bottom bar, which
        // never shows after a failed answer.
        WeCourseDetailActivity course = start(WeCourseDetailActivity.class,
                new Intent().putExtra("id", 91).putExtra("title", "辅食添加"));
        idleUntil(() -> course.findViewById(R.id.ll_hint_view).getVisibility() == View.VISIBLE
                && course.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A status of 0 counts as a failed read, so the page and the bottom bar are hidden and
        // only the hint is left.
        assertEquals(View.GONE, course.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, course.findViewById(R.id.ll_bottom_bar).getVisibility());
    }

    /**
     * Starts course 91 and waits for the bottom bar, which appears once the video answer has been
     * applied; later checks rely on that answer being in place.
     */
    private static WeCourseDetailActivity open() {
        int before = server.requests(VIDEO).size();
        WeCourseDetailActivity course = start(WeCourseDetailActivity.class,
                new Intent().putExtra("id", 91).putExtra("title", "辅食添加"));
        idleUntil(() -> course.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        // The int extra 91 is sent to the video path as the text videoId; index before picks the
        // request made by this start.
        assertEquals("91", server.requests(VIDEO).get(before).params.get("videoId"));
        return course;
    }
}
