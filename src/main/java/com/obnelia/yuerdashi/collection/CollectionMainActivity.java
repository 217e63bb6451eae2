/*
 * Hosts two collection tabs, videos and experts, in a ViewPager with a title bar whose edit/cancel
 * and delete buttons act on the current tab's BaseEditFragment. The mFragment array is filled in
 * init, and the adapter's instantiateItem keeps it pointing at the attached instances.
 * mCurrentPage follows the page-change listener. changeStatus derives the toolbar from the current
 * fragment's data and mStatus. It runs when a page is selected and when that fragment posts its
 * position on EventBus. The activity is registered on EventBus in onCreate and unregistered in
 * onDestroy.
 */
package com.obnelia.yuerdashi.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;

    private TextView mTvTopRight, mTvTopLeft;

    /**
     * The number of titles sets both the fragment array length and the pager's page count.
     */
    private ArrayList<String> menus = new ArrayList<String>();

    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPagerChangerListener mViewPagerChangerListener;

    private int mCurrentPage = 0;

    private BaseEditFragment[] mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered for the whole life of the activity, so fragment posts are received until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setTheme(R.style.Theme_PageIndicatorDefaults);
        setContentView(R.layout.activity_expert_list);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTopRight = (TextView) findViewById(R.id.tv_right);
        mTvTopLeft = (TextView) findViewById(R.id.tv_left);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvTopRight.setOnClickListener(this);
        mTvTopLeft.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText(R.string.title_my_collection);
        mTvTopRight.setText(R.string.edit);
        mTvTopLeft.setText(R.string.del);
        menus.add("视频");
        menus.add("专家");

        mFragment = new BaseEditFragment[menus.size()];
        mFragment[0] = new CollectionVideoFragment();
        Bundle bundle = new Bundle();
        // Each fragment gets its own index as "position", which it later posts back for comparison
        // with mCurrentPage.
        bundle.putInt("position", 0);
        mFragment[0].setArguments(bundle);
        mFragment[1] = new CollectionExperFragment();
        bundle = new Bundle();
        bundle.putInt("position", 1);
        mFragment[1].setArguments(bundle);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        // The limit exceeds the two pages, so both fragments stay attached and keep their views
        // while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);
        mTabPageIndicator.onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_left:
                // Delete only goes to the tab being shown.
                mFragment[mCurrentPage].delData();
                break;
            case R.id.tv_right:
                toggleStatus();
                // Only the current fragment's mode is toggled, but every fragment re-binds its
                // rows so the checkboxes match its own mStatus.
                for (BaseEditFragment fragment : mFragment) {
                    fragment.refreshPage();
                }
                break;
        }
    }

    private void toggleStatus() {
        int Status = mFragment[mCurrentPage].mStatus;
        // Mode 1 is edit mode: the right button reads cancel, delete is shown and back is hidden;
        // any other value switches into edit mode.
        if (Status == 1) {
            mFragment[mCurrentPage].setmStatus(0);
            mTvTopRight.setText(R.string.edit);
            mTvTopLeft.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mFragment[mCurrentPage].setmStatus(1);
            mTvTopRight.setText(R.string.cancle);
            mTvTopLeft.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.GONE);
        }
    }

    /**
     * Pager Adapter
     */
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
        public Fragment getItem(int position) {
            // init fills both slots, so a new fragment is only created here if a slot is still
            // null; positions other than 0 and 1 are not handled.
            if (mFragment[position] == null) {
                bundle = new Bundle();
                bundle.putInt("position", position);
                switch (position) {
                    case 0:
                        mFragment[position] = new CollectionVideoFragment();
                        break;
                    case 1:
                        mFragment[position] = new CollectionExperFragment();
                        break;
                }
                mFragment[position].setArguments(bundle);
            }
            return mFragment[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may hand back a fragment restored by the fragment manager; keep the array
            // pointing at the attached instance.
            Object item = super.instantiateItem(container, position);
            mFragment[position] = (BaseEditFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return menus == null ? 0 : menus.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified.
            return POSITION_NONE;
        }
    }


    private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            changeStatus();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The posted Integer is unboxed for the comparison; for example, 1 posted while tab 1 is shown
     * runs changeStatus, while a post from the other tab is ignored.
     */
    public void onEventMainThread(Integer positon) {
        if (positon == mCurrentPage) {
            changeStatus();
        }
    }

    private void changeStatus() {
        List pageData = mFragment[mCurrentPage].getData();
        // With no rows the fragment is forced back to mode 0 and both buttons are hidden, since
        // there is nothing to edit.
        if (pageData == null || pageData.isEmpty()) {
            mFragment[mCurrentPage].mStatus = 0;
            mTvTopRight.setVisibility(View.GONE);
            mTvTopLeft.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
        }else {
            // Rows exist: mode 0 shows only the edit button, and mode 1 shows cancel and delete
            // with back hidden.
            if (mFragment[mCurrentPage].mStatus == 0) {
                mTvTopRight.setText(R.string.edit);
                mTvTopRight.setVisibility(View.VISIBLE);
                mTvTopLeft.setVisibility(View.GONE);
                mIvBack.setVisibility(View.VISIBLE);
            } else if(mFragment[mCurrentPage].mStatus == 1){
                mTvTopRight.setText(R.string.cancle);
                mTvTopRight.setVisibility(View.VISIBLE);
                mTvTopLeft.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.GONE);
            }
        }
    }
}
