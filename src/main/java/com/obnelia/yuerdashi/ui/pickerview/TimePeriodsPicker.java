/*
 * Bottom picker for a time of day built from an hour wheel of 0 to 23 and a minute wheel of 0 to
 * 59. The constructor inflates the layout into the base class container, attaches numeric
 * adapters, selects the first item of each and turns cycling off. Pressing the sure button joins
 * the two current items with a colon, sends the text to the listener if one is set and dismisses
 * the picker.
 */
package com.obnelia.yuerdashi.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.adapter.NumericWheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

public class TimePeriodsPicker extends BasePickerView implements View.OnClickListener {
    private WheelView mWvHours, mWvMins;
    private Button    mBtnSure;
    private OnTimeSelectListener mOnTimeSelectListener;


       public TimePeriodsPicker(Context context) {
        super(context);
        LayoutInflater.from(context)
                             .inflate(R.layout.layout_time_periods_picker, contentContainer);
        mBtnSure = (Button) findViewById(R.id.btn_sure);
        mBtnSure.setOnClickListener(this);

        // hours
        mWvHours = (WheelView) findViewById(R.id.hour);
        // The adapter covers the inclusive range 0 to 23, so wheel index and hour value match, for
        // example index 9 is hour 9.
        final NumericWheelAdapter adapterHours = new NumericWheelAdapter(0, 23);
        mWvHours.setAdapter(adapterHours);
        // Both wheels start at index 0, so an untouched picker reports the first hour and first
        // minute.
        mWvHours.setCurrentItem(0);

        // minutes
        mWvMins = (WheelView) findViewById(R.id.min);
        // Inclusive range 0 to 59, so minute index and value match.
        final NumericWheelAdapter adapterMins = new NumericWheelAdapter(0, 59);
        mWvMins.setAdapter(adapterMins);
        mWvMins.setCurrentItem(0);

                // Called only after both wheels have adapters; setCyclic touches both wheels, so
                // it must come after they are looked up.
                setCyclic(false);
    }

    @Override
    public void onClick(View v) {
        // Only the sure button is handled; other views are ignored.
        switch (v.getId()) {
            case R.id.btn_sure:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(getTime());
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the hour item, a colon and the minute item, each written as the adapter's getItem
     * returns it, so any zero padding depends on NumericWheelAdapter.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        sb.append(mWvHours.getAdapter()
                          .getItem(mWvHours.getCurrentItem()))
                .append(":")
                .append(mWvMins.getAdapter()
                        .getItem(mWvMins.getCurrentItem()));
        return sb.toString();
    }


    /**
     * 设置是否循环
     *
     * @param cyclic
     */
    public void setCyclic(boolean cyclic) {
        // Applies the same setting to both wheels so they scroll alike.
        mWvHours.setCyclic(cyclic);
        mWvMins.setCyclic(cyclic);
    }



    /**
     * Replaces any earlier listener; with null, sure only closes the picker.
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
