/* Stand-in for the UI kit's recent-sessions list adapter: one row holder per session. Written from this app's calls. */
package com.netease.nim.uikit.recent.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactAdapter extends BaseAdapter {

    private final List<RecentContact> items;
    private final RecentContactsCallback callback;
    private final Class<? extends TViewHolder> holderType;

    /** Rows are made by holderType (it needs a public no-argument constructor). */
    public RecentContactAdapter(List<RecentContact> items, RecentContactsCallback callback,
            Class<? extends TViewHolder> holderType) {
        this.items = items;
        this.callback = callback;
        this.holderType = holderType;
    }

    public RecentContactsCallback getCallback() {
        return callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder holder;
        if (convertView == null) {
            try {
                holder = holderType.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make row holder " + holderType.getName(), e);
            }
            convertView = holder.create(parent.getContext(), parent, this);
            convertView.setTag(holder);
        } else {
            holder = (TViewHolder) convertView.getTag();
        }
        holder.show(items.get(position));
        return convertView;
    }
}
