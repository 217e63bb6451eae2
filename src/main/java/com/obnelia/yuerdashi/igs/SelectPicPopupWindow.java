/*
 * Bottom picker that lets the user choose one of the twelve traditional two-hour periods from a
 * grid and hands the chosen name to a listener. The adapter draws one centred grey cell per entry
 * of mDate. A tap moves the single selection by restoring the old cell and marking the new one.
 * Confirm passes the selected text, or an empty string if nothing was tapped, to the listener
 * before dismissing; cancel just dismisses.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

public class SelectPicPopupWindow extends BasePickerView implements View.OnClickListener {

    /** 十二时辰 */
    private String mDate[] = { "子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时" };
    private TextView mBtnSure;
    private TextView mBtnCancle;
    private GridView mGridview;
    private TextView mSelTextView;
    private OnTimeSelectListener mOnTimeSelectListener;

    int textSize14;
    int margin3;

    public SelectPicPopupWindow(Context context) {
        super(context);
        textSize14 = context.getResources().getDimensionPixelSize(R.dimen.text_size_14);
        margin3 = context.getResources().getDimensionPixelSize(R.dimen.margin3);

        // The layout is inflated into the base class's content container, so the findViewById
        // calls below look it up there.
        LayoutInflater.from(context).inflate(R.layout.layout_select_pic_popup, contentContainer);
        mBtnCancle = (TextView) findViewById(R.id.btn_cancle);
        mBtnSure = (TextView) findViewById(R.id.btn_sure);

        mBtnCancle.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);

        mGridview = (GridView) findViewById(R.id.gridview);

        mGridview.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return mDate.length;
            }

            @Override
            public Object getItem(int position) {
                return mDate[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh TextView is built on every call, so the selection mark lives only on the
                // view the click listener stores.
                TextView textView = new TextView(context);
                textView.setText(mDate[position]);
                textView.setPadding(0, margin3, 0, margin3);

                textView.setTextColor(Color.parseColor("#999999"));
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.selector_igs_question_gaam_bg);
                return textView;
            }
        });

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the tapped cell is marked, the previous one is re-enabled and turned grey
                // again, so at most one cell is marked at a time.
                if (mSelTextView != null) {
                    mSelTextView.setEnabled(true);
                    mSelTextView.setTextColor(Color.parseColor("#999999"));
                }
                mSelTextView = (TextView) view;
                // Disabling the cell together with white text is how the chosen item is shown;
                // getTime later reads the text of this same view.
                mSelTextView.setEnabled(false);
                mSelTextView.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (mOnTimeSelectListener != null) {
                    // The listener gets an empty string when nothing was tapped, and the picker
                    // closes either way.
                    mOnTimeSelectListener.onTimeSelect(getTime());
                }
                dismiss();
                break;
            case R.id.btn_cancle:
                dismiss();
                break;
        }
    }

    public String getTime() {
        // Returns the trimmed label of the stored cell; with no selection yet it returns "" rather
        // than null.
        if (mSelTextView != null) {
            return mSelTextView.getText().toString().trim();
        } else {
            return "";
        }

    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.mOnTimeSelectListener = listener;
    }

    public interface OnTimeSelectListener {
        public void onTimeSelect(String date);
    }

}
