/*
 * Bottom picker for an appointment made of a date wheel from CharacterWheelAdapter, an hour wheel
 * limited to 8 to 20 and a minute wheel of 0 to 59. The constructor inflates the layout into the
 * base class container, wires cancel and sure, attaches adapters, selects each wheel's first item
 * and turns cycling off. Sure formats the three selections into one string for the listener and
 * dismisses; cancel dismisses without reporting.
 */
package com.obnelia.yuerdashi.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.adapter.CharacterWheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.adapter.NumericWheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

public class TimeSchedulePicker extends BasePickerView implements View.OnClickListener {
    private WheelView mWvDate, mWvHours, mWvMins;
    private Button    mBtnCancle, mBtnSure;
    private OnTimeSelectListener mOnTimeSelectListener;

    public TimeSchedulePicker(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_timeschedule_picker, contentContainer);
        mBtnCancle = (Button) findViewById(R.id.btn_cancle);
        mBtnSure = (Button) findViewById(R.id.btn_sure);
        mBtnCancle.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);

        mWvDate = (WheelView) findViewById(R.id.date);
        // The date wheel uses CharacterWheelAdapter, which getTime relies on by casting back to
        // that type.
        final CharacterWheelAdapter wheelAdapter = new CharacterWheelAdapter();
        mWvDate.setAdapter(wheelAdapter);
        mWvDate.setCurrentItem(0);

        // hours
        mWvHours = (WheelView) findViewById(R.id.hour);
        // Inclusive hours 8 to 20, so index 0 is hour 8 and index 12 is hour 20; indexes no longer
        // equal hour values.
        final NumericWheelAdapter adapterHours = new NumericWheelAdapter(8, 20);
        mWvHours.setAdapter(adapterHours);
        // Index 0 selects hour 8, not midnight.
        mWvHours.setCurrentItem(0);

        // minutes
        mWvMins = (WheelView) findViewById(R.id.min);
        final NumericWheelAdapter adapterMins = new NumericWheelAdapter(0, 59);
        mWvMins.setAdapter(adapterMins);
        mWvMins.setCurrentItem(0);

        // Runs after all three wheels exist because setCyclic touches each of them.
        setCyclic(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sure:
            if (mOnTimeSelectListener != null) {
                mOnTimeSelectListener.onTimeSelect(getTime());
            }
            dismiss();
            break;
        // Cancel closes the picker without calling the listener.
        case R.id.btn_cancle:
            dismiss();
            break;
        default:
            break;
        }
    }


    /**
     * Produces "<date> <hour>:<minute>", with the date formatted by the adapter using the
     * year-month-day pattern and hour and minute taken from their adapters' getItem.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        // The cast fails if the date wheel's adapter is ever replaced with another type, because
        // only CharacterWheelAdapter offers the formatting overload used here.
        sb.append(((CharacterWheelAdapter) mWvDate.getAdapter()).getItem(mWvDate.getCurrentItem(),"yyyy年MM月dd日"))
                .append(" ")
                .append(mWvHours.getAdapter()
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
        // All three wheels get the same setting.
        mWvDate.setCyclic(cyclic);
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
        void onTimeSelect(String date);
    }

}
