/*
 * Builds the course tab screen: a title bar with a search icon above a tab indicator bound to a
 * view pager with one page per course menu entry. Menu entries are read once while views are
 * looked up, first from an internal config file and then from a bundled asset file, and then kept
 * in a field that the pager adapter reads for its page count, titles and page arguments. The
 * adapter runs on the child fragment manager, and each page is a WeCourseFragment given that
 * entry's id and name.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.uitl.FileUtils;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;
import com.obnelia.yuerdashi.model.WeCourseMenu;
import com.obnelia.yuerdashi.search.SearchActivity;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 微课主界面
 */
public class WeCourseMainFragment extends BaseFragment implements OnClickListener {

    private final String TAG = "WeCourseMainFragment";

    private TextView mTvTitle;
    private ImageView mIvSearch;

    private ViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPagerChangerListener mViewPagerChangerListener;
    private List<WeCourseMenu> menus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * 加载布局
     */
    @Override
    protected void loadViewLayout(LayoutInflater layoutInflater,
                                  ViewGroup viewGroup) {
        // The page indicator theme is wrapped around the application context so the tab indicator
        // in this layout picks up its style attributes.
        Context contextThemeWrapper = new ContextThemeWrapper(
                getActivity().getApplicationContext(),
                R.style.Theme_PageIndicatorDefaults);
        // cloneInContext returns an inflater bound to the themed context; the view is not attached
        // to the container here.
        mView = layoutInflater.cloneInContext(contextThemeWrapper).inflate(
                R.layout.fragment_we_course_main, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取组件
     */
    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);

        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Menus must be loaded before the adapter is set, because getCount, getPageTitle and
        // getItem all read this list.
        menus = getMenuData();
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();
        mViewPager.setAdapter(mViewPagerAdapter);
        // The indicator is bound only after the pager has its adapter, so it can build one tab per
        // page title.
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);
        // Marks the first tab as selected at start, since no page change event has fired yet.
        mTabPageIndicator.onPageSelected(0);
    }

    /**
     * 添加监听事件
     */
    @Override
    protected void setListener() {
        mIvSearch.setOnClickListener(this);
    }

    /**
     * 初始化数据处理逻辑
     */
    @Override
    protected void init() {
        mTvTitle.setText("育儿微课");
        mIvSearch.setVisibility(View.VISIBLE);
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Opens the search screen with no extras.
                IntentUtils.startActivity(getActivity(),
                        SearchActivity.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * Shared with the adapter; each getItem call overwrites it with the fragment it returns.
     */
    private Fragment mFragment;

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;
        Bundle bundle;

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fm = fragmentManager;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getSmallClassName();
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses a fragment already registered under the entry's name as its tag; otherwise a
            // new page is built with that entry's arguments.
            mFragment = fm.findFragmentByTag(menus.get(position).getSmallClassName());
            if (mFragment == null) {
                bundle = new Bundle();
                // The id is turned into a string by concatenation, e.g. id 3 becomes "3".
                bundle.putString("videoTypeId", menus.get(position).getSmallClassId()+"");
                bundle.putString("count", menus.get(position).getSmallClassName());
                mFragment = new WeCourseFragment();
                mFragment.setArguments(bundle);
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            // If both menu sources failed, the list is null and the pager shows no pages rather
            // than throwing.
            return menus==null?0:menus.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter is
            // notified of a data change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class ViewPagerChangerListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Page selection needs no handling here; the indicator updates its own tabs.
         */
        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * 读取菜单数据，内部配置文件不可用时退回到 assets 中的默认文件
     */
    private List<WeCourseMenu> getMenuData(){
        // Stays null unless one of the two sources parses successfully.
        List<WeCourseMenu> menuList = null;
        try {
            String jsonStr = InternalConfigUtil.getStringByFile(mContext, "wecourcse_menu.data");
            BaseStatu baseStatu = BaseStatu.parseJson(jsonStr);
            // Internal data is used only when its status equals 1; any other status leaves the
            // list null so the asset copy is tried.
            if (1 == baseStatu.getStatus()) {
                JSONObject data = baseStatu.getData();
                String list = data.getJSONArray("list").toString();
                menuList = AutoParseJsonUtils.parseJson2List(list, WeCourseMenu.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "读取城市数据失败！");
        }
        // The asset copy of the same file is the fallback; unlike the internal file, its status is
        // not checked before the list is read.
        if (menuList == null) {
            String jsonStr = null;
            try {
                jsonStr = FileUtils.readTextInputStream(mContext.getResources().getAssets().open("wecourcse_menu.data"));
                BaseStatu baseStatu = BaseStatu.parseJson(jsonStr);
                JSONObject data = baseStatu.getData();
                String list = data.getJSONArray("list").toString();
                menuList = AutoParseJsonUtils.parseJson2List(list, WeCourseMenu.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // May still be null if both sources fail.
        return menuList;
    }
}
