/*
 * Turns a list of items into rows for a list widget. getView picks the layout, either the single
 * layoutId or the one MultiItemTypeSupport gives for that row, then gets a row from
 * ViewHolderHelper and hands it to the subclass's convert together with the item. A null list
 * counts as empty. When a MultiItemTypeSupport is set, it also answers the number of view types
 * and each row's type, so those answers must match the layouts it returns, because the widget
 * reuses rows only within the same type.
 */
package com.obnelia.yuerdashi.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T: each row is inflated from the layout (or, with a
 * MultiItemTypeSupport, from the layout of the row's type) and bound in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public CommonAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    /**
     * This constructor leaves mLayoutId at 0, so the MultiItemTypeSupport has to supply every
     * row's layout.
     */
    public CommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.mContext = context;
        this.mDatas = datas;
        this.mMultiItemTypeSupport = multiItemTypeSupport;
    }

    /** Replaces the rows and redraws the list. */
    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never asks for an item from it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not an item, and can
        // point to a different item after setDatas.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        if (mMultiItemTypeSupport != null) {
            return mMultiItemTypeSupport.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (mMultiItemTypeSupport != null) {
            return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = mLayoutId;
        if (mMultiItemTypeSupport != null) {
            layoutId = mMultiItemTypeSupport.getLayoutId(position, getItem(position));
        }
        // ViewHolderHelper receives the recycled convertView, the parent, the chosen layout and
        // the position; the view it returns is the row the widget shows.
        ViewHolderHelper helper = ViewHolderHelper.getViewHolderHelper(mContext, convertView, parent,
                layoutId, position);
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    /** Binds one row. */
    protected abstract void convert(ViewHolderHelper helper, T item, int position);
}
