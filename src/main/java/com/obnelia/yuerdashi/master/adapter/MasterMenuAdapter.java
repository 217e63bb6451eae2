/*
 * Feeds a sticky-header list in which each MasterRightMenu supplies both a header showing its
 * subject name and one content row. getView rebuilds each content row on every bind: it clears the
 * container, picks the menu's RightRowData rows, and passes them to a fresh RightGroupView to lay
 * out. A menu with more than three rows shows only the first three unless its isShow value is 1.
 * The toggle text view flips that value and calls notifyDataSetChanged so the rows are rebuilt.
 * Tapping an item in a built row opens MasterDetailsActivity.
 */
package com.obnelia.yuerdashi.master.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.master.activity.MasterDetailsActivity;
import com.obnelia.yuerdashi.master.entity.RightRowData;
import com.obnelia.yuerdashi.master.view.RightGroupView;
import com.obnelia.yuerdashi.model2.MasterRightMenu;
import com.obnelia.yuerdashi.model2.MasterRightMenuSun;
import com.obnelia.yuerdashi.ui.StickyListView.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class MasterMenuAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private List<MasterRightMenu> mCountriesTitle;
	private LayoutInflater mInflater;
	private final Context mContext;

	/**
	 * One entry per menu with entry i equal to i, built once in the constructor and not rebuilt if
	 * the list's size changes later.
	 */
	private int[] mSectionIndices;

	public MasterMenuAdapter(Context context,
			List<MasterRightMenu> countriesTitle) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCountriesTitle = countriesTitle;
		mSectionIndices = getSectionIndices();
	}

	/**
	 * Identity mapping: for three menus this yields {0, 1, 2}, so section, header and position
	 * numbers all coincide.
	 */
	private int[] getSectionIndices() {

		int[] sections = new int[mCountriesTitle.size()];
		for (int i = 0; i < mCountriesTitle.size(); i++) {

			sections[i] = i;
		}
		return sections;
	}

	@Override
	public int getCount() {
		return this.mCountriesTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCountriesTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.master_right_item_content_view, parent, false);
			holder.llContent = (LinearLayout) convertView.findViewById(R.id.content_layout);
			holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//清除布局中的所有数据
		holder.llContent.removeAllViews();
		// The menu is captured as final because both click listeners below read and change it
		// after getView returns.
		final MasterRightMenu masterRightMenu = mCountriesTitle.get(position);
		RightGroupView rightGroupView = new RightGroupView(mContext);
		List<RightRowData> rightRowDataList = masterRightMenu.getRightRowDataList();
		// Holds only the rows to display, so the menu's own row list is never trimmed.
		final List<RightRowData> rightRowDataListBak = new ArrayList<RightRowData>();
		// 超过三行时，未展开只显示前三行
		if (rightRowDataList.size() > 3) {

			// A value of 1 means expanded: every row is copied and the toggle shows the collapse
			// label and stop icon.
			if (masterRightMenu.getIsShow() == 1) {
				rightRowDataListBak.addAll(rightRowDataList);
				holder.tv_more.setText("收起");
				Drawable img_on = mContext.getResources().getDrawable(R.mipmap.ic_stop);
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its intrinsic minimum first.
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				holder.tv_more.setCompoundDrawables(null, null, img_on,null);

			} else {
				// Collapsed case copies indices 0 to 2 only; with five rows, rows 3 and 4 are left
				// out.
				for (int i = 0, j = 3; i < j; i++) {
					rightRowDataListBak.add(rightRowDataList.get(i));
				}
				holder.tv_more.setText("展开");
				Drawable img_on = mContext.getResources().getDrawable(R.mipmap.ic_open);
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				holder.tv_more.setCompoundDrawables(null, null, img_on, null);
			}
			holder.tv_more.setVisibility(View.VISIBLE);
			final ViewHolder moreHolder = holder;
			// The listener is replaced on every bind, so a recycled view always toggles the menu
			// now at this position.
			holder.tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing clears only this menu's value; the label and icon set here are
					// overwritten when getView runs again.
					if (masterRightMenu.getIsShow() == 1) {
						masterRightMenu.setIsShow(0);
						moreHolder.tv_more.setText(mContext.getString(R.string.pack_up));
						Drawable  img_on= mContext.getResources().getDrawable(R.mipmap.ic_open);
						img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
						moreHolder.tv_more.setCompoundDrawables(null, null, img_on, null);
						notifyDataSetChanged();
					} else {
						// Expanding first sets every menu to 0, so after this click only this menu
						// is expanded.
						for (MasterRightMenu rightMenu:MasterMenuAdapter.this.mCountriesTitle) {
							rightMenu.setIsShow(0);
						}
						masterRightMenu.setIsShow(1);
						moreHolder.tv_more.setText(mContext.getString(R.string.master_more));
						Drawable img_on = mContext.getResources().getDrawable(R.mipmap.ic_stop);
						img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
						moreHolder.tv_more.setCompoundDrawables(null, null, img_on, null);
						notifyDataSetChanged();
					}
				}
			});
		} else {
			// Three rows or fewer: the toggle is hidden and all rows are shown.
			holder.tv_more.setVisibility(View.GONE);
			rightRowDataListBak.addAll(rightRowDataList);
		}
		// createRow adds the chosen rows into the just-cleared container.
		rightGroupView.createRow(rightRowDataListBak, holder.llContent);
		rightGroupView.setItemClickListener(new RightGroupView.ItemClickListener() {
			@Override
			public void onClick(MasterRightMenuSun menuSun) {
				Intent intent = new Intent(mContext, MasterDetailsActivity.class);
				// Sends the tapped item's disease id with the enclosing menu's disease type under
				// the extras "id" and "diseaseType".
				intent.putExtra("id", menuSun.getDiseaseId());
				intent.putExtra("diseaseType", masterRightMenu.getDiseaseType());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(
					R.layout.master_right_item_title_view, parent, false);
			holder.tvTitelName = (TextView) convertView.findViewById(R.id.tv_titel_name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		MasterRightMenu masterRightMenu = mCountriesTitle.get(position);
		// Forced visible on every bind, whatever state a recycled header view was left in.
		convertView.setVisibility(View.VISIBLE);
		holder.tvTitelName.setText(masterRightMenu.getSubjectName());
		return convertView;
	}


	class HeaderViewHolder {
		ImageView ivTitleIcon;
		TextView tvTitelName;
	}

	class ViewHolder {
		LinearLayout llContent;
		TextView tv_more;
	}

	@Override
	public long getHeaderId(int position) {
		// Each position gets its own header id, so every menu is its own sticky header.
		return position;
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered, although position lookups below still work.
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with three menus, section 7 becomes 2 and returns
		// position 2.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first index whose entry exceeds position, minus one; with {0, 1, 2},
		// position 1 gives 1, and any position past the end gives the last index.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

}
