/*
 * Bottom sheet listing up to four birth-order choices whose labels come from mData. setType shows
 * the first two, three or four rows along with their separator lines. Tapping a row passes the
 * matching mData entry to the registered listener and dismisses the sheet. Row n maps to
 * mData[n-1], so the click handler and the array must stay in the same order.
 */
package com.obnelia.yuerdashi.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

public class MultipleBirthsPicker extends BasePickerView implements View.OnClickListener {

    /**
     * The four rows are kept in separate fields and matched by resource id in onClick, not by
     * index.
     */
    private TextView mTvBirths_1;
    private TextView mTvBirths_2;
    private TextView mTvBirths_3;
    private TextView mTvBirths_4;
    private TextView            mTvCancle;
    private          OnTimeSelectListener mOnTimeSelectListener;
    /**
     * Separator lines start from the second row; the first row has none, so setType toggles only
     * these three.
     */
    private View mTvLine_2;
    private View mTvLine_3;
    private View mTvLine_4;
    /**
     * Labels reported to the listener, indexed 0 to 3 for rows one to four.
     */
    private String[] mData = {"老大","老二","老三","老四"};

    /**
     * Inflates the layout into the base class container before looking up its rows and lines, then
     * routes all four row clicks to this class's onClick.
     */
    public MultipleBirthsPicker(Context context) {
        super(context);
        LayoutInflater.from(context)
                             .inflate(R.layout.layout_mltiple_births, contentContainer);
        mTvBirths_1 = (TextView) findViewById(R.id.tv_births_1);
        mTvBirths_2 = (TextView) findViewById(R.id.tv_births_2);
        mTvBirths_3 = (TextView) findViewById(R.id.tv_births_3);
        mTvBirths_4 = (TextView) findViewById(R.id.tv_births_4);
        mTvLine_2 = findViewById(R.id.tv_line_2);
        mTvLine_3 = findViewById(R.id.tv_line_3);
        mTvLine_4 = findViewById(R.id.tv_line_4);
        // listener
        mTvBirths_1.setOnClickListener(this);
        mTvBirths_2.setOnClickListener(this);
        mTvBirths_3.setOnClickListener(this);
        mTvBirths_4.setOnClickListener(this);
    }

    /**
     * Only counts 2, 3 and 4 change anything; any other count, such as 1 or 5, leaves the
     * visibility from the layout or from an earlier call unchanged.
     */
    public void setType(int count) {
        switch (count) {
            case 2:
                // Setting every row and line explicitly in each case means a call with 2 after an
                // earlier call with 4 hides rows three and four again.
                mTvBirths_1.setVisibility(View.VISIBLE);
                mTvBirths_2.setVisibility(View.VISIBLE);
                mTvLine_2.setVisibility(View.VISIBLE);
                mTvBirths_3.setVisibility(View.GONE);
                mTvLine_3.setVisibility(View.GONE);
                mTvBirths_4.setVisibility(View.GONE);
                mTvLine_4.setVisibility(View.GONE);
                break;
            case 3:
                mTvBirths_1.setVisibility(View.VISIBLE);
                mTvBirths_2.setVisibility(View.VISIBLE);
                mTvLine_2.setVisibility(View.VISIBLE);
                mTvBirths_3.setVisibility(View.VISIBLE);
                mTvLine_3.setVisibility(View.VISIBLE);
                mTvBirths_4.setVisibility(View.GONE);
                mTvLine_4.setVisibility(View.GONE);
                break;
            case 4:
                mTvBirths_1.setVisibility(View.VISIBLE);
                mTvBirths_2.setVisibility(View.VISIBLE);
                mTvBirths_3.setVisibility(View.VISIBLE);
                mTvBirths_4.setVisibility(View.VISIBLE);
                mTvLine_2.setVisibility(View.VISIBLE);
                mTvLine_3.setVisibility(View.VISIBLE);
                mTvLine_4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

    }

    @Override
    public void onClick(View v) {
        // Each case sends a different mData entry; clicks from other views fall to default and
        // keep the sheet open.
        switch (v.getId()) {
            case R.id.tv_births_1:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(mData[0]);
                }
                // Dismissal happens whether or not a listener is registered.
                dismiss();
                break;
            case R.id.tv_births_2:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(mData[1]);
                }
                dismiss();
                break;
            case R.id.tv_births_3:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(mData[2]);
                }
                dismiss();
                break;
            case R.id.tv_births_4:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(mData[3]);
                }
                dismiss();
                break;
            default:
                break;
            }

    }


    /**
     * Replaces any earlier listener; null means a row tap only closes the sheet.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.mOnTimeSelectListener = listener;
    }

    /**
     * 回调接口
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(String time);
    }
}
