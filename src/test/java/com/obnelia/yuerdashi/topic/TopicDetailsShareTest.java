/*
 * Follows a topic's share flow from the article's share icon through the platform picker to the
 * Weibo compose screen. Each test logs in, clears the stored open-platform users and serves the
 * logo. A Weibo user saved through SnsUtil stands for an authorized account; without one, the
 * Weibo choice opens nothing. Weibo is tapped only after SnsShare.imageDownDone turns true. The
 * compose screen fills in title, slogan and link cut to 140 characters, shows how many remain, and
 * posts against the canned upload reply.
 */
package com.obnelia.yuerdashi.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.model.SnsUser;
import com.android.extras.sns.util.SnsUtil;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.book.WeiboShareActivity;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a topic: the platform picker, WeChat missing, QQ cancelled, and a Weibo post. */
public class TopicDetailsShareTest extends AppTest {

    /**
     * The logo is served under this path, and the share content's image points at it on the static
     * host.
     */
    private static final String LOGO = "/images/commons/ic_invite_logo.png";
    /**
     * Weibo upload endpoint; its params carry the status text and the access token.
     */
    private static final String WEIBO_POST = "/2/statuses/upload.json";
    /**
     * The same toast is expected for WeChat friends and for Moments.
     */
    private static final String NOT_INSTALLED = "您没有安装最新版本微信，请先下载并安装再使用分享功能！";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        logIn(7);
        // Clearing this preferences file drops any Weibo authorization saved in another test.
        RuntimeEnvironment.getApplication().getSharedPreferences("sns_open_user", 0).edit().clear().commit();
        // Any bytes will do; the logo's content is never inspected.
        server.answer(LOGO, "logo-bytes");
    }

    @Test
    public void aTopicIsSharedToWeiboWhileWeChatIsMissingAndQqCancels() {
        // Saves an authorized Weibo user whose token must show up in the post.
        SnsUtil.saveOpenUser(RuntimeEnvironment.getApplication(),
                new SnsUser(1, "weibo-token", "5566", 0, "小明妈妈", "", ""));
        MultiPlatformSupportShareActivity picker = openPicker();
        SnsShareContent content = (SnsShareContent) picker.getIntent().getSerializableExtra("SnsShareContent");
        assertEquals("宝宝发烧怎么办", content.getTitle());
        assertEquals("http://www.parenting.example/article.html?id=42", content.getWapUrl());
        // With no icon reported by a page script in this flow, the shared image is the logo URL.
        assertEquals("http://static.example/images/commons/ic_invite_logo.png", content.getImage());

        picker.findViewById(R.id.tv_wechat_moments).performClick();
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        // Reset so the next check can't pass on the toast just seen.
        ShadowToast.reset();
        picker.findViewById(R.id.tv_wechat).performClick();
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The QQ choice ends with no toast and the picker still open.
        picker.findViewById(R.id.tv_qq).performClick();
        idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Weibo is tapped only once the image download is done.
        idleUntil(() -> SnsShare.imageDownDone);
        picker.findViewById(R.id.tv_sina_weibo).performClick();
        WeiboShareActivity weibo = next(picker, WeiboShareActivity.class);
        // The picker finishes shortly after the compose screen opens; the idle gives that time to
        // happen.
        idle(600);
        assertTrue(picker.isFinishing());
        EditText text = (EditText) weibo.findViewById(R.id.et_share_content);
        // Title, slogan and link, joined by newlines.
        String prefilled = "宝宝发烧怎么办\n育儿大师，1分钟预约专家名医，免费学习育儿微课，让育儿更简单！\nhttp://www.parenting.example/article.html?id=42";
        assertEquals(prefilled, text.getText().toString());
        // The counter shows 140 minus the prefilled length, so a shorter text leaves a larger
        // number.
        assertEquals(String.valueOf(140 - prefilled.length()),
                ((TextView) weibo.findViewById(R.id.tv_text_num)).getText().toString());

        // Two characters fall under the minimum the toast names, so the post is refused.
        text.setText("好文");
        weibo.findViewById(R.id.btn_submit).performClick();
        assertEquals("需要大于5个字", ShadowToast.getTextOfLatestToast());

        text.setText("推荐一篇育儿好文：宝宝发烧怎么办");
        server.answer(WEIBO_POST, "{\"id\":4001}");
        weibo.findViewById(R.id.btn_submit).performClick();
        idleUntil(weibo::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // What gets posted is the edited text, not the prefilled one.
        assertEquals("推荐一篇育儿好文：宝宝发烧怎么办", lastParams(WEIBO_POST).get("status"));
        assertEquals("weibo-token", lastParams(WEIBO_POST).get("access_token"));
    }

    @Test
    public void weiboNeedsAnAuthorizationAndARefusedPostSaysSo() {
        MultiPlatformSupportShareActivity picker = openPicker();
        // With no Weibo user saved, the tap starts nothing and the picker stays open even after
        // waiting.
        picker.findViewById(R.id.tv_sina_weibo).performClick();
        idle(600);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        SnsUtil.saveOpenUser(RuntimeEnvironment.getApplication(),
                new SnsUser(1, "weibo-token", "5566", 0, "小明妈妈", "", ""));
        idleUntil(() -> SnsShare.imageDownDone);
        picker.findViewById(R.id.tv_sina_weibo).performClick();
        WeiboShareActivity weibo = next(picker, WeiboShareActivity.class);
        // A reply carrying error_code counts as a failed post; it is registered before submit is
        // tapped.
        server.answer(WEIBO_POST, "{\"error_code\":20019,\"error\":\"repeat content!\"}");
        weibo.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> "分享失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(weibo.isFinishing());
        // The screen stays open with submit enabled, so the post can be sent again.
        assertTrue(weibo.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void aLongTitleIsCutToWeibos140Characters() {
        SnsUtil.saveOpenUser(RuntimeEnvironment.getApplication(),
                new SnsUser(1, "weibo-token", "5566", 0, "小明妈妈", "", ""));
        // Long enough that title, slogan and link together exceed 140 characters.
        String title = "宝宝发烧三天不退，夜里反复惊醒哭闹，喂奶也吐，该先物理降温还是马上吃退烧药？"
                + "什么情况下必须立刻去医院急诊？听听儿科主任医师的建议和家庭护理要点";
        MultiPlatformSupportShareActivity picker = openPicker(title);
        idleUntil(() -> SnsShare.imageDownDone);
        picker.findViewById(R.id.tv_sina_weibo).performClick();
        WeiboShareActivity weibo = next(picker, WeiboShareActivity.class);
        String prefilled = title + "\n育儿大师，1分钟预约专家名医，免费学习育儿微课，让育儿更简单！\nhttp://www.parenting.example/article.html?id=42";
        // The text is cut to exactly its first 140 characters, with nothing added, and the counter
        // drops to 0.
        assertEquals(prefilled.substring(0, 140), text(weibo, R.id.et_share_content));
        assertEquals("0", text(weibo, R.id.tv_text_num));
    }

    private static MultiPlatformSupportShareActivity openPicker() {
        return openPicker("宝宝发烧怎么办");
    }

    /**
     * Opens article 42 with the given title, taps its share icon and returns the picker started
     * from it.
     */
    private static MultiPlatformSupportShareActivity openPicker(String title) {
        TopicDetailsActivity topic = start(TopicDetailsActivity.class,
                new Intent().putExtra("id", 42).putExtra("title", title));
        topic.findViewById(R.id.imgbtn_share).performClick();
        return next(topic, MultiPlatformSupportShareActivity.class);
    }
}
