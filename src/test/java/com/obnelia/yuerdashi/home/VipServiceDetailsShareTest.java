/*
 * Drives the VIP service details screen's share button against a stubbed server and checks the
 * share picker it opens. The first test answers the share-info request with a Weibo block and an
 * "other" block, follows the picker into the Weibo editor, and checks that a second share reuses
 * the texts kept in UShare's cache. The second test answers with a failing status, expects no
 * picker, and shows that a picker started without texts closes at once. The @Before step clears
 * the static share cache, the dialog flag and the stored SNS users, so each test begins with a
 * fresh fetch.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.model.SnsUser;
import com.android.extras.sns.util.SnsUtil;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultShareActivity;
import com.obnelia.yuerdashi.book.WeiboShareActivity;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.UShare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a service with the texts the server gives for each platform (UShare and its picker). */
public class VipServiceDetailsShareTest extends AppTest {

    /**
     * Endpoint whose recorded requests the tests read, both for the parameters sent and for how
     * many times it was asked.
     */
    private static final String SHARE_INFO = "/api/getShareInfo";
    private static final String NOT_INSTALLED = "您没有安装最新版本微信，请先下载并安装再使用分享功能！";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        // The cache is static. Left over from another test, it would let the first click skip the
        // request, and the one-request count at the end would no longer show anything.
        UShare.cacheInfo = null;
        logIn(7);
        // Empties the store that SnsUtil.saveOpenUser writes to, so the only open user is the one
        // a test saves itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("sns_open_user", 0).edit().clear().commit();
        // Serves the icon URL that both share blocks name, so the picker's image download can
        // finish and set SnsShare.imageDownDone.
        server.answer("/share/vip12.png", "icon-bytes");
    }

    @Test
    public void theServiceIsSharedWithEachPlatformsTexts() {
        SnsUtil.saveOpenUser(RuntimeEnvironment.getApplication(),
                new SnsUser(1, "weibo-token", "5566", 0, "小明妈妈", "", ""));
        // Only shareWeibo and shareOther are given. The QQ title asserted below comes from
        // shareOther, so a platform without its own block takes the "other" texts.
        server.answer(SHARE_INFO, "{\"status\":1,\"message\":\"\",\"data\":{"
                + "\"shareWeibo\":{\"title\":\"儿保套餐\",\"desc\":\"三甲医院专家上门\",\"link\":\"http://share.example/vip/12\",\"icon\":\"http://share.example/share/vip12.png\"},"
                + "\"shareOther\":{\"title\":\"育儿大师儿保套餐\",\"desc\":\"专家上门服务\",\"link\":\"http://share.example/vip/12?o\",\"icon\":\"http://share.example/share/vip12.png\"}}}");
        VipServiceDetailsActivity details = start(VipServiceDetailsActivity.class,
                new Intent().putExtra("id", 12).putExtra("url", "http://vip.example/12"));
        details.findViewById(R.id.imgbtn_share).performClick();
        // The share-info call is asynchronous, so the picker is started only after the answer
        // comes back.
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        // Type 30 is fixed for this screen. The id is the "id" extra the screen was started with.
        assertEquals("30", server.requests(SHARE_INFO).get(0).params.get("type"));
        assertEquals("12", server.requests(SHARE_INFO).get(0).params.get("id"));
        MultShareActivity picker = next(details, MultShareActivity.class);
        UShare.UShareBean bean = (UShare.UShareBean) picker.getIntent().getSerializableExtra("uShareBean");
        assertEquals("育儿大师儿保套餐", bean.getShareQQ().getTitle());
        assertEquals("儿保套餐", bean.getShareWeibo().getTitle());

        picker.findViewById(R.id.tv_wechat_moments).performClick();
        // Expected toast for the moments button in this environment.
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the null check below sees only what the QQ tap produced.
        ShadowToast.reset();
        picker.findViewById(R.id.tv_qq).performClick();
        idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The Weibo tap is made only after the icon download has finished.
        idleUntil(() -> SnsShare.imageDownDone);
        picker.findViewById(R.id.tv_sina_weibo).performClick();
        WeiboShareActivity weibo = next(picker, WeiboShareActivity.class);
        // The editor is prefilled with the Weibo block's title, desc and link, joined by newlines.
        assertEquals("儿保套餐\n三甲医院专家上门\nhttp://share.example/vip/12",
                ((EditText) weibo.findViewById(R.id.et_share_content)).getText().toString());

        // The texts are kept: sharing again asks the server no more.
        details.findViewById(R.id.imgbtn_share).performClick();
        assertEquals(MultShareActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.requests(SHARE_INFO).size());
    }

    @Test
    public void noShareTextsOpenNoPickerAndThePickerNeedsThem() {
        // A status of 0 means no share texts, so nothing can be put in the picker.
        server.answer(SHARE_INFO, "{\"status\":0,\"message\":\"暂无分享\"}");
        VipServiceDetailsActivity details = start(VipServiceDetailsActivity.class,
                new Intent().putExtra("id", 13).putExtra("url", "http://vip.example/13"));
        // The count is taken first so the wait below is for the request the click causes, not for
        // one the screen made while starting.
        int before = server.requests(SHARE_INFO).size();
        details.findViewById(R.id.imgbtn_share).performClick();
        idleUntil(() -> server.requests(SHARE_INFO).size() > before);
        // Extra idle time, so a picker started late would still show up before the null check.
        idle(200);
        assertNull(shadowOf(details).getNextStartedActivity());

        // Started without a "uShareBean" extra, the picker finishes straight away.
        MultShareActivity empty = start(MultShareActivity.class, new Intent());
        assertTrue(empty.isFinishing());
    }
}
