/*
 * Stand-in for the design library's TabLayout: a row of text tabs, one per page of the ViewPager
 * it is set up with (titles from the adapter's getPageTitle). Clicking a tab shows its page; the
 * tab of the page shown is selected, in the theme's accent colour with a line under it. The row
 * scrolls sideways when the tabs do not fit. Written from this app's calls.
 */
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;

    private final LinearLayout mStrip;
    private final int mAccentColor;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private int mSelected = -1;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        // Drags between pages are ignored here, so the indicator only jumps when a page is
        // selected, whereas the design library's TabLayout slides the indicator along with the
        // scroll offset.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                View tab = mSelected >= 0 ? getChildAt(mSelected) : null;
                if (tab != null) {
                    canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(),
                            getHeight(), mIndicatorPaint);
                }
            }
        };
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the theme's colorAccent, or a fixed colour when the theme has none, colours the
        // indicator and the selected text; tab attributes in the layout such as tabIndicatorColor,
        // tabSelectedTextColor and tabMode are ignored here, while the design library reads them
        // from attrs.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mAccentColor = value.data;
        } else {
            mAccentColor = 0xFF00B42D;
        }
        mIndicatorPaint.setColor(mAccentColor);
        mIndicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    /** Makes one tab per page of the pager's adapter and follows the pager's current page. */
    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager != null ? viewPager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
        }
        rebuildTabs();
    }

    /** The index of the selected tab, or -1 when there is none. */
    public int getSelectedTabPosition() {
        return mSelected;
    }

    private void rebuildTabs() {
        mStrip.removeAllViews();
        mSelected = -1;
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mAdapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setMinHeight(Math.round(48 * density));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(TEXT_COLOR);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                    selectTab(position);
                }
            });
            mStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (count > 0) {
            selectTab(mViewPager != null ? Math.min(mViewPager.getCurrentItem(), count - 1) : 0);
        }
    }

    private void selectTab(int position) {
        if (position < 0 || position >= mStrip.getChildCount()) {
            return;
        }
        mSelected = position;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            TextView tab = (TextView) mStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mAccentColor : TEXT_COLOR);
        }
        final View tab = mStrip.getChildAt(position);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        mStrip.invalidate();
    }
}
