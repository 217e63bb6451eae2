/*
 * Adapts a list of SortModel rows for a city list with two row kinds. Group rows are recognised by
 * the special city ids from AreaSearchActivity; each shows a title and a grid of its sub-cities.
 * City rows show a name, with a letter header on the first city row of each letter. It implements
 * SectionIndexer with characters as section numbers, and the header logic relies on it. Choosing a
 * city in a group grid posts that SortModel on the default EventBus and finishes the hosting
 * Activity, except for the id -1 entry, which asks AreaSearchActivity to locate again.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.home.AreaSearchActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 城市列表适配器：按拼音首字母分组，定位、最近访问、热门城市为分组行；点击城市经 EventBus 发出
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1 so ListView recycles each row kind
     * separately.
     */
    private static final int TYPE_CITY = 0;
    private static final int TYPE_GROUP = 1;

    private final Context mContext;
    private List<SortModel> mList;

    public SortAdapter(Context context, List<SortModel> list) {
        mContext = context;
        // A null list becomes an empty one, so getCount and the lookups never see null.
        mList = list == null ? new ArrayList<SortModel>() : list;
    }

    /** 更新列表数据 */
    public void updateListView(List<SortModel> list) {
        mList = list == null ? new ArrayList<SortModel>() : list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Group and city rows use different layouts, so each needs its own type.
        return isGroup(mList.get(position)) ? TYPE_GROUP : TYPE_CITY;
    }

    private static boolean isGroup(SortModel model) {
        int id = model.getcId();
        return id == AreaSearchActivity.LOCATION_CITY_ID || id == AreaSearchActivity.LATELY_CITY_ID
                || id == AreaSearchActivity.HOT_CITY_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortModel model = mList.get(position);
        if (isGroup(model)) {
            return getGroupView(model, convertView, parent);
        }
        // A recycled view is always a city row here, because getItemViewType keeps the two kinds
        // apart.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
        }
        TextView catalog = (TextView) convertView.findViewById(R.id.sort_catalog);
        TextView title = (TextView) convertView.findViewById(R.id.sort_title);
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its letter, e.g. rows with sortLetters A, A, B
        // get headers on the first and third.
        if (section != -1 && position == getPositionForSection(section)) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        title.setText(model.getCityName());
        return convertView;
    }

    private View getGroupView(SortModel group, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.sort_group_title);
        GridView grid = (GridView) convertView.findViewById(R.id.sort_group_grid);
        // The group's title comes from its sortLetters field.
        title.setText(group.getSortLetters());

        // Final so the click listener indexes the same list the grid adapter was built from; grid
        // positions match list positions.
        final List<SortModel> cities = group.getItemList() == null ? new ArrayList<SortModel>() : group.getItemList();
        List<String> names = new ArrayList<String>();
        for (SortModel city : cities) {
            names.add(city.getCityName());
        }
        // A new grid adapter on every bind, since a recycled group view may have shown another
        // group.
        grid.setAdapter(new ArrayAdapter<String>(mContext, R.layout.sort_group_grid_item, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCityChosen(cities.get(position));
            }
        });
        return convertView;
    }

    private void onCityChosen(SortModel city) {
        // The -1 entry asks AreaSearchActivity to locate again instead of choosing a city; nothing
        // is posted and the screen stays open.
        if (city.getcId() == -1) {
            if (mContext instanceof AreaSearchActivity) {
                ((AreaSearchActivity) mContext).afreshPosition();
            }
            return;
        }
        // The chosen SortModel itself is the event; afterwards the screen closes when the context
        // is an Activity.
        EventBus.getDefault().post(city);
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /** 该行 sortLetters 的首字母，没有时为 -1 */
    @Override
    public int getSectionForPosition(int position) {
        String letters = mList.get(position).getSortLetters();
        // The section is the first character's code, e.g. "B" gives 66; group rows get a section
        // too when they have letters.
        return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
    }

    /** 首字母为该字符的第一行，没有时为 -1 */
    @Override
    public int getPositionForSection(int section) {
        // '↑' always maps to row 0, the top of the list, whatever kind of row it is.
        if (section == '↑') {
            return mList.isEmpty() ? -1 : 0;
        }
        for (int i = 0; i < mList.size(); i++) {
            SortModel model = mList.get(i);
            // Group rows are skipped, so a letter always resolves to a city row.
            if (isGroup(model)) {
                continue;
            }
            String letters = model.getSortLetters();
            // The first letter is uppercased before comparing, so "b" also matches section 'B'.
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
