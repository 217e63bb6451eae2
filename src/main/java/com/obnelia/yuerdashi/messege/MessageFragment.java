/*
 * Hosts a two-page pager with a comment list and a system-message list under a tab indicator, plus
 * a top bar with an edit/cancel toggle and a delete button. Each page is a BaseEditFragment in
 * mFragment, and its mStatus field holds that page's edit state. The top bar mirrors the current
 * page's mStatus both when the user toggles it and when the selected page changes. init uses the
 * views looked up in findViewById(), so it depends on that running first.
 */
package com.obnelia.yuerdashi.messege;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.collection.BaseEditFragment;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 设置策略：A--------B----------C ^ 接收 A状态 和 当前页（Index）数据 当A == 1 ,B-- 编辑，编辑点击，取消 | A ==
 * 0 , A --取消：编辑
 * */
public class MessageFragment extends BaseFragment implements View.OnClickListener{

    private TabPageIndicator mTabPageIndicator;

    /**
     * Index into mFragment used by onClick and toggleStatus; only onPageSelected updates it, and
     * it starts at 0 to match the first page.
     */
    private int mCurrentPage;

    private ViewPager mViewPager;

    private ViewPagerAdapter mViewPagerAdapter;

    private ViewPagerChangerListener mViewPagerChangerListener;

    private ArrayList<String> menus;

    /**
     * One entry per title in menus, indexed by page position; the adapter, the click handlers and
     * the page listener all read the same array.
     */
    private BaseEditFragment[] mFragment;

    private TextView mTvTitle;
    private TextView mTvTopRight;
    private TextView mTvTopLeft;

    public MessageFragment(){
        menus = new ArrayList<String>();
        mCurrentPage = 0;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    protected View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void loadViewLayout(LayoutInflater layoutInflater, ViewGroup parent) {
        // Inflating through a context themed with the page indicator style lets the
        // TabPageIndicator in the layout resolve its style attributes.
        Context ctxWithTheme = new ContextThemeWrapper(getActivity().getApplicationContext(),
                R.style.Theme_PageIndicatorDefaults);
        mView = layoutInflater.cloneInContext(ctxWithTheme).inflate(R.layout.fragment_message, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTopRight = (TextView) findViewById(R.id.tv_right);
        mTvTopLeft = (TextView) findViewById(R.id.tv_left);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void setListener() {
        mTvTopRight.setOnClickListener(this);
        mTvTopLeft.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText("我的消息");
        mTvTopRight.setText("编辑");
        mTvTopRight.setVisibility(View.VISIBLE);
        mTvTopLeft.setText(R.string.del);
        menus.add("我的评论");
        menus.add("系统消息");

        // The array is sized from the two titles just added, so the fixed indices 0 and 1 below
        // line up with those titles.
        mFragment = new BaseEditFragment[menus.size()];
        mFragment[0] = new MessageCommentFragment();
        mFragment[1] = new MessageSystemFragment();

        // The child fragment manager nests the page fragments under this fragment rather than
        // under the activity.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);

        // Starts the indicator on page 0, the same page mCurrentPage begins with.
        mTabPageIndicator.onPageSelected(0);
    }

    /**
     * mFragment is kept in step with the pages the adapter shows, so the adapter and the click
     * handlers always share the same fragment instances.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        Bundle bundle;

        FragmentManager fm;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // init already fills both slots, so this normally returns the instances created there;
            // positions other than 0 and 1 stay null.
            if (mFragment[position] == null) {
                switch (position) {
                    case 0:
                        mFragment[position] = new MessageCommentFragment();
                        break;

                    case 1:
                        mFragment[position] = new MessageSystemFragment();
                        break;
                    default:
                        break;
                }
            }

            return mFragment[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may reuse a fragment it finds already attached in the FragmentManager
            // instead of calling getItem, so storing the result keeps mFragment pointing at the
            // instance actually shown.
            Object item = super.instantiateItem(container, position);
            mFragment[position] = (BaseEditFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return menus == null ? 0 : menus.size();
        }

        @Override
        public int getItemPosition(Object object) { // 解决刷新fragment数据的方法
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so pages are
            // rebuilt rather than kept as they were.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_left:
                // Deletion goes only to the page currently shown.
                mFragment[mCurrentPage].delData();
                break;
            case R.id.tv_right:
                toggleStatus();

                // Only the current page's status is flipped, but every page redraws so its rows
                // pick up whatever mStatus it now has.
                for(BaseEditFragment fragment : mFragment){//每个页面都刷新列表
                    fragment.refreshPage();
                }
                break;
        }
    }

    /**
     * Flips the current page between status 1 and 0. Any value other than 1 is handled as "not
     * editing" and becomes 1, which shows "cancel" on the right and reveals the delete button.
     */
    private void toggleStatus(){
        int Status = mFragment[mCurrentPage].mStatus;
        if(Status == 1){
            mFragment[mCurrentPage].setmStatus(0);
            mTvTopRight.setText(R.string.edit);
            mTvTopLeft.setVisibility(View.GONE);
        }else {
            mFragment[mCurrentPage].setmStatus(1);
            mTvTopRight.setText(R.string.cancle);
            mTvTopLeft.setVisibility(View.VISIBLE);
        }
    }

    private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;

            // Status 0 shows "edit" and hides delete; any other value shows "cancel" with delete
            // visible. For example, leaving page 0 in edit mode (1) for page 1 at status 0
            // switches the bar back to "edit".
            if(mFragment[position].mStatus == 0) {
                mTvTopRight.setText(R.string.edit);
                mTvTopLeft.setVisibility(View.GONE);
            }else {
                mTvTopRight.setText(R.string.cancle);
                mTvTopLeft.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
