/*
 * Drives the mini-course comment screens through Robolectric against canned server answers. Each
 * test checks what the screens show and which parameters they post. Every test starts logged in,
 * with the two-comment page already set as the answer to the comment-list path. It then opens a
 * screen with start or next and waits with idleUntil for the asynchronous load before asserting.
 * The open helper adds the window-focus event that this screen's load follows. The helpers reply,
 * back and lessonPage read reply lines, press Back and build paged lesson answers on top of the
 * AppTest helpers.
 */
package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments of a mini-course: reading them, liking one, replying and writing a new one. */
public class CommentListNewActivityTest extends AppTest {

    /**
     * Paths of the server calls these screens make. Tests set an answer per path with
     * server.answer and read back what was posted with lastParams or server.requests.
     */
    private static final String VIDEO = "/v3/ChildCareUser/GetMiniCourseVideoFilePath";
    private static final String LIST = "/v3/ChildCareUser/GetMCCommentList";
    private static final String COURSE_LIST = "/v3/ChildCareUser/CommentDetail";
    private static final String PRAISE = "/v3/ChildCareUser/CommentZan";
    private static final String SUBMIT = "/v3/ChildCareUser/SubmitMCComment";
    private static final String LESSON_COMMENTS = "/v3/ChildCareUser/GetLessonCommentList";

    /**
     * Page 0 of 1 with two comments. Comment 11 has 9 likes and two replies, and only the second
     * reply names a recipient in "to". Comment 21 has no replies, 12345 likes and like already
     * true. The expected rows, reply lines and like counts below all come from this data.
     */
    private static final String TWO_COMMENTS = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
            + "{\"commentId\":11,\"username\":\"李妈妈\",\"content\":\"宝宝总是夜醒怎么办\",\"commentTime\":\"10:20\",\"likeNum\":9,\"like\":false,"
            + "\"commentList\":[{\"commentId\":12,\"from\":\"张医生\",\"to\":\"\",\"content\":\"先规律作息\"},"
            + "{\"commentId\":13,\"from\":\"王爸爸\",\"to\":\"张医生\",\"content\":\"有用\"}]},"
            + "{\"commentId\":21,\"username\":\"赵妈妈\",\"content\":\"讲得真好\",\"commentTime\":\"09:00\",\"likeNum\":12345,\"like\":true}]}}";

    @Before
    public void logIn() {
        EnvUtil.isShowDialog = false;
        // logIn(5) from AppTest leaves an account logged in; liking, replying and the
        // expired-login checks below all start from that state.
        logIn(5);
        // Tests that load by course, by video id alone or by lesson set their own answers for
        // other paths or replace this one.
        server.answer(LIST, TWO_COMMENTS);
    }

    @Test
    public void theCommentsShowAndTakeALikeAReplyAndANewComment() {
        // The course detail answer; the wait below takes the bottom bar turning visible as the
        // sign that it has been handled.
        server.answer(VIDEO, "{\"status\":1,\"message\":\"\",\"data\":{\"url\":\"http://video.parenting.example/91.mp4\","
                + "\"videoUrl\":\"http://m.parenting.example/course/91\",\"videoCommentNum\":3}}");
        // A successful like answer, used by the tap on the first row further down.
        server.answer(PRAISE, "{\"status\":1,\"message\":\"\"}");
        // The course is opened with id 91, which later shows up as videoId in both the list
        // request and the submit request.
        WeCourseDetailActivity course = start(WeCourseDetailActivity.class,
                new Intent().putExtra("id", 91).putExtra("title", "宝宝睡眠"));
        idleUntil(() -> course.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        // Tapping the like count on the course opens the comment list; next picks up the started
        // screen and open waits until both rows are built.
        click(course, R.id.tv_like_num);
        CommentListNewActivity comments = open(next(course, CommentListNewActivity.class));
        ListView list = comments.findViewById(R.id.listview);

        assertEquals("全部评论", text(comments, R.id.tv_title));
        // The course id reaches the list request as videoId, and the first load asks for page 0.
        assertEquals("91", lastParams(LIST).get("videoId"));
        assertEquals("0", lastParams(LIST).get("page"));
        assertEquals("李妈妈", text(row(list, 0), R.id.tv_username));
        assertEquals("9", text(row(list, 0), R.id.tv_admire));
        // A reply without a recipient renders as "from: content"; one with a recipient renders as
        // "from回复to: content", as the two replies of comment 11 show.
        assertEquals("张医生: 先规律作息", reply(row(list, 0), 0));
        assertEquals("王爸爸回复张医生: 有用", reply(row(list, 0), 1));
        // 12345 likes are shown in units of ten thousand with two decimals: 12345 / 10000 =
        // 1.2345, shown as "1.23万".
        assertEquals("1.23万", text(row(list, 1), R.id.tv_admire));
        // A comment with no replies hides its reply container altogether.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_reply_container).getVisibility());

        // Liking comment 11 posts its id; on success the shown count goes from 9 to 10 and a toast
        // confirms it.
        row(list, 0).findViewById(R.id.ll_admire_layout).performClick();
        idleUntil(() -> "10".equals(text(row(list, 0), R.id.tv_admire)));
        assertEquals("11", lastParams(PRAISE).get("commentId"));
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());

        // A reply to the comment that has none yet: its replies come back in the answer.
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"commentId\":22,\"from\":\"我\",\"to\":\"\",\"content\":\"同感\"}]}}");
        // Tapping a row starts a reply to that comment: the hint names its author, and Send stays
        // disabled while the box is empty.
        row(list, 1).findViewById(R.id.rl_comment_item).performClick();
        EditText input = comments.findViewById(R.id.et_comment);
        assertEquals("回复赵妈妈:", input.getHint().toString());
        assertFalse(comments.findViewById(R.id.tv_send).isEnabled());
        // The padded input " 同感 " is trimmed before posting, as the sent content "同感" below shows.
        type(comments, R.id.et_comment, " 同感 ");
        click(comments, R.id.tv_send);
        // The answer's list becomes the second row's replies, so its container turns visible
        // without reloading the list.
        idleUntil(() -> row(list, 1).findViewById(R.id.ll_reply_container).getVisibility() == View.VISIBLE);
        assertEquals("我: 同感", reply(row(list, 1), 0));
        Map<String, String> sent = lastParams(SUBMIT);
        assertEquals("同感", sent.get("content"));
        // A reply carries the parent's commentId 21 along with the video id; afterwards the box is
        // emptied and the hint returns to "写评论".
        assertEquals("21", sent.get("commentId"));
        assertEquals("91", sent.get("videoId"));
        assertEquals("写评论", input.getHint().toString());
        assertEquals("", input.getText().toString());

