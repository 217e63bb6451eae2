/*
 * Hosts the favorites screen as two tabs, expert and video, using a ViewPager linked to a
 * TabLayout. init sets the big title, fills the tab titles, sizes a fragment cache to match,
 * attaches the pager adapter and links the tabs. The adapter reads titles from mTabs and creates
 * each tab's fragment lazily, storing it in mFragments.
 */
package com.obnelia.yuerdashi.collection;

import android.content.Intent;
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

public class FavoritesActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack;
    TextView tv_big_title;
    private TextView mTvTitle;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ArrayList<String> mTabs = new ArrayList<String>();
    private Fragment[] mFragments;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_favorites);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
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
        // The small title is hidden and the big title shows the favorites label instead.
        mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.favorites));

        mTabs.add(getString(R.string.expert));
        mTabs.add(getString(R.string.video));

        // Gives one cache slot per tab title, so the titles must be added before this line.
        mFragments = new Fragment[mTabs.size()];


        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Tab labels come from getPageTitle, so the tabs follow mTabs.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);
    }


    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            // Each position's fragment is created once and then reused; only positions 0 and 1
            // have a fragment type.
            if (mFragments[i] == null) {
                switch (i) {
                    case 0:
                        mFragments[i] = new ExpertFavoritesFragment();
                        break;
                    case 1:
                        mFragments[i] = new VideoFavoritesFragment();
                        break;
                }
            }
            return mFragments[i];
        }

        @Override
        public int getCount() {
            return mTabs == null ? 0 : mTabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super lets the support library route results of requests started by the
        // fragments, such as the expert detail screen, back to them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
