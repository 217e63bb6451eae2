/*
 * Drives ChatActivity and the IM error screens against a scripted server and a stubbed IM client
 * and UI kit, checking which chat the kit is asked to open and which prompts and screens follow.
 * Each test starts from the state the @Before method sets: the client and the kit are reset, and a
 * saved account already holds IM credentials. Opening a chat is asynchronous, so tests wait with
 * idleUntil on the kit's started-chat list before asserting. The own-IM lookup, the peer lookup
 * and the mismatch report are addressed by plain path strings.
 */
package com.obnelia.yuerdashi.nim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.nim.extension.StickerAttachment;
import com.obnelia.yuerdashi.order.UserEvaluationActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The consult chat opened from an order: IM login, the peer, and the prompts when the IM account fails. */
public class ChatActivityTest extends AppTest {

    /**
     * Server paths that the tests answer or inspect. The first two are hit only when the saved
     * account or the order lacks an IM id, and the third receives the report sent after an account
     * mismatch.
     */
    private static final String MY_IM = "/v3/auth/getneteaseinfo";
    private static final String PEER_IM = "/v3/auth/getotherneteaseinfo";
    private static final String NOT_SAME = "/v3/ChildCareUser/AccIDNotTheSame";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        // The client, the kit's list of opened chats and the kit's account are static and shared
        // across tests. They are cleared here, or startedChats().size() == 1 could already hold,
        // or already fail, because of an earlier test.
        NIMClient.reset();
        NimUIKit.startedChats().clear();
        NimUIKit.setAccount(null);
        // Saves a logged-in account with an IM id and token, so the chat can log in to IM without
        // the MY_IM lookup. Tests that need the lookup overwrite this with empty ids.
        logIn("im_user_7", "imtk7");
    }

    @Test
    public void theChatWithTheOrdersExpertOpensAfterTheImLogin() {
        // Passed under the userCaseInfo extra. The test checks only that the kit receives some
        // case info, not its fields.
        UserCaeInfoListener caseInfo = new UserCaeInfoListener();
        caseInfo.setName("小明");
        caseInfo.setAge("3岁");
        caseInfo.setCaseInfo("发烧两天");
        // Order 88 with status 9 already carries the expert's IM id, so no peer lookup is needed.
        ChatActivity chat = start(ChatActivity.class, order(88, 9, "im_expert_3")
                .putExtra("userCaseInfo", caseInfo));
        idleUntil(() -> NimUIKit.startedChats().size() == 1);

        // The kit gets a one-to-one session with the expert, order 88, and a customization that
        // enables stickers and builds StickerAttachment objects.
        NimUIKit.Chat opened = NimUIKit.startedChats().get(0);
        assertEquals("im_expert_3", opened.account);
        assertEquals(SessionTypeEnum.P2P, opened.sessionType);
        assertEquals(88, opened.orderInfo.getOrderId());
        assertNotNull(opened.caseInfo);
        assertTrue(opened.customization.withSticker);
        assertTrue(opened.customization.createStickerAttachment("ajmd", "ajmd01") instanceof StickerAttachment);
        // Both the IM client and the kit now hold the saved account's IM id, which shows the login
        // used the stored credentials.
        assertEquals("im_user_7", NIMClient.getLoginAccount());
        assertEquals("im_user_7", NimUIKit.getAccount());
        // ChatActivity only bridges to the kit's chat, so it is already finishing once the chat
        // has been started.
        assertTrue(chat.isFinishing());

        // From the chat: 评价 opens the review of this order.
        opened.endConsultListener.onCommentClick();
        // The comment callback starts the review from the finishing ChatActivity and passes order
        // id 88 as the string "88", not as an int.
        Intent review = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserEvaluationActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("88", review.getStringExtra("orderId"));
    }

    @Test
    public void missingImIdsAndPeerAreFetchedFirst() {
        // Empty IM id and token make the chat fetch its own IM credentials first.
        logIn("", "");
        server.answer(MY_IM, "{\"status\":1,\"message\":\"\",\"data\":{\"imId\":\"im_user_8\",\"imToken\":\"imtk8\"}}");
        server.answer(PEER_IM, "{\"status\":1,\"message\":\"\",\"data\":{\"imId\":\"im_service_1\"}}");
        // With no expert IM id either, the peer lookup runs as well, keyed by order id 90.
        start(ChatActivity.class, order(90, 2, null));
        idleUntil(() -> NimUIKit.startedChats().size() == 1);

        // The peer returned by the lookup becomes the chat account. Without a userCaseInfo extra,
        // the kit gets null case info.
        assertEquals("im_service_1", NimUIKit.startedChats().get(0).account);
        assertNull(NimUIKit.startedChats().get(0).caseInfo);
        assertEquals("90", lastParams(PEER_IM).get("orderId"));
        assertEquals("im_user_8", NIMClient.getLoginAccount());
        // The fetched token is written back into the saved account, so a later start would skip
        // MY_IM.
        assertEquals("imtk8", AccountUtils.getLoginAccount(RuntimeEnvironment.getApplication()).getImToken());
    }

    @Test
    public void noOrderAFailedImLoginOrNoPeerOpenNoChat() {
        // An intent without order extras is refused at once: the generic network toast shows and
        // the screen closes synchronously.
        ChatActivity noOrder = start(ChatActivity.class, new Intent());
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(noOrder.isFinishing());

        // A nonzero code makes the stubbed IM login fail. The screen then closes with the same
        // toast, but only after the asynchronous login, hence idleUntil.
        NIMClient.setLoginFailure(302);
        ChatActivity refused = start(ChatActivity.class, order(88, 2, "im_expert_3"));
        idleUntil(refused::isFinishing);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // Zero clears the login failure for the rest of the test.
        NIMClient.setLoginFailure(0);
        // An empty expert id sends the peer lookup. Its status 0 message becomes the toast, and no
        // chat is started.
        server.answer(PEER_IM, "{\"status\":0,\"message\":\"该订单暂无专家\"}");
        start(ChatActivity.class, order(91, 2, ""));
        idleUntil(() -> "该订单暂无专家".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, NimUIKit.startedChats().size());

        // A blank Account counts as logged out, so the chat sends the user to login instead of
        // opening anything.
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), new Account());
        ChatActivity loggedOut = start(ChatActivity.class, order(88, 2, "im_expert_3"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, NimUIKit.startedChats().size());
    }

    @Test
    public void anImAccountMismatchIsReportedAndTheUserMustLogInAgain() {
        server.answer(NOT_SAME, "{\"status\":1,\"message\":\"\"}");
        ChatActivity chat = start(ChatActivity.class, order(88, 2, "im_expert_3"));
        idleUntil(() -> NimUIKit.startedChats().size() == 1);
        // The callback reports that the peer sees another account for this user. Its first
        // argument is sent as userAccid, while the local IM id from the saved account is sent as
        // localAccid, as the asserts below trace.
        NimUIKit.startedChats().get(0).endConsultListener.onIdUniqueness("im_other", "im_expert_3");
        idleUntil(() -> server.requests(NOT_SAME).size() == 1);
        assertEquals("88", server.requests(NOT_SAME).get(0).params.get("orderId"));
        assertEquals("im_user_7", server.requests(NOT_SAME).get(0).params.get("localAccid"));
        assertEquals("im_other", server.requests(NOT_SAME).get(0).params.get("userAccid"));

        // After the report, the chat starts ImErrorActivity, which by the time it is shown has
        // logged the user out of both the app account and IM.
        ImErrorActivity error = next(chat, ImErrorActivity.class);
        assertFalse(AccountUtils.isLogin(error));
        assertNull(NIMClient.getLoginAccount());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("账号验证已过期，请重新登录。", ((TextView) prompt.findViewById(R.id.nifty_message)).getText().toString());
        prompt.findViewById(R.id.nifty_button1).performClick();
        // The login screen opens over the main screen (the latest started comes first here).
        assertEquals(LoginActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        Intent main = shadowOf(error).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen receives ErrorLogin set to 1. The 0 passed here is only the default read
        // back if the extra were missing.
        assertEquals(1, main.getIntExtra("ErrorLogin", 0));
        assertTrue(error.isFinishing());
    }

    @Test
    public void theKickedOfflineAndLocationPromptsLeadBackToTheMainScreen() {
        // ErrorLogoutActivity logs the app account out as soon as it starts, before its prompt is
        // confirmed.
        ErrorLogoutActivity kicked = start(ErrorLogoutActivity.class, new Intent());
        assertFalse(AccountUtils.isLogin(kicked));
        assertPromptLeadsToMain(kicked, "您的账号已在其他设备登录，请重新登录");
        assertTrue(kicked.isFinishing());

        // ConsultPayActivity shows the kicked-offline prompt and leads to the main screen in the
        // same way.
        ConsultPayActivity offline = start(ConsultPayActivity.class, new Intent());
        assertPromptLeadsToMain(offline, "你的帐号被踢出下线,请确定帐号信息安全");

        // The location prompt's message is padded with a newline on each side. Confirming it
        // closes the screen, and nothing here checks what it starts.
        PositionErrorActivity position = start(PositionErrorActivity.class, new Intent());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("\n系统定位已关闭，请到系统设置进行开启\n",
                ((TextView) prompt.findViewById(R.id.nifty_message)).getText().toString());
        prompt.findViewById(R.id.nifty_button1).performClick();
        assertTrue(position.isFinishing());
    }

    /**
     * Reads the latest dialog's message, confirms it, and expects MainActivity with ErrorLogin 1
     * as the next started screen. The short idle gives the click time to take effect before the
     * started intent is read.
     */
    private static void assertPromptLeadsToMain(Activity screen, String message) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) prompt.findViewById(R.id.nifty_message)).getText().toString());
        prompt.findViewById(R.id.nifty_button1).performClick();
        idle(100);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("ErrorLogin", 0));
    }

    /** The extras an order screen gives the chat. */
    private static Intent order(int orderId, int orderStatus, String expertIm) {
        // orderId and orderStatus are ints. chatUser may be null or empty to force the peer
        // lookup. The display name is the same for every order.
        return new Intent().putExtra("orderId", orderId).putExtra("orderStatus", orderStatus)
                .putExtra("chatUser", expertIm).putExtra("chatUserName", "王医生");
    }

    /**
     * Overwrites the saved account for user 7 with the given IM credentials. Empty strings give an
     * account without IM ids.
     */
    private static void logIn(String imId, String imToken) {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setImId(imId);
        account.setImToken(imToken);
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }
}
