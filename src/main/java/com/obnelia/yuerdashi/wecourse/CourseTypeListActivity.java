/*
 * Shows course types as tabs over a ViewPager, with one CourseTypeItemFragment per type, and opens
 * on the tab whose type id was passed in. init reads the type list from the "typeDatas" extra and
 * keeps only types with a non-negative id. It then builds one fragment per type with a "typeId"
 * argument and hands both lists to SectionsPagerAdapter, which reads them by the same index. With
 * no extras or no usable types, the pager is hidden and the no-data hint is shown. A result for
 * request code 100 moves the pager to the tab whose type id matches "selectId".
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
import com.obnelia.yuerdashi.model2.CourseType;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂类型列表
 */
public class CourseTypeListActivity extends BaseFragmentActivity implements View.OnClickListener{
    private HintViewManager mExceptionManager;
    private ImageView mIvBack;
    private TabLayout mTitleTabLayout;
    private ViewPager mViewPager;
    private View mIvRight;
    private List<CourseType> mTypeDatas; //显示的标题栏列表(mAllColumnTypeList中有课堂类型的栏目)
    private List<CourseType> mAllColumnTypeList;//传递过来的全部标题栏列表
    /**
     * Fragments in the same order as mTypeDatas, so index i holds the page for mTypeDatas.get(i).
     */
    private List<CourseTypeItemFragment> pageData;
    private int mTypeId;
    /**
     * Index of the tab to show; it stays 0 when no type matches.
     */
    private int selectIndex = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_course_type_list);

        }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvRight = findViewById(R.id.iv_right);
        mTitleTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.container);


        mExceptionManager = new HintViewManager(this,null);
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
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            mAllColumnTypeList = (List<CourseType>) extras.getSerializable("typeDatas");
            mTypeId = extras.getInt("typeId");
            mTypeDatas = new ArrayList<>();
            //去除没有课堂类型的栏目
            for(CourseType title : mAllColumnTypeList){
                // Types with a negative id are dropped, so tab indexes follow mTypeDatas and not
                // the full list.
                if(title.getTypeId()>=0){
                    mTypeDatas.add(title);
                }
            }
            if(mTypeDatas!=null && mTypeDatas.size()>0){
                // The right-hand icon is hidden whenever tabs are built.
                mIvRight.setVisibility(View.GONE);
                int i = 0;
                for(CourseType title : mTypeDatas){
                    // There is no break here, so when several types share the id, the last of them
                    // is selected.
                    if(title.getTypeId() == mTypeId){
                        selectIndex = i;
                    }
                    i++;
                    CourseTypeItemFragment courseTypeItemFragment = new CourseTypeItemFragment();
                    Bundle args = new Bundle();
                    args.putInt("typeId",title.getTypeId());
                    courseTypeItemFragment.setArguments(args);
                    pageData.add(courseTypeItemFragment);
                }
                // The adapter is set only after pageData is filled, since getCount reads its size.
                mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
                mTitleTabLayout.setupWithViewPager(mViewPager);
                // ViewPager starts at item 0, so only a later tab needs setCurrentItem.
                if (selectIndex > 0) {
                    mViewPager.setCurrentItem(selectIndex);
                }
            }else {
                showOrHideExceptionView(true);
            }
        }else{
            showOrHideExceptionView(true);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position whose fragment its
            // FragmentManager does not already hold, and then adds the returned fragment. Here
            // that fragment is one of those built in init.
            if (pageData == null) {
                return null;
            }
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            if (pageData != null) {
                return pageData.size();
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTypeDatas at the same index as the fragment.
            if(mTypeDatas!=null && mTypeDatas.size() > 0){
                return mTypeDatas.get(position).getTypeName();
            }
            return "";
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }
    //显示或隐藏异常界面
    private void showOrHideExceptionView(boolean falg){
        // true hides the pager and shows the no-data hint; false shows the pager and hides the
        // hint.
        if(falg){
            mViewPager.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }else{
            mExceptionManager.hide();
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    //选择列表项
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 100:
                    // selectId defaults to 0. When no tab has that id, selectIndex keeps its
                    // earlier value and the pager moves to that tab.
                    int id = data.getIntExtra("selectId",0);
                    for(int i = 0; i < mTypeDatas.size(); i++){
                        if(id==mTypeDatas.get(i).getTypeId()){
                            selectIndex = i;
                            break;
                        }
                    }
                    // false jumps to the tab without the scroll animation.
                    mViewPager.setCurrentItem(selectIndex,false);
                    break;
            }
        }
    }
}
