/*
 * Lays out disease names in two-column rows. For each RightRowData, the public createRow inflates
 * one row into the caller's ViewGroup, fills the left and right cells from its two
 * MasterRightMenuSun entries, and appends it. A tap on a filled cell hands that entry to the
 * ItemClickListener. The listener is read at click time, so it can be set after the rows exist.
 * dpToPx is a separate static conversion helper.
 */
package com.obnelia.yuerdashi.master.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.master.entity.RightRowData;
import com.obnelia.yuerdashi.model2.MasterRightMenu;
import com.obnelia.yuerdashi.model2.MasterRightMenuSun;

import java.util.List;

public class RightGroupView {
    private Context mConten;
    private View mView;
    private LinearLayout mContentLayout;
    private ImageView mTitleIcon;
    private TextView mTitleName;
    private TextView mMore;
    private MasterRightMenu mMasterRightMenu;
    private List<MasterRightMenuSun> diseaseList;
    private MasterRightMenuSun leftData;
    private MasterRightMenuSun rightData;
    private ItemClickListener mItemClickListener;
    private boolean falgShow = false;

    public RightGroupView(Context conten) {
        mConten = conten;
    }

    public RightGroupView(Context conten, MasterRightMenu masterRightMenu) {
        mConten = conten;
        mMasterRightMenu = masterRightMenu;
    }

    public RightGroupView(Context conten, MasterRightMenu masterRightMenu, boolean flag) {
        mConten = conten;
        mMasterRightMenu = masterRightMenu;
        falgShow = flag;
    }

    public View getView() {
        return mView;
    }

    /**
     * Appends one row per entry in list order, after whatever the ViewGroup already holds; an
     * empty list adds nothing.
     */
    public void createRow(List<RightRowData> rightRowDataList, ViewGroup viewGroup) {
        for (final RightRowData rowData : rightRowDataList) {
            viewGroup.addView(createRow(rowData, viewGroup));
        }

    }

    private View createRow(final RightRowData rightRowData, ViewGroup viewGroup) {
        // Inflating against viewGroup without attaching builds the row's XML layout params for
        // that parent, and the caller's addView does the actual attach.
        View rowView = LayoutInflater.from(mConten).inflate(R.layout.item_master_row, viewGroup, false);
        TextView leftView = (TextView) rowView.findViewById(R.id.tv_left);
        TextView rightView = (TextView) rowView.findViewById(R.id.tv_right);

        if (rightRowData.getLeftData() != null) {
            leftView.setText(rightRowData.getLeftData().getDiseaseName());
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(rightRowData.getLeftData());
                    }
                }
            });
        } else {
            // INVISIBLE keeps the cell's space, so a lone right entry stays in the right column
            // instead of sliding left.
            leftView.setVisibility(View.INVISIBLE);
        }
        if (rightRowData.getRightData() != null) {
            rightView.setText(rightRowData.getRightData().getDiseaseName());
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(rightRowData.getRightData());
                    }
                }
            });
        } else {
            // Same rule for a missing right entry: the left cell keeps its half of the row.
            rightView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Multiplies dp by the display density and truncates toward zero: 10dp at density 1.5 gives
     * 15, and 3dp at 0.75 gives 2.25, then 2.
     */
    public static int dpToPx(Context conten, float dp) {
        Resources r = conten.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    public interface ItemClickListener {
        void onClick(MasterRightMenuSun data);
    }

    /**
     * Replaces any earlier listener; rows built before this call use the new one because they read
     * the field on each tap.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }
}
