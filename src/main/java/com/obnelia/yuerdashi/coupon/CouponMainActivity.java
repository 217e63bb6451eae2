/*
 * Hosts three coupon lists in a swipeable pager with a tab strip, one CouponListFragment per tab.
 * init first builds the titles and fragments and gives each fragment a "type" equal to its
 * position plus one: 1 for 可使用, 2 for 已使用, 3 for 已过期. It then attaches the inner adapter, which
 * reads those shared lists, and links the indicator to the pager.
 */
package com.obnelia.yuerdashi.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 优惠券主页
 */
public class CouponMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TabPageIndicator mTabPageIndicator;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Indexed by page position and filled in init before the adapter is set; getItem hands out
	 * these instances.
	 */
	private Fragment[] mFragment;
	private ArrayList<String> menus = new ArrayList<String>();
	private ImageView mIvBack;
	private TextView mTvTitle;

	@Override
	protected void loadViewLayout() {
		setTheme(R.style.Theme_PageIndicatorDefaults);
		setContentView(R.layout.activity_common_main);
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
		mTvTitle.setText(R.string.title_my_coupon);
		menus.add("可使用");
		menus.add("已使用");
		menus.add("已过期");

		mFragment = new CouponListFragment[menus.size()];
		for (int i = 0; i < menus.size(); i++) {
			mFragment[i] = new CouponListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i + 1);
			mFragment[i].setArguments(bundle);
		}
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		// A limit of 3 covers every other page, so all three tab pages stay in memory instead of
		// being torn down when off screen.
		mViewPager.setOffscreenPageLimit(3);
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
		public Fragment getItem(int i) {
			// init fills every slot, so for a given position this returns the same fragment each
			// time.
			if (mFragment[i] == null) {
				bundle = new Bundle();
				bundle.putInt("type", i + 1);
				switch (i) {
				case 0:
					mFragment[i] = new CouponListFragment();
					break;
				case 1:
					mFragment[i] = new CouponListFragment();
					break;
				default:
					break;
				}
				mFragment[i].setArguments(bundle);
			}
			return mFragment[i];
		}

		@Override
		public int getCount() {
			return menus == null ? 0 : menus.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}

}
