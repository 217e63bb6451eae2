/*
 * Builds a vertical stack of three parts. At the top is a row of equal-width tabs, then a thin
 * underline, then a container that fills the rest of the height. The container layers the content
 * view, a tinted mask and a popup frame in that order, so popups draw on top. setDropDownMenu must
 * run before any tab is tapped, because it creates the mask and popup frame that switchMenu and
 * closeMenu use. A tab tap runs switchMenu, which recolours every tab and shows only the popup at
 * the tab's child index halved. mCurrentTabPosition is the shared state that closeMenu and
 * setTabText read to find the open tab.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.util.List;

/**
 * Filter bar over a content view: each tab opens its own popup over the content. The tab for filter
 * i is child 2 * i of the tab row (tabs and dividers alternate).
 */
public class DropDownMenuLayout extends LinearLayout {

    /**
     * Tabs and dividers alternate here, so tab i is child 2 * i and every odd child is a divider.
     */
    private LinearLayout mTabMenuView;
    private FrameLayout mContainerView;
    /**
     * One child per popup view, in tab order; it is only created by setDropDownMenu.
     */
    private FrameLayout mPopupMenuViews;
    /**
     * Covers the content while a popup is open; a tap on it closes the menu.
     */
    private View mMaskView;

    /** Child index (in the tab row) of the open tab, -1 when closed. */
    private int mCurrentTabPosition = -1;

    private int mTextSelectedColor;
    private int mTextUnselectedColor;
    private int mDividerColor;
    private int mMaskColor;
    private float mTextSize;
    private Drawable mArrowDown;
    private Drawable mArrowUp;

