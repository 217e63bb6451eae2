/*
 * Bottom picker with a single wheel whose values come from BirthdayTimeWheelAdapter. The
 * constructor inflates the layout into the base class container, wires the submit button and
 * selects the first wheel item. Pressing submit reads the wheel's current item as a string, hands
 * it to the listener if one is registered and then dismisses the picker.
 */
package com.obnelia.yuerdashi.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.adapter.BirthdayTimeWheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

public class BirthdayTimePickerView extends BasePickerView implements View.OnClickListener {
    private WheelView mWvHours;
    private Button    mBtnSubmit;
    private OnTimeSelectListener mOnTimeSelectListener;


    public BirthdayTimePickerView(Context context) {
        super(context);
        // Inflation must happen before the findViewById calls below, because the button and wheel
        // live in this layout.
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);

        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        // hours
        mWvHours = (WheelView) findViewById(R.id.hour);
        final BirthdayTimeWheelAdapter birthdayTimeWheelAdapter = new BirthdayTimeWheelAdapter();
        mWvHours.setAdapter(birthdayTimeWheelAdapter);
        // Starts on the first item, so submitting without scrolling returns the adapter's item 0.
        mWvHours.setCurrentItem(0);

    }


    @Override
    public void onClick(View v) {
        // Any other clicked view is ignored and leaves the picker open.
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (mOnTimeSelectListener != null) {
                    mOnTimeSelectListener.onTimeSelect(getTime());
                }
                // Dismisses even when no listener is set, so the choice is simply discarded in
                // that case.
                dismiss();
                break;
            default:
                break;
            }
    }

    /**
     * Looks up the adapter item at the wheel's current index and turns it into text;
     * String.valueOf gives "null" for a null item rather than throwing.
     */
    public String getTime() {
        Object adapterItem = mWvHours.getAdapter()
                                             .getItem(mWvHours.getCurrentItem());
        String s = String.valueOf(adapterItem);
        return s;
    }



    /**
     * Replaces any earlier listener; passing null stops submit from reporting a value.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.mOnTimeSelectListener = timeSelectListener;
    }

    /**
     * 回调接口
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(String date);
    }

}
