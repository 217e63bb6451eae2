/*
 * Backs an image-upload grid: each string in the list is shown as an image, followed by one add
 * tile while the list is below the maximum count. Tapping the add tile opens a two-choice dialog
 * that starts either the camera or a multi-image picker. Tapping an image opens a viewer activity
 * with the whole list, the tapped index and the delete flag. Nothing here receives the captured or
 * picked images; the shown list changes only through setData or through the caller's own list
 * followed by a refresh.
 */
package com.obnelia.yuerdashi.setting.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.PhotoShowActivity;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.CameraUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends BaseAdapter {
    private boolean mDelAble = true;
    private Activity mActivity;
    private List<String> mData;
    private int mMaxCount = 3;
    private final String[] choice = {"拍照", "相册"};

    public UploadImageAdapter(Activity activity, List<String> data, int maxCount) {
        this.mActivity = activity;
        // A null list is replaced by an empty one, so every later size() and get() call has a list
        // to work on.
        this.mData = data == null ? new ArrayList<String>() : data;
        this.mMaxCount = maxCount;
    }

    public UploadImageAdapter(Activity activity, List<String> data, boolean delAble, int maxCount) {
        this.mActivity = activity;
        this.mDelAble = delAble;
        this.mData = data == null ? new ArrayList<String>() : data;
        this.mMaxCount = maxCount;
    }

    /**
     * A null argument keeps the current list but still refreshes the views.
     */
    public void setData(List<String> data) {
        if (data != null) {
            this.mData = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile, present only below the maximum. With mMaxCount 3, two
        // images give 3 cells (two images plus the tile). Three or more images give exactly size()
        // cells, so the tile disappears and every image is still shown.
        return mData == null ? 0 : mData.size() >= mMaxCount ? mData.size() : mData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for image positions; the add tile's position equals size() and would be out
        // of range.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_upload_photo, parent, false);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_upload_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cell just past the last image is the add tile.
        if (position == mData.size()) {
            UniversalImageLoadTool.disPlay("drawable://" + R.mipmap.add_upload_image, holder.ivPhoto);
            if (position == mMaxCount) {  //判断是否超过最大值
                holder.ivPhoto.setVisibility(View.GONE);
            }
        } else {
            UniversalImageLoadTool.disPlay(mData.get(position), holder.ivPhoto);
        }

        // The listener is reattached on every bind, so the captured position always matches the
        // cell this recycled view now shows.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == mData.size()) {
                    NiftyDialogUtil.showChoiceItemsNiftyDialog2(mActivity, choice, "取消", new NiftyDialogUtil.OnChoiceClickListener() {
                        @Override
                        public void onItemClick(NiftyDialogBuilder dialogBuilder, int which) {
                            // Choice 0 starts the camera with request code 1. Choice 1 opens the
                            // picker and passes mMaxCount - mData.size(), the number of free slots
                            // (3 - 1 = 2 when one of three images exists).
                            if (which == 0) {
                                //拍照
                                CameraUtils.startCamera(mActivity, 1);
                            } else if (which == 1) {
                                //相册
                                PickImageActivity.start(mActivity, 2, 1, "", true, mMaxCount - mData.size(), false, false, 0, 0);
                            }

                            // The dialog is closed after any item tap, including indexes other
                            // than 0 and 1.
                            if (dialogBuilder != null && dialogBuilder.isShowing()) {
                                dialogBuilder.dismiss();
                            }
                        }

                        @Override
                        public void onButtonClick(NiftyDialogBuilder dialogBuilder, int which) {
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    // The cast needs the list implementation to be Serializable; the ArrayList
                    // made for a null argument is.
                    bundle.putSerializable("data", (Serializable) mData);
                    bundle.putInt("curIndex", position);
                    bundle.putBoolean("delAble", mDelAble);
                    IntentUtils.startActivity(mActivity, PhotoShowActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Stored in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView ivPhoto;
    }
}
