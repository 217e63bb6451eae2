/*
 * Builds a list of seven dates starting tomorrow and gives each one to a wheel picker as month,
 * day and weekday text. indexOf maps that text back to a position.
 */
package com.obnelia.yuerdashi.ui.pickerview.adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CharacterWheelAdapter implements WheelAdapter {

    //显示7天
    public static final int DEFAULT_ITEM_COUNT = 7;
    private List<Date> mDatas;
    private SimpleDateFormat dateFormat;

    public CharacterWheelAdapter() {
        dateFormat = new SimpleDateFormat("MM月dd日 E");
        mDatas = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The calendar moves forward before each add, so entry 0 is tomorrow and entry 6 is seven
        // days from now, all at the current time of day.
        for (int i = DEFAULT_ITEM_COUNT; i > 0; i--) {
            calendar.add(Calendar.DATE, 1);
            mDatas.add(calendar.getTime());
        }
    }

    @Override
    public Object getItem(int index) {
        return (index >= 0 && DEFAULT_ITEM_COUNT > index) ? dateFormat.format(mDatas.get(index)) : "";

    }

    public Object getItem(int index, String format) {
        return (index >= 0 && DEFAULT_ITEM_COUNT > index) ? new SimpleDateFormat(format).format(mDatas.get(index)) : "";
    }

    @Override
    public int getItemsCount() {
        return DEFAULT_ITEM_COUNT;
    }

    @Override
    public int indexOf(Object o) {
        int index = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            // Matching uses only the default format, so text from the custom-format getItem finds
            // no match and gives 0.
            if (o.toString().equals(dateFormat.format(mDatas.get(i)))) {
                index = i;
                break;
            }
        }
        return index;
    }
}
