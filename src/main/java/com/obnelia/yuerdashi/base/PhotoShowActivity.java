/*
 * Copies the image list from the intent and pages through it, titled with the 1-based position and
 * the count. It finishes at once when there is nothing to show. A delete removes the current image
 * from the copy and posts a fresh copy of what remains. It then either finishes on an empty list
 * or refreshes the pager and moves to the nearest remaining image. The adapter reads mDatas
 * directly, so any change to the list must be followed by notifyDataSetChanged.
 */
package com.obnelia.yuerdashi.base;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Pages through the images in "data" full screen, from "curIndex"; with "delAble", each delete
 * posts the remaining list on the EventBus.
 */
public class PhotoShowActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvDelete;
    private ViewPager mViewPager;

    /**
     * A private copy of the intent's list; deletes change only this copy.
     */
    private List<String> mDatas;
    private PhotoAdapter mAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_photo_show);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init() {
        // Copying into a new ArrayList keeps the list mutable whatever list type the extra arrived
        // as, so remove works in deleteCurrent.
        mDatas = new ArrayList<String>();
        List<String> data = (List<String>) getIntent().getSerializableExtra("data");
        if (data != null) {
            mDatas.addAll(data);
        }
        if (mDatas.isEmpty()) {
            finish();
            return;
        }
        int curIndex = getIntent().getIntExtra("curIndex", 0);
        // An out-of-range start falls back to the first image: curIndex 5 with 3 images shows
        // image 1 of 3.
        if (curIndex < 0 || curIndex >= mDatas.size()) {
            curIndex = 0;
        }
        mTvDelete.setVisibility(getIntent().getBooleanExtra("delAble", false) ? View.VISIBLE : View.GONE);
        mAdapter = new PhotoAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(curIndex);
        // Called directly because setCurrentItem does not fire onPageSelected for the page already
        // current, such as index 0 on a fresh pager.
        showIndex(curIndex);
    }

    private void showIndex(int position) {
        // position is 0-based, hence the +1: the second of four images gives 2 and 4.
        mTvTitle.setText(getString(R.string.base_photo_index, position + 1, mDatas.size()));
    }

    @Override
    public void onClick(View v) {
        if (v == mImgBtnBack) {
            finish();
        } else if (v == mTvDelete) {
            deleteCurrent();
        }
    }

    private void deleteCurrent() {
        int position = mViewPager.getCurrentItem();
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        mDatas.remove(position);
        // Subscribers get a new list, not mDatas itself. The post comes before the empty check, so
        // they also hear when the last image is deleted.
        EventBus.getDefault().post(new ArrayList<String>(mDatas));
        if (mDatas.isEmpty()) {
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        // Keeps the same index, which now holds the next image, unless the last one was deleted.
        // With 3 images, deleting index 2 moves to index 1; deleting index 0 stays at 0.
        int current = Math.min(position, mDatas.size() - 1);
        mViewPager.setCurrentItem(current);
        // Needed because the index may not change, as when deleting index 0, and then no
        // page-selected callback refreshes the count.
        showIndex(current);
    }

    /**
     * Each page is a plain ImageView that also serves as its own key object, compared by identity
     * in isViewFromObject.
     */
    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoShowActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            UniversalImageLoadTool.disPlay(mDatas.get(position), imageView, R.drawable.app_default_img);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuilds every page after a delete, so no page keeps a removed image.
            return POSITION_NONE;
        }
    }
}
