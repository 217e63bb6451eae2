/*
 * Stacks a plain ListView and a header holder in a FrameLayout, with the holder on top.
 * WrapperAdapter wraps the caller's adapter so each row is a WrapperView. That row holds the item
 * view, plus a header view when its header id differs from the previous row's. On every scroll and
 * layout, updateStickyHeader pins the first visible position's header in the holder and hides the
 * top row's own header. It also slides the holder up as the next group's row comes within header
 * height. mStickyHeaderId caches the pinned group and is reset whenever the adapter or its data
 * changes.
 */
package com.obnelia.yuerdashi.ui.StickyListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * List whose rows are grouped by the adapter's header ids: the header view is shown above the
 * first row of each group, and the header of the group at the top stays pinned over the list
 * until the next group's header pushes it away.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;
    private final FrameLayout mHeaderHolder;
    private StickyListHeadersAdapter mAdapter;
    /**
     * The caller's listener; the list's own listener slot is taken by the inner listener, which
     * forwards to this one after updating the header.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mStickyHeader;
    /**
     * Long.MIN_VALUE means nothing is pinned yet, which forces the next update to fetch a header
     * view.
     */
    private long mStickyHeaderId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderHolder = new FrameLayout(context);
        mList = new ListView(context);
        mList.setDivider(null);
        mList.setDividerHeight(0);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader();
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the list so the pinned header draws over it.
        addView(mHeaderHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // The pinned header came from the old adapter, so it is dropped together with its cached
        // id.
        mHeaderHolder.removeAllViews();
        mStickyHeader = null;
        mStickyHeaderId = Long.MIN_VALUE;
        mList.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Updating on layout positions the header before the first scroll event arrives.
        updateStickyHeader();
    }

    /**
     * Puts the header of the first visible row into the pinned holder and moves it up as far as
     * the next group's first row reaches into it.
     */
    private void updateStickyHeader() {
        // The holder is hidden while there is no adapter, no data, or no rows laid out yet.
        if (mAdapter == null || mAdapter.getCount() == 0 || mList.getChildCount() == 0) {
            mHeaderHolder.setVisibility(GONE);
            return;
        }
        int first = Math.max(0, mList.getFirstVisiblePosition());
        if (first >= mAdapter.getCount()) {
            mHeaderHolder.setVisibility(GONE);
            return;
        }
        long headerId = mAdapter.getHeaderId(first);
        // A header view is fetched only when the group changes, and the pinned view is passed as
        // convertView so the adapter can rebind it.
        if (mStickyHeader == null || headerId != mStickyHeaderId) {
            View header = mAdapter.getHeaderView(first, mStickyHeader, mHeaderHolder);
            // When the adapter returns a different view, it replaces the holder's content, and it
            // is detached from any other parent first.
            if (header != mStickyHeader) {
                mHeaderHolder.removeAllViews();
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                mHeaderHolder.addView(header);
                mStickyHeader = header;
            }
            mStickyHeaderId = headerId;
        }
        mStickyHeader.setVisibility(VISIBLE);
        mHeaderHolder.setVisibility(VISIBLE);

        // Before the holder is laid out its height is 0, so it is measured at the view's width
        // with unbounded height to get a usable value.
        int headerHeight = mHeaderHolder.getHeight();
        if (headerHeight == 0) {
            mHeaderHolder.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = mHeaderHolder.getMeasuredHeight();
        }
        float offset = 0;
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            int position = first + i;
            if (child instanceof WrapperView && position < mAdapter.getCount()) {
                WrapperView row = (WrapperView) child;
                if (row.mHeader != null) {
                    // The pinned copy stands in for the first row's own header.
                    row.mHeader.setVisibility(i == 0 && row.getTop() <= 0 ? INVISIBLE : VISIBLE);
                }
                // A row from another group whose top is above the header's bottom pushes the
                // pinned header up. With a 40 px header and that row's top at 25, the offset is
                // -15, and the most negative value wins.
                if (i > 0 && mAdapter.getHeaderId(position) != headerId && child.getTop() < headerHeight) {
                    offset = Math.min(offset, child.getTop() - headerHeight);
                }
            }
        }
        // An offset of 0 leaves the header at the top; a negative one slides it partly out of
        // view.
        mHeaderHolder.setTranslationY(offset);
    }

    /** One list row: the group header (only on a group's first row) above the item view. */
    private static class WrapperView extends LinearLayout {
        /**
         * mHeader is null on rows that start no group. Both references let bind skip rebuilding
         * when nothing changed, and let getView hand the old views back to the adapter.
         */
        View mHeader;
        View mItem;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View header, View item) {
            // Children are rebuilt only when the views changed or the count differs from the
            // expected one (one child without a header, two with one).
            if (mHeader != header || mItem != item || getChildCount() != (header == null ? 1 : 2)) {
                removeAllViews();
                if (header != null) {
                    if (header.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    addView(header);
                }
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                addView(item);
            }
            if (header != null) {
                // Shown again because updateStickyHeader may have hidden it while it headed the
                // top row.
                header.setVisibility(VISIBLE);
            }
            mHeader = header;
            mItem = item;
        }
    }

    private class WrapperAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            // On any data change the cached group is reset, so the pinned header is fetched again,
            // and the change is passed on to the list.
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mStickyHeaderId = Long.MIN_VALUE;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mStickyHeaderId = Long.MIN_VALUE;
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * These overrides pass straight through to the delegate, so positions, ids and view types
         * match the caller's adapter.
         */
        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled wrapper is reused when possible, and its old item and header go back to
            // the delegate as convertView.
            WrapperView row = convertView instanceof WrapperView
                    ? (WrapperView) convertView : new WrapperView(parent.getContext());
            View item = mDelegate.getView(position, row.mItem, row);
            View header = null;
            // A header only goes on a group's first row: ids A, A, B give headers at positions 0
            // and 2.
            if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
                header = mDelegate.getHeaderView(position, row.mHeader, row);
            }
            row.bind(header, item);
            return row;
        }
    }
}
