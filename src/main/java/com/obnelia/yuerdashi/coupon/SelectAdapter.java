/*
 * Extends CommonAdapter with a single selected row index, -1 meaning none, which subclasses read
 * in convert to draw a selection mark.
 */
package com.obnelia.yuerdashi.coupon;

import android.content.Context;

import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.MultiItemTypeSupport;

import java.util.List;

public abstract class SelectAdapter<T> extends CommonAdapter<T> {
	private int mSelectedPosition = -1;

	public SelectAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public SelectAdapter(Context context, int layoutId, List<T> datas) {
		super(context, layoutId, datas);
	}

	public SelectAdapter(Context mContext, List<T> mDatas, MultiItemTypeSupport<T> multiItemTypeSupport) {
		super(mContext, mDatas, multiItemTypeSupport);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Redraws all rows so the old mark disappears and the new one shows.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Stores the index without a redraw, for callers that refresh the adapter themselves
	 * afterwards.
	 */
	public void setSelectedPositionNoNotifyDataSetChanged(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
	}

	/**
	 * Returns null for -1 or for an index past the current list, for example after the list
	 * shrinks below the stored position.
	 */
	public T getSelectedItem() {
		return mDatas != null && mSelectedPosition >= 0 && mSelectedPosition < mDatas.size() ? mDatas.get(mSelectedPosition) : null;
	}

	public List<T> getDatas() {
		return mDatas;
	}

}
