/*
 * Builds a date and time picker panel on top of BasePickerView. The constructor inflates the wheel
 * layout into the inherited content container and gives each of the five WheelViews a
 * NumericWheelAdapter. It then hides the wheel groups that the chosen Type leaves out. The year
 * and month wheels share one listener that rebuilds the day wheel through updateDays, so the day
 * count follows the chosen month. setTime turns all five wheels and getTime reads them back into a
 * Date; on submit, onClick hands getTime to the listener before dismissing.
 */
package com.obnelia.yuerdashi.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.adapter.NumericWheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.ui.pickerview.listener.OnItemSelectedListener;
import com.obnelia.yuerdashi.ui.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker: wheels for the fields its type shows (year, month, day, hour, minute).
 * The day wheel follows the chosen year and month. Confirming hands the chosen moment to the
 * listener and closes the picker; cancel only closes it.
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    /**
     * Year wheel range: item index i shows year START_YEAR + i, so 2016 is index 116; setTime
     * clamps years outside the range to the nearest end.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView mWvYear;
    private final WheelView mWvMonth;
    private final WheelView mWvDay;
    private final WheelView mWvHours;
    private final WheelView mWvMins;
    private OnTimeSelectListener mTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_date, contentContainer);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        mWvYear = (WheelView) findViewById(R.id.year);
        mWvMonth = (WheelView) findViewById(R.id.month);
        mWvDay = (WheelView) findViewById(R.id.day);
        mWvHours = (WheelView) findViewById(R.id.hour);
        mWvMins = (WheelView) findViewById(R.id.min);

        mWvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mWvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        // Starts with 31 days; updateDays swaps in an adapter of the month's real length whenever
        // the count differs.
        mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
        mWvHours.setAdapter(new NumericWheelAdapter(0, 23));
        mWvMins.setAdapter(new NumericWheelAdapter(0, 59));

        OnItemSelectedListener dayFollower = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The day index plus one is the day number; passing it lets updateDays keep the
                // same day when the new month is long enough or clamp it, e.g. day 31 after moving
                // to a 30-day month becomes 30.
                updateDays(mWvDay.getCurrentItem() + 1);
            }
        };
        mWvYear.setOnItemSelectedListener(dayFollower);
        mWvMonth.setOnItemSelectedListener(dayFollower);

        // Shown groups per type: ALL shows all five, YEAR_MONTH_DAY year, month and day,
        // HOURS_MINS only hour and minute, MONTH_DAY_HOUR_MIN everything but year, YEAR_MONTH only
        // year and month.
        boolean date = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
        boolean time = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
        show(R.id.year_group, date);
        show(R.id.month_group, type != Type.HOURS_MINS);
        show(R.id.day_group, type != Type.HOURS_MINS && type != Type.YEAR_MONTH);
        show(R.id.hour_group, time);
        show(R.id.min_group, time);

        // Starts all five wheels, hidden ones included, on the current moment.
        setTime(new Date());
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Turns the wheels to this moment (now for null). */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Keeps the index inside the year adapter, e.g. 2150 shows as 2100 (index 200) and 1850 as
        // 1900 (index 0).
        int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
        mWvYear.setCurrentItem(year - START_YEAR);
        // Calendar.MONTH is zero-based, matching the month wheel, where index 0 shows 1.
        mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day goes through updateDays after year and month are set, because the day wheel's
        // length depends on them; setCurrentItem does not call the year or month listener, so
        // nothing else rebuilds it here.
        updateDays(calendar.get(Calendar.DAY_OF_MONTH));
        mWvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mWvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /** Gives the day wheel as many days as the chosen month has and keeps the day if it can. */
    private void updateDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops every other field, so this is exactly day 1 of the wheels' year and month;
        // getActualMaximum then gives e.g. 29 for February 2016 and 28 for February 2017.
        calendar.set(START_YEAR + mWvYear.getCurrentItem(), mWvMonth.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The adapter is replaced only when the length changes because setAdapter resets the wheel
        // to item 0; the setCurrentItem below restores the day either way.
        if (mWvDay.getAdapter() == null || mWvDay.getAdapter().getItemsCount() != days) {
            mWvDay.setAdapter(new NumericWheelAdapter(1, days));
        }
        mWvDay.setCurrentItem(Math.min(day, days) - 1);
    }

    /** The moment the wheels show (fields the type hides keep their set values). */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month goes in zero-based straight from the wheel index, the day as index + 1;
        // seconds are 0, and clear() leaves milliseconds at 0.
        calendar.set(START_YEAR + mWvYear.getCurrentItem(), mWvMonth.getCurrentItem(),
                mWvDay.getCurrentItem() + 1, mWvHours.getCurrentItem(), mWvMins.getCurrentItem(), 0);
        return calendar.getTime();
    }

    /** Whether the wheels wrap around from their last item to their first. */
    public void setCyclic(boolean cyclic) {
        mWvYear.setCyclic(cyclic);
        mWvMonth.setCyclic(cyclic);
        mWvDay.setCyclic(cyclic);
        mWvHours.setCyclic(cyclic);
        mWvMins.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button reports the time; any other click, cancel included, just
        // dismisses.
        if (v.getId() == R.id.btnSubmit && mTimeSelectListener != null) {
            mTimeSelectListener.onTimeSelect(getTime());
        }
        dismiss();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.mTimeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
