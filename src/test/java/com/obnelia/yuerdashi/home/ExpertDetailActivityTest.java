/*
 * Tests the expert and non-expert profile screens against canned answers. Before each test, the
 * detail, collect and uncollect endpoints answer with success, and a test overrides an answer for
 * failures. open() starts a screen with id 11 and waits until its content shows. The tests check
 * the formatted fields, that repeated taps toggle between the collect and uncollect requests, the
 * share intent, the result set on leaving, and the retry path after a failed load.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.extras.sns.model.SnsShareContent;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An expert's profile: what it shows, collecting the expert and sharing the page. */
public class ExpertDetailActivityTest extends AppTest {

    /**
     * The paths are matched as written, including their letter case.
     */
    private static final String DETAIL = "/v3/childcareuser/getexpertdetail";
    private static final String COLLECT = "/v3/ChildCareUser/CollectExpert";
    private static final String UNCOLLECT = "/v3/ChildCareUser/DeteleMycollectionExperts";
    /**
     * In this profile, phone consults are off, there is one evaluation, and there is an H5 link.
     * It is kept as a constant so the retry test can answer with it again.
     */
    private static final String EXPERT = "{\"status\":1,\"message\":\"\",\"data\":{\"expertId\":11,\"expertName\":\"王医生\","
            + "\"position\":\"主任医师\",\"department\":\"儿科\",\"hospital\":\"市儿童医院\",\"workTime\":20,\"isExpert\":true,"
            + "\"consulted\":128,\"score\":4.5,\"goodAtList\":[\"发热\",\"咳嗽\"],\"expertIntroduce\":\"从事儿科临床工作二十年。\","
            + "\"faceConsult\":1,\"faceConsultCost\":50,\"picConsult\":1,\"picConsultCost\":20,\"phoneConsult\":0,"
            + "\"expertH5Url\":\"http://h5.example/expert/11\",\"userEvaluateNum\":1,\"userEvaluate\":[{\"userName\":\"小明妈妈\","
            + "\"userStarLevel\":5,\"evaluateInfo\":\"很耐心\",\"evaluateTime\":\"2024-05-01 10:00\",\"isReply\":true,\"replyInfo\":\"谢谢\"}]}}";

    @Before
    public void reset() {
        server.answer(DETAIL, EXPERT);
        server.answer(COLLECT, "{\"status\":1,\"message\":\"\"}");
        server.answer(UNCOLLECT, "{\"status\":1,\"message\":\"\"}");
    }

