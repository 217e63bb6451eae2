/*
 * Lays out the chat panel's actions as ViewPager pages. Each page is a GridView of up to eight
 * cells in four columns, and all views are built in code. The constructor fixes the page count
 * from the list size, and instantiateItem cuts the list into a page-sized slice. On a click, the
 * adapter finds the Activity behind the pager's context, hands it to the action, and then calls
 * onClick. The page count is not recomputed, so the action list must keep its size after
 * construction.
 */
package com.obnelia.yuerdashi.nim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.session.actions.BaseAction;

import java.util.List;

/**
 * 聊天“更多”面板的分页适配器：每页一个 4 列 2 行的网格，格子显示动作的图标和名称，
 * 点击时把面板所在的页面交给动作再执行它。
 */
public class HttpChatActionAdapter extends PagerAdapter {

    private static final int COLUMNS = 4;
    /**
     * Two rows of four give eight actions per page; changing COLUMNS changes the page size as
     * well.
     */
    private static final int ITEMS_PER_PAGE = COLUMNS * 2;

    private final Context context;
    private final List<BaseAction> actions;
    private final int pageCount;

    public HttpChatActionAdapter(ViewPager viewPager, List<BaseAction> actions) {
        this.context = viewPager.getContext();
        this.actions = actions;
        int size = actions == null ? 0 : actions.size();
        // Rounds the division up: 9 actions give (9+7)/8 = 2 pages, 8 give 1, and an empty or null
        // list gives 0, so no page is ever built for it.
        this.pageCount = (size + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object for each page is its own GridView, which instantiateItem returns and
        // destroyItem removes.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int start = position * ITEMS_PER_PAGE;
        // With 11 actions, page 1 gets start 8 and end min(16, 11) = 11, so its grid shows 3
        // cells.
        final int end = Math.min(start + ITEMS_PER_PAGE, actions.size());
        GridView gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalSpacing(dp(8));
        gridView.setPadding(0, dp(8), 0, dp(8));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return end - start;
            }

            @Override
            public BaseAction getItem(int index) {
                // Indexes inside the grid count from 0 on each page, so start is added to reach
                // the full list.
                return actions.get(start + index);
            }

            @Override
            public long getItemId(int index) {
                // Ids are positions in the full list, so they differ from page to page.
                return start + index;
            }

            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                // A new cell is built on every call, and convertView is not reused.
                return createItemView(getItem(index));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                BaseAction action = actions.get(start + index);
                // The Activity is set just before onClick, so the action can launch from it.
                // findActivity returns null when no Activity wraps the context, which is why the
                // action has to cope with a missing Activity.
                action.setActivity(findActivity(context));
                action.onClick();
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds one cell: a 48dp icon above a 12sp grey title, centred horizontally.
     */
    private View createItemView(BaseAction action) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(action.getIconResId());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView title = new TextView(context);
        title.setText(action.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setTextColor(Color.parseColor("#666666"));
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(4);
        item.addView(title, titleParams);
        return item;
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds: 8dp at density 1.5 gives 12 + 0.5 = 12.5, which the
        // cast turns into 12.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Peels off ContextWrapper layers until an Activity turns up, and returns null when the
        // chain ends at a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
