/*
 * Logs in as user 121 and drives the feedback screen. Typed text updates a counter and enables
 * sending; the grid's last tile opens a camera-or-gallery chooser, and each returned picture adds
 * a tile. The camera case writes a bitmap to the path the capture intent asks for; the gallery
 * case runs the picker and passes its result on. A photo is removed in the full-screen viewer,
 * then sending posts the text, images and device details. The second test checks the length rule
 * and that a refusal keeps the screen open.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.PhotoShowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with photos from the camera and the gallery; a photo is looked at and taken off again. */
public class FeedbackActivityTest extends AppTest {

    private static final String FEEDBACK = "/v3/help/feedback";

    @Before
    public void logIn() {
        logIn(121);
    }

    @Test
    public void feedbackWithAPhotoIsSent() throws Exception {
        server.answer(FEEDBACK, "{\"status\":1,\"message\":\"\"}");
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        GridView photos = feedback.findViewById(R.id.gv_images);
        // Twelve characters give "12/1000", above the minimum, so the send button is enabled.
        type(feedback, R.id.et_opinion, "视频播放时偶尔会卡住不动");
        assertEquals("12/1000", text(feedback, R.id.tv_text_num));
        assertTrue(feedback.findViewById(R.id.btn_text).isEnabled());

        // A photo taken with the camera.
        choosePhotoSource(feedback, photos, 0);
        ShadowActivity.IntentForResult camera = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the picture is written where the capture intent asked before an empty
        // result is delivered.
        writePicture(new File(output.getPath()), Color.RED);
        shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Two children: the new photo plus the add tile at the end.
        idleUntil(() -> photos.getChildCount() == 2);

        // A photo picked from the gallery.
        choosePhotoSource(feedback, photos, 1);
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker really runs so it starts its own gallery request and turns the chosen file
        // into its result.
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        writePicture(picked, Color.BLUE);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go to the feedback screen unchanged.
        shadowOf(feedback).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Three tiles: camera photo, gallery photo, add tile.
        idleUntil(() -> photos.getChildCount() == 3);

        // The camera photo is looked at full screen and taken off.
        photos.getChildAt(0).findViewById(R.id.iv_image).performClick();
        // Tapping the first photo opens the viewer at it; the title is position over count, "1/2".
        PhotoShowActivity show = next(feedback, PhotoShowActivity.class);
        assertEquals("1/2", text(show, R.id.tv_title));
        click(show, R.id.tv_delete);
        // Deleting leaves one photo, "1/1", and the viewer stays open.
        assertEquals("1/1", text(show, R.id.tv_title));
        click(show, R.id.imgbtn_back);
        assertTrue(show.isFinishing());
        // Back on feedback, the grid drops to one photo plus the add tile.
        idleUntil(() -> photos.getChildCount() == 2);

        click(feedback, R.id.btn_text);
        idleUntil(feedback::isFinishing);
        Map<String, String> sent = lastParams(FEEDBACK);
        assertEquals("视频播放时偶尔会卡住不动", sent.get("content"));
        // The remaining photo is sent in "img"; only that it is not empty is checked.
        assertFalse(sent.get("img").isEmpty());
        assertTrue(sent.containsKey("brand"));
        assertTrue(sent.containsKey("model"));
        // Screen size is sent as digits, width x height, such as "1080x1920".
        assertTrue(sent.get("display").matches("\\d+x\\d+"));
        assertEquals("tk121", sent.get("token"));
        assertEquals("非常感谢你的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortTextCantBeSentAndARefusalKeepsTheScreen() {
        server.answer(FEEDBACK, "{\"status\":0,\"message\":\"提交太频繁\"}");
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        type(feedback, R.id.et_opinion, "太卡了");
        // Three characters are under the ten-character minimum, so a toast appears as they are
        // typed and the button stays off.
        assertEquals("请输入10个以上字符", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.findViewById(R.id.btn_text).isEnabled());

        type(feedback, R.id.et_opinion, "视频播放时偶尔会卡住不动");
        click(feedback, R.id.btn_text);
        idleUntil(() -> "提交太频繁".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal shows the server's message and keeps the screen with its text.
        assertFalse(feedback.isFinishing());
    }

    /** Taps the add tile of the photo grid and picks "take a photo" (0) or "from the gallery" (1). */
    private static void choosePhotoSource(FeedbackActivity feedback, GridView photos, int which) {
        // The add tile is the last child of the grid, after the photos.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.iv_image).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = findList(chooser.getWindow().getDecorView());
        // Item 0 must be the camera and item 1 the gallery, or the choice below would pick the
        // wrong source.
        assertEquals(which == 0 ? "拍照" : "从相册选择", items.getAdapter().getItem(which).toString());
        items.performItemClick(null, which, which);
    }

    private static void writePicture(File file, int color) throws Exception {
        // The capture path may point into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // A one-colour 8x8 PNG keeps the file tiny; the colours tell the two photos apart.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
