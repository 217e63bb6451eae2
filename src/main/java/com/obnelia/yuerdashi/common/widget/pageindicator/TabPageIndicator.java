/*
 * Shows one equal-width title tab per page of a ViewPager inside a horizontal scroll view, and
 * keeps the highlighted tab in step with the pager. bind registers the indicator as a page-change
 * listener on the pager and rebuilds the tabs. Swipes and tab taps both reach onPageSelected,
 * which turns the pager if needed, recolours the tabs, scrolls the chosen one toward the centre
 * and forwards the event. When bound with badges, notifyDataSetChangedBadge asks the adapter by
 * reflection which tabs get a dot; it can be called again whenever that answer changes.
 */
package com.obnelia.yuerdashi.common.widget.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.lang.reflect.Method;

/**
 * Row of page titles over a ViewPager; the current tab is highlighted. With setViewPagerAndBadge,
 * a red dot marks the tabs for which the adapter's public getTitleNewMeg(int) returns true.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Holds one TabView per adapter page in page order, so a child index is the page index in
     * selectTab and notifyDataSetChangedBadge.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Set by bind; while false every dot stays hidden.
     */
    private boolean mShowBadge;
    /**
     * True only while onPageSelected is inside setCurrentItem, so the callback the pager sends
     * back during that call is ignored rather than handled twice.
     */
    private boolean mTurningPager;

    private final int mTextColor;
    private final int mSelectedTextColor;
    private final float mTextSize;
    private final int mIndicatorColor;
    private final int mIndicatorHeight;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tabPageIndicatorStyle);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        float density = getResources().getDisplayMetrics().density;
        // Style attributes override the defaults of 15dp text, a 2dp underline, dark text and
        // accent-coloured selected text and underline; they are read once here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, defStyleAttr, 0);
        mTextColor = a.getColor(R.styleable.TabPageIndicator_tpiTextColor,
                getResources().getColor(R.color.widget_text_dark));
        mSelectedTextColor = a.getColor(R.styleable.TabPageIndicator_tpiSelectedTextColor,
                getResources().getColor(R.color.widget_accent));
        mTextSize = a.getDimension(R.styleable.TabPageIndicator_tpiTextSize, 15 * density);
        mIndicatorColor = a.getColor(R.styleable.TabPageIndicator_tpiIndicatorColor,
                getResources().getColor(R.color.widget_accent));
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tpiIndicatorHeight, (int) (2 * density));
        a.recycle();

        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // setFillViewport(true) above lets this row stretch to the viewport width, which the
        // weighted tabs then divide.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        bind(viewPager, false);
    }

    /** As setViewPager, and shows the news dots the adapter reports. */
    public void setViewPagerAndBadge(ViewPager viewPager) {
        bind(viewPager, true);
    }

    /**
     * Requires an adapter and reads it now; the tabs are rebuilt on each call, so call again after
     * the page count or titles change.
     */
    private void bind(ViewPager viewPager, boolean showBadge) {
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Moving to another pager unhooks the indicator from the old one, and rebinding the same
        // pager does not register it a second time.
        if (mViewPager != null && mViewPager != viewPager) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mViewPager != viewPager) {
            viewPager.addOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mShowBadge = showBadge;
        buildTabs();
    }

    /**
     * Callers register here to get the pager's callbacks through the indicator: scroll and state
     * events are passed straight on, page selection after the tab is highlighted; a new call
     * replaces the old listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Rebuilds the tabs from the adapter's titles. */
    private void buildTabs() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes empty text; width 0 with weight 1 gives all tabs an equal share
            // of the row.
            mTabLayout.addView(newTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Clamps the current page to the last tab; with no pages count - 1 is -1, max gives 0, and
        // with no tabs nothing is highlighted.
        selectTab(Math.min(mViewPager.getCurrentItem(), Math.max(0, count - 1)));
        // Refreshes the dots after the rebuild, since new tabs start with their dot hidden.
        notifyDataSetChangedBadge();
        requestLayout();
    }

    /** Shows or hides each tab's news dot as the adapter now reports it. */
    public void notifyDataSetChangedBadge() {
        if (mViewPager == null) {
            return;
        }
        Object adapter = mViewPager.getAdapter();
        Method hasNews = null;
        if (mShowBadge && adapter != null) {
            try {
                // getMethod finds only public methods, inherited ones included; without a public
                // getTitleNewMeg(int) every dot is hidden.
                hasNews = adapter.getClass().getMethod("getTitleNewMeg", int.class);
            } catch (NoSuchMethodException e) {
                hasNews = null;
            }
        }
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            boolean show = false;
            if (hasNews != null) {
                try {
                    // Only a Boolean TRUE result shows the dot; null, other types and any
                    // exception from the call count as no news.
                    show = Boolean.TRUE.equals(hasNews.invoke(adapter, i));
                } catch (Exception e) {
                    show = false;
                }
            }
            ((TabView) mTabLayout.getChildAt(i)).mBadge.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private TabView newTab(final int index, CharSequence title) {
        TabView tab = new TabView(getContext());
        tab.mText.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap takes the same path as a swipe: the pager turns to this page and the
                // listener is told.
                onPageSelected(index);
            }
        });
        return tab;
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TabView tab = (TabView) mTabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.mText.setTextColor(selected ? mSelectedTextColor : mTextColor);
            tab.mIndicator.setVisibility(selected ? VISIBLE : INVISIBLE);
            if (selected) {
                // Only the newly selected tab is scrolled to.
                scrollToTab(tab);
            }
        }
    }

    private void scrollToTab(final View tab) {
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout has placed the tab; it centres the tab in the
                // viewport, e.g. a 100 px tab at left 500 in a 400 px viewport gives 500 - 150 =
                // 350, and smoothScrollTo keeps that within the scroll range.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Selects this page: highlights its tab, turns the pager to it if needed and tells the
     * listener. Callers use it to pick the starting page.
     */
    @Override
    public void onPageSelected(int position) {
        // Ignores the callback the pager sends back while setCurrentItem below is running; the
        // outer call then highlights and notifies once.
        if (mTurningPager) {
            return;
        }
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mTurningPager = true;
            try {
                mViewPager.setCurrentItem(position);
            } finally {
                // Cleared in finally so that later selections are not ignored if setCurrentItem
                // throws.
                mTurningPager = false;
            }
        }
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /** One tab: the title with its news dot, and the underline when selected. */
    private class TabView extends FrameLayout {
        /**
         * Kept as fields so selectTab and notifyDataSetChangedBadge can recolour the title and
         * toggle the dot and underline without lookups.
         */
        final TextView mText;
        final View mBadge;
        final View mIndicator;

        /**
         * An inner class reading the indicator's text size, underline colour and height, so tabs
         * can only be built once the constructor has set them.
         */
        TabView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            mText = new TextView(context);
            mText.setSingleLine(true);
            mText.setGravity(Gravity.CENTER);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            int pad = (int) (12 * density);
            // Padding only on the left of the title; the dot and its margins fill the matching
            // room on the right.
            mText.setPadding(pad, 0, 0, 0);
            row.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            mBadge = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(R.color.widget_badge));
            mBadge.setBackground(dot);
            // At density 2 the padding is 24 px and the dot 12 px; with the 4 px left margin the
            // right margin comes to 8, and 12 + 4 + 8 = 24.
            int size = (int) (6 * density);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(size, size);
            badgeParams.gravity = Gravity.TOP;
            badgeParams.leftMargin = (int) (2 * density);
            // Dot and margins take as much room right of the title as the padding left of it.
            badgeParams.rightMargin = Math.max(0, pad - size - badgeParams.leftMargin);
            mBadge.setVisibility(INVISIBLE);
            row.addView(mBadge, badgeParams);
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            mIndicator = new View(context);
            mIndicator.setBackgroundColor(mIndicatorColor);
            mIndicator.setVisibility(INVISIBLE);
            // The underline spans the tab's bottom edge, mIndicatorHeight pixels tall, and stays
            // hidden until selectTab shows it.
            addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mIndicatorHeight,
                    Gravity.BOTTOM));
        }
    }
}
