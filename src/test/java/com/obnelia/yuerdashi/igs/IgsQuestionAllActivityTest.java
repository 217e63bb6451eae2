/*
 * Robolectric tests that walk the talent questionnaire: the start page, the list of family
 * members, the question pages, and the review screen IgsQuestionListActivity that submits the
 * answers. The @Before method logs in, clears static state that outlives an activity, and
 * registers answers for share info, members, the repeat-order check and submit. The flow runs in a
 * fixed order: tv_start shows the member list, and tv_right checks the chosen member locally
 * before asking HAS_ORDER. Only after that does the first question, "2.出生时间", appear. Finishing
 * the last question opens the review, and each review row can reopen its own question. The
 * openQuestionType extra decides where leaving or submitting ends: type 1 starts the talent home
 * and the main screen, while types 2 and 0 start nothing.
 */
package com.obnelia.yuerdashi.igs;

import static com.obnelia.yuerdashi.igs.IGSServiceListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent questionnaire: the family member tested, the nine questions, the review and its submit. */
public class IgsQuestionAllActivityTest extends AppTest {

    private static final String SHARE = "/v3/ChildCareUser/GetShareInfoForHome";
    private static final String MEMBERS = "/v3/ChildCareUser/GetFamilyMemberList";
    private static final String HAS_ORDER = "/v3/ChildCareUser/GetIsHasTalentOrder";
    private static final String SUBMIT = "/v3/ChildCareUser/SubmitTalentAnswer";
    /**
     * MOM is id 11 and marked isDefault; SON is id 12 with gender 1, which the submit sends as
     * "男". A gender of 0 is refused before any request is sent.
     */
    private static final String MOM = "{\"memberId\":11,\"name\":\"妈妈\",\"gender\":2,\"birthday\":\"1988-03-02\","
            + "\"phone\":\"13800000001\",\"area\":\"北京市北京市\",\"address\":\"朝阳路1号\",\"isDefault\":true}";
    private static final String SON = "{\"memberId\":12,\"name\":\"小明\",\"gender\":1,\"birthday\":\"2015-06-01\","
            + "\"phone\":\"13800000001\",\"area\":\"北京市北京市\",\"address\":\"朝阳路1号\",\"isDefault\":false}";
    /**
     * The repeat check says no repeat, so tv_right goes straight to the questions.
     */
    private static final String NO_REPEAT = "{\"status\":1,\"message\":\"\",\"data\":{\"isRepeatOrders\":false,\"prompt\":\"\"}}";

