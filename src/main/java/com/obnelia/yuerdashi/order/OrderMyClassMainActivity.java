/*
 * Shows the user's courses as three tabs (in progress, finished, refunded) in a ViewPager, each
 * tab backed by an OrderMyClassListFragment that receives an "orderType" argument of 1, 2 or 3.
 * init fills the tab list and then calls initViewPager, which creates one fragment per entry, so
 * both lists share index order. The adapter relies on that order for pages and titles. It needs
 * findViewById to have run first, since it uses the title view, the pager and the tabs. When a
 * screen started with request code 102 returns RESULT_OK, the selected tab's fragment reloads its
 * list.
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
import com.obnelia.yuerdashi.model2.DiseaseType;

import java.util.ArrayList;
import java.util.List;

public class OrderMyClassMainActivity extends BaseAppCompatActivity {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TabLayout mTabs;
    private ViewPager mViewPager;

    /**
     * Position i gives both the tab title and the orderType handed to fragment i.
     */
    private List<DiseaseType> mTopicTitleType;//title显示
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Built in the same order as mTopicTitleType, one fragment per entry.
     */
    private List<OrderMyClassListFragment> pageData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_my_class_main);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mViewPager= (ViewPager) findViewById(R.id.container);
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
        mTvTitle.setText("我的课程");
        mTopicTitleType = new ArrayList<>();
        // DiseaseType is used here only as a code and label pair: the codes 1, 2 and 3 become
        // orderType values and the names become tab titles.
        DiseaseType diseaseType = new DiseaseType();
        diseaseType.setDiseaseType(1);
        diseaseType.setDiseaseTypeName("进行中课程");
        mTopicTitleType.add(diseaseType);
        diseaseType = new DiseaseType();
        diseaseType.setDiseaseType(2);
        diseaseType.setDiseaseTypeName("已结束课程");
        mTopicTitleType.add(diseaseType);
        diseaseType = new DiseaseType();
        diseaseType.setDiseaseType(3);
        diseaseType.setDiseaseTypeName("退款课程");
        mTopicTitleType.add(diseaseType);
        // Must come after the list is filled, because it creates exactly one fragment per entry.
        initViewPager();
    }

    private void initViewPager() {
        pageData = new ArrayList<OrderMyClassListFragment>();

        // For example, the second entry yields a fragment whose arguments hold orderType 2.
        for (DiseaseType bean : mTopicTitleType) {
            OrderMyClassListFragment fragment = new OrderMyClassListFragment();
            Bundle bundle = new Bundle();
            //将需要传值的参数放到bundle中，按照key-value形式存入bundle
            bundle.putInt("orderType", bean.getDiseaseType());
            //将bundle设置到对应的fragment中
            fragment.setArguments(bundle);
            pageData.add(fragment);
        }
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The tabs are built from the adapter's count and page titles, so the adapter has to be
        // set on the pager before this call.
        mTabs.setupWithViewPager(mViewPager);
    }

    /**
     * A pager adapter for main tab.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // pageData is null only before initViewPager runs, and getCount then reports 0 pages,
            // so this branch is not reached through normal paging.
            if (pageData == null) {
                return null;
            }
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData != null ? pageData.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same index as the fragments, and an empty or null list yields an
            // empty title.
            return mTopicTitleType != null && mTopicTitleType.size() > 0 ? mTopicTitleType
                    .get(position).getDiseaseTypeName() : "";
        }
    }

    /**
     * 返回后刷新当前选中标签页的列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK triggers a refresh; any other result is handled by
        // the superclass alone.
        if (resultCode == RESULT_OK && requestCode == 102) {
            // instantiateItem returns the instance the FragmentManager holds for this page,
            // including one restored after recreation, so the refresh reaches the fragment on screen.
            OrderMyClassListFragment fragment = (OrderMyClassListFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, mTabs.getSelectedTabPosition());
            fragment.refreshListView();
        }
    }
}
