/* Stand-in for the video player SDK's player view. Written from this app's calls. It decodes nothing:
 * it is a black FrameLayout that records what it was told to play and tells its listener the states a
 * player would pass through (preparing, then ready) on the main looper. The getters are for tests. */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoRootFrame extends FrameLayout {

    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private UiChangeInterface fullScreenHandler;
    private List<VideoInfo> videos = Collections.emptyList();
    private int current = -1;
    private boolean playing;
    private boolean fullScreen;
    private boolean released;

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setMenu(List<TitleMenu> menu) {
    }

    public void setToggleFullScreenHandler(UiChangeInterface handler) {
        this.fullScreenHandler = handler;
    }

    /** Plays the first entry of the list (the others are choices of the same video). */
    public void play(List<VideoInfo> videos) {
        released = false;
        this.videos = videos == null ? Collections.<VideoInfo>emptyList() : new ArrayList<VideoInfo>(videos);
        if (this.videos.isEmpty() || this.videos.get(0) == null || this.videos.get(0).url == null
                || this.videos.get(0).url.length() == 0) {
            current = -1;
            playing = false;
            final Exception e = new IllegalArgumentException("no video to play");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !released) {
                        listener.onError(e);
                    }
                }
            });
            return;
        }
        current = 0;
        playing = true;
        tell(STATE_PREPARING);
        tell(STATE_READY);
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void toggleFullScreen() {
        if (fullScreenHandler != null) {
            fullScreenHandler.OnChange();
        }
        fullScreen = !fullScreen;
    }

    /** Test view: the list last given to play. */
    public List<VideoInfo> getVideos() {
        return Collections.unmodifiableList(videos);
    }

    /** Test view: the entry being played, or null. */
    public VideoInfo getCurrentVideo() {
        return current < 0 ? null : videos.get(current);
    }

    /** Test view: whether it plays now (play given, not paused or released since). */
    public boolean isPlaying() {
        return playing;
    }

    private void tell(final int state) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !released) {
                    listener.onStateChanged(state);
                }
            }
        });
    }
}
