/*
 * Makes a header whose visible size is set from outside. The hint content is inflated at its own
 * layout height and pinned to the bottom of a wrapper FrameLayout that starts at height 0, so
 * growing the wrapper through setVisibleHeight reveals the content from its lower edge upward.
 * setState switches the arrow, spinner and hint text between the three states. A caller compares
 * getVisibleHeight with getContentHeight while dragging to choose the state.
 */
package com.obnelia.yuerdashi.common.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pull-down header of the refreshable views: only its lower part shows while it is pulled
 * ({@link #setVisibleHeight}); the hint says "pull", "release" or "loading" by state.
 */
public class RefreshHeaderView extends LinearLayout {

    /**
     * These are the values setState understands; any other int is shown like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final FrameLayout mContainer;
    private final View mContent;
    private final TextView mArrow;
    private final View mProgress;
    private final TextView mHint;
    private final TextView mTime;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContainer = new FrameLayout(context);
        // Passing the container as parent without attaching builds layout params from the XML, so
        // the content's declared height can be read here and later by getContentHeight.
        mContent = LayoutInflater.from(context).inflate(R.layout.refresh_header_content, mContainer, false);
        // Bottom gravity keeps the content aligned to the container's bottom, so a shorter
        // container clips the top of the content.
        mContainer.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mContent.getLayoutParams().height, Gravity.BOTTOM));
        // Height 0 keeps the header hidden until the first setVisibleHeight.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mArrow = (TextView) mContent.findViewById(R.id.refresh_header_arrow);
        mProgress = mContent.findViewById(R.id.refresh_header_progress);
        mHint = (TextView) mContent.findViewById(R.id.refresh_header_hint);
        mTime = (TextView) mContent.findViewById(R.id.refresh_header_time);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_READY:
                mArrow.setVisibility(VISIBLE);
                // Rotation persists between calls, so each state sets it explicitly: 180 here and
                // 0 in the normal state.
                mArrow.setRotation(180);
                mProgress.setVisibility(INVISIBLE);
                mHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mArrow.setVisibility(INVISIBLE);
                mProgress.setVisibility(VISIBLE);
                mHint.setText(R.string.xlistview_header_hint_loading);
                break;
            case STATE_NORMAL:
            default:
                mArrow.setVisibility(VISIBLE);
                mArrow.setRotation(0);
                mProgress.setVisibility(INVISIBLE);
                mHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    /** Shows when the list was last refreshed. */
    public void setRefreshTime(Date time) {
        // A moment on 5 March at 14:07 formats as "03-05 14:07" and fills the placeholder of the
        // last-time string.
        String text = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time);
        mTime.setText(getResources().getString(R.string.xlistview_header_last_time, text));
        mTime.setVisibility(VISIBLE);
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights from an upward drag clamp to 0. Setting the params again makes the new
        // height take effect.
        lp.height = Math.max(0, height);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the last height set on the wrapper, which is 0 at first. It is not a measured
        // height.
        return mContainer.getLayoutParams().height;
    }

    /** Full height of the hint area: pulled further than this, a release refreshes. */
    public int getContentHeight() {
        // The declared XML height of the content, which stays fixed however far the header is
        // pulled.
        return mContent.getLayoutParams().height;
    }
}
