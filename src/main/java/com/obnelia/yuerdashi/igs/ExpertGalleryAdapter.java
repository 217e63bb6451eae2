/*
 * Pager adapter that groups experts three to a page, inflating one three-slot page layout per
 * group ahead of time. initViews builds the whole views list from mDatas, once in the constructor
 * and again in setDatas. The pager callbacks only add, remove and look up these prebuilt views.
 * Each filled slot shows the expert's avatar, name and position, and a tap opens
 * IGSExpertDetailsActivity with the expert's id.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.model2.Expert;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家列表viewpager adapter
 * */
public class ExpertGalleryAdapter extends PagerAdapter {

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 数据实体类
	 */
	private List<Expert> mDatas;

	/**
	 * Number of slots per page; it must match the three sets of slot ids that setItemView handles.
	 */
	private final int ITEM_NUM = 3;

	/**
	 * View 集合
	 */
	private List<View> views;

	public ExpertGalleryAdapter(Context context, List<Expert> datas) {
		mContext = context;
		mDatas = datas;
		initViews();
	}
 
	@Override
	public Object instantiateItem(ViewGroup container, int position) { 
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { 
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Views that are no longer in the list return POSITION_NONE, so the pager drops pages that
		// setDatas has replaced.
		int index = views == null ? -1 : views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public int getCount() { 
		return views == null?0:views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) { 
		return view == object;
	}
	
	/**
	 * 更新数据
	 * */
	public void setDatas(List<Expert> datas) {
		mDatas = datas;
		initViews();
		// initViews has to run before notifyDataSetChanged so that getCount and getItemPosition
		// see the new pages.
		notifyDataSetChanged();
	}

	private void initViews() {
		// With null or empty data the views list is left unchanged, so getCount returns 0 only if
		// no pages were ever built.
		if (null != mDatas && mDatas.size() > 0) {
			views = new ArrayList<View>();
			View view = null;
			// 每页显示 ITEM_NUM 个专家
			int position = 0;
			for (int index = 0; index < mDatas.size(); index++) {
				// Example: 7 experts start new pages at indexes 0, 3 and 6, giving 3 pages, and
				// only slot 0 is filled on the last page.
				if (index % ITEM_NUM == 0) {
					view = LayoutInflater.from(mContext).inflate(
							R.layout.listitem_igs_experts, null);
					views.add(view);
					position = 0;
				}
				setItemView(view, mDatas.get(index), position);
				position++;
			}
		}
	}

	private void setItemView(View convertView, final Expert expert, int position) {
		LinearLayout llExpert = null;
		CircularImage ivAvatar = null;
		TextView tvUsername = null;
		TextView tvPosition = null;
		switch (position) {
		case 0:
			llExpert = (LinearLayout) convertView.findViewById(R.id.ll_expert1);
			ivAvatar = (CircularImage) convertView
					.findViewById(R.id.iv_avatar1);
			tvUsername = (TextView) convertView.findViewById(R.id.tv_username1);
			tvPosition = (TextView) convertView.findViewById(R.id.tv_position1);
			break;
		case 1:
			llExpert = (LinearLayout) convertView.findViewById(R.id.ll_expert2);
			ivAvatar = (CircularImage) convertView
					.findViewById(R.id.iv_avatar2);
			tvUsername = (TextView) convertView.findViewById(R.id.tv_username2);
			tvPosition = (TextView) convertView.findViewById(R.id.tv_position2);
			break;
		case 2:
			llExpert = (LinearLayout) convertView.findViewById(R.id.ll_expert3);
			ivAvatar = (CircularImage) convertView
					.findViewById(R.id.iv_avatar3);
			tvUsername = (TextView) convertView.findViewById(R.id.tv_username3);
			tvPosition = (TextView) convertView.findViewById(R.id.tv_position3);
			break;
		default:
			break;
		}
		UniversalImageLoadTool.disPlay(expert.getIcon(), ivAvatar,
				R.drawable.app_default_img);
		tvUsername.setText(expert.getExpertName());
		tvPosition.setText(expert.getPosition());
		// A slot is made visible only when it is filled; unused slots on the last page keep the
		// visibility set in the layout.
		llExpert.setVisibility(View.VISIBLE);
		llExpert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", expert.getExpertId());
				// This cast requires the adapter to be built with an Activity as its context.
				IntentUtils.startActivity((Activity) mContext,
						IGSExpertDetailsActivity.class, bundle);
			}
		});
	}
}
