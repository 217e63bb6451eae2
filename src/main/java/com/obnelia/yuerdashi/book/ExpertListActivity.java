/*
 * Shows the expert list as three tabs, each sorting the experts a different way and each backed by
 * its own ExpertListFragment, in a ViewPager linked to a TabPageIndicator. init reads the optional
 * "from" and "id" extras from the launching intent, builds the tab titles, and attaches the
 * adapter. The adapter copies the tab title, from and id into the arguments of each fragment it
 * creates, so every tab queries with the same hospital or disease filter. The back arrow acts like
 * the system back key, and MobclickAgent session timing follows onResume and onPause.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 专家列表界面
 */
public class ExpertListActivity extends BaseFragmentActivity {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;

    /**
     * The list order sets the tab order. Each string is also the fragment lookup tag in getItem
     * and the "menu" argument that ExpertListFragment maps to its sort type, so changing a title
     * changes all three.
     */
    private ArrayList<String> menus = null;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPagerChangerListener mViewPagerChangerListener;
    /**
     * Shared by every position: getItem overwrites it on each call, so it only ever holds the
     * fragment most recently returned.
     */
    private Fragment mFragment;
    /**
     * 从什么地方进入  0:医院进入 1:疾病进入  -1:没有传递
     */
    private int from = -1;
    /**
     * 医院id 或者 疾病id
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        // The theme is set before setContentView so the indicator's styles apply when the layout
        // is inflated.
        setTheme(R.style.Theme_PageIndicatorDefaults);
        setContentView(R.layout.activity_expert_list);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void init() {
        // 设置Activity的标题
        mTvTitle.setText(R.string.book_doctor);

        // getExtras may be null when the activity is started without extras; from then stays -1
        // and id keeps the int default of 0.
        Bundle bundle=getIntent().getExtras();
        if (bundle != null){
            from = bundle.getInt("from", -1);
            id = bundle.getInt("id", 0);
        }

        menus = new ArrayList<>();
        menus.add("离我最近");
        menus.add("最快有号");
        menus.add("评分最高");
        // Built only after the menus list is filled, because getCount and getPageTitle read menus.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        // With a limit of 3 and only three pages, every tab stays within range of any other, so
        // switching tabs keeps each fragment and its loaded list alive.
        mViewPager.setOffscreenPageLimit(3);
        // The page-change listener is registered on the indicator after it has been bound to the
        // pager.
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);
        // Marks the first tab as selected on entry.
        mTabPageIndicator.onPageSelected(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 页面监听
     */
    private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;
        Bundle bundle;
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // A fragment already registered under this tab's title is reused as is; only when none
            // exists is a new one built with arguments.
            mFragment = fm.findFragmentByTag(menus.get(position));
            if (mFragment == null) {
                bundle=new Bundle();
                // from and id are autoboxed to Integer by putSerializable; ExpertListFragment
                // casts them back to int in its onCreate.
                bundle.putSerializable("menu", menus.get(position));
                bundle.putSerializable("from", from);
                bundle.putSerializable("id", id);
                mFragment = new ExpertListFragment();
                mFragment.setArguments(bundle);
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            // Returns 0 when menus is still null, which happens if the pager asks for the count
            // before init has run.
            return (menus == null) ? 0 : menus.size();
        }

        /**
         * The default implementation of getItemPosition(Object) returns
         * POSITION_UNCHANGED, but we always want to reload the entire list, so we
         * return POSITION_NONE instead.
         */

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 侦听所有点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // The back arrow gives the same result as pressing the system back key.
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