    @Test
    public void theProfileShowsTheExpertWhoCanBeCollectedUncollectedAndShared() {
        logIn(7);
        ExpertDetailActivity detail = open(ExpertDetailActivity.class);
        assertEquals("11", lastParams(DETAIL).get("expertId"));
        assertEquals("王医生", text(detail, R.id.tv_username));
        // workTime 20 becomes "从医20年".
        assertEquals("从医20年", text(detail, R.id.tv_job_age));
        assertEquals("咨询量：128", text(detail, R.id.tv_consulted_num));
        assertEquals("4.5分", text(detail, R.id.tv_score));
        // Prices show two decimals and the unit of the consult type.
        assertEquals("￥50.00/15分钟", text(detail, R.id.tv_meet_price));
        assertEquals("￥20.00/次", text(detail, R.id.tv_teletext_price));
        // phone consults are not open: the invite entry shows instead
        assertEquals(View.GONE, detail.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_phone).getVisibility());
        // The goodAt entries are joined with "、".
        assertEquals("发热、咳嗽", text(detail, R.id.tv_good_at));
        assertEquals("用户评价(1)", text(detail, R.id.tv_evaluation));
        ListView evaluations = (ListView) detail.findViewById(R.id.lv_evaluation);
        assertEquals("很耐心", ((TextView) evaluations.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // With the single evaluation shown, the entry to all evaluations stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_all_evaluation).getVisibility());

        // The first tap collects, and the next tap on the same button uncollects through a
        // different endpoint.
        click(detail, R.id.imgbtn_collect);
        idleUntil(() -> "收藏专家成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", lastParams(COLLECT).get("expertId"));
        // After collecting, the button shows the collected icon.
        assertEquals(R.mipmap.ic_collected, shadowOf(((ImageButton) detail.findViewById(R.id.imgbtn_collect)).getDrawable()).getCreatedFromResId());

        click(detail, R.id.imgbtn_collect);
        idleUntil(() -> "取消收藏专家成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", lastParams(UNCOLLECT).get("expertId"));

        click(detail, R.id.imgbtn_share);
        // Sharing opens the share screen with an SnsShareContent extra carrying the profile's H5
        // link and text naming the expert.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(MultiPlatformSupportShareActivity.class.getName(), share.getComponent().getClassName());
        SnsShareContent content = (SnsShareContent) share.getSerializableExtra("SnsShareContent");
        assertEquals("http://h5.example/expert/11", content.getUrl());
        assertTrue(content.getContent().contains("王医生"));

        // back from the title bar tells the caller that the collection changed
        click(detail, R.id.imgbtn_back);
        assertTrue(detail.isFinishing());
        // RESULT_OK is set when leaving through the title bar back button.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void collectingNeedsALoginAndAFailedCollectSaysSo() {
        ExpertDetailActivity detail = open(ExpertDetailActivity.class);
        // The collect request count before the tap shows that no request goes out without a login.
        int sent = server.requests(COLLECT).size();
        click(detail, R.id.imgbtn_collect);
        next(detail, LoginActivity.class);
        assertEquals(sent, server.requests(COLLECT).size());

        logIn(7);
        // A status of 0 makes the collect fail, which shows the failure toast.
        server.answer(COLLECT, "{\"status\":0,\"message\":\"系统繁忙\"}");
        click(detail, R.id.imgbtn_collect);
        idleUntil(() -> "收藏专家失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // the button takes taps again
        assertTrue(detail.findViewById(R.id.imgbtn_collect).isClickable());
    }

    @Test
    public void aProfileThatDoesNotLoadOffersToRetry() {
        // A status of 0 on the detail request leaves the content hidden, shows a retry hint and
        // disables sharing.
        server.answer(DETAIL, "{\"status\":0,\"message\":\"专家不存在\"}");
        ExpertDetailActivity detail = start(ExpertDetailActivity.class, new Intent().putExtra("id", 11));
        idleUntil(() -> "网络不给力，点击重新加载".equals(text(detail, R.id.tv_hint)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_content).getVisibility());
        assertFalse(detail.findViewById(R.id.imgbtn_share).isEnabled());

        server.answer(DETAIL, EXPERT);
        // Tapping the hint sends the detail request again.
        click(detail, R.id.ll_hint_view);
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("王医生", text(detail, R.id.tv_username));
    }

    @Test
    public void aNonExpertProfileShowsItsPricesAndCollects() {
        // A non-expert answer with the signature field, face and phone costs, and picture consults
        // off.
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"expertId\":11,\"expertName\":\"李老师\","
                + "\"position\":\"营养师\",\"sign\":\"科学喂养\",\"isExpert\":false,\"faceConsult\":1,\"faceConsultCost\":80,"
                + "\"picConsult\":0,\"phoneConsult\":1,\"phoneConsultCost\":30}}");
        logIn(7);
        NonExpertDetailActivity detail = open(NonExpertDetailActivity.class);
        assertEquals("李老师", text(detail, R.id.tv_username));
        assertEquals("科学喂养", text(detail, R.id.tv_signatures));
        // Non-expert prices show without a unit suffix.
        assertEquals("￥80.00", text(detail, R.id.tv_meet_price));
        assertEquals("￥30.00", text(detail, R.id.tv_phone_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_teletext).getVisibility());

        click(detail, R.id.imgbtn_collect);
        idleUntil(() -> "收藏专家成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", lastParams(COLLECT).get("expertId"));
    }

    /**
     * Works for both profile screens, since both have the ll_content view that turns visible once
     * loaded.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T detail = start(screen, new Intent().putExtra("id", 11));
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return detail;
    }
}
