/*
 * Stand-in for the support library's v4 ViewPager: shows one page of a PagerAdapter at a time,
 * full size. The pages within the offscreen limit of the current one are built too and laid out
 * beside it, outside the pager's bounds. setCurrentItem, a tab, or a horizontal swipe changes the
 * page, without a sliding animation; page-change listeners are told. Written from this app's
 * calls.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Unlike the library's ViewPager, this stub keeps no current item in a saved instance state, has
 * no decor views or keyboard paging, and never animates: pages jump into place.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class Page {
        Object object;
        int position;
    }

    private PagerAdapter mAdapter;
    private final ArrayList<Page> mPages = new ArrayList<>();
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private boolean mPopulating;
    /** Pages are built at the first measure, as the library does, not while the screen is created. */
    private boolean mFirstLayout = true;

    private final ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private boolean mDragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    // ---------------------------------------------------------------- adapter and pages

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (Page page : mPages) {
                mAdapter.destroyItem(this, page.position, page.object);
            }
            mAdapter.finishUpdate(this);
            mPages.clear();
            removeAllViews();
            mCurItem = 0;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            if (!mFirstLayout) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll);
    }

    /** How many pages on each side of the current one are kept built. */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    // ---------------------------------------------------------------- listeners

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    private ArrayList<OnPageChangeListener> listeners() {
        return new ArrayList<>(mOnPageChangeListeners);
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener l : listeners()) {
            l.onPageSelected(position);
        }
    }

    private void dispatchScrolled(int position) {
        for (OnPageChangeListener l : listeners()) {
            // Offsets are always 0 here; the library reports the fraction and the pixels scrolled
            // while a page slides.
            l.onPageScrolled(position, 0f, 0);
        }
    }

    private void dispatchScrollState(int state) {
        for (OnPageChangeListener l : listeners()) {
            l.onPageScrollStateChanged(state);
        }
    }

    // ---------------------------------------------------------------- paging

    private void setCurrentItemInternal(int item, boolean smooth) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        if (!changed && !mPages.isEmpty()) {
            return;
        }
        // With smooth true the library animates and reports scrolling as it goes; here the state
        // goes to settling and back to idle around an instant jump.
        if (smooth) {
            dispatchScrollState(SCROLL_STATE_SETTLING);
        }
        mCurItem = item;
        if (mFirstLayout) {
            if (changed) {
                dispatchSelected(item);
            }
            requestLayout();
            return;
        }
        populate();
        if (changed) {
            dispatchSelected(item);
        }
        dispatchScrolled(item);
        if (smooth) {
            dispatchScrollState(SCROLL_STATE_IDLE);
        }
    }

    private Page pageAt(int position) {
        for (Page page : mPages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageForChild(View child) {
        for (Page page : mPages) {
            if (mAdapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    /** Builds the pages around the current one and destroys those farther away. */
    private void populate() {
        if (mAdapter == null || mPopulating) {
            return;
        }
        mPopulating = true;
        try {
            mAdapter.startUpdate(this);
            int count = mAdapter.getCount();
            mCurItem = count > 0 ? Math.max(0, Math.min(mCurItem, count - 1)) : 0;
            int first = Math.max(0, mCurItem - mOffscreenPageLimit);
            int last = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
            for (Page page : new ArrayList<>(mPages)) {
                if (page.position < first || page.position > last) {
                    mPages.remove(page);
                    mAdapter.destroyItem(this, page.position, page.object);
                }
            }
            for (int i = first; i <= last; i++) {
                if (pageAt(i) == null) {
                    Page page = new Page();
                    page.position = i;
                    page.object = mAdapter.instantiateItem(this, i);
                    mPages.add(page);
                }
            }
            Collections.sort(mPages, new Comparator<Page>() {
                @Override
                public int compare(Page a, Page b) {
                    return Integer.compare(a.position, b.position);
                }
            });
            Page current = pageAt(mCurItem);
            mAdapter.setPrimaryItem(this, mCurItem, current != null ? current.object : null);
            mAdapter.finishUpdate(this);
        } finally {
            mPopulating = false;
        }
        requestLayout();
        invalidate();
    }

    /** The adapter said its data changed: drop or move pages as getItemPosition says. */
    private void dataSetChanged() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int oldItem = mCurItem;
        int newItem = mCurItem;
        boolean updating = false;
        for (Page page : new ArrayList<>(mPages)) {
            int position = mAdapter.getItemPosition(page.object);
            if (position == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (position == PagerAdapter.POSITION_NONE) {
                if (!updating) {
                    mAdapter.startUpdate(this);
                    updating = true;
                }
                mPages.remove(page);
                mAdapter.destroyItem(this, page.position, page.object);
                if (page.position == mCurItem) {
                    newItem = Math.max(0, Math.min(mCurItem, count - 1));
                }
                continue;
            }
            if (page.position != position) {
                if (page.position == mCurItem) {
                    newItem = position;
                }
                page.position = position;
            }
        }
        if (updating) {
            mAdapter.finishUpdate(this);
        }
        mCurItem = count > 0 ? Math.max(0, Math.min(newItem, count - 1)) : 0;
        populate();
        if (mCurItem != oldItem) {
            dispatchSelected(mCurItem);
        }
    }

    // ---------------------------------------------------------------- measuring and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFirstLayout) {
            mFirstLayout = false;
            populate();
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    /** The current page fills the pager; the others sit beside it, one page width apart. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Page page = mAdapter != null ? pageForChild(child) : null;
            int position = page != null ? page.position : mCurItem;
            // Every child is placed as a page, including a child the library would treat as a
            // decor view, such as a title strip.
            int left = getPaddingLeft() + (position - mCurItem) * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        }
    }

    // ---------------------------------------------------------------- swiping

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackTouch(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            mDragging = false;
            float dx = ev.getX() - mDownX;
            long millis = Math.max(1, ev.getEventTime() - mDownTime);
            // The library follows the finger while dragging and picks the page from a
            // VelocityTracker's release speed and the scrolled offset. This stub leaves the pages
            // still and moves at most one page on release, and only when the drag passed a quarter
            // of the width or its average speed beat the minimum fling velocity.
            boolean far = Math.abs(dx) > getWidth() / 4f;
            boolean fast = Math.abs(dx) * 1000f / millis > mMinFlingVelocity;
            int target = mCurItem;
            if (action == MotionEvent.ACTION_UP && (far || fast)) {
                target = dx < 0 ? mCurItem + 1 : mCurItem - 1;
            }
            target = Math.max(0, Math.min(target, mAdapter.getCount() - 1));
            if (target != mCurItem) {
                setCurrentItemInternal(target, true);
            } else {
                dispatchScrollState(SCROLL_STATE_IDLE);
            }
        }
        return true;
    }

    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTime = ev.getEventTime();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        mDragging = true;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        dispatchScrollState(SCROLL_STATE_DRAGGING);
                    }
                }
                break;
            default:
                break;
        }
    }
}