        // Then a comment of its own, which reloads the list.
        int loads = server.requests(LIST).size();
        // A plain success answer with no data, which is all a new top-level comment gets.
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\"}");
        type(comments, R.id.et_comment, "很实用");
        click(comments, R.id.tv_send);
        idleUntil(() -> server.requests(LIST).size() > loads);
        assertEquals("很实用", lastParams(SUBMIT).get("content"));
        // A new comment is posted without commentId, which is what separates it from a reply.
        assertNull(lastParams(SUBMIT).get("commentId"));

        // Back first leaves a started reply, then the screen.
        row(list, 0).findViewById(R.id.rl_comment_item).performClick();
        // The first Back only cancels the reply started on row 0, restoring the default hint; the
        // second Back finishes the screen.
        back(comments);
        assertEquals("写评论", input.getHint().toString());
        assertFalse(comments.isFinishing());
        back(comments);
        assertTrue(comments.isFinishing());
    }

    @Test
    public void aCourseThreadLoadsByCourseAndUserAndLeadsToTheCourse() {
        // Opened with courseId and userId instead of a video id, the screen loads from
        // CommentDetail with courseId and comUserId, and takes its title from the intent.
        server.answer(COURSE_LIST, TWO_COMMENTS);
        server.answer(SUBMIT, "{\"status\":1,\"message\":\"\"}");
        CommentListNewActivity comments = open(start(CommentListNewActivity.class, new Intent()
                .putExtra("title", "宝宝睡眠").putExtra("courseId", 502).putExtra("userId", 32)));
        assertEquals("502", lastParams(COURSE_LIST).get("courseId"));
        assertEquals("32", lastParams(COURSE_LIST).get("comUserId"));
        assertEquals("宝宝睡眠", text(comments, R.id.tv_title));

        type(comments, R.id.et_comment, "谢谢分享");
        click(comments, R.id.tv_send);
        // No list change marks this send, so the wait checks the request content instead; the
        // course id 502 is posted as videoId.
        idleUntil(() -> !server.requests(SUBMIT).isEmpty() && "谢谢分享".equals(lastParams(SUBMIT).get("content")));
        assertEquals("502", lastParams(SUBMIT).get("videoId"));

        // In course mode the right icon is shown and opens the course detail, passing courseId 502
        // as id together with the title.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.iv_right).getVisibility());
        click(comments, R.id.iv_right);
        Intent course = shadowOf(comments).getNextStartedActivity();
        assertEquals(WeCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(502, course.getIntExtra("id", 0));
        assertEquals("宝宝睡眠", course.getStringExtra("title"));
    }

    @Test
    public void writingNeedsALoginAndARefusedLikeChangesNothing() {
        // Opened with only a videoId; each like answer below is set just before its tap.
        CommentListNewActivity comments = open(start(CommentListNewActivity.class, new Intent().putExtra("videoId", 91)));
        ListView list = comments.findViewById(R.id.listview);

        // Status 0 with a message: the message is toasted, and the count stays at the original 9.
        server.answer(PRAISE, "{\"status\":0,\"message\":\"操作太频繁\"}");
        row(list, 0).findViewById(R.id.ll_admire_layout).performClick();
        idleUntil(() -> "操作太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9", text(row(list, 0), R.id.tv_admire));

        // Status -1 logs the user out and shows the server's message in a dialog.
        server.answer(PRAISE, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        row(list, 0).findViewById(R.id.ll_admire_layout).performClick();
        idleUntil(() -> !AccountUtils.isLogin(comments));
        assertEquals("登录已过期，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)).getText().toString());

        // Once logged out, Send starts LoginActivity instead of posting; the SUBMIT request count
        // taken here must be unchanged after 200 ms of idling.
        int posts = server.requests(SUBMIT).size();
        type(comments, R.id.et_comment, "好");
        click(comments, R.id.tv_send);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        idle(200);
        assertEquals(posts, server.requests(SUBMIT).size());
    }

    @Test
    public void aCommentIsReportedFromTheListOfItsDetail() {
        // Reporting happens on another screen pair. The comment detail loads comment 11 with
        // videoId 91, and its right icon opens CommentListActivity for that video's lesson
        // comments.
        String report = "/v3/ChildCareUser/SendReportComment";
        server.answer("/v3/ChildCareUser/GetCommentDetail", "{\"status\":1,\"message\":\"\",\"data\":{\"commentId\":11,"
                + "\"videoId\":91,\"username\":\"李妈妈\",\"content\":\"宝宝总是夜醒怎么办\"}}");
        server.answer("/v3/ChildCareUser/GetLessonCommentList", "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,"
                + "\"totalPage\":1,\"list\":[{\"commentId\":11,\"nickName\":\"李妈妈\",\"content\":\"宝宝总是夜醒怎么办\"}]}}");
        server.answer(report, "{\"status\":1,\"message\":\"\"}");
        CommentDetailActivity detail = start(CommentDetailActivity.class, new Intent().putExtra("id", 11).putExtra("title", "宝宝睡眠"));
        idleUntil(() -> "李妈妈".equals(text(detail, R.id.tv_username)));
        click(detail, R.id.iv_right);
        CommentListActivity comments = next(detail, CommentListActivity.class);
        ListView list = comments.findViewById(R.id.lv_comment);
        idleUntil(() -> row(list, 0) != null && "李妈妈".equals(text(row(list, 0), R.id.tv_username)));
        assertEquals("91", lastParams("/v3/ChildCareUser/GetLessonCommentList").get("videoId"));

        // Tapping a row there opens a dialog whose third button reports the comment; the post
        // carries its id, 11.
        row(list, 0).findViewById(R.id.rl_comment_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button3).performClick();
        idleUntil(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", lastParams(report).get("commentId"));
    }

    @Test
    public void noCommentsYetSaysSo() {
        // An empty first page: the hint shows "暂无数据", and both the list and the reply bar are
        // hidden.
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
        CommentListNewActivity comments = start(CommentListNewActivity.class, new Intent().putExtra("videoId", 92));
        // Focus is dispatched directly rather than through open, because open waits for two rows
        // that never come here.
        comments.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        idleUntil(() -> "暂无数据".equals(text(comments, R.id.tv_hint)));
        assertEquals(View.GONE, comments.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.reply_comment_view).getVisibility());
    }

    @Test
    public void aFailedRefreshOfALessonsCommentsKeepsLoadingAfterTheRowsStillShown() {
        // Lesson pages claim 3 pages in all, so after page 0 a load-more asks for page 1.
        server.answer(LESSON_COMMENTS, lessonPage(0, 11));
        CommentListActivity comments = start(CommentListActivity.class, new Intent().putExtra("id", 91));
        PullToRefreshListView list = comments.findViewById(R.id.lv_comment);
        idleUntil(() -> rowCount(list, R.id.tv_username) == 1);
        server.answer(LESSON_COMMENTS, lessonPage(1, 12));
        loadMore(list);
        assertEquals("1", lastParams(LESSON_COMMENTS).get("page"));

        // After a refresh that fails, the two rows already shown stay, and the next load-more
        // continues at page 2 instead of starting over.
        failedRefresh(list);
        assertEquals(2, rowCount(list, R.id.tv_username));
        server.answer(LESSON_COMMENTS, lessonPage(2, 13));
        loadMore(list);
        assertEquals("2", lastParams(LESSON_COMMENTS).get("page"));
    }

    /** The window gets focus as the screen shows, which loads the comments. */
    private static CommentListNewActivity open(CommentListNewActivity comments) {
        comments.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        ListView list = comments.findViewById(R.id.listview);
        // Waiting for row 1 to have a username view ensures both comments of TWO_COMMENTS are laid
        // out before any test reads rows.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && row(list, 1) != null
                && row(list, 1).findViewById(R.id.tv_username) != null);
        return comments;
    }

    private static void back(Activity screen) {
        // A down event followed by an up event, as a real key press delivers them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String reply(View row, int index) {
        // Takes the index-th child of the reply container as a TextView, so it relies on each
        // reply being a single text view, in order.
        return ((TextView) ((ViewGroup) row.findViewById(R.id.ll_reply_container)).getChildAt(index)).getText().toString();
    }

    private static String lessonPage(int page, int commentId) {
        // One comment with the given id per page, and totalPage 3, so load-more keeps asking for
        // the next page up to page 2.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"commentId\":" + commentId + ",\"nickName\":\"李妈妈\",\"content\":\"宝宝总是夜醒怎么办\"}]}}";
    }
}
