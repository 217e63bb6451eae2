/*
 * Drives the "消息" tab of the main screen and the standalone MessageActivity against canned server
 * answers. The pager's first page lists my comments and its second lists system notices. Tests
 * check row texts and new-message dots, and opening a comment thread or a notice's detail. They
 * also cover edit-mode deletion of checked comments, the login-expired path, empty refreshes and
 * paging after a failed refresh. Both pages use the same list id, so the page helper tells them
 * apart by a progress view only one of them contains. list, tabStrip and badge then walk the view
 * tree from there.
 */
package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "消息" tab: my comments and system messages, opening one, and deleting in edit mode. */
public class MessageFragmentTest extends AppTest {

    /**
     * Server paths the two message lists and their follow-up screens call. Names such as
     * CetMyComments are used exactly as the server path spells them.
     */
    private static final String MY_COMMENTS = "/v3/ChildCareUser/CetMyComments";
    private static final String DEL_COMMENTS = "/v3/ChildCareUser/DeleteMyComments";
    private static final String FLOOR = "/v3/ChildCareUser/GetMCCommentFloor";
    private static final String SYSTEM = "/v3/ChildCareUser/GetSystemMessage";
    private static final String SYSTEM_DETAIL = "/v3/ChildCareUser/GetSystemMessageDetail";

    /**
     * Two comments. Per the asserts below, commentStatus 3 renders as "张医生 评论了我" with no content
     * line. commentStatus 2 renders as "我评论了 李妈妈" with its content. Row 0 starts with its
     * new-message dot showing.
     */
    private static final String TWO_COMMENTS = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,"
            + "\"totalReadedNumber\":1,\"messageList\":["
            + "{\"commentsId\":71,\"title\":\"宝宝发烧\",\"toNickname\":\"张医生\",\"commentStatus\":3,\"time\":\"10:20\",\"content\":\"多喝水\",\"isReaded\":true},"
            + "{\"commentsId\":72,\"title\":\"辅食添加\",\"toNickname\":\"李妈妈\",\"commentStatus\":2,\"time\":\"09:00\",\"content\":\"先加米粉\",\"isReaded\":false}]}}";
    /**
     * Two notices with ids 81 and 82. The tests only read the first one's title and detail.
     */
    private static final String TWO_NOTICES = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,"
            + "\"messageList\":[{\"messageId\":81,\"messageTitle\":\"订单已确认\",\"time\":\"08:00\",\"isReaded\":true},"
            + "{\"messageId\":82,\"messageTitle\":\"新课上线\",\"time\":\"昨天\",\"isReaded\":false}]}}";

    /**
     * An empty page that either list can take, since both read messageList.
     */
    private static final String NO_MESSAGES = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"messageList\":[]}}";

    @Before
    public void logIn() {
        EnvUtil.isShowDialog = false;
        // logIn(9) leaves an account logged in before each test; the expired-login test then
        // checks that it is logged out.
        logIn(9);
    }

