/*
 * Adapter base that keeps one selected position among its items. Setting the position redraws the
 * list so item views can show the choice, and getSelectedItem returns the item at that position.
 */
package com.obnelia.yuerdashi.home.adapter;

import android.content.Context;

import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.MultiItemTypeSupport;

import java.util.List;

public abstract class ConditionAdapter<T> extends CommonAdapter<T> {

    /**
     * Starts at 0, so the first item counts as selected until a position is set. The value is not
     * checked against the list size.
     */
    private int mSelectedPosition;

    public ConditionAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public ConditionAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    public ConditionAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, datas, multiItemTypeSupport);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public T getSelectedItem() {
        if (null != mDatas && mDatas.size() > 0) {
            // Returns null for a null or empty list. Otherwise the selected position must be below
            // the list size.
            return mDatas.get(mSelectedPosition);
        }
        return null;
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