    @Before
    public void answers() {
        logIn(7);
        EnvUtil.isShowDialog = false;
        // The city lists are cached statically, so a list left by an earlier test would make the
        // wait for them pass at once; nulling both forces a fresh load.
        IgsAreaSearchActivity.mMainlandCityDateList = null;
        IgsAreaSearchActivity.mAboradCityDateList = null;
        server.answer(SHARE, "{\"status\":1,\"message\":\"\",\"data\":{\"shareConfig\":{}}}");
        server.answer(MEMBERS, members(MOM, SON));
        server.answer(HAS_ORDER, NO_REPEAT);
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\",\"data\":{}}");
    }

    @Test
    public void aChildsAnswersAreFilledInReviewedAndSubmitted() {
        IgsQuestionAllActivity host = open(1);
        // The share button is enabled once the share answer is in, and only then is the start page
        // ready to be tapped.
        idleUntil(() -> host.findViewById(R.id.imgbtn_share).isEnabled());
        click(host, R.id.tv_start);
        // The member list view only exists after the start tap, hence the null check before its
        // visibility.
        idleUntil(() -> host.findViewById(R.id.listview) != null && host.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // A member row shows the name and phone joined by two spaces.
        assertEquals("妈妈  13800000001", text(adapterRow(host, 0), R.id.tv_info));
        tap(host, 1);
        click(host, R.id.tv_right);
        idleUntil(() -> host.findViewById(R.id.ll_options) != null);
        // The check carries the order id from the intent, 501, and the tapped member's id and
        // name.
        Map<String, String> asked = lastParams(HAS_ORDER);
        assertEquals("501", asked.get("orderId"));
        assertEquals("12", asked.get("babyId"));
        assertEquals("小明", asked.get("detectionName"));

        // 2. birth time: "next" waits for a time from the picker
        assertEquals("2.出生时间", text(host, R.id.tv_question_title));
        // "Next" stays disabled until a time is set; option 2 opens the wheel picker.
        assertFalse(host.findViewById(R.id.tv_next).isEnabled());
        options(host).getChildAt(2).performClick();
        ((WheelView) host.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) host.findViewById(R.id.min)).setCurrentItem(30);
        click(host, R.id.btn_sure);
        // Hour 8 and minute 30 come out zero-padded as "08:30".
        assertEquals("08:30", text(host, R.id.time_current));
        nextQuestion(host, "3.血型");
        choose(host, 3);
        nextQuestion(host, "4.是否为双胞胎,三胞胎,四胞胎");

        // 4. twins: a rank, and for a younger twin the gap to the eldest
        choose(host, 1);
        nextQuestion(host, "4.是否为双胞胎,三胞胎,四胞胎");
        assertEquals("请选择对应的排行", ShadowToast.getTextOfLatestToast());
        options(host).findViewById(R.id.ll_comment_info).performClick();
        click(host, R.id.tv_births_2);
        nextQuestion(host, "4.是否为双胞胎,三胞胎,四胞胎");
        assertEquals("请输入与老大的出生时间差", ShadowToast.getTextOfLatestToast());
        type(host, R.id.tv_name_difference, "5");
        nextQuestion(host, "5.出生地是否在中国大陆地区");

        // 5. born in the mainland: the city comes from the city search
        nextQuestion(host, "5.出生地是否在中国大陆地区");
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // The city search can only be used once the mainland list has been loaded into its static
        // field.
        idleUntil(() -> IgsAreaSearchActivity.mMainlandCityDateList != null);
        idle(300);
        options(host).findViewById(R.id.ll_comment_info).performClick();
        IgsAreaSearchActivity cities = next(host, IgsAreaSearchActivity.class);
        assertEquals(0, cities.getIntent().getIntExtra("cityType", -1));
        // The filter is typed and the first match picked; the city screen finishes, and
        // returnResult delivers its result so the host shows "深圳市".
        type(cities, R.id.filter_edit, "深圳");
        ListView found = (ListView) cities.findViewById(R.id.country_lvcountry);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(cities.isFinishing());
        returnResult(cities, host);
        assertEquals("深圳市", text(host, R.id.tv_title_level));
        // Questions 6, 8 and 9 are passed without a choice; the submit shows their defaults "否",
        // "自己动手做" and "城市".
        nextQuestion(host, "6.是否有以下疾病:(1)发展延缓、(2)自闭症、(3)过动儿、(4)学习障碍");
        nextQuestion(host, "7.母亲产前或产中特殊问题或者现象[复选]");
        choose(host, 2);
        nextQuestion(host, "8.遇到有趣好奇的事物,比较喜欢...");
        nextQuestion(host, "9.受测人成长环境");
        nextQuestion(host, "10.受测人本人的教育程度");
        choose(host, 2);
        // "Next" on the last question closes the host and opens the review.
        click(host, R.id.tv_next);
        assertTrue(host.isFinishing());

        IgsQuestionListActivity review = next(host, IgsQuestionListActivity.class);
        assertEquals("受测姓名: 小明", text(adapterRow(review, 0), R.id.tv_bady_name));
        // The mainland row shows the answer and the city on two lines.
        assertEquals("是\n深圳市", answer(review, 4));
        assertEquals("自然产/催生", answer(review, 6));

        // A row's edit opens that question alone and brings the new answer back.
        adapterRow(review, 2).findViewById(R.id.tv_edit).performClick();
        IgsQuestionAllActivity edit = next(review, IgsQuestionAllActivity.class);
        idleUntil(() -> edit.findViewById(R.id.ll_options) != null);
        assertEquals("3.血型", text(edit, R.id.tv_question_title));
        choose(edit, 1);
        click(edit, R.id.tv_edit_data);
        assertTrue(edit.isFinishing());
        returnResult(edit, review);
        assertEquals("B", answer(review, 2));

        click(review, R.id.tv_submit);
        idleUntil(review::isFinishing);
        Map<String, String> sent = lastParams(SUBMIT);
        assertEquals("501", sent.get("IGSOrderId"));
        assertEquals("1", sent.get("detectionIGSType"));
        assertEquals("1", sent.get("level"));
        assertEquals("12", sent.get("babyId"));
        assertEquals("小明", sent.get("detectionName"));
        assertEquals("男", sent.get("detectionGender"));
        assertEquals("2015-06-01", sent.get("detectionBirthday"));
        assertEquals("08:30", sent.get("detectionBirthdayTime"));
        assertEquals("B", sent.get("detectionBloodType"));
        assertEquals("是,为双胞胎", sent.get("detectionTwins"));
        assertEquals("老二", sent.get("reproductive"));
        assertEquals("5", sent.get("intervalTime"));
        assertEquals("是", sent.get("detectionIsMainland"));
        assertEquals("4", sent.get("cityId"));
        assertEquals("否", sent.get("detectionIsDisease"));
        assertEquals("自然产/催生", sent.get("detectionChildbirthProblem"));
        assertEquals("自己动手做", sent.get("detectionOther"));
        assertEquals("城市", sent.get("growth"));
        assertEquals("本科/大专", sent.get("education"));
        assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
        // Opened from the free trial, it ends on the talent-test home.
        assertEquals(Arrays.asList(IGSHomeActivity.class.getName(), MainActivity.class.getName()), started(review));
    }

    @Test
    public void theTestedMemberMustBeChosenWithAGenderAndARepeatIsConfirmed() {
        // The son with gender 0 is the only member, so both refusals happen locally and the
        // request count stays the same.
        server.answer(MEMBERS, members(SON.replace("\"gender\":1", "\"gender\":0")));
        IgsQuestionAllActivity host = open(2);
        click(host, R.id.tv_start);
        idleUntil(() -> host.findViewById(R.id.listview) != null && host.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        int asks = server.requests(HAS_ORDER).size();
        click(host, R.id.tv_right);
        assertEquals("请选择家庭成员", ShadowToast.getTextOfLatestToast());
        tap(host, 0);
        click(host, R.id.tv_right);
        assertEquals("请填写家庭成员的性别", ShadowToast.getTextOfLatestToast());
        assertEquals(asks, server.requests(HAS_ORDER).size());

        server.answer(MEMBERS, members(MOM, SON));
        // No member is tapped here, yet babyId 11 is sent, so the member marked isDefault is
        // preselected.
        IgsQuestionAllActivity again = open(2);
        click(again, R.id.tv_start);
        idleUntil(() -> again.findViewById(R.id.listview) != null && again.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // A status 0 answer only shows its message, and the page stays on the member list.
        server.answer(HAS_ORDER, "{\"status\":0,\"message\":\"订单不存在\"}");
        click(again, R.id.tv_right);
        idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", lastParams(HAS_ORDER).get("babyId"));

        // A repeat order asks for confirmation with the server's prompt, and the positive button
        // continues to the first question.
        server.answer(HAS_ORDER, "{\"status\":1,\"message\":\"\",\"data\":{\"isRepeatOrders\":true,\"prompt\":\"妈妈已做过检测，是否继续？\"}}");
        click(again, R.id.tv_right);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("妈妈已做过检测，是否继续？", ((TextView) repeat.findViewById(R.id.message)).getText().toString());
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> again.findViewById(R.id.ll_options) != null);
        assertEquals("2.出生时间", text(again, R.id.tv_question_title));
    }

    @Test
    public void leavingAsksFirstAndReturnsWhereTheQuestionnaireWasOpened() {
        IgsQuestionAllActivity fromHome = open(1);
        // Back asks before leaving, and "依然退出" leaves. Opened from the home page (1), leaving
        // starts the talent home and the main screen.
        fromHome.onBackPressed();
        leave();
        assertTrue(fromHome.isFinishing());
        assertEquals(Arrays.asList(IGSHomeActivity.class.getName(), MainActivity.class.getName()), started(fromHome));

        // Opened from the report list (2) it simply closes, from whichever step.
        IgsQuestionAllActivity fromReports = open(2);
        click(fromReports, R.id.tv_start);
        idleUntil(() -> fromReports.findViewById(R.id.listview) != null);
        fromReports.onBackPressed();
        leave();
        assertTrue(fromReports.isFinishing());
        assertEquals(null, shadowOf(fromReports).getNextStartedActivity());
    }

    @Test
    public void theReviewSaysWhyTheServerRefusesAndAnEditCanBeLeftUnchanged() {
        // The answers are built directly and handed to the review as "mDetection", with open type
        // 0, skipping the question pages.
        com.obnelia.yuerdashi.model2.Detection answers = new com.obnelia.yuerdashi.model2.Detection();
        answers.setIGSOrderId(501);
        answers.setDetectionName("小明");
        // The birth time keeps its range text here, but the submit below sends only "晚子", the part
        // before the bracketed range.
        answers.setDetectionBirthdayTime("晚子 (23:00-23:59)");
        answers.setDetectionChildbirthProblem("剖腹产");
        IgsQuestionListActivity review = start(IgsQuestionListActivity.class,
                new Intent().putExtra("mDetection", answers).putExtra("openQuestionType", 0));

        // Unticking the only childbirth answer can't be confirmed.
        adapterRow(review, 6).findViewById(R.id.tv_edit).performClick();
        IgsQuestionAllActivity edit = next(review, IgsQuestionAllActivity.class);
        idleUntil(() -> edit.findViewById(R.id.ll_options) != null);
        // Option 1 unticks the only childbirth answer, so confirming is refused and the edit stays
        // open; back then closes it without changes.
        choose(edit, 1);
        click(edit, R.id.tv_edit_data);
        assertEquals("请选择对应的选项", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        // A refused submit shows the server's message and leaves the review open so it can be sent
        // again.
        server.answer(SUBMIT, "{\"status\":0,\"message\":\"订单已关闭\"}");
        click(review, R.id.tv_submit);
        idleUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("晚子", lastParams(SUBMIT).get("detectionBirthdayTime"));
        assertFalse(review.isFinishing());

        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\",\"data\":{}}");
        click(review, R.id.tv_submit);
        idleUntil(review::isFinishing);
        // With open type 0 a successful submit just closes the review and starts no other screen.
        assertEquals(null, shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void aFailedRefreshKeepsLoadingTheMembersAfterThoseShown() {
        // Page 0 of three holds MOM, and each load more adds one member.
        server.answer(MEMBERS, memberPage(0, MOM));
        IgsQuestionAllActivity host = open(1);
        click(host, R.id.tv_start);
        idleUntil(() -> host.findViewById(R.id.listview) != null && host.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.listview);
        server.answer(MEMBERS, memberPage(1, SON));
        loadMore(list);
        assertEquals("1", lastParams(MEMBERS).get("page"));

        failedRefresh(list);
        // SON, loaded on page 1, must still be at index 1 after the failed refresh.
        assertEquals("小明  13800000001", text(adapterRow(list, 1), R.id.tv_info));
        server.answer(MEMBERS, memberPage(2, MOM));
        loadMore(list);
        assertEquals("2", lastParams(MEMBERS).get("page"));
    }

    private static IgsQuestionAllActivity open(int openedBy) {
        // Order 501, type 1 and level 1 are the values the submit test expects back; openedBy
        // becomes openQuestionType.
        Intent intent = new Intent().putExtra("IGSOrderId", 501).putExtra("detectionIGSType", 1).putExtra("level", 1)
                .putExtra("openQuestionType", openedBy);
        IgsQuestionAllActivity host = start(IgsQuestionAllActivity.class, intent);
        // The start page is built after the activity starts, so the wait is for tv_start to exist.
        idleUntil(() -> host.findViewById(R.id.tv_start) != null);
        return host;
    }

    /** Taps "依然退出" in the leave prompt. */
    private static void leave() {
        // The prompt's message is checked first, so a different dialog fails here rather than
        // being dismissed.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("天赋检测问题还没填写完毕,是否要离开此页面",
                ((TextView) prompt.findViewById(R.id.nifty_message)).getText().toString());
        prompt.findViewById(R.id.nifty_button1).performClick();
        // The short idle lets the exit take effect before the caller checks isFinishing.
        idle(100);
    }

    /** The screens this one started, by class name, sorted. */
    private static List<String> started(Activity screen) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a later call gets null.
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            names.add(i.getComponent().getClassName());
        }
        Collections.sort(names);
        return names;
    }

    private static ViewGroup options(Activity host) {
        return (ViewGroup) host.findViewById(R.id.ll_options);
    }

    private static void choose(Activity host, int option) {
        // Options are the children of ll_options by position, so the indexes depend on the order
        // of the question's options.
        options(host).getChildAt(option).performClick();
    }

    private static void nextQuestion(Activity host, String expectedTitle) {
        click(host, R.id.tv_next);
        // The title is checked after the click, so passing the current title asserts that "next"
        // refused to move on.
        assertEquals(expectedTitle, text(host, R.id.tv_question_title));
    }

    private static String answer(Activity review, int row) {
        return text(adapterRow(review, row), R.id.tv_answer);
    }

    private static String members(String... members) {
        // A single page, page 0 of 1, so no more members can be loaded.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[" + String.join(",", members) + "]}}";
    }

    /** This page of three, holding one member. */
    private static String memberPage(int page, String member) {
        // The page fields are swapped by text replacement, which depends on members() writing
        // exactly "page":0,"totalPage":1; any other spelling would leave the body unchanged.
        return members(member).replace("\"page\":0,\"totalPage\":1", "\"page\":" + page + ",\"totalPage\":3");
    }
}
