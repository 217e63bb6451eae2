/*
 * Shows a full-screen city picker that drops down below an anchor view. Its cities come from a
 * stored config file, or from the bundled asset when that copy can't be used. The popup is built
 * lazily on the first getmPopupWindow call, which inflates the layout and wires up the grid and
 * the translucent outside area. Tapping a city stores it in mSelectedCity, sets isChanged only
 * when it differs from the current city, and then dismisses the popup. The owner reads the flag in
 * its dismiss listener and clears it with setIsChanged.
 */
package com.obnelia.yuerdashi.book;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.framework.uitl.FileUtils;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.model.CityModel;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.List;

/**
 * 区域筛选PopupWindow管理器
 */
public class AreaPopupWindowManager {
    private final String TAG = "AreaPopupWindowManager";
    private View mParent;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mOutsideView;

    private GridView mGvArea;
    private List<CityModel> mDatas;
    /**
     * Selection in effect until the user picks a city; its name and id are what callers show and
     * send before any pick.
     */
    private CityModel mSelectedCity = new CityModel(2, "广州市");
    private CommonAdapter<CityModel> mAdapter;
    /**
     * Written by each grid tap and read after the popup closes; tapping the current city sets it
     * back to false.
     */
    private boolean isChanged = false;

    /**
     * @param v       View挂载在该View下面
     */
    public AreaPopupWindowManager(Context context, View v) {
        this.mContext = context;
        this.mParent = v;
    }

    /**
     * 创建popwindow
     */
    private PopupWindow createPopupWindown() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.ppw_titlebar_area, null);
        mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that, being focusable and outside-touchable, the popup
        // can be closed by touches outside it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.channelModeOutAndIn);
        // Must run after mPopupWindow is assigned, because the listeners it installs dismiss
        // through that field.
        initView(contentView);
        return mPopupWindow;
    }

    public void initView(View view) {
        mGvArea = (GridView) view.findViewById(R.id.gv_area);
        mOutsideView = view.findViewById(R.id.outside_view);

        mDatas = getCityData();

        mAdapter = new CommonAdapter<CityModel>(mContext, R.layout.listitem_area, mDatas) {
            protected void convert(ViewHolderHelper helper, CityModel item, int position) {
                if (item != null) {
                    helper.setText(R.id.tv_area_name, item.getCityName());
                }
            }
        };
        mGvArea.setAdapter(mAdapter);

        // 监听来判断是不是有改变
        mGvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果选择项相同，也不选择直接关闭，
                if (mSelectedCity.getCityId() == mDatas.get(position).getCityId() && mSelectedCity.getCityName().equals(mDatas.get(position).getCityName())) {
                    isChanged = false;
                } else {
                    isChanged = true;
                    mSelectedCity = mDatas.get(position);
                }

                // Dismissing fires any OnDismissListener the owner set, which is where isChanged
                // gets read.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }

        });

        // 监听触发在半透明部分查询窗口消失
        mOutsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the translucent area close the popup without touching the selection or
                // the isChanged flag.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 获取PopupWindow实例
     */
    public PopupWindow getmPopupWindow() {
        // The popup is created once and reused, so a dismiss listener set by the caller stays
        // attached across later shows.
        if (null == mPopupWindow) {
            mPopupWindow = createPopupWindown();
        }
        return mPopupWindow;
    }

    /**
     * 显示PopupWindow
     */
    public void showOrDismissPopupWindow() {
        // Only shows the popup under mParent; closing happens through a grid tap or the outside
        // area.
        getmPopupWindow().showAsDropDown(mParent);
    }

    public CityModel getmSelectedCity() {
        return mSelectedCity;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * 获取城市列表，如果读取失败，则读取默认配置
     */
    private List<CityModel> getCityData() {
        // The stored copy is accepted only when its status is 1; another status or any exception
        // leaves the list null.
        List<CityModel> tempCityModelList = null;

        try {
            String cityData = InternalConfigUtil.getStringByFile(mContext, "city_menu.data");

            BaseStatu baseStatu = BaseStatu.parseJson(cityData);
            if (1 == baseStatu.getStatus()) {
                tempCityModelList = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                        .getJSONArray("list").toString(), CityModel.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "读取城市数据失败！");
        }

        // The asset copy is parsed without a status check; if that also throws, the method returns
        // null.
        if (null == tempCityModelList) {
            try {
                String cityData = FileUtils.readTextInputStream(mContext.getResources().getAssets().open("city_menu.data"));
                BaseStatu baseStatu = BaseStatu.parseJson(cityData);
                tempCityModelList = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                        .getJSONArray("list").toString(), CityModel.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempCityModelList;
    }
}
