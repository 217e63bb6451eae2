/*
 * Shows the non-live column types passed in the launch Intent as tabs, one
 * WeCourseTypeItemFragment per type, and opens on the tab whose column id equals the passed
 * "typeId". init reads the extras and filters out live types into mTypeDatas. It then builds
 * pageData in the same order and wires the pager and tab layout, so findViewById must have run
 * before it. Both lists share index order, which the pager adapter and onActivityResult rely on.
 * The right icon opens WeCourseTypeAllActivity for a result, and the returned "selectId" moves the
 * pager. If the extras or the filtered list are empty, the pager is hidden and a no-data view is
 * shown.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.model2.ColumnType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微课-类型列表
 */
public class WeCourseTypeListActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ImageView				mIvBack;
    private View					mIvRight;
    private TabLayout				mTitleTabLayout;
    private ViewPager				mViewPager;
    /**
     * Column id requested by the caller; used only to pick the initial tab.
     */
    private int					mTypeId;
    /**
     * One fragment per entry of mTypeDatas, at the same index.
     */
    private List<WeCourseTypeItemFragment> pageData;
    /**
     * Unfiltered list, live types included, forwarded as-is to the all-types screen.
     */
    private List<ColumnType>		mAllColumnTypeList;
    private List<ColumnType>		mTypeDatas;
    private HintViewManager mExceptionManager;

    /**
     * Pager index of the chosen type; stays 0 when no entry matches.
     */
    private int						selectIndex		= 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_we_course_type_list);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvRight = findViewById(R.id.iv_right);
        mTitleTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager)findViewById(R.id.container);
        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {

            }
        });
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
    }

    @Override
    protected void init() {
        pageData = new ArrayList<>();
        mTypeDatas = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            // Unchecked cast: the caller must put a List<ColumnType> under "typeDatas".
            mAllColumnTypeList = (List<ColumnType>)bundle.getSerializable("typeDatas");
            mTypeId = bundle.getInt("typeId");
            mTypeDatas = new ArrayList<>();
            // Live types are dropped here, so tab positions differ from positions in
            // mAllColumnTypeList.
            for (ColumnType tag : mAllColumnTypeList) {
                if(!tag.isLive())
                    mTypeDatas.add(tag);
            }
            if(null != mTypeDatas && mTypeDatas.size()>0) {
                // The all-types button appears only past seven tabs, e.g. 8 non-live types show it
                // and 7 hide it.
                if(mTypeDatas.size() > 7){
                    mIvRight.setVisibility(View.VISIBLE);
                }else {
                    mIvRight.setVisibility(View.GONE);
                }
                int pos = 0;
                for (ColumnType tag : mTypeDatas) {
                    // The loop does not stop on a match, so if two entries share mTypeId the later
                    // index wins.
                    if(tag.getColumnId() == mTypeId){
                        selectIndex = pos;
                    }
                    pos++;
                    WeCourseTypeItemFragment mSmallClassListFragment = new WeCourseTypeItemFragment();
                    Bundle bundles = new Bundle();
                    // Each fragment learns its column through the "smallClassId" argument.
                    bundles.putInt("smallClassId", tag.getColumnId());
                    mSmallClassListFragment.setArguments(bundles);
                    pageData.add(mSmallClassListFragment);
                }
                mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
                mTitleTabLayout.setupWithViewPager(mViewPager);

                // Index 0 is already the pager's default, so only a later tab needs moving to.
                if (selectIndex > 0) {
                    mViewPager.setCurrentItem(selectIndex);
                }
            }else {
                showOrHideExceptionView(true);
            }
        }else {
            showOrHideExceptionView(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right: //所有分类
                Bundle bundle = new Bundle();
                bundle.putSerializable("typeDatas", (Serializable) mAllColumnTypeList);
                bundle.putInt("openType", WeCourseTypeAllActivity.OPEN_LIST);
                // Request code 100 is the case handled in onActivityResult.
                IntentUtils.startActivityForResult(WeCourseTypeListActivity.this, WeCourseTypeAllActivity.class, bundle, 100);
                break;
            default:
                break;
        }

    }

    /**
     * 显示或隐藏异常界面<br/>
     * 用于控件加载异常的时刷新
     *
     * @param falg
     *            true 显示
     */
    private void showOrHideExceptionView(boolean falg) {
        if (falg) {
            mViewPager.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 100:
                    // A missing extra reads as 0. If no entry matches, selectIndex keeps its last
                    // value, e.g. the initially selected tab.
                    int id = data.getIntExtra("selectId",0);
                    for (int i=0;i<mTypeDatas.size();i++){
                        if (id == mTypeDatas.get(i).getColumnId()){
                            selectIndex = i;
                            break;
                        }
                    }
                    // Passing false jumps straight to the page without the smooth-scroll
                    // animation.
                    mViewPager.setCurrentItem(selectIndex, false);
                    break;
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageData == null ? null : pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData != null ? pageData.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from mTypeDatas at the same index as the fragment in pageData, so
            // the two lists must stay aligned.
            return mTypeDatas != null && mTypeDatas.size() > 0 ? mTypeDatas.get(position).getColumnName() : "";
        }
    }
}
