/*
 * Adapter that shows a list of SortModel rows as single text lines, each holding the row's city
 * name, and reuses recycled row views.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.obnelia.yuerdashi.R;

/**
 * 城市搜索结果列表
 */
public class SortSearchAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SortModel> mList;

    public SortSearchAdapter(Context context, List<SortModel> list) {
        mContext = context;
        // A null list becomes an empty one so getCount and getView never dereference null; a
        // non-null list is kept by reference, so caller changes show only after the adapter is
        // told to refresh.
        mList = list == null ? new ArrayList<SortModel>() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false so the list adds the row itself; a recycled
            // convertView is reused as it is and only its text is reset.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_search_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.sort_search_name)).setText(mList.get(position).getCityName());
        return convertView;
    }
}
