/*
 * Tests rating a finished consult. The first test opens the rating screen from the details of a
 * state-4 order and loads impression tags. It picks one tag and adds a custom one through a
 * dialog. It sets the four ratings, checking that submit is refused until all four are set, then
 * checks the sent parameters and that the details load again. The second test starts with a failed
 * tag load and retries from the hint view. It checks that a refused rating keeps the screen open
 * and sends an empty tag array.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating a finished consult: four scores, a comment and impression tags. */
public class UserEvaluationActivityTest extends AppTest {

    /**
     * Path that supplies the tags shown on the rating screen.
     */
    private static final String TAGS = pathOf(UserInterface.GET_EXPERT_IMPRESSIONS);
    /**
     * Path the rating is submitted to.
     */
    private static final String SUBMIT = pathOf(UserInterface.SUBMIT_VALUATION);
    /**
     * Two tags whose order must match the first children of the tag group.
     */
    private static final String TAG_LIST = "{\"status\":1,\"message\":\"\",\"data\":[{\"tagId\":1,\"tagName\":\"耐心\"},"
            + "{\"tagId\":2,\"tagName\":\"专业\"}]}";

    @Test
    public void aFinishedConsultIsRatedWithScoresACommentAndTags() throws Exception {
        // orderState 4 shows the button bar, and its confirm button opens the rating screen.
        server.answer(CommonOrderDetailsActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":421,"
                + "\"orderState\":4,\"orderStateText\":\"待评价\",\"consultType\":19,\"multiTitle\":\"儿科团队\",\"goodsPrice\":30}}");
        server.answer(TAGS, TAG_LIST);
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\"}");
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", 421));
        idleUntil(() -> details.findViewById(R.id.rl_button_bar).getVisibility() == View.VISIBLE);
        click(details, R.id.btn_confirm);
        // Kept to hand the rating screen's result back to the details screen at the end.
        Intent asked = shadowOf(details).peekNextStartedActivity();
        UserEvaluationActivity rate = next(details, UserEvaluationActivity.class);
        idleUntil(() -> rate.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("评价", text(rate.findViewById(R.id.tv_title)));
        ViewGroup tags = (ViewGroup) rate.findViewById(R.id.vg_tags);
        // Loaded tags fill the group in reply order, starting at child 0.
        assertEquals("耐心", text(tags.getChildAt(0)));
        assertEquals("专业", text(tags.getChildAt(1)));

        // pick a tag and add one of the user's own
        tags.getChildAt(0).performClick();
        // Child 2, after the two loaded tags, is the entry that opens the add-tag dialog.
        tags.getChildAt(2).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The confirm button stays disabled while the tag name is empty.
        assertFalse(add.findViewById(R.id.btn_sure).isEnabled());
        ((TextView) add.findViewById(R.id.et_tag_name)).setText(" 回复快 ");
        // The name is added without its surrounding spaces, at index 2 before the add entry.
        add.findViewById(R.id.btn_sure).performClick();
        assertEquals("回复快", text(tags.getChildAt(2)));

        rating(rate, R.id.rb_advice, 5);
        rating(rate, R.id.rb_service_attitude, 4);
        rating(rate, R.id.rb_on_time, 5);
        // Submit stays disabled until the comment is typed.
        assertFalse(rate.findViewById(R.id.btn_text).isEnabled());
        type(rate, R.id.et_evaluation, "  医生很耐心  ");
        // With three of the four ratings set, submit is refused locally with a toast.
        click(rate, R.id.btn_text);
        assertEquals("请对各服务项进行评分", ShadowToast.getTextOfLatestToast());
        rating(rate, R.id.rb_helpful, 3);
        click(rate, R.id.btn_text);
        idleUntil(rate::isFinishing);
        Map<String, String> sent = lastParams(SUBMIT);
        assertEquals("421", sent.get("orderId"));
        assertEquals("医生很耐心", sent.get("evaluationContent"));
        // Ratings are sent as float text, so 5 stars becomes "5.0".
        assertEquals("5.0", sent.get("opinionScore"));
        assertEquals("4.0", sent.get("attitudeScore"));
        assertEquals("5.0", sent.get("whetheronTime"));
        assertEquals("3.0", sent.get("whethertoelp"));
        // Tags go out as a JSON array of {id, text}. A loaded tag keeps its tagId (1), and the
        // custom tag is sent with id 0.
        JSONArray chosen = new JSONArray(sent.get("tags"));
        assertEquals(2, chosen.length());
        assertEquals(1, chosen.getJSONObject(0).getInt("id"));
        assertEquals("耐心", chosen.getJSONObject(0).getString("text"));
        assertEquals(0, chosen.getJSONObject(1).getInt("id"));
        assertEquals("回复快", chosen.getJSONObject(1).getString("text"));
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // Counting detail loads first proves that the RESULT_OK handed back below starts another
        // load.
        int loads = server.requests(CommonOrderDetailsActivityTest.DETAILS).size();
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, null);
        idleUntil(() -> server.requests(CommonOrderDetailsActivityTest.DETAILS).size() > loads);
    }

    @Test
    public void tagsThatDoNotLoadOfferToRetryAndARefusedRatingStays() {
        // With no reply the tag request fails, which should put the retry text in the hint view.
        server.answer(TAGS, null);
        UserEvaluationActivity rate = start(UserEvaluationActivity.class, new Intent().putExtra("orderId", "422"));
        idleUntil(() -> "网络不给力，点击重新加载".equals(text(rate.findViewById(R.id.tv_hint))));
        // Submit is hidden while the tags have not loaded.
        assertEquals(View.GONE, rate.findViewById(R.id.btn_text).getVisibility());

        server.answer(TAGS, TAG_LIST);
        server.answer(SUBMIT, "{\"status\":0,\"message\":\"该订单已评价\"}");
        // Tapping the hint view requests the tags again, now answered with TAG_LIST.
        click(rate, R.id.ll_hint_view);
        idleUntil(() -> rate.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.rb_advice, R.id.rb_service_attitude, R.id.rb_on_time, R.id.rb_helpful}) {
            rating(rate, id, 5);
        }
        type(rate, R.id.et_evaluation, "很好");
        click(rate, R.id.btn_text);
        idleUntil(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // With no tag chosen, the tags parameter is an empty JSON array.
        assertEquals("[]", lastParams(SUBMIT).get("tags"));
        assertTrue(!rate.isFinishing());
    }

    /**
     * Sets a rating bar's float rating from a whole number of stars.
     */
    private static void rating(Activity screen, int id, int stars) {
        ((RatingBar) screen.findViewById(id)).setRating(stars);
    }
}
