/*
 * Feeds a grid of baby avatars and names, adding a trailing "add baby" cell while the list is
 * below a maximum count. getCount decides whether that extra cell exists. getView recognises it by
 * a position equal to the list size and shows a fixed image and the add_baby string there.
 * selectIndex marks which real baby gets the ring and a disabled name label. Rows reuse a
 * ViewHolder stored in the view's tag.
 */
package com.obnelia.yuerdashi.baby.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.model2.Baby;

import java.util.ArrayList;
import java.util.List;

public class BabyAdapter extends BaseAdapter {

    /**
     * Never null after construction, because both constructors replace a null list with an empty
     * ArrayList.
     */
    private List<Baby> mData;

    private int mStatus;
    private Activity mActivity;
    private boolean mDelAble = true;
    /**
     * Upper limit of babies; once the list reaches it, getCount offers no add cell.
     */
    private int mMaxCount = 3;
    /**
     * Position drawn as selected. setSelectIndex does not call notifyDataSetChanged, so the grid
     * keeps its old highlight until it is refreshed.
     */
    private int selectIndex = 0;


    public BabyAdapter(Activity activity, List<Baby> list, int maxCount) {
        mActivity = activity;
        mData = list == null ? new ArrayList<Baby>() : list;
        mMaxCount = maxCount;
    }

    public BabyAdapter(Activity activity, List<Baby> list, boolean delAble, int maxCount) {
        mActivity = activity;
        mDelAble = delAble;
        mData = list == null ? new ArrayList<Baby>() : list;
        mMaxCount = maxCount;
    }

    public void setData(List<Baby> data) {
        if (data != null) {
            // A null argument keeps the current list, but the grid is still refreshed.
            mData = data;
        }
        this.notifyDataSetChanged();
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    private final String[] choice = {"拍照", "相册"};

    @Override
    public int getCount() {
        // With maxCount 3, two babies give 3 cells, the third being the add cell, while three or
        // more babies give exactly the list size. A null list gives 0.
        return mData == null ? 0 : mData.size() >= mMaxCount ? mData.size() : mData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; otherwise the holder saved
        // in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_baby, parent, false);
            holder.flBaby = (FrameLayout) convertView.findViewById(R.id.fl_baby);
            holder.ivPhoto = (CircularImage) convertView.findViewById(R.id.iv_icon);
            holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.ivCircle = (ImageView) convertView.findViewById(R.id.iv_circle);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The extra cell after the last baby is the "add baby" entry
        if (position == mData.size()) {
            UniversalImageLoadTool.disPlay("drawable://2130903248", holder.ivPhoto);
            holder.tvUserName.setText(mActivity.getString(R.string.add_baby));
            holder.ivCircle.setVisibility(View.GONE);
            holder.ivTag.setVisibility(View.GONE);
            if (position == mMaxCount) {
                holder.flBaby.setVisibility(View.GONE);
            }
        } else {
            UniversalImageLoadTool.disPlay(mData.get(position).getBabyIcon(), holder
                            .ivPhoto,
                    R.mipmap
                            .igs_baby_icon);
            holder.tvUserName.setText(mData.get(position).getBabyName());
            // The selected baby shows the ring and has its name label disabled. Other cells
            // re-enable the label and hide the ring and tag, since a recycled view may still carry
            // the selected state.
            if (position == selectIndex) {
                holder.ivCircle.setVisibility(View.VISIBLE);
                holder.tvUserName.setEnabled(false);
            } else {
                holder.tvUserName.setEnabled(true);
                holder.ivTag.setVisibility(View.GONE);
                holder.ivCircle.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        FrameLayout flBaby;
        CircularImage ivPhoto;
        ImageView ivTag;
        ImageView ivCircle;
        TextView tvUserName;
    }
}
