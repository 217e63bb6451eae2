/*
 * Adds to a ListView a refresh header, opened by pulling down at the top, and a load-more footer,
 * started by pulling up at the end, tapping it, or a scroll that comes to rest there. onTouchEvent
 * turns finger movement into header height or footer bottom margin, and on release starts an
 * action or springs back. startRefresh and startLoadMore set busy flags and call the
 * PullAndRefreshListViewListener; the caller ends them with stopRefresh and stopLoadMore. The list
 * is its own scroll listener and forwards scroll events to the caller's.
 */
package com.obnelia.yuerdashi.common.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.util.Date;

/**
 * ListView with pull-down refresh and load-more at the end. The refresh header is the first header
 * view, so row positions count it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this for header and footer: 90 px of drag moves them 50 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private final RefreshHeaderView mHeaderView;
    private final View mFooterView;
    private final View mFooterContent;
    private final TextView mFooterHint;
    private final View mFooterProgress;
    /**
     * A footer pulled further than this starts a load-more on release; 50dp, so 100 px at density
     * 2.
     */
    private final int mLoadMoreDelta;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Makes sure the footer is added on the first setAdapter only.
     */
    private boolean mFooterAdded;
    /**
     * Whether the header is open, so setHeaderHeight reports pullStart and pullEnd only on a
     * change.
     */
    private boolean mPulling;
    /** The current gesture has been pulling the header, so the list itself must not act on it. */
    private boolean mHeaderDragged;

    /**
     * -1 means no position has been recorded for the current gesture yet.
     */
    private float mLastY = -1;
    private float mLastX;
    private int mScrollState = SCROLL_STATE_IDLE;

    private PullAndRefreshListViewListener mListener;
    private OnNestedScrollingListener mNestedScrollingListener;
    private OnPullStartAndPullEndListener mPullStartAndPullEndListener;
    private OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list watches its own scrolling to detect coming to rest at the end; the
        // setOnScrollListener override keeps callers from replacing this.
        super.setOnScrollListener(this);
        mLoadMoreDelta = (int) (50 * getResources().getDisplayMetrics().density);

        mHeaderView = new RefreshHeaderView(context);
        // A header that cannot be selected, added before any adapter, so list position 0 is this
        // header and adapter rows start at 1.
        addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.refresh_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.refresh_footer_hint);
        mFooterProgress = mFooterView.findViewById(R.id.refresh_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterLoading(false);
        // The footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is attached just before the first adapter, and only once however often
        // setAdapter is called.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stores the caller's listener instead of replacing the list's own; onScroll and
        // onScrollStateChanged pass each event on to it.
        mScrollListener = listener;
    }

    public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener listener) {
        mListener = listener;
    }

    public void setOnNestedScrollingListener(OnNestedScrollingListener listener) {
        mNestedScrollingListener = listener;
    }

    public void setPullStartAndPullEndListener(OnPullStartAndPullEndListener listener) {
        mPullStartAndPullEndListener = listener;
    }

    /** Whether pulling down refreshes; when off the header stays hidden. */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // A running refresh keeps its header open until stopRefresh closes it.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    /** Whether the load-more footer is shown (there is more to load). */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Turning it on also clears any unfinished loading state and shows the normal hint;
        // turning it off only hides the content, and the footer row stays in the list.
        if (enable) {
            mPullLoading = false;
            setFooterLoading(false);
            mFooterContent.setVisibility(VISIBLE);
        } else {
            mFooterContent.setVisibility(GONE);
        }
    }

    /** Shows the header in its loading state and asks the listener to refresh. */
    public void showHeaderAndRefresh() {
        // Jumps to the top first so the opened header is in view.
        setSelection(0);
        startRefresh();
    }

    /** Same as {@link #showHeaderAndRefresh()}. */
    public void refresh() {
        showHeaderAndRefresh();
    }

    /**
     * Ends a refresh: hides the header.
     *
     * @param updateTime whether to note now as the time of the last refresh
     */
    public void stopRefresh(boolean updateTime) {
        // The time is noted even when no refresh is running, but the header is closed only if one
        // is.
        if (updateTime) {
            mHeaderView.setRefreshTime(new Date());
        }
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(RefreshHeaderView.STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    /** Ends a load-more: the footer goes back to its "more" hint. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(RefreshHeaderView.STATE_REFRESHING);
        // With pull refresh disabled the state still becomes refreshing and the listener is still
        // called, but the header stays closed.
        if (mEnablePullRefresh) {
            setHeaderHeight(mHeaderView.getContentHeight());
        }
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignored while disabled or while a load runs, so taps, releases and scroll stops call
        // onLoadMore at most once until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
        mFooterHint.setText(loading ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.setVisibleHeight(height);
        // Reports only changes: pullStart when the height goes from 0 to positive, pullEnd when it
        // returns to 0 or below.
        if (height > 0 && !mPulling) {
            mPulling = true;
            if (mPullStartAndPullEndListener != null) {
                mPullStartAndPullEndListener.pullStart();
            }
        } else if (height <= 0 && mPulling) {
            mPulling = false;
            if (mPullStartAndPullEndListener != null) {
                mPullStartAndPullEndListener.pullEnd();
            }
        }
    }

    private int getFooterPull() {
        // The footer pull is kept as the bottom margin of the footer content, which must sit in a
        // LinearLayout for these casts.
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterPull(int pull) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Negative pulls become 0; past mLoadMoreDelta the hint reads ready, except during a load,
        // when the loading text stays.
        lp.bottomMargin = Math.max(0, pull);
        mFooterContent.setLayoutParams(lp);
        if (!mPullLoading) {
            mFooterHint.setText(pull > mLoadMoreDelta ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the last position when no press was recorded, so the first move is not measured
        // from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
            mLastX = ev.getRawX();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mLastX = ev.getRawX();
                mHeaderDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are in screen coordinates between consecutive events; positive deltaY is
                // downward.
                float deltaY = ev.getRawY() - mLastY;
                float deltaX = ev.getRawX() - mLastX;
                mLastY = ev.getRawY();
                mLastX = ev.getRawX();
                // Every move is reported, whether or not it pulls the header or footer.
                if (mNestedScrollingListener != null) {
                    mNestedScrollingListener.pullNestedScrolling(deltaX, deltaY);
                }
                // The header moves when the header row is at the top and it is already open or the
                // finger moves down, so moving back up shrinks an open header before the list
                // scrolls.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // During a refresh the height still follows the finger, but the state stays
                    // refreshing.
                    setHeaderHeight((int) (mHeaderView.getVisibleHeight() + deltaY / DRAG_RATE));
                    if (!mPullRefreshing) {
                        mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                                ? RefreshHeaderView.STATE_READY : RefreshHeaderView.STATE_NORMAL);
                    }
                    // Keeps the list pinned to its top while the header resizes; returning without
                    // calling super keeps the list from scrolling or pressing rows for this move.
                    setSelection(0);
                    mHeaderDragged = true;
                    return true;
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // At the end of the list an upward move, negative deltaY, enlarges the footer
                    // margin: 90 px of travel adds 50 px; the event still reaches the list.
                    setFooterPull((int) (getFooterPull() - deltaY / DRAG_RATE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release an open header starts a refresh when taller than its content with
                // none running, settles at its content height during a refresh, or closes.
                if (mHeaderView.getVisibleHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        startRefresh();
                    } else {
                        setHeaderHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
                    }
                }
                if (getFooterPull() > 0) {
                    // Read before the margin is reset to 0; a 120 px pull with a 100 px threshold
                    // starts a load.
                    boolean load = getFooterPull() > mLoadMoreDelta;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                if (mHeaderDragged) {
                    // The list saw the press but not the drag: cancel it so no row is clicked.
                    mHeaderDragged = false;
                    // The copy keeps the release's position and time; it is recycled after use as
                    // MotionEvent.obtain requires.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int previous = mScrollState;
        mScrollState = scrollState;
        // A scroll the user made that comes to rest at the end of the list loads more.
        if (scrollState == SCROLL_STATE_IDLE && previous != SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            // Runs when a scroll comes to rest with the last position, the footer, in view;
            // startLoadMore ignores it while load-more is off or already running.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface PullAndRefreshListViewListener {
        /**
         * onRefresh comes from startRefresh and onLoadMore from startLoadMore; the receiver ends
         * them with stopRefresh and stopLoadMore.
         */
        void onRefresh();

        void onLoadMore();
    }

    public interface OnNestedScrollingListener {
        /** Finger movement since the last report; dy &gt; 0 is downwards. */
        void pullNestedScrolling(float dx, float dy);
    }

    public interface OnPullStartAndPullEndListener {
        /** The header has started to show. */
        void pullStart();

        /** The header is hidden again. */
        void pullEnd();
    }
}
