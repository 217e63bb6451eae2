/*
 * Lets the user pick a province and then a city, and returns the choice to the caller as an
 * activity result. Provinces come from ThreeUOLApplication.regionDatas; unless the "isOriginal"
 * extra is true, a "全国" entry with id -1 is added in front of them. Choosing a province refills
 * the city list from getCList. Choosing a city returns pid, pname, cid and cname with RESULT_OK.
 * Back, either the button or the system key, returns RESULT_CANCELED. Both paths close through
 * back() with the same exit animation.
 */
package com.obnelia.yuerdashi.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model2.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * 地域选择界面
 */
public class RegionActivity extends BaseAppCompatActivity {

    // 控件
    private TextView mTvBack;
    private ListView mLvOneLevel;
    private ListView mLvTwoLevel;

    // 适配器
    private SelectAdapter<Region> mOneLevelAdapter;
    private SelectAdapter<Region.City> mTwoLevelAdapter;

    /**
     * Adapter positions index straight into this list, so with the added entry, position 0 is "全国"
     * and the real provinces start at 1.
     */
    private List<Region> mRegionDatas;

    // 是否使用原始地域数据（不添加“全国”项）
    private boolean isOriginal;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_region);
    }

    @Override
    protected void findViewById() {
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mLvOneLevel = (ListView) findViewById(R.id.lv_one_level);
        mLvTwoLevel = (ListView) findViewById(R.id.lv_two_level);
    }

    @Override
    protected void setListener() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLvOneLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the province already selected is ignored, so the city list and its
                // selection stay as they are.
                if (mOneLevelAdapter.getSelectedPosition() != position) {
                    mOneLevelAdapter.setSelectedPosition(position);
                    // -1 leaves no city highlighted until the user taps one.
                    mTwoLevelAdapter.setSelectedPosition(-1);
                    if (isOriginal) {
                        mTwoLevelAdapter.setDatas(mRegionDatas.get(position).getCList(false));
                    } else {
                        // false is passed for the added entry at index 0 and true for every real
                        // province. The city click handler must use the same flag, so that a
                        // position indexes the same list that is shown.
                        mTwoLevelAdapter.setDatas(mRegionDatas.get(position).getCList(position == 0 ? false : true));
                    }
                }
            }
        });
        mLvTwoLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTwoLevelAdapter.setSelectedPosition(position);
                Intent intent = new Intent();
                // The province fields come from the currently selected province row, not from the
                // clicked city row.
                intent.putExtra("pid", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getpId());
                intent.putExtra("pname", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getP());
                if (isOriginal) {
                    intent.putExtra("cid", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getCList(false).get(position).getcId());
                    intent.putExtra("cname", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getCList(false).get(position).getC());
                } else {
                    // This recomputes the same getCList flag as the province handler, so position
                    // picks the city the user actually tapped.
                    intent.putExtra("cid", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getCList(mOneLevelAdapter.getSelectedPosition() == 0 ? false : true).get(position).getcId());
                    intent.putExtra("cname", mRegionDatas.get(mOneLevelAdapter.getSelectedPosition()).getCList(mOneLevelAdapter.getSelectedPosition() == 0 ? false : true).get(position).getC());
                }
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        // When the extra is missing it defaults to false, so the "全国" entry is added.
        isOriginal = getIntent().getBooleanExtra("isOriginal", false);
        if (isOriginal) {
            // The list is assigned, not copied, so in this mode the adapter shows the
            // application's list itself.
            mRegionDatas = ThreeUOLApplication.regionDatas;
        } else {
            mRegionDatas = new ArrayList<>();
            // -1 is the id this entry returns as "pid" when a city under it is chosen.
            mRegionDatas.add(0, new Region(-1, "全国"));
            mRegionDatas.addAll(ThreeUOLApplication.regionDatas);
        }
        mOneLevelAdapter = new SelectAdapter<Region>(RegionActivity.this, R.layout.listitem_region_province, mRegionDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Region item, int position) {

                helper.setText(R.id.tv_province, item.getP())
                        .setTextColor(R.id.tv_province, getSelectedPosition() == position ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.gray_666666))
                        .setBackgroundResource(R.id.tv_province, getSelectedPosition() == position ? android.R.color.white : android.R.color.transparent);
            }
        };
        mLvOneLevel.setAdapter(mOneLevelAdapter);

        mTwoLevelAdapter = new SelectAdapter<Region.City>(RegionActivity.this, R.layout.listitem_region_city, null) {
            @Override
            protected void convert(ViewHolderHelper helper, Region.City item, int position) {

                helper.setText(R.id.tv_city, item.getC())
                        .setTextColor(R.id.tv_city, getSelectedPosition() == position ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.gray_333333));
            }
        };
        mLvTwoLevel.setAdapter(mTwoLevelAdapter);
        mTwoLevelAdapter.setSelectedPosition(-1);
        // The initial city list uses index 0 with flag false, which matches the flag the province
        // handler passes for position 0 in both modes.
        mTwoLevelAdapter.setDatas(mRegionDatas.get(0).getCList(false));
        mLvOneLevel.setSelection(0);
        mOneLevelAdapter.setSelectedPosition(0);
    }

    @Override
    public void onBackPressed() {
        // The caller is told that nothing was chosen before the activity closes.
        setResult(RESULT_CANCELED);
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this activity's reference is dropped; in original mode the application's list is
        // left as it is.
        mRegionDatas = null;
    }

    private void back() {
        finish();
        // No enter animation is used for the screen revealed beneath; this activity leaves with
        // the bottom fade-out.
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

}
