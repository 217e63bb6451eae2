/*
 * Shows image URLs in a list or grid and adds a trailing add cell while the count is under a cap.
 * getCount decides whether that cell exists, and getView binds each cell. A tap on an image opens
 * a full-screen viewer, and a tap on the add cell opens a camera-or-gallery dialog. The adapter
 * keeps the caller's list, and its context must be an Activity.
 */
package com.obnelia.yuerdashi.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.CameraUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @className：UploadImageAdapter 
 * @Description:添加图片的适配器
 */
public class UploadImageAdapter extends BaseAdapter{
	private Context mContext;
	public final int MAX_LENGTH = 3; // 最大数量
	public final int DEFUALT_LAYOUT_ITEM = R.layout.listitem_image;
	private int mLayoutResId = R.layout.listitem_image;
	private List<String> mDatas; // 数据
    /**
     * Cap on the image count; the two-argument constructor keeps this default of 3.
     */
    private int mMaxLength = 3;
    private boolean isDeletable = true;
	
	public UploadImageAdapter(Context context,  List<String> datas, int maxLength) {
		mContext = context;
		mDatas = datas;
		mMaxLength = maxLength;
	}

    public UploadImageAdapter(Context context,  List<String> datas, int maxLength, boolean isDeletable) {
        mContext = context;
        mDatas = datas;
        mMaxLength = maxLength;
        this.isDeletable = isDeletable;
    }

	public UploadImageAdapter(Context context, List<String> datas2) {
		mContext = context;
		mDatas = datas2;
	}

	public UploadImageAdapter(Context context, int layoutResId, List<String> datas, int maxLength, boolean isDeletable) {
		mContext = context;
		mLayoutResId = layoutResId;
		mDatas = datas;
		mMaxLength = maxLength;
		this.isDeletable = isDeletable;
	}

	
	@Override
	public int getCount() {
		// A null list yields no cells, so getView is never asked to read a null mDatas.
		if(mDatas == null){
			return 0;
		}else{
			// With cap 3 and 2 images the count is 3, two images plus the add cell; with 3 images
			// it stays 3 and no add cell appears.
			if(mMaxLength > mDatas.size()){
				return mDatas.size() + 1;
			}else{
				return mDatas.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views carry their ViewHolder in the tag, so iv_image is looked up once per
		// inflated view.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
          // An index equal to the list size can only be the extra cell that getCount appends under
          // the cap.
          if(position == mDatas.size()){
            // 最后一项为添加图片按钮
            UniversalImageLoadTool.disPlay("drawable://2130903068", holder.imageView);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                   // Choices map by index into R.array.change_avatar: 0 starts the camera, 1 the
                   // picker.
                   AppDialogBuilder.showItemsDialog(mContext, null, mContext.getResources().getStringArray(R.array.change_avatar), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           if (which == 0) {
                               // Both branches cast mContext to Activity, so a non-Activity
                               // context throws ClassCastException on tap.
                               CameraUtils.startCamera((Activity) mContext,
                                       1);
                           } else if (which == 1) {
                               // The picker gets the slots left, for example cap 3 minus 1 image
                               // gives 2.
                               PickImageActivity.start((Activity) mContext,
                                       2, 1, "", true, mMaxLength - mDatas.size(), false, false, 0, 0);
                           }
                       }
                   });
				}
			});
			if(mMaxLength == position){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
			}
			
		}else{
				// Other positions show the URL at that index, with app_default_img as the
				// placeholder.
				UniversalImageLoadTool.disPlay(mDatas.get(position), holder.imageView,R.drawable.app_default_img);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The cast needs a Serializable list such as ArrayList; the viewer
						// receives the whole list and the tapped index.
						bundle.putSerializable("data", (Serializable)mDatas);
						bundle.putInt("curIndex", position);
						bundle.putBoolean("delAble", isDeletable);
						IntentUtils.startActivity((Activity) mContext, PhotoShowActivity.class, bundle);
					}
				});
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, then redraws.
	 */
	public void setDatas(List<String> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

    class ViewHolder{
    	ImageView imageView;
    }

}
