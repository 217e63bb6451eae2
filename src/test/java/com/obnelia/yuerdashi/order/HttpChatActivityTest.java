/*
 * Checks the polled team-consult chat with scripted server answers. The first test opens it from
 * an order's details (state 9, type 19) through the consult button. It checks the first poll's
 * msgId and direct parameters, the title, the remaining-time tip and the rows, then sends a text
 * and a camera photo and checks each send's parameters. The second test opens the chat directly
 * for orders that cannot send: states 4 and 3 lead to rating, state 62 shows the cancelled text,
 * and state 9 shows the server's tip. The chat helper builds every poll answer from an order
 * state, a send flag, the remaining seconds and raw rows.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The team consult's chat: messages come by polling, and the user sends text and pictures. */
public class HttpChatActivityTest extends AppTest {

    /**
     * Both paths come from the app's interface constants, so they match what the screens request.
     */
    private static final String CHAT = pathOf(UserInterface.GET_HTTP_CHAT_LIST);
    private static final String SEND = pathOf(UserInterface.SEND_CHAT_MESSAGE);

    @Before
    public void logIn() {
        logIn(8);
    }

    @Test
    public void theUserReadsTheTeamsAnswerAndSendsTextAndAPhoto() {
        // An order in state 9 with consult type 19 makes the details page show its button bar with
        // the consult button that opens the chat.
        server.answer(CommonOrderDetailsActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":431,"
                + "\"orderState\":9,\"orderStateText\":\"咨询中\",\"consultType\":19,\"multiTitle\":\"儿科团队\",\"goodsPrice\":30}}");
        // The first poll brings a system row (uid 0, no name) and a named doctor row. remainTime
        // 240 seconds becomes the 4 in the minutes-left tip.
        server.answer(CHAT, chat(9, true, 240, "{\"msgId\":1,\"uid\":0,\"content\":\"咨询开始\"},"
                + "{\"msgId\":2,\"uid\":12,\"name\":\"张医生\",\"content\":\"您好，请描述症状\",\"time\":\"10:00\"}"));
        // Every send is accepted.
        server.answer(SEND, "{\"status\":1,\"message\":\"\"}");
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", 431));
        idleUntil(() -> details.findViewById(R.id.rl_button_bar).getVisibility() == View.VISIBLE);
        assertEquals("去咨询", text(details.findViewById(R.id.btn_right)));
        click(details, R.id.btn_right);
        HttpChatActivity chat = next(details, HttpChatActivity.class);
        ListView messages = (ListView) chat.findViewById(R.id.lv);
        idleUntil(() -> messages.getAdapter().getCount() >= 2);
        // the stand-in answers every poll alike: from now on it has nothing newer
        server.answer(CHAT, chat(9, true, 240, ""));
        // The first chat request made for order 431 starts at msgId -1 with direct 1. The other
        // test treats direct 0 as a request for older messages.
        Map<String, String> asked = server.requests(CHAT).stream()
                .filter(r -> "431".equals(r.params.get("orderId"))).findFirst().get().params;
        assertEquals("-1", asked.get("msgId"));
        assertEquals("1", asked.get("direct"));

        assertEquals("张医生", text(chat.findViewById(R.id.tv_title)));
        // 240 seconds divided by 60 gives the 4 minutes in the tip.
        assertEquals("时间还剩4分钟,抓紧时间咨询", text(chat.findViewById(R.id.tv_remindtips)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.textMessageLayout).getVisibility());
        // Adapter positions follow the poll's list order: the system row first, then the doctor
        // row with its sender name.
        assertEquals("咨询开始", text(adapterRow(messages, 0), R.id.tv_content));
        assertEquals("张医生", text(adapterRow(messages, 1), R.id.tv_uname));
        assertEquals("您好，请描述症状", text(adapterRow(messages, 1), R.id.tv_content));

        // a text
        chat.findViewById(R.id.editTextMessage).requestFocus();
        // Typing into the focused field brings up the send button.
        type(chat, R.id.editTextMessage, "孩子发烧两天了");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.buttonSendMessage).getVisibility());
        // Set before the click so the poll after sending returns the user's own row (uid 8, the
        // logged-in user) as the newest.
        server.answer(CHAT, chat(9, true, 240, "{\"msgId\":3,\"uid\":8,\"content\":\"孩子发烧两天了\"}"));
        click(chat, R.id.buttonSendMessage);
        idleUntil(() -> "孩子发烧两天了".equals(text(lastRow(messages).findViewById(R.id.tv_content))));
        // Back to an empty list so later polls add no rows while the send is checked.
        server.answer(CHAT, chat(9, true, 240, ""));
        Map<String, String> sent = lastParams(SEND);
        assertEquals("孩子发烧两天了", sent.get("content"));
        assertEquals("431", sent.get("orderId"));
        // contentType 1 marks a text. The photo send below uses 2.
        assertEquals("1", sent.get("contentType"));
        // A successful send clears the input field.
        assertEquals("", text(chat.findViewById(R.id.editTextMessage)));
        // The user's own row has no sender-name view at all, unlike the doctor's row.
        assertNull(lastRow(messages).findViewById(R.id.tv_uname));

        // a photo, from the camera entry of the "more" panel
        click(chat, R.id.buttonMoreFuntionInText);
        // Gives the more panel time to lay out its pager before the action grid is read.
        idle(100);
        // The pager's first child is the action grid, whose item 1 is the camera entry.
        GridView actions = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals("拍照", text(firstText(actions.getChildAt(1))));
        actions.performItemClick(actions.getChildAt(1), 1, 1);
        // The camera is started for a result, so the result fed back below reaches the chat
        // screen.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 bitmap is passed in the data extra, where an image-capture result carries its
        // thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Send count before the result, so the wait ends only once the photo's send arrives.
        int sends = server.requests(SEND).size();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idleUntil(() -> server.requests(SEND).size() > sends);
        assertEquals("2", lastParams(SEND).get("contentType"));
        // The photo goes out with contentType 2 and non-empty content.
        assertFalse(lastParams(SEND).get("content").isEmpty());
    }

    @Test
    public void aFinishedConsultLeadsToRatingAndOthersTellWhyNothingCanBeSent() {
        // State 4 with canSend false and no time left hides the input bar and the time tip and
        // shows the rating banner.
        server.answer(CHAT, chat(4, false, 0, ""));
        HttpChatActivity done = start(HttpChatActivity.class, new Intent().putExtra("orderId", 432));
        idleUntil(() -> done.findViewById(R.id.end_consult_evaluate).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, done.findViewById(R.id.textMessageLayout).getVisibility());
        assertEquals("咨询结束,去评价", text(done.findViewById(R.id.end_consult_evaluate)));
        assertEquals(View.GONE, done.findViewById(R.id.tv_remindtips).getVisibility());
        click(done, R.id.end_consult_evaluate);
        // The chat got orderId as an int extra, but it passes it on to the rating page as a
        // string.
        assertEquals("432", next(done, UserEvaluationActivity.class).getIntent().getStringExtra("orderId"));
        // the empty chat scrolled to its top asks for nothing older
        ListView messages = (ListView) done.findViewById(R.id.lv);
        // Drives the list's scroll listener by hand: first visible 0 with no items, then idle. An
        // empty chat makes no direct 0 request.
        AbsListView.OnScrollListener scroll = shadowOf(messages).getOnScrollListener();
        scroll.onScroll(messages, 0, 0, 0);
        scroll.onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(server.requests(CHAT).stream().noneMatch(r -> "0".equals(r.params.get("direct"))));

        // State 3 also ends in the rating banner, which opens rating for its own order.
        server.answer(CHAT, chat(3, false, 0, ""));
        HttpChatActivity ended = start(HttpChatActivity.class, new Intent().putExtra("orderId", 435));
        idleUntil(() -> "咨询结束,去评价".equals(text(ended.findViewById(R.id.end_consult_evaluate))));
        click(ended, R.id.end_consult_evaluate);
        assertEquals("435", next(ended, UserEvaluationActivity.class).getIntent().getStringExtra("orderId"));

        // State 62 replaces the banner with the cancelled-order text.
        server.answer(CHAT, chat(62, false, 0, ""));
        HttpChatActivity cancelled = start(HttpChatActivity.class, new Intent().putExtra("orderId", 433));
        idleUntil(() -> "当前订单已取消，不能回复了哦".equals(text(cancelled.findViewById(R.id.end_consult_evaluate))));

        // Inserts cantSendTips right after canSend. A consult still in state 9 that cannot send
        // shows the server's tip and hides the input bar.
        server.answer(CHAT, chat(9, false, 0, "").replace("\"canSend\":false", "\"canSend\":false,\"cantSendTips\":\"请等待专家回复\""));
        HttpChatActivity waiting = start(HttpChatActivity.class, new Intent().putExtra("orderId", 434));
        idleUntil(() -> "请等待专家回复".equals(text(waiting.findViewById(R.id.end_consult_evaluate))));
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.textMessageLayout).getVisibility());
    }

    /**
     * rows is spliced into the list as raw JSON and may be empty. min_msgId 1 and max_msgId 3 are
     * fixed for every answer.
     */
    private static String chat(int orderStatus, boolean canSend, int remainSeconds, String rows) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"orderstatus\":" + orderStatus + ",\"originExpertName\":\"张医生\","
                + "\"min_msgId\":1,\"max_msgId\":3,\"serviceType\":19,\"remainTime\":" + remainSeconds + ",\"canSend\":" + canSend
                + ",\"list\":[" + rows + "]}}";
    }

    private static View lastRow(ListView list) {
        // Uses the adapter's last position, so the newest row is read whether or not it is
        // scrolled into view.
        return adapterRow(list, list.getAdapter().getCount() - 1);
    }

    private static View firstText(View item) {
        // Depth-first search that returns the item itself when it is a TextView, else the first
        // TextView among its descendants, else null. Grid items wrap their label in a layout.
        if (item instanceof android.widget.TextView) {
            return item;
        }
        if (!(item instanceof android.view.ViewGroup)) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) item;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = firstText(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
