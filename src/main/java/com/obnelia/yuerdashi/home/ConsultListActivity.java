/*
 * Shows a two-page pager for consultations, with an expert list on page 0 and an organization list
 * on page 1, and keeps the two top tabs in step with the current page. Tapping a tab selects it
 * and moves the pager, and swiping fires onPageSelected, which reselects the matching tab; each
 * selection logs an analytics event. The "index" and "id" extras from the launching intent go only
 * to the expert fragment. The back button closes the screen and the search button opens the search
 * screen.
 */
package com.obnelia.yuerdashi.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.IntentUtils;

/**
 * 名医咨询列表页
 * 
 */
public class ConsultListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;

	/**
	 * 顶部专家TAB
	 */
	private TextView mTvExpertTab;

	/**
	 * 顶部机构TAB
	 */
	private TextView mTvOrgTab;
	
	private ImageButton mImgBtnBack;
	
	private ImageButton mImgBtnSearch;
	
	private ViewPagerAdapter mViewPagerAdapter;
	
	private ViewPagerChangerListener mViewPagerChangerListener;

	/**
	 * Holds whatever getItem last returned; only getItem reads or writes it.
	 */
	private Fragment mFragment;
	
	/**
	 * Read from the "index" extra (default 0) and passed on to the expert fragment's arguments; it
	 * does not choose the starting page, which is page 0.
	 */
	private int mIndex;

	private int mId;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_consult_list);
	}

	@Override
	protected void setListener() {		
		// These calls use the views fetched in findViewById, so that method must have run first.
		mImgBtnBack.setOnClickListener(this);
		mImgBtnSearch.setOnClickListener(this);
		mTvExpertTab.setOnClickListener(mOnTabClickListener);
		mTvOrgTab.setOnClickListener(mOnTabClickListener);
	}

	@Override
	protected void init() {	
		setGrayStatusBar();
		mIndex = getIntent().getIntExtra("index", 0);
		mId = getIntent().getIntExtra("id", 0);		
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPagerChangerListener = new ViewPagerChangerListener();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.addOnPageChangeListener(mViewPagerChangerListener);
		// The pager does not report its first page on setup, so calling the listener directly
		// highlights the expert tab and logs its event when the screen opens.
		mViewPagerChangerListener.onPageSelected(0);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imgbtn_search);
		mTvExpertTab = (TextView) findViewById(R.id.tv_expert_tab);
		mTvOrgTab = (TextView) findViewById(R.id.tv_org_tab);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			onBackPressed();
			break;
		case R.id.imgbtn_search:
			MobclickAgent.onEvent(mContext, "Chose_Search");
			IntentUtils.startActivity(this, SearchActivity.class, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing, so the page change and the
			// analytics event are not repeated.
			if (!v.isSelected()) {
				clearTabSelectStatus();
				switch (v.getId()) {
				case R.id.tv_expert_tab:
					setTabSelectStatus(0);
					mViewPager.setCurrentItem(0);
					break;
				case R.id.tv_org_tab:
					setTabSelectStatus(1);
					mViewPager.setCurrentItem(1);
					break;
				}
			}
		}
	};

	private void setTabSelectStatus(int position) {
		// Clearing first keeps at most one tab selected; a position other than 0 or 1 leaves both
		// tabs unselected and logs nothing.
		clearTabSelectStatus();
		switch (position) {
		// 名医咨询
		case 0:
			MobclickAgent.onEvent(mContext, "Chose_MasterCategory");
			mTvExpertTab.setSelected(true);
			break;
		case 1:
			MobclickAgent.onEvent(mContext, "Chose_Institution");
			mTvOrgTab.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void clearTabSelectStatus() {
		mTvExpertTab.setSelected(false);
		mTvOrgTab.setSelected(false);
	}
	
	private class ViewPagerChangerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight matching the page after a swipe.
			setTabSelectStatus(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
	private class ViewPagerAdapter extends FragmentPagerAdapter{
		FragmentManager fm;
		Bundle bundle;
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title also serves as the fragment tag that getItem looks up; positions outside 0
			// and 1 return an empty string.
			String pageTitle = "";
			switch (position) {
			case 0:
				pageTitle = getResources().getString(R.string.expert);
				break;
			case 1:
				pageTitle = getResources().getString(R.string.organization);
				break;
			default:
				break;
			}
			return pageTitle;
		}
		
		@Override
		public Fragment getItem(int i) {
			// Reuses a fragment already registered under the page title as its tag, and otherwise
			// builds a new one; the index and id are stored as boxed Integers through
			// putSerializable.
			mFragment = fm.findFragmentByTag(getPageTitle(i).toString());
			if (null == mFragment) {
				switch (i) {
				case 0:
					bundle = new Bundle();
					bundle.putSerializable("index", mIndex);
					bundle.putSerializable("id", mId);
					mFragment = new ExpertListFragment();
					mFragment.setArguments(bundle);
					break;
				case 1:
					mFragment = new OrganizationListFragment();
					break;
				default:
					break;
				}								
			}
			return mFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter is
			// told its data changed.
			return POSITION_NONE;
		}
	}
}
