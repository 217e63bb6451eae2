/*
 * Builds a three-column province, city and area picker from a list of Region objects and hands the
 * chosen positions to a listener. The view is inflated lazily on the first getRegionPickerView
 * call, which fills the wheels starting from the first province and its first city. Selecting a
 * province rebuilds the city wheel and, through the city listener, the area wheel, each reset to
 * position 0. Cyclic mode is applied only while the wheels are built, so setWheelViewCyclic must
 * come before the view is first requested, and setCurrentItem needs the wheels and so must come
 * after.
 */
package com.obnelia.yuerdashi.Manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.home.adapter.RegionAdapter;
import com.obnelia.yuerdashi.model2.Region;
import com.obnelia.yuerdashi.ui.pickerview.adapter.WheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.ui.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择器管理类
 */

public class RegionPickerManager {

    private Context mContext;
    private List<Region> mDatas;
    private OnRegionPickerListener listener;

    /**
     * Read only in initView, so a change after the view exists takes effect only when setDatas
     * rebuilds the wheels.
     */
    private boolean isCyclic;// 是否循环滚动

    private View mRegionPickerView;

    private WheelView mWheelView1;
    private WheelView mWheelView2;
    private WheelView mWheelView3;

    private Button mBtnCancel;
    private Button mBtnSure;

    public RegionPickerManager(Context context, List<Region> datas) {
        mContext = context;
        mDatas = datas;
    }

    private void createRegionPickerView() {
        mRegionPickerView = LayoutInflater.from(mContext).inflate(R.layout.region_picker_view, null);
        initView();
    }

    private void initView() {
        mWheelView1 = (WheelView) mRegionPickerView.findViewById(R.id.wheelview1);
        mWheelView2 = (WheelView) mRegionPickerView.findViewById(R.id.wheelview2);
        mWheelView3 = (WheelView) mRegionPickerView.findViewById(R.id.wheelview3);
        mBtnCancel = (Button) mRegionPickerView.findViewById(R.id.btn_cancle);
        mBtnSure = (Button) mRegionPickerView.findViewById(R.id.btn_sure);

        //设置是否循环滚动
        mWheelView1.setCyclic(isCyclic);
        mWheelView2.setCyclic(isCyclic);
        mWheelView3.setCyclic(isCyclic);

        // 设置显示的数据
        mWheelView1.setAdapter(getOneLevelAdapter());// 设置省级地区数据
        mWheelView2.setAdapter(getTwoLevelAdapter(0));// 设置市级地区数据
        mWheelView3.setAdapter(getThreeLevelAdapter(0));

        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        mWheelView1.setOnItemSelectedListener(mOneLevelListener);
        mWheelView2.setOnItemSelectedListener(mTwoLevelListener);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancelClick();
            }
        });

        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only the three wheel positions; the caller maps them back into its own
                // Region list.
                if (listener != null)
                    listener.onSureClick(mWheelView1.getCurrentItem(), mWheelView2.getCurrentItem(), mWheelView3.getCurrentItem());
            }
        });
    }

    /**
     * Each province change resets the city wheel to 0 and then calls the city listener directly so
     * the area wheel follows; without that call the areas would still belong to the previous city.
     */
    private OnItemSelectedListener mOneLevelListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mWheelView2.setAdapter(getTwoLevelAdapter(index));
            mWheelView2.setCurrentItem(0);
            mTwoLevelListener.onItemSelected(0);
        }
    };

    private OnItemSelectedListener mTwoLevelListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mWheelView3.setAdapter(getThreeLevelAdapter(index));
            mWheelView3.setCurrentItem(0);
        }
    };

    /**
     * A null or empty list is replaced by one default Region so the later lookups at index 0 find
     * an element; the replacement stays in mDatas.
     */
    private WheelAdapter getOneLevelAdapter() {
        if (mDatas == null || mDatas.size() <= 0) {
            mDatas = new ArrayList<>();
            mDatas.add(new Region());
        }
        return new RegionAdapter<Region>(mDatas);
    }

    /**
     * An out-of-range index falls back to the first province: with 3 provinces, index 5 shows
     * province 0's cities.
     */
    private WheelAdapter getTwoLevelAdapter(int index) {
        if (index >= mDatas.size()) {
            return new RegionAdapter<Region.City>(mDatas.get(0).getcList());
        }
        return new RegionAdapter<Region.City>(mDatas.get(index).getcList());
    }

    private WheelAdapter getThreeLevelAdapter(int index) {
        // The province comes from wheel 1's current position rather than a parameter, so wheel 1
        // must already point at the intended province when this runs.
        List<Region.City> list = mDatas.get(mWheelView1.getCurrentItem()).getcList();

        if (index >= list.size()) {
            return new RegionAdapter<>(list.get(0).getaList());
        }
        return new RegionAdapter<>(list.get(index).getaList());
    }

    /**
     * 获取地区选择视图
     *
     * @return 视图
     */
    public View getRegionPickerView() {
        if (mRegionPickerView == null) {
            createRegionPickerView();
        }
        return mRegionPickerView;
    }

    public void setOnRegionPickerListener(OnRegionPickerListener l) {
        listener = l;
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否循环滚动
     */
    public void setWheelViewCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    /**
     * Order matters: each listener call resets the next wheel to 0, so wheels 2 and 3 are
     * positioned only after their adapters have been rebuilt. The wheels are null until
     * getRegionPickerView has run.
     */
    public void setCurrentItem(int index1, int index2, int index3) {
        mWheelView1.setCurrentItem(index1);
        mOneLevelListener.onItemSelected(index1);
        mWheelView2.setCurrentItem(index2);
        mTwoLevelListener.onItemSelected(index2);
        mWheelView3.setCurrentItem(index3);
    }

    /**
     * Rebuilds the adapters on the inflated wheels and resets their positions; it needs the view
     * to exist already, since initView reads the inflated layout.
     */
    public void setDatas(List<Region> datas) {
        mDatas = datas;
        initView();
    }

    public interface OnRegionPickerListener {
        void onCancelClick();

        void onSureClick(int index1, int index2, int index3);
    }
}
