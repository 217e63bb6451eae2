/*
 * Caps how many type entries the base adapter renders. setDatas keeps the full list and puts a
 * shortened view into mDatas. A list of eight or fewer is shown as is, with a "敬请期待" placeholder
 * appended when it has fewer than eight. A longer list shows its first seven entries plus a "更多类型"
 * entry, while the full list gets a "收起" entry appended. onShrink swaps mDatas between the two
 * lists, and the selected position always indexes whichever list is currently shown.
 */
package com.obnelia.yuerdashi.wecourse.adapter;

import android.content.Context;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.MultiItemTypeSupport;
import com.obnelia.yuerdashi.model2.MiniCourseType;

import java.util.ArrayList;
import java.util.List;

/**
 * 类目标签adapter
 */
public abstract class MiniCourseTypeAdapter extends CommonAdapter<MiniCourseType> {
    private final int MAX_NUM = 7;
    private int mSelectedPosition;
    private List<MiniCourseType> mOriginalDatas;
    private List<MiniCourseType> mChangedDatas;

    public MiniCourseTypeAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public MiniCourseTypeAdapter(Context context, int layoutId, List<MiniCourseType> datas) {
        super(context, layoutId, datas);
    }

    public MiniCourseTypeAdapter(Context context, List<MiniCourseType> datas, MultiItemTypeSupport<MiniCourseType> multiItemTypeSupport) {
        super(context, datas, multiItemTypeSupport);
    }


    @Override
    public void setDatas(List<MiniCourseType> mDatas) {
        this.mOriginalDatas = mDatas;
        // Example: 5 entries become 6 shown with the placeholder; exactly 8 are shown unchanged.
        if(null == mDatas || 8 >= mDatas.size()) { //为空或者长度不超过8
            this.mChangedDatas = mDatas;
            if(null != mChangedDatas && 8 > mChangedDatas.size()){
                // mChangedDatas is the caller's own list object here, so the placeholder is added
                // to the caller's list.
                mChangedDatas.add(new MiniCourseType(R.mipmap.ic_unknow, "敬请期待"));
            }
        } else{
            // The caller's list is also modified here, e.g. 10 entries grow to 11 while the shown
            // list has 8.
            mOriginalDatas.add(new MiniCourseType(R.mipmap.ic_minicourse_more, "收起"));
            mChangedDatas = new ArrayList<>();
            for (int i=0;i<MAX_NUM;i++){
                mChangedDatas.add(mDatas.get(i));
            }
            mChangedDatas.add(new MiniCourseType(R.mipmap.ic_minicourse_more, "更多类型"));
        }
        this.mDatas = mChangedDatas;
    }

    public void onShrink(){
        if(null != mOriginalDatas && null != mDatas && 8 < mOriginalDatas.size()){
            // The expanded list always has more than eight entries and the shortened one exactly
            // eight, so the size tells which one is showing.
            if(8 < mDatas.size()){
                mDatas = mChangedDatas;
            }else{
                mDatas = mOriginalDatas;
            }
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * getSelectedItem indexes mDatas with this value, so it must lie within the list currently
     * shown.
     */
    public void setSelectedPosition(int selected) {
        this.mSelectedPosition = selected;
        this.notifyDataSetChanged();
    }

    public MiniCourseType getSelectedItem() {
        if(null != mDatas) {
            return mDatas.get(mSelectedPosition);
        }
        return null;
    }
}
