/*
 * List adapter contract that also supplies, for each position, a header id and a header view that
 * can reuse a recycled view, built the same way as getView.
 */
package com.obnelia.yuerdashi.ui.StickyListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    long getHeaderId(int position);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
}
