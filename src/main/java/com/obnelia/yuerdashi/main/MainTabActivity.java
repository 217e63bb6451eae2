/*
 * Keeps two parallel lists, tab views and fragments, that share an index. Each tab's tag holds
 * that index, and clicks route through selectTab. A fragment is added to fl_content on its first
 * selection and afterwards only hidden or shown, so each fragment keeps its state between
 * switches. addTab relies on findViewById having already set the tab bar.
 */
package com.obnelia.yuerdashi.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签页：每个标签对应一个 Fragment，点击标签切换显示；“我的”标签上有新消息红点。
 */
public abstract class MainTabActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout mTabBar;
    private ImageView mIvRedPoint;
    private final List<TextView> mTabs = new ArrayList<TextView>();
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * -1 means no tab has been selected yet, so the first selection has nothing to hide.
     */
    private int mCurrentTab = -1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void findViewById() {
        mTabBar = (LinearLayout) findViewById(R.id.ll_tabs);
        mIvRedPoint = (ImageView) findViewById(R.id.iv_red_point);
    }

    @Override
    protected void setListener() {
    }

    /**
     * 添加一个标签
     */
    protected void addTab(String title, Fragment fragment) {
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, mTabBar, false);
        tab.setText(title);
        // onClick reads this index back to find the fragment.
        tab.setTag(mTabs.size());
        tab.setOnClickListener(this);
        // Inserting at the tab count places each tab after the earlier tabs and ahead of any other
        // children the bar already holds.
        mTabBar.addView(tab, mTabs.size());
        mTabs.add(tab);
        mFragments.add(fragment);
    }

    /**
     * 切换到第 index 个标签
     */
    protected void selectTab(int index) {
        // Reselecting the current tab or passing an out-of-range index does nothing.
        if (index == mCurrentTab || index < 0 || index >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            transaction.hide(mFragments.get(mCurrentTab));
            mTabs.get(mCurrentTab).setSelected(false);
        }
        Fragment fragment = mFragments.get(index);
        // Only the first selection adds the fragment; later selections just show it again.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
        mTabs.get(index).setSelected(true);
        mCurrentTab = index;
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    /**
     * 显示或隐藏“我的”标签上的红点
     */
    public void showRedPoint(boolean show) {
        mIvRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
