/*
 * Hosts the order list as seven tabs, one OrderListFragment per order status, in a ViewPager
 * driven by a tab indicator. The adapter builds each fragment with its tab title and an order type
 * code, caching it in mFragments by tab index, while the page listener records the selected tab in
 * mCurrentItem. The fragment on the selected tab is refreshed on three events: a RESULT_OK for
 * ORDER_LIST_REQUEST_CODE, a WeChat SDK response with ERR_OK, or a PayResult with one of two
 * accepted status strings. The activity stays registered on the default EventBus from onCreate
 * until onDestroy, and that is how both onEventMainThread methods receive payment events.
 */
package com.obnelia.yuerdashi.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;
import com.obnelia.yuerdashi.wechatalipay.PayResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;

    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPagerChangerListener mViewPagerChangerListener;

    /**
     * Index of the selected tab. It starts at 0 and only ViewPagerChangerListener changes it.
     */
    private int mCurrentItem;
    /**
     * onActivityResult refreshes the current tab only for this request code combined with
     * RESULT_OK.
     */
    public static final int ORDER_LIST_REQUEST_CODE = 0;

    /**
     * Indexed like menus, so a tab's position, title and fragment all share one index.
     */
    private OrderListFragment[] mFragments;
    //订单状态菜单
    private ArrayList<String> menus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setTheme(R.style.Theme_PageIndicatorDefaults);
        setContentView(R.layout.activity_order_main);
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
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText(R.string.title_my_order);

        // The order of these titles fixes each tab's position, and getItem maps positions to order
        // types in the same order.
        menus.add("全部");
        menus.add("待支付");
        menus.add("待咨询");
        menus.add("咨询中");
        menus.add("待确认");
        menus.add("已完成");
        menus.add("取消订单");

        // Each slot is filled when the pager first asks for that page; currentFragment() fills an
        // empty current slot from the pager, e.g. after the activity was recreated.
        mFragments = new OrderListFragment[menus.size()];
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerChangerListener = new ViewPagerChangerListener();
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        // Keeps one page on each side of the selected tab alive; views of tabs farther away may be
        // torn down.
        mViewPager.setOffscreenPageLimit(1);
        mTabPageIndicator.setOnPageChangeListener(mViewPagerChangerListener);
        // Selects the first tab at start; mCurrentItem is already 0 at this point.
        mTabPageIndicator.onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragment manager kept for the tag lookup in getItem.
         */
        FragmentManager fm;
        /**
         * A fresh Bundle is assigned for each new fragment, so fragments never share argument
         * objects.
         */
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
            // Reuses a fragment already registered with the tab title as its tag; a new one is
            // built only when none is found.
            mFragments[position] = (OrderListFragment) fm.findFragmentByTag(menus.get(position));
            if (mFragments[position] == null) {
                bundle = new Bundle();
                // The tab title is also passed under the key count.
                bundle.putString("count", menus.get(position));
                // From position 4 on, tab order and type codes differ: positions 4, 5 and 6 send
                // types 6, 4 and 5.
                switch (position) {
                    case 0:
                        //0:全部
                        bundle.putSerializable("orderType", "0");
                        break;
                    case 1:
                        //1:待支付
                        bundle.putSerializable("orderType", "1");
                        break;
                    case 2:
                        //2:待咨询
                        bundle.putSerializable("orderType", "2");
                        break;
                    case 3:
                        //3:咨询中
                        bundle.putSerializable("orderType", "3");
                        break;
                    case 4:
                        //4:待确认
                        bundle.putSerializable("orderType", "6");
                        break;
                    case 5:
                        //5:已完成
                        bundle.putSerializable("orderType", "4");
                        break;
                    case 6:
                        //6:取消订单
                        bundle.putSerializable("orderType", "5");
                        break;
                }
                mFragments[position] = new OrderListFragment();
                mFragments[position].setArguments(bundle);
            }
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return menus == null ? 0 : menus.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed after
            // notifyDataSetChanged, so all pages are recreated.
            return POSITION_NONE;
        }
    }

    private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected position is recorded; the scroll callbacks do nothing.
            mCurrentItem = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ORDER_LIST_REQUEST_CODE:
                    // 刷新数据
                    currentFragment().onRefresh();
                    break;
            }
        }
    }

    private OrderListFragment currentFragment() {
        if (mFragments[mCurrentItem] == null) {
            // Between startUpdate and finishUpdate, instantiateItem returns the fragment the
            // manager already holds for this page or creates it through getItem. finishUpdate then
            // commits any pending fragment transaction.
            mViewPagerAdapter.startUpdate(mViewPager);
            mFragments[mCurrentItem] = (OrderListFragment) mViewPagerAdapter.instantiateItem(mViewPager, mCurrentItem);
            mViewPagerAdapter.finishUpdate(mViewPager);
        }
        return mFragments[mCurrentItem];
    }

    public void onEventMainThread(BaseResp event) {
        if (event != null) {
            // Only ERR_OK refreshes the list; any other WeChat response code changes nothing.
            switch (event.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 刷新数据
                    currentFragment().onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(PayResult event) {
        if (event != null) {
            String resultStatus = event.getResultStatus();
            // Either of these two status strings refreshes the current tab; both branches do the
            // same thing.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 刷新数据
                currentFragment().onRefresh();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // 刷新数据
                currentFragment().onRefresh();
            } else {
                // 其它值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics can time the period this screen is
        // in the foreground.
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
        // Matches the register call in onCreate, so no payment events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
