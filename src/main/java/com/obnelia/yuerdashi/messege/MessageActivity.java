package com.obnelia.yuerdashi.messege;

import android.content.Intent;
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
import com.obnelia.yuerdashi.collection.BaseEditFragment;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息首页
 */
public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String SELECT_INDEX = "index";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvTopRight;
    private TextView mTvTopLeft;
    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;
    private ArrayList<String> menus = new ArrayList<>();
    private ViewPagerChangerListener mViewPagerChangerListener;
    private ViewPagerAdapter mViewPagerAdapter;
    private int mCurrentPage = 0;
    private int mCmtUnReadNum = 0;
    private int mSysUnReadNum = 0;
    private BaseEditFragment[] mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate because the base class may run init() from there, and
        // the fragments post their position on the EventBus once data arrives; onEventMainThread
        // must already be subscribed to receive it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setTheme(R.style.Theme_PageIndicatorDefaults);
        setContentView(R.layout.activity_message);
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
        mTvTitle.setText("我的消息");
        mTvTopRight.setText("编辑");
        mTvTopLeft.setText(R.string.del);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCmtUnReadNum = bundle.getInt("cmtUnReadNum");
            mSysUnReadNum = bundle.getInt("sysUnReadNum");
        }
        menus.add("我的评论");
        menus.add("系统消息");

        // The array length follows the tab list, so fragments 0 and 1 exist only because exactly
        // two titles were added just above.
        mFragment = new BaseEditFragment[menus.size()];
        mFragment[0] = new MessageCommentFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("position", 0);
        mFragment[0].setArguments(bundle1);

        mFragment[1] = new MessageSystemFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("position", 1);
        mFragment[1].setArguments(bundle2);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();

        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPagerAndBadge(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);
        // The "index" extra picks the starting tab, 0 when absent; SELECT_INDEX holds the same
        // key.
        mTabPageIndicator.onPageSelected(getIntent().getIntExtra("index", 0));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_left:
                // Acts on whichever page is showing, so the delete button targets only the
                // selected tab's checked rows.
                mFragment[mCurrentPage].delData();
                break;
            case R.id.tv_right:
                toggleStatus();
                // Every fragment is refreshed, not just the current one, even though toggleStatus
                // changes the mode of the current page only.
                for (BaseEditFragment fragment : mFragment) {
                    fragment.refreshPage();
                }
                break;
        }

    }

    /**
     * 切换页面状态
     */
    private void toggleStatus() {
        // mStatus 1 means edit mode with checkboxes shown and 0 means normal mode; any other value
        // is treated as normal and switched to edit.
        int Status = mFragment[mCurrentPage].mStatus;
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
     * 页面数据变化时回调此订阅方法，更新view的状态
     */
    public void onEventMainThread(Integer positon) {
        // Fragments post their own position after each load or delete, and only the visible page's
        // event updates the title bar, so a background tab finishing a load cannot change the
        // buttons.
        if (positon == mCurrentPage) {
            changeStatus();
        }
    }

    /**
     * 切换view时根据状态显示
     */
    private void changeStatus() {
        List data = mFragment[mCurrentPage].getData();
        // With no data the page is forced out of edit mode and the edit button is hidden, since
        // there is nothing to select.
        if (data == null || data.isEmpty()) {
            mFragment[mCurrentPage].mStatus = 0;
            mTvTopRight.setVisibility(View.GONE);
            mTvTopLeft.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
        } else if (mFragment[mCurrentPage].mStatus == 0) {
            mTvTopRight.setText(R.string.edit);
            mTvTopRight.setVisibility(View.VISIBLE);
            mTvTopLeft.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
        } else if (mFragment[mCurrentPage].mStatus == 1) {
            mTvTopRight.setText(R.string.cancle);
            mTvTopRight.setVisibility(View.VISIBLE);
            mTvTopLeft.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.GONE);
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
     * 页面变化监听
     */
    private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // mCurrentPage must be updated before changeStatus, which reads it to pick the
            // fragment whose state drives the bar.
            mCurrentPage = position;
            changeStatus();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 滑动适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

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
            // Fragments are normally built in init(), so this branch runs only if an entry is
            // still null; an index other than 0 or 1 would leave it null and fail on setArguments.
            if (mFragment[position] == null) {
                bundle = new Bundle();
                bundle.putInt("position", position);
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
                mFragment[position].setArguments(bundle);
            }
            return mFragment[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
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
            // POSITION_NONE makes the pager rebuild every page whenever the adapter is notified of
            // a change.
            return POSITION_NONE;
        }

        /**
         * 判断标签是否有新消息
         */
        public boolean getTitleNewMeg(int position) {
            // Drives the tab badge: tab 0 shows it for unread comments, tab 1 for unread system
            // messages.
            return (position == 0 && mCmtUnReadNum > 0) || (position == 1 && mSysUnReadNum > 0);
        }
    }

    public int getCmtUnReadNum() {
        return mCmtUnReadNum;
    }

    public int getSysUnReadNum() {
        return mSysUnReadNum;
    }

    public void setMessageReadNum(int cmtUnReadNum, int sysUnReadNum) {
        // -1 means leave this count unchanged, so a caller can update one count without knowing
        // the other.
        if (cmtUnReadNum != -1) {
            mCmtUnReadNum = cmtUnReadNum;
        }

        if (sysUnReadNum != -1) {
            mSysUnReadNum = sysUnReadNum;
        }
        // Both counts start at 0, so this is true unless both are negative; the badge is refreshed
        // on almost every call.
        if (mCmtUnReadNum >= 0 || mSysUnReadNum >= 0) {
            mTabPageIndicator.notifyDataSetChangedBadge();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentItem = mViewPager.getCurrentItem();
        // getItem returns the cached fragment from mFragment rather than creating a new one, so
        // the page on screen reloads its first page after returning from another screen.
        Fragment item = mViewPagerAdapter.getItem(currentItem);
        if (item instanceof MessageSystemFragment) {
            ((MessageSystemFragment) item).loadData(false);
        } else if (item instanceof MessageCommentFragment) {
            ((MessageCommentFragment) item).loadData(false);
        }
    }

}
