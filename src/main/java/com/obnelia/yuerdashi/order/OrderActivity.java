/*
 * Shows the user's orders as a ViewPager of OrderFragment pages, with a TabLayout whose titles
 * come from five string resources. init fills mTabs, sizes the fragment cache to match, and binds
 * the adapter and tabs. The adapter passes each page its title and an order type that it derives
 * from the tab position.
 */
package com.obnelia.yuerdashi.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class OrderActivity extends BaseAppCompatActivity {

	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private TabLayout mTabLayout;
	// 列表卡片附属标签
	private ArrayList<String> mTabs = new ArrayList<>();
	private ViewPager mViewPager;
	/**
	 * Cache indexed like mTabs. init sizes it after the tabs are added, so every adapter position
	 * has a slot.
	 */
	private Fragment[] mFragments;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setText(getString(R.string.my_order));
		mTabs.add(getString(R.string.no_pay));
		mTabs.add(getString(R.string.no_consult));
		mTabs.add(getString(R.string.consulting));
		mTabs.add(getString(R.string.no_confirm));
		mTabs.add(getString(R.string.all));
		mFragments = new Fragment[mTabs.size()];
		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		mTabLayout.setupWithViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This only delegates, so results go to the base class and fragments as usual.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Kept so getItem can look up an existing fragment by the tab title before creating one.
		 */
		private FragmentManager mFragmentManager;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position);
		}

		@Override
		public Fragment getItem(int i) {
			// The fragment is searched for by its tab title. A new OrderFragment is built only
			// when none is found.
			mFragments[i] = mFragmentManager.findFragmentByTag(mTabs.get(i));
			if (mFragments[i] == null) {
				Bundle args = new Bundle();
				args.putString("tab", mTabs.get(i));
				// 最后一个"全部"对应类型0，其余为位置+1
				int orderType = (mTabs.size() - 1 == i) ? 0 : i + 1;
				args.putInt("orderType", orderType);
				mFragments[i] = new OrderFragment();
				mFragments[i].setArguments(args);
			}
			return mFragments[i];
		}

		@Override
		public int getCount() {
			// Returns 0 if mTabs is null, otherwise the number of tab titles.
			return mTabs == null ? 0 : mTabs.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged rebuilds all pages rather than
			// reusing them.
			return POSITION_NONE;
		}

	}

}
