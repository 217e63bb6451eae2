package com.obnelia.yuerdashi.home.adapter;

import com.obnelia.yuerdashi.ui.pickerview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over one level of the region tree (provinces, cities or areas); the wheel shows
 * each entry's toString(), i.e. its name.
 */
public class RegionAdapter<T> implements WheelAdapter<T> {

    private final List<T> mDatas;

    public RegionAdapter(List<T> datas) {
        // A null list is treated as empty.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public T getItem(int index) {
        // Indices outside the list give null instead of an exception.
        if (index >= 0 && index < mDatas.size()) {
            return mDatas.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return mDatas.size();
    }

    @Override
    public int indexOf(T o) {
        // Matching uses equals. An entry that is absent gives -1.
        return mDatas.indexOf(o);
    }
}
