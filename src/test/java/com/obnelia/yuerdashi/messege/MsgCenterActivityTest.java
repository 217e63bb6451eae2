/*
 * Drives the message centre and the screens it leads to, against canned server answers and a
 * NIMClient whose recent contacts and unread counts each test sets. The centre's three rows, built
 * from THREE_ROWS, lead to chats, comment messages and system notices. The chat row's text and
 * count come from NIMClient, and the other two rows come from the server. Tests also cover
 * long-press deletion through a confirm dialog, refused and login-expired deletes, empty and
 * failed loads, and paging after a failed refresh. recent builds contacts, page wraps one row in a
 * three-page answer, and confirmDelete long-presses a row and confirms.
 */
package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre: its three rows, the comment messages and the system notices behind them. */
public class MsgCenterActivityTest extends AppTest {

    /**
     * Server paths of the centre, the comment-message list, the notice list, their deletions and
     * the notice detail.
     */
    private static final String CENTRE = "/v3/ChildCareUser/GetMessageCenter";
    private static final String COMMENTS = "/v3/ChildCareUser/MyComments";
    private static final String ALL_READ = "/v3/ChildCareUser/SetMessageToReaded";
    private static final String DEL_COMMENT = "/v3/ChildCareUser/DeleteComment";
    private static final String NOTICES = "/v3/ChildCareUser/SystemMessageList";
    private static final String DEL_NOTICE = "/v3/ChildCareUser/DeleteSystemMessage";
    private static final String NOTICE = "/v3/ChildCareUser/GetSystemMessageDetail";

    /**
     * The three centre rows by messageType 1, 2 and 3. The chat row's message and count are taken
     * from NIMClient instead, 120 unread shows as "...", and 0 unread hides the count.
     */
    private static final String THREE_ROWS = "{\"status\":1,\"message\":\"\",\"data\":["
            + "{\"title\":\"咨询消息\",\"message\":\"\",\"messageType\":1},"
            + "{\"title\":\"评论消息\",\"message\":\"张医生回复了你\",\"time\":\"10:20\",\"unReadCount\":120,\"messageType\":2},"
            + "{\"title\":\"系统通知\",\"message\":\"欢迎使用\",\"time\":\"昨天\",\"unReadCount\":0,\"messageType\":3}]}";
    /**
     * Comment messages identified by comUserId and courseId, which are used both to open a thread
     * and to delete a row.
     */
    private static final String TWO_COMMENTS = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
            + "{\"toNickname\":\"张医生\",\"content\":\"多喝水\",\"time\":\"10:20\",\"title\":\"宝宝发烧\",\"unreadNum\":2,\"comUserId\":31,\"courseId\":501},"
            + "{\"toNickname\":\"李妈妈\",\"content\":\"谢谢\",\"time\":\"09:00\",\"title\":\"辅食\",\"unreadNum\":0,\"comUserId\":32,\"courseId\":502}]}}";
    /**
     * Notices identified by a string msgId; the first is unread.
     */
    private static final String TWO_NOTICES = "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
            + "{\"msgId\":\"m1\",\"title\":\"育儿大师\",\"content\":\"您的订单已确认\",\"time\":\"08:00\",\"read\":false},"
            + "{\"msgId\":\"m2\",\"title\":\"育儿大师\",\"content\":\"新课上线\",\"time\":\"昨天\",\"read\":true}]}}";

    /**
     * A single comment-message row, and below it a single notice row, for the paging tests.
     */
    private static final String ONE_COMMENT = "{\"toNickname\":\"张医生\",\"content\":\"多喝水\",\"time\":\"10:20\","
            + "\"title\":\"宝宝发烧\",\"unreadNum\":0,\"comUserId\":31,\"courseId\":501}";
    private static final String ONE_NOTICE = "{\"msgId\":\"m1\",\"title\":\"育儿大师\",\"content\":\"您的订单已确认\",\"time\":\"08:00\",\"read\":true}";

    @Before
    public void reset() {
        // NIMClient is reset before each test, so only the contacts and counts that test adds are
        // seen; the empty-chat check in the second test depends on this.
        NIMClient.reset();
        EnvUtil.isShowDialog = false;
        logIn(8);
    }

