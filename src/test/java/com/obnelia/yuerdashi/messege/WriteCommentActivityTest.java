/*
 * Tests WriteCommentActivity in its reply form (type 1 with videoId, commentId and receiver) and
 * in its comment form (videoId only). It checks the input hint, the characters-left counter, the
 * submit button's state, the request parameters and the toast. The test registers itself on the
 * default EventBus to catch the BaseStatu posted after a reply, keeping it in heard.
 */
package com.obnelia.yuerdashi.messege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;

import java.util.Map;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pop-up comment writer (opened only by the older comment list): a reply, a comment, its limits. */
public class WriteCommentActivityTest extends AppTest {

    private static final String REPLY = "/v3/ChildCareUser/ReplyComment";
    private static final String COMMENT = "/v3/ChildCareUser/SubmitComment";

    private BaseStatu heard;

    @Before
    public void logIn() {
        logIn(4);
    }

    /**
     * EventBus calls public onEvent methods on registered subscribers; this one keeps the last
     * BaseStatu posted.
     */
    public void onEvent(BaseStatu statu) {
        heard = statu;
    }

    @Test
    public void aReplyIsSentToldAndTheWriterCloses() {
        server.answer(REPLY, "{\"status\":1,\"message\":\"回复成功\"}");
        WriteCommentActivity writer = start(WriteCommentActivity.class, new Intent()
                .putExtra("type", 1).putExtra("videoId", 91).putExtra("commentId", 11).putExtra("receiver", "李妈妈"));
        EditText input = writer.findViewById(R.id.et_comment);
        assertEquals("回复 李妈妈：", input.getHint().toString());
        // The counter shows characters left out of 110: empty gives 110, and the five-character
        // reply leaves 105. Submit starts disabled while the field is empty.
        assertEquals("110", text(writer, R.id.tv_text_num));
        assertFalse(writer.findViewById(R.id.btn_submit).isEnabled());

        // Registered only around the submit and removed in finally, so a failed assertion cannot
        // leave this instance on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            type(writer, R.id.et_comment, "先规律作息");
            assertEquals("105", text(writer, R.id.tv_text_num));
            click(writer, R.id.btn_submit);
            idleUntil(writer::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, heard.getStatus());
        Map<String, String> sent = server.requests(REPLY).get(server.requests(REPLY).size() - 1).params;
        assertEquals("91", sent.get("videoId"));
        assertEquals("11", sent.get("commentId"));
        assertEquals("先规律作息", sent.get("commentContent"));
    }

    @Test
    public void aCommentNeedsTwoCharactersAndStopsAt110() {
        // Registered with no body; the test then expects the network-error toast after submitting.
        server.answer(COMMENT, null);
        WriteCommentActivity writer = start(WriteCommentActivity.class, new Intent().putExtra("videoId", 91));
        assertEquals("我来说两句...", ((EditText) writer.findViewById(R.id.et_comment)).getHint().toString());
        type(writer, R.id.et_comment, "好");
        click(writer, R.id.btn_submit);
        // One character is refused on the spot: a toast, the writer stays open and no COMMENT
        // request is sent.
        assertEquals("需要大于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
        assertTrue(server.requests(COMMENT).isEmpty());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 115; i++) {
            longText.append('好');
        }
        EditText input = writer.findViewById(R.id.et_comment);
        input.setSelection(input.length());
        // Inserting 115 after the existing character would make 116; the field keeps 110, so the
        // counter reads 0.
        input.getText().insert(input.getSelectionStart(), longText);   // pasted after the "好"
        assertEquals(110, input.getText().length());
        assertEquals("0", text(writer, R.id.tv_text_num));

        click(writer, R.id.btn_submit);
        // Even on failure the writer closes, and the request carried videoId 91.
        idleUntil(writer::isFinishing);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("91", server.requests(COMMENT).get(0).params.get("videoId"));
    }
}
