/*
 * Builds a two-level picker: the left ListView shows district names and the right one uses a row
 * layout chosen by type. init creates both CommonAdapters, attaches them to their lists, then
 * fills the first level with a fixed list of five districts through setDatas. The second-level
 * adapter gets its layout but renders nothing per row. MobclickAgent page timing follows onResume
 * and onPause.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.model.OneLevel;
import com.obnelia.yuerdashi.model.TwoLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室选择
 */
public class ExpertSelectFragment extends BaseFragment {
    /**
     * 选择医院或者科室 0：医院 1:科室
     */
    private int type;

    private ListView mLvOneLevel;
    private ListView mLvTwoLevel;
    private CommonAdapter<OneLevel> mOneLevelAdapter;
    private CommonAdapter<TwoLevel> mTwoLevelAdapter;
    private List<OneLevel> mOneLevelDatas;
    private List<TwoLevel> mTwoLevelDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专家区域选择");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专家区域选择");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_expert_select, null, false);

    }

    @Override
    protected void findViewById() {
        mLvOneLevel = (ListView) findViewById(R.id.lv_one_level);
        mLvTwoLevel = (ListView) findViewById(R.id.lv_two_level);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // mOneLevelDatas is still null when this adapter is built; its rows are supplied later
        // through setDatas.
        mOneLevelAdapter = new CommonAdapter<OneLevel>(getActivity(), R.layout.listitem_one_level, mOneLevelDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, OneLevel item, int position) {
                if (item != null){
                    helper.setText(R.id.tv_name, item.getName());
                }
            }
        };

        // type is read only here, so the row layout is fixed for the adapter's lifetime. It
        // defaults to 0, which picks the hospital layout; any other value picks the subject
        // layout.
        mTwoLevelAdapter = new CommonAdapter<TwoLevel>(getActivity(), ((type == 0) ? R.layout.listitem_hospital : R.layout.listitem_subjectl), mTwoLevelDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, TwoLevel item, int position) {

            }
        };

        mLvOneLevel.setAdapter(mOneLevelAdapter);
        mLvTwoLevel.setAdapter(mTwoLevelAdapter);
        // The district list is created after the adapter and handed over with setDatas, not
        // through the constructor reference.
        mOneLevelDatas = new ArrayList<>();
        mOneLevelDatas.add(new OneLevel("海珠区"));
        mOneLevelDatas.add(new OneLevel("越秀区"));
        mOneLevelDatas.add(new OneLevel("天河区"));
        mOneLevelDatas.add(new OneLevel("荔湾区"));
        mOneLevelDatas.add(new OneLevel("白云区"));
        // Supplies the five districts in the order they were added, which is the order they appear
        // in the left list.
        mOneLevelAdapter.setDatas(mOneLevelDatas);
    }
}
