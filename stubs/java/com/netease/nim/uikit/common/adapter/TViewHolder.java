/* Stand-in for the UI kit's list-row holder: inflates its layout once and shows items in it. Written from this app's calls. */
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class TViewHolder {

    protected Context context;
    protected View view;
    private BaseAdapter adapter;

    /** Layout of the row. */
    protected abstract int getResId();

    /** Finds the row's views in view. */
    protected abstract void inflate();

    /** Shows item in the row. */
    protected abstract void refresh(Object item);

    /** Makes the row for adapter under parent. */
    public View create(Context context, ViewGroup parent, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        view = LayoutInflater.from(context).inflate(getResId(), parent, false);
        inflate();
        return view;
    }

    /** Shows item in the row made by create. */
    public void show(Object item) {
        refresh(item);
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }
}
