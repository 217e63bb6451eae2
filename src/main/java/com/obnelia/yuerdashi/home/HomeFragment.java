/*
 * Shows the current city from the static mPositionCity on init and again on every resume. The city
 * picker posts the chosen SortModel over EventBus. The handler makes it current, relabels the view
 * and stores it first in the recent-city JSON in preferences, keeping at most three entries with
 * distinct ids.
 */
package com.obnelia.yuerdashi.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 首页标签：显示当前城市，点击进入城市选择；选中的城市成为当前城市并记入最近访问城市。
 */
public class HomeFragment extends BaseFragment {

    /** 当前城市（启动时为定位到的城市） */
    public static SortModel mPositionCity;

    /**
     * Upper limit on the number of stored recent cities.
     */
    private static final int MAX_LATELY_CITY = 3;

    private TextView mTvCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering in onCreate and unregistering in onDestroy lets a pick arrive even while
        // this tab is hidden.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void findViewById() {
        mTvCity = (TextView) findViewById(R.id.tv_city);
    }

    @Override
    protected void setListener() {
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(mActivity, AreaSearchActivity.class, null);
            }
        });
    }

    @Override
    protected void init() {
        showCity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 定位结果在启动页的后台线程里写入，回到首页时再显示一次
        showCity();
    }

    private void showCity() {
        if (mPositionCity != null) {
            mTvCity.setText(mPositionCity.getCityName());
        } else {
            mTvCity.setText(R.string.home_choose_city);
        }
    }

    /**
     * 城市选择页选中的城市
     */
    public void onEventMainThread(SortModel city) {
        // Kept static, so the choice outlives this fragment instance.
        mPositionCity = city;
        showCity();
        saveLatelyCity(city);
    }

    private void saveLatelyCity(SortModel city) {
        // The new city always comes first in the rebuilt list.
        List<SortModel> lately = new ArrayList<SortModel>();
        lately.add(city);
        String json = PreferencesUtils.getPreference(mActivity, AreaSearchActivity.LATELY_CITY_FILE_NAME,
                AreaSearchActivity.LATELY_CITY_FILE_NAME_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            List<SortModel> saved = AutoParseJsonUtils.parseJson2List(json, SortModel.class);
            for (SortModel model : saved) {
                // Saved [B, A, C] with new city A gives [A, B, C]. The saved entry with A's id is
                // skipped, and nothing more is added once three entries are reached.
                if (lately.size() < MAX_LATELY_CITY && model.getcId() != city.getcId()) {
                    lately.add(model);
                }
            }
        }
        // Replaces the whole stored list with the rebuilt one.
        PreferencesUtils.setPreferences(mActivity, AreaSearchActivity.LATELY_CITY_FILE_NAME,
                AreaSearchActivity.LATELY_CITY_FILE_NAME_KEY, new Gson().toJson(lately));
    }
}