    @Test
    public void theTabListsCommentsAndNoticesOpensThemAndDeletesACheckedComment() {
        // One answer for every call this flow makes: both lists, deletion, the comment floor
        // opened from a comment row, and a notice's detail.
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        server.answer(SYSTEM, TWO_NOTICES);
        server.answer(DEL_COMMENTS, "{\"status\":1,\"message\":\"\"}");
        server.answer(FLOOR, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"commentId\":71,\"username\":\"张医生\",\"content\":\"多喝水\",\"likeNum\":3,"
                + "\"commentList\":[{\"commentId\":73,\"from\":\"我\",\"to\":\"\",\"content\":\"谢谢医生\"}]}]}}");
        server.answer(SYSTEM_DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"message\":\"您预约的订单已确认，请按时就诊。\"}}");
        MainActivity main = openMessageTab();
        View tab = shownPage(main);
        // Rows of both lists are counted by their check box, which every row carries whether or
        // not edit mode is on.
        ListView comments = list(tab, 0);
        idleUntil(() -> rowCount(comments, R.id.cb_ischeck) == 2);

        assertEquals("我的消息", text(tab, R.id.tv_title));
        // The comment list asks for pages of 20.
        assertEquals("20", lastParams(MY_COMMENTS).get("size"));
        assertEquals("张医生 评论了我", text(row(comments, 0), R.id.tv_commentators));
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.tv_comment_content).getVisibility());
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.has_new_msg).getVisibility());
        assertEquals("我评论了 李妈妈", text(row(comments, 1), R.id.tv_commentators));
        assertEquals("先加米粉", text(row(comments, 1), R.id.tv_comment_content));

        // Tapping row 0 opens the thread under the comment's own title and loads its floor by
        // comment id 71. Afterwards row 0's new-message dot is gone.
        tapRow(comments, 0);
        CommentListNewActivity thread = next(main, CommentListNewActivity.class);
        assertEquals("宝宝发烧", ((TextView) thread.findViewById(R.id.tv_title)).getText().toString());
        // The thread screen loads once its window gets focus, so focus is dispatched by hand here.
        thread.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        ListView floor = thread.findViewById(R.id.listview);
        idleUntil(() -> floor.getVisibility() == View.VISIBLE && floor.findViewById(R.id.tv_username) != null);
        assertEquals("71", lastParams(FLOOR).get("commentId"));
        assertEquals("张医生", text(floor, R.id.tv_username));
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.has_new_msg).getVisibility());

        // The right button enters edit mode: it reads "取消" and the check boxes show. The left
        // button then asks for confirmation with a count of the checked rows.
        click(tab, R.id.tv_right);
        idle(100);
        assertEquals("取消", text(tab, R.id.tv_right));
        CheckBox second = row(comments, 1).findViewById(R.id.cb_ischeck);
        assertEquals(View.VISIBLE, second.getVisibility());
        second.setChecked(true);
        click(tab, R.id.tv_left);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除1条评论", ((TextView) confirm.findViewById(R.id.nifty_message)).getText().toString());
        confirm.findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> rowCount(comments, R.id.cb_ischeck) == 1);
        // Only the checked comment 72 is sent, as commentsStrId, which leaves comment 71 as the
        // sole row.
        assertEquals("72", lastParams(DEL_COMMENTS).get("commentsStrId"));
        assertEquals("宝宝发烧", text(row(comments, 0), R.id.tv_comment_title));

        // The second child of the tab strip switches the pager to the notices page.
        tabStrip(tab).getChildAt(1).performClick();
        ListView notices = list(tab, 1);
        idleUntil(() -> rowCount(notices, R.id.cb_ischeck) == 2);
        assertEquals("订单已确认", text(row(notices, 0), R.id.tv_system_msg_title));
        // A notice row opens its detail. The detail is fetched by messageId 81 and titled with the
        // row's title.
        tapRow(notices, 0);
        MessageSystemDetailsActivity detail = next(main, MessageSystemDetailsActivity.class);
        TextView content = detail.findViewById(R.id.tv_content);
        idleUntil(() -> "您预约的订单已确认，请按时就诊。".equals(content.getText().toString()));
        assertEquals("订单已确认", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("81", lastParams(SYSTEM_DETAIL).get("messageId"));
    }

    @Test
    public void deletingWithNothingCheckedSaysSoAndAnExpiredLoginLogsOut() {
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        server.answer(SYSTEM, TWO_NOTICES);
        MainActivity main = openMessageTab();
        View tab = shownPage(main);
        ListView comments = list(tab, 0);
        idleUntil(() -> rowCount(comments, R.id.cb_ischeck) == 2);
        click(tab, R.id.tv_right);
        click(tab, R.id.tv_left);
        // Deleting in edit mode with nothing checked only toasts and sends nothing.
        assertEquals("未选中任何数据", ShadowToast.getTextOfLatestToast());

        // With status -1 answered, opening the tab again logs the user out and shows the message
        // in a dialog; the comment list is not left visible.
        server.answer(MY_COMMENTS, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        MainActivity again = openMessageTab();
        idleUntil(() -> !AccountUtils.isLogin(again) && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        assertEquals("登录已过期，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)).getText().toString());
        assertFalse(list(shownPage(again), 0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMessageScreenOpensAtTheAskedTabWithItsNewsDots() {
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        // The notice list fails with status 0, while the intent selects tab 1 and passes 2 unread
        // notices.
        server.answer(SYSTEM, "{\"status\":0,\"message\":\"系统繁忙\"}");
        Intent intent = new Intent();
        intent.putExtra(MessageActivity.SELECT_INDEX, 1);
        intent.putExtra("sysUnReadNum", 2);
        MessageActivity screen = start(MessageActivity.class, intent);
        View page = screen.getWindow().getDecorView();
        idleUntil(() -> rowCount(list(page, 0), R.id.cb_ischeck) == 2);
        // No notice rows will appear to wait for, so a fixed idle gives the failed call time to be
        // handled.
        idle(300);

        ViewGroup strip = tabStrip(page);
        // Both tab badges are visible after loading.
        assertEquals(View.VISIBLE, badge(strip.getChildAt(0)).getVisibility());
        assertEquals(View.VISIBLE, badge(strip.getChildAt(1)).getVisibility());
        // The failed notice load leaves the "暂无消息" hint, and the right edit button is hidden on
        // this screen.
        assertEquals("暂无消息", text(page(page, 1), R.id.tv_hint));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void aFailedRefreshOfMyCommentsKeepsLoadingAfterTheRowsStillShown() {
        // Each commentPage claims 3 pages, so the first load-more asks for page 1.
        server.answer(MY_COMMENTS, commentPage(0, 71));
        server.answer(SYSTEM, TWO_NOTICES);
        View screen = start(MessageActivity.class, new Intent()).getWindow().getDecorView();
        PullToRefreshListView comments = (PullToRefreshListView) list(screen, 0);
        idleUntil(() -> rowCount(comments, R.id.cb_ischeck) == 1);
        server.answer(MY_COMMENTS, commentPage(1, 72));
        loadMore(comments);
        assertEquals("1", lastParams(MY_COMMENTS).get("page"));

        // The rows already shown survive a failed refresh, and the next load-more asks for page 2
        // rather than starting again.
        failedRefresh(comments);
        assertEquals(2, rowCount(comments, R.id.cb_ischeck));
        server.answer(MY_COMMENTS, commentPage(2, 73));
        loadMore(comments);
        assertEquals("2", lastParams(MY_COMMENTS).get("page"));
    }

    @Test
    public void aRefreshWithNoCommentsLeftSaysThereAreNoMessages() {
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        server.answer(SYSTEM, TWO_NOTICES);
        View screen = start(MessageActivity.class, new Intent()).getWindow().getDecorView();
        PullToRefreshListView comments = (PullToRefreshListView) list(screen, 0);
        idleUntil(() -> rowCount(comments, R.id.cb_ischeck) == 2);

        // Refreshing into an empty page replaces the rows with the "暂无消息" hint and hides the list.
        server.answer(MY_COMMENTS, NO_MESSAGES);
        comments.refresh();
        idle(100);
        assertEquals("暂无消息", text(page(screen, 0), R.id.tv_hint));
        assertEquals(View.GONE, comments.getVisibility());
    }

    @Test
    public void aFailedRefreshOfTheNoticesKeepsLoadingAfterTheRowsStillShown() {
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        // Same paging check on the notices page, selected through SELECT_INDEX 1.
        server.answer(SYSTEM, noticePage(0, 81));
        View screen = start(MessageActivity.class, new Intent().putExtra(MessageActivity.SELECT_INDEX, 1))
                .getWindow().getDecorView();
        PullToRefreshListView notices = (PullToRefreshListView) list(screen, 1);
        idleUntil(() -> rowCount(notices, R.id.cb_ischeck) == 1);
        server.answer(SYSTEM, noticePage(1, 82));
        loadMore(notices);
        assertEquals("1", lastParams(SYSTEM).get("page"));

        failedRefresh(notices);
        assertEquals(2, rowCount(notices, R.id.cb_ischeck));
        server.answer(SYSTEM, noticePage(2, 83));
        loadMore(notices);
        assertEquals("2", lastParams(SYSTEM).get("page"));
    }

    @Test
    public void aRefreshWithNoNoticesLeftSaysThereAreNoMessages() {
        server.answer(MY_COMMENTS, TWO_COMMENTS);
        server.answer(SYSTEM, TWO_NOTICES);
        View screen = start(MessageActivity.class, new Intent().putExtra(MessageActivity.SELECT_INDEX, 1))
                .getWindow().getDecorView();
        PullToRefreshListView notices = (PullToRefreshListView) list(screen, 1);
        idleUntil(() -> rowCount(notices, R.id.cb_ischeck) == 2);

        // An empty notice refresh behaves like the empty comment refresh: hint shown, list gone.
        server.answer(SYSTEM, NO_MESSAGES);
        notices.refresh();
        idle(100);
        assertEquals("暂无消息", text(page(screen, 1), R.id.tv_hint));
        assertEquals(View.GONE, notices.getVisibility());
    }

    /** Opens the main screen and taps its fourth tab, "消息". */
    private static MainActivity openMessageTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFrist", true);
        MainActivity main = start(MainActivity.class, intent);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        // The fourth tab's label is checked before tapping, so a reordered tab bar fails here and
        // not in a later assert.
        assertEquals("消息", ((TextView) tabs.getChildAt(3)).getText().toString());
        tabs.getChildAt(3).performClick();
        // Gives the tab switch time to settle before callers look for the page.
        idle(100);
        return main;
    }

    private static String commentPage(int page, int commentsId) {
        // One comment per page with commentStatus 3 and totalPage 3.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"messageList\":["
                + "{\"commentsId\":" + commentsId + ",\"title\":\"宝宝发烧\",\"toNickname\":\"张医生\",\"commentStatus\":3,\"time\":\"10:20\"}]}}";
    }

    private static String noticePage(int page, int messageId) {
        // One unread notice per page with totalPage 3.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"messageList\":["
                + "{\"messageId\":" + messageId + ",\"messageTitle\":\"订单已确认\",\"time\":\"08:00\",\"isReaded\":false}]}}";
    }

    /** Page 0 (my comments) or page 1 (system messages) of the tab's pager. */
    private static View page(View tab, int page) {
        ViewGroup pager = tab.findViewById(R.id.viewpager);
        // Page 0 is recognised by a loading_progress view and page 1 by a progressbar view, since
        // both pages' lists share the id lv_doctor.
        int marker = page == 0 ? R.id.loading_progress : R.id.progressbar;
        // The pager's children are searched in whatever order they sit; if neither marker is
        // found, the test fails with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(marker) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static ListView list(View tab, int page) {
        return page(tab, page).findViewById(R.id.lv_doctor);
    }

    private static ViewGroup tabStrip(View tab) {
        // The first child of the tab indicator holds one view per tab, in tab order.
        return (ViewGroup) ((ViewGroup) tab.findViewById(R.id.tabindicator)).getChildAt(0);
    }

    /** The news dot of a tab: the view beside its title. */
    private static View badge(View tabView) {
        // Relies on each tab view having a first child whose second child is the dot.
        return ((ViewGroup) ((ViewGroup) tabView).getChildAt(0)).getChildAt(1);
    }

    private static void click(View root, int id) {
        // Clicks a view found by id under any root view, such as a tab page, rather than under an
        // activity.
        root.findViewById(id).performClick();
    }
}