    @Test
    public void theCentreShowsItsRowsAndLeadsToCommentsNoticesAndChats() {
        // The contact time is kept so the row's time can be compared with TimeUtil's formatting of
        // the same value.
        long now = System.currentTimeMillis();
        NIMClient.setUnreadCount("expert1", SessionTypeEnum.P2P, 3);
        // The content is the text, a marker, then a JSON part with orderId 12. Rows show only the
        // text before the marker, and opening the chat passes orderId 12 on.
        NIMClient.addRecentContact(recent("expert1", "好的，明天见&#$#&{\"orderId\":12}", now, 3));
        server.answer(CENTRE, THREE_ROWS);
        server.answer(COMMENTS, TWO_COMMENTS);
        server.answer(ALL_READ, "{\"status\":1,\"message\":\"\"}");
        server.answer(NOTICES, TWO_NOTICES);
        server.answer(NOTICE, "{\"status\":1,\"message\":\"\",\"data\":{\"msgId\":\"m1\",\"content\":\"您的订单已确认，请按时就诊\",\"time\":\"08:00\"}}");
        MsgCenterActivity centre = start(MsgCenterActivity.class, new Intent());
        ListView rows = centre.findViewById(R.id.listview);
        idleUntil(() -> rowCount(rows, R.id.tv_content) == 3 && "好的，明天见".equals(text(row(rows, 0), R.id.tv_content)));

        assertEquals("消息", ((TextView) centre.findViewById(R.id.tv_title)).getText().toString());
        // The chat row's 3 comes from NIMClient's unread count for expert1.
        assertEquals("3", text(row(rows, 0), R.id.tv_unread));
        assertEquals(TimeUtil.getTimeShowString(now, true), text(row(rows, 0), R.id.tv_time));
        assertEquals("...", text(row(rows, 1), R.id.tv_unread));
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.tv_unread).getVisibility());

        // The chat row opens the recent-chat list. Tapping its session starts ChatActivity with
        // the account and orderId and leaves NIMClient's total unread count at 0.
        tapRow(rows, 0);
        NimRecentChatActivity chats = next(centre, NimRecentChatActivity.class);
        assertEquals("咨询消息", ((TextView) chats.findViewById(R.id.tv_title)).getText().toString());
        ListView sessions = chats.findViewById(R.id.listview);
        idleUntil(() -> rowCount(sessions, R.id.tv_content) == 1);
        assertEquals("好的，明天见", text(row(sessions, 0), R.id.tv_content));
        tapRow(sessions, 0);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("expert1", chat.getStringExtra(ChatActivity.KEY_CHAT_USER));
        assertEquals(12, chat.getIntExtra("orderId", 0));
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());

        // The comment-message row loads page 0. The right button posts "mark all read" with type 2
        // and hides row 0's unread count of 2.
        tapRow(rows, 1);
        MsgofCommentActivity comments = next(centre, MsgofCommentActivity.class);
        ListView list = comments.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_content) == 2);
        assertEquals("评论消息", ((TextView) comments.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0", lastParams(COMMENTS).get("page"));
        assertEquals("张医生", text(row(list, 0), R.id.tv_title));
        assertEquals("2", text(row(list, 0), R.id.tv_unread));
        click(comments, R.id.tv_right);
        idleUntil(() -> row(list, 0).findViewById(R.id.tv_unread).getVisibility() == View.GONE);
        assertEquals("2", lastParams(ALL_READ).get("type"));
        // Row 1 opens the comment thread in course mode: courseId 502, the row's comUserId 32 as
        // userId, and its title.
        tapRow(list, 1);
        CommentListNewActivity thread = next(comments, CommentListNewActivity.class);
        assertEquals(502, thread.getIntent().getIntExtra("courseId", 0));
        assertEquals(32, thread.getIntent().getIntExtra("userId", 0));
        assertEquals("辅食", thread.getIntent().getStringExtra("title"));

        // The notice detail is fetched by msgId m1. Its title comes from the list row, since the
        // detail answer carries none, while content and time are shown from the detail.
        tapRow(rows, 2);
        SystemMessageActivity notices = next(centre, SystemMessageActivity.class);
        ListView noticeList = notices.findViewById(R.id.listview);
        idleUntil(() -> rowCount(noticeList, R.id.tv_content) == 2);
        assertEquals("您的订单已确认", text(row(noticeList, 0), R.id.tv_content));
        tapRow(noticeList, 0);
        MsgDetailofSystem detail = next(notices, MsgDetailofSystem.class);
        TextView content = detail.findViewById(R.id.tv_content);
        idleUntil(() -> "您的订单已确认，请按时就诊".equals(content.getText().toString()));
        assertEquals("m1", lastParams(NOTICE).get("msgId"));
        assertEquals("育儿大师", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("08:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void aChatWithoutOrderMarkShowsWholeAndNoMessagesSaysSo() {
        server.answer(CENTRE, THREE_ROWS);
        MsgCenterActivity empty = start(MsgCenterActivity.class, new Intent());
        ListView rows = empty.findViewById(R.id.listview);
        // With no recent contact, the chat row reads "暂无消息".
        idleUntil(() -> rowCount(rows, R.id.tv_content) == 3 && "暂无消息".equals(text(row(rows, 0), R.id.tv_content)));

        // A contact without the order marker shows its whole content; each start builds a fresh
        // centre that reads NIMClient again.
        NIMClient.addRecentContact(recent("expert2", "[图片]", System.currentTimeMillis(), 1));
        MsgCenterActivity picture = start(MsgCenterActivity.class, new Intent());
        ListView again = picture.findViewById(R.id.listview);
        idleUntil(() -> rowCount(again, R.id.tv_content) == 3 && "[图片]".equals(text(row(again, 0), R.id.tv_content)));

        // An empty centre answer shows "暂无数据" and hides the list.
        server.answer(CENTRE, "{\"status\":1,\"message\":\"\",\"data\":[]}");
        MsgCenterActivity none = start(MsgCenterActivity.class, new Intent());
        idleUntil(() -> "暂无数据".equals(((TextView) none.findViewById(R.id.tv_hint)).getText().toString()));
        assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void longPressDeletesACommentMessageOrANoticeAndARefusalKeepsIt() {
        server.answer(COMMENTS, TWO_COMMENTS);
        server.answer(DEL_COMMENT, "{\"status\":1,\"message\":\"\"}");
        MsgofCommentActivity comments = start(MsgofCommentActivity.class, new Intent());
        ListView list = comments.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_content) == 2);
        // The comment dialog asks without a question mark, and the notice dialog asks with one;
        // each confirmDelete checks its exact text.
        confirmDelete(list, 0, "是否删除该消息");
        idleUntil(() -> rowCount(list, R.id.tv_content) == 1);
        // Deleting comment row 0 sends its comUserId 31 and courseId 501, leaving 李妈妈's row alone.
        assertEquals("31", lastParams(DEL_COMMENT).get("comUserId"));
        assertEquals("501", lastParams(DEL_COMMENT).get("courseId"));
        assertEquals("李妈妈", text(row(list, 0), R.id.tv_title));

        server.answer(NOTICES, TWO_NOTICES);
        // A refused notice delete toasts the server's message, posts m2 as messageStrId and keeps
        // both rows.
        server.answer(DEL_NOTICE, "{\"status\":0,\"message\":\"删除失败\"}");
        SystemMessageActivity notices = start(SystemMessageActivity.class, new Intent());
        ListView noticeList = notices.findViewById(R.id.listview);
        idleUntil(() -> rowCount(noticeList, R.id.tv_content) == 2);
        confirmDelete(noticeList, 1, "是否删除该消息?");
        idleUntil(() -> "删除失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("m2", lastParams(DEL_NOTICE).get("messageStrId"));
        assertEquals(2, rowCount(noticeList, R.id.tv_content));

        // With success answered, the same delete removes m2 and leaves m1 as the only row.
        server.answer(DEL_NOTICE, "{\"status\":1,\"message\":\"\"}");
        confirmDelete(noticeList, 1, "是否删除该消息?");
        idleUntil(() -> rowCount(noticeList, R.id.tv_content) == 1);
        assertEquals("您的订单已确认", text(row(noticeList, 0), R.id.tv_content));
    }

    @Test
    public void anExpiredLoginOnDeleteLogsOutAndAFailedListSaysNoNetwork() {
        server.answer(COMMENTS, TWO_COMMENTS);
        // A delete answered with -1 logs the user out and shows the message in a dialog, and both
        // rows stay.
        server.answer(DEL_COMMENT, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        MsgofCommentActivity comments = start(MsgofCommentActivity.class, new Intent());
        ListView list = comments.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_content) == 2);
        confirmDelete(list, 0, "是否删除该消息");
        idleUntil(() -> !AccountUtils.isLogin(comments));
        // A second wait, because the latest dialog may not yet be the one with the message when
        // the logout is first seen.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        assertEquals("登录已过期，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)).getText().toString());
        assertEquals(2, rowCount(list, R.id.tv_content));

        // A null answer makes the notice load fail, which shows the reload hint and does not leave
        // the list visible.
        server.answer(NOTICES, null);
        SystemMessageActivity notices = start(SystemMessageActivity.class, new Intent());
        idleUntil(() -> "网络不给力，点击重新加载".equals(((TextView) notices.findViewById(R.id.tv_hint)).getText().toString()));
        assertFalse(notices.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedRefreshOfTheCommentMessagesKeepsLoadingAfterTheRowsStillShown() {
        // Each page claims 3 pages, so load-more asks for pages 1 and then 2, even across a failed
        // refresh.
        server.answer(COMMENTS, page(0, ONE_COMMENT));
        MsgofCommentActivity comments = start(MsgofCommentActivity.class, new Intent());
        PullToRefreshListView list = comments.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_content) == 1);
        server.answer(COMMENTS, page(1, ONE_COMMENT));
        loadMore(list);
        assertEquals("1", lastParams(COMMENTS).get("page"));

        failedRefresh(list);
        assertEquals(2, rowCount(list, R.id.tv_content));
        server.answer(COMMENTS, page(2, ONE_COMMENT));
        loadMore(list);
        assertEquals("2", lastParams(COMMENTS).get("page"));
    }

    @Test
    public void aFailedRefreshOfTheNoticesKeepsLoadingAfterTheRowsStillShown() {
        server.answer(NOTICES, page(0, ONE_NOTICE));
        SystemMessageActivity notices = start(SystemMessageActivity.class, new Intent());
        PullToRefreshListView list = notices.findViewById(R.id.listview);
        idleUntil(() -> rowCount(list, R.id.tv_content) == 1);
        server.answer(NOTICES, page(1, ONE_NOTICE));
        loadMore(list);
        assertEquals("1", lastParams(NOTICES).get("page"));

        failedRefresh(list);
        assertEquals(2, rowCount(list, R.id.tv_content));
        server.answer(NOTICES, page(2, ONE_NOTICE));
        loadMore(list);
        assertEquals("2", lastParams(NOTICES).get("page"));
    }

    private static String page(int page, String row) {
        // Wraps a single row into the given page of a three-page answer.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":[" + row + "]}}";
    }

    private static void confirmDelete(ListView list, int index, String question) {
        row(list, index).performLongClick();
        // The question text is checked before the positive button is pressed, so a long press that
        // opened no dialog or another dialog fails here.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static RecentContact recent(String account, String content, long time, int unread) {
        // A P2P text contact with no attachment, whose contact id and sender are both the given
        // account.
        return new RecentContact() {
            public String getContactId() { return account; }
            public SessionTypeEnum getSessionType() { return SessionTypeEnum.P2P; }
            public String getFromAccount() { return account; }
            public MsgTypeEnum getMsgType() { return MsgTypeEnum.text; }
            public String getContent() { return content; }
            public MsgAttachment getAttachment() { return null; }
            public long getTime() { return time; }
            public int getUnreadCount() { return unread; }
        };
    }
}