    public DropDownMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Used to turn the dp defaults below into pixels.
        float density = getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenuLayout, defStyleAttr, 0);
        // Each colour comes from the layout attribute and falls back to an app colour resource
        // when the attribute is absent.
        mTextSelectedColor = a.getColor(R.styleable.DropDownMenuLayout_ddmTextSelectedColor,
                getResources().getColor(R.color.widget_accent));
        mTextUnselectedColor = a.getColor(R.styleable.DropDownMenuLayout_ddmTextUnselectedColor,
                getResources().getColor(R.color.widget_text_dark));
        mDividerColor = a.getColor(R.styleable.DropDownMenuLayout_ddmDividerColor,
                getResources().getColor(R.color.widget_divider));
        mMaskColor = a.getColor(R.styleable.DropDownMenuLayout_ddmMaskColor,
                getResources().getColor(R.color.widget_mask));
        // Kept in pixels: the 14 dp default at density 2 gives 28 px, which addTab applies with
        // COMPLEX_UNIT_PX so it is not scaled a second time.
        mTextSize = a.getDimension(R.styleable.DropDownMenuLayout_ddmTextSize, 14 * density);
        // The 44 dp default row height becomes 88 px at density 2.
        int tabHeight = a.getDimensionPixelSize(R.styleable.DropDownMenuLayout_ddmTabHeight, (int) (44 * density));
        a.recycle();

        mArrowDown = getResources().getDrawable(R.drawable.widget_arrow_down);
        mArrowUp = getResources().getDrawable(R.drawable.widget_arrow_up);

        mTabMenuView = new LinearLayout(context);
        mTabMenuView.setOrientation(HORIZONTAL);
        mTabMenuView.setBackgroundColor(getResources().getColor(R.color.widget_white));
        addView(mTabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));

        View underLine = new View(context);
        underLine.setBackgroundColor(mDividerColor);
        // Math.max keeps the line at least 1 px thick, because at a density below 1 the int cast
        // would give 0 and hide it.
        addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        mContainerView = new FrameLayout(context);
        // Height 0 with weight 1 gives the container all the height left under the tab row and the
        // underline.
        addView(mContainerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Builds the tabs, one popup per tab (same order) and puts the content view under them.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Popups are matched to tabs by index, so both lists must have the same length.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("each tab needs one popup view");
        }
        // Clearing both rows lets the method be called again; the old mask and popups go with the
        // container's children, and the open position is reset because its tab is gone.
        mTabMenuView.removeAllViews();
        mContainerView.removeAllViews();
        mCurrentTabPosition = -1;
        float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts.get(i));
            // Dividers go only between tabs: three tabs give tab, divider, tab, divider, tab, so
            // the third tab is child 4.
            if (i < tabTexts.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(mDividerColor);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT);
                // 12 dp top and bottom margins make each divider shorter than the tab row.
                lp.topMargin = lp.bottomMargin = (int) (12 * density);
                mTabMenuView.addView(divider, lp);
            }
        }

        // A view can have only one parent, so the content view is detached from any earlier parent
        // before it is added; the popups get the same treatment below.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        mContainerView.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the content so it draws over it; it stays hidden until a tab opens.
        mMaskView = new View(getContext());
        mMaskView.setBackgroundColor(mMaskColor);
        mMaskView.setVisibility(GONE);
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        mContainerView.addView(mMaskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last so popups draw above both content and mask; wrap-content height leaves the
        // mask showing below a short popup.
        mPopupMenuViews = new FrameLayout(getContext());
        mPopupMenuViews.setVisibility(GONE);
        for (View popup : popupViews) {
            if (popup.getParent() instanceof ViewGroup) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            // Each popup stays hidden until switchMenu picks its tab.
            popup.setVisibility(GONE);
            mPopupMenuViews.addView(popup, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mContainerView.addView(mPopupMenuViews, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addTab(String text) {
        // Final because the click listener below passes this same view to switchMenu, which finds
        // it by identity.
        final TextView tab = new TextView(getContext());
        tab.setSingleLine(true);
        tab.setEllipsize(android.text.TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        // mTextSize is already in pixels, so it is applied as pixels.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tab.setTextColor(mTextUnselectedColor);
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        tab.setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, 0, pad, 0);
        tab.setText(text);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(tab);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        mTabMenuView.addView(tab, lp);
    }

    /**
     * Opens the popup of the tapped tab (closing any other), or closes it if it is already open.
     */
    private void switchMenu(View target) {
        // Steps over even children only, which are the tabs; the popup index is i / 2, so tab
        // child 4 maps to popup 2.
        for (int i = 0; i < mTabMenuView.getChildCount(); i += 2) {
            TextView tab = (TextView) mTabMenuView.getChildAt(i);
            View popup = mPopupMenuViews.getChildAt(i / 2);
            if (tab == target) {
                // A second tap on the open tab closes the menu and returns before the other tabs
                // are touched.
                if (mCurrentTabPosition == i) {
                    closeMenu();
                    return;
                }
                mCurrentTabPosition = i;
                markTab(tab, true);
                popup.setVisibility(VISIBLE);
            } else {
                // Every other tab is reset, even if it was already closed, so at most one stays
                // marked.
                markTab(tab, false);
                popup.setVisibility(GONE);
            }
        }
        // Only reached when a tab was opened, so the frame and mask are shown with exactly one
        // popup visible.
        mPopupMenuViews.setVisibility(VISIBLE);
        mMaskView.setVisibility(VISIBLE);
    }

    /**
     * Open tabs get the selected colour and the up arrow; closed tabs get the unselected colour
     * and the down arrow.
     */
    private void markTab(TextView tab, boolean open) {
        tab.setTextColor(open ? mTextSelectedColor : mTextUnselectedColor);
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, open ? mArrowUp : mArrowDown, null);
    }

    /**
     * Sets the text of the open tab (the filter just chosen); does nothing when all are closed.
     */
    public void setTabText(String text) {
        // mCurrentTabPosition is a child index, so it points straight at the open tab's TextView.
        if (mCurrentTabPosition != -1) {
            ((TextView) mTabMenuView.getChildAt(mCurrentTabPosition)).setText(text);
        }
    }

    /**
     * Sets the text of the tab at this child index of the tab row (tab i is child 2 * i).
     */
    public void setTabText(int index, String text) {
        // index is a child index, not a tab number; an odd index lands on a divider, and an index
        // out of range yields null, and in both cases the instanceof check skips the change.
        View child = mTabMenuView.getChildAt(index);
        if (child instanceof TextView) {
            ((TextView) child).setText(text);
        }
    }

    /**
     * Closes the open popup, if any.
     */
    public void closeMenu() {
        // Closing unmarks the tab and hides its popup (child index halved), the popup frame and
        // the mask, then marks nothing open. When nothing is open, nothing happens.
        if (mCurrentTabPosition != -1) {
            markTab((TextView) mTabMenuView.getChildAt(mCurrentTabPosition), false);
            mPopupMenuViews.getChildAt(mCurrentTabPosition / 2).setVisibility(GONE);
            mPopupMenuViews.setVisibility(GONE);
            mMaskView.setVisibility(GONE);
            mCurrentTabPosition = -1;
        }
    }
}
