/*
 * Checks the talent-test order details and the video player against the test server and
 * Robolectric shadows. The details answer names a video whose path the server also answers.
 * Tapping the video area downloads the video once to a local file, hands that path to
 * VideoPlayActivity, and reuses the file on later taps. The player is also started directly, once
 * for a recorded file to check deletion and once for a missing file, and a consult order opens the
 * chat. playing and surfaceReady raise the surface by hand and read the private player to see
 * whether it plays.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The consult video of a talent-test order: fetched once, kept on the phone, played full screen. */
public class OrderDetailsIgsActivityTest extends AppTest {

    /**
     * The same path ends video_path in the details answer and is answered by the server, so the
     * screen's download lands on this answer.
     */
    private static final String VIDEO = "/video/consult-503.mp4";

    @Test
    public void theConsultVideoIsFetchedOnceThenPlayed() throws Exception {
        server.answer(OrderPayActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":503,\"orderState\":2,"
                + "\"IGSOrderState\":7,\"consultType\":6,\"cost\":\"300\",\"orderInfo\":\"天赋测评\","
                + "\"expert\":{\"expertName\":\"赵老师\"},\"video_icon\":\"http://resource.parenting.example/video/consult-503.jpg\","
                + "\"video_path\":\"http://resource.parenting.example" + VIDEO + "\"}}");
        // A known text body lets the kept file be compared with it byte for byte.
        server.answer(VIDEO, "MP4-FRAMES-OF-THE-CONSULT");
        OrderDetailsIgsActivity details = start(OrderDetailsIgsActivity.class,
                new Intent().putExtra("orderId", 503).putExtra("ConsultType", 6));
        idleUntil(() -> details.findViewById(R.id.voide_ll).getVisibility() == View.VISIBLE);
        assertEquals("去评价", text(details.findViewById(R.id.btn_submit)));

        click(details, R.id.voide_ll);
        // The file is written before the player starts, so waiting for the started activity also
        // waits for the download.
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(1, server.requests(VIDEO).size());
        VideoPlayActivity player = next(details, VideoPlayActivity.class);
        // The player receives a local file path, not the URL.
        File kept = new File(player.getIntent().getStringExtra("videoFilePath"));
        assertEquals("MP4-FRAMES-OF-THE-CONSULT", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        // When the player is opened from the details, the delete button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.iv_delete).getVisibility());
        assertTrue(playing(player, kept));

        // a tap on the picture closes it; the next time the kept file plays at once
        click(player, R.id.surfaceView);
        assertTrue(player.isFinishing());
        click(details, R.id.voide_ll);
        // The second tap hands over the same path and makes no new request, so the count stays at
        // 1.
        assertEquals(kept.getPath(), next(details, VideoPlayActivity.class).getIntent().getStringExtra("videoFilePath"));
        assertEquals(1, server.requests(VIDEO).size());
    }

    @Test
    public void aRecordedVideoIsDeletedAfterAskingAndAMissingOneIsSaid() throws Exception {
        File video = File.createTempFile("recorded", ".mp4");
        Files.write(video.toPath(), "MP4".getBytes(StandardCharsets.UTF_8));
        // A bare Activity acts as the caller, so the started intent and the player's result can be
        // read from shadows.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.start(form, video.getPath(), 7);
        VideoPlayActivity player = next(form, VideoPlayActivity.class);
        assertTrue(playing(player, video));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_delete).getVisibility());
        click(player, R.id.iv_delete);
        // Delete first asks in a dialog, and nifty_button1 confirms.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该小视频？", text(ask.findViewById(R.id.nifty_message)));
        ask.findViewById(R.id.nifty_button1).performClick();
        assertTrue(player.isFinishing());
        // Confirming removes the file and finishes with RESULT_OK and isDelete true.
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("isDelete", false));

        // The .gone suffix gives a path with no file behind it.
        VideoPlayActivity.start(form, video.getPath() + ".gone", 7);
        VideoPlayActivity missing = next(form, VideoPlayActivity.class);
        surfaceReady(missing);
        // Two toasts appear in turn: showedToast finds the earlier one, and getTextOfLatestToast
        // returns the load failure.
        assertTrue(ShadowToast.showedToast("小视频不存在"));
        assertEquals("视频加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** The system gives the player its surface; the file is known to the platform's media player. */
    @Test
    public void aConsultWithNoExpertYetOpensTheChat() {
        logIn(7);
        server.answer(OrderPayActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":505,\"orderState\":9,"
                + "\"consultType\":3,\"cost\":\"50\",\"orderInfo\":\"图文咨询\",\"imId\":\"expert505\"}}");
        // With im_count 0 and order state 9, the submit button reads 去咨询.
        server.answer("/v3/ChildCareUser/GetOrderVisitRecord", "{\"status\":1,\"message\":\"\",\"data\":{\"im_count\":0}}");
        OrderDetailsIgsActivity details = start(OrderDetailsIgsActivity.class,
                new Intent().putExtra("orderId", 505).putExtra("ConsultType", 3));
        idleUntil(() -> "去咨询".equals(text(details.findViewById(R.id.btn_submit))));
        click(details, R.id.btn_submit);
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // chatUser carries the order's imId.
        assertEquals("expert505", chat.getStringExtra("chatUser"));
    }

    /**
     * Registers the file, raises the surface, lets the looper run 100 ms, then reads the private
     * mMediaPlayer by reflection to ask whether it plays.
     */
    private static boolean playing(VideoPlayActivity player, File file) throws Exception {
        // Sets a 5000 ms duration and no preparation delay, so the shadow player can prepare the
        // file at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        surfaceReady(player);
        idle(100);
        Field field = VideoPlayActivity.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return ((MediaPlayer) field.get(player)).isPlaying();
    }

    /**
     * No real surface exists under Robolectric, so the callbacks the activity added to the fake
     * holder are fired by hand, surfaceCreated only.
     */
    private static void surfaceReady(VideoPlayActivity player) {
        ShadowSurfaceView surface = Shadow.extract((SurfaceView) player.findViewById(R.id.surfaceView));
        ShadowSurfaceView.FakeSurfaceHolder holder = surface.getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
