/*
 * Supplies a wheel picker with a fixed list of thirteen birth-time labels, each showing its clock
 * range. The hour around midnight is split into two entries, 23:00-23:59 and 00:00-00:59.
 */
package com.obnelia.yuerdashi.ui.pickerview.adapter;

public class BirthdayTimeWheelAdapter implements WheelAdapter {

    private String[] mDate = {"晚子 (23:00-23:59)", "早子 (00:00-00:59)", "丑时 (01:00-02:59)", "寅时 (03:00-04:59)",
            "卯时 (05:00-06:59)", "辰时 (07:00-08:59)", "巳时 (09:00-10:59)", "午时 (11:00-12:59)",
            "未时 (13:00-14:59)", "申时 (15:00-16:59)", "酉时 (17:00-18:59)", "戌时 (19:00-20:59)", "亥时 (21:00-22:59)"};

    @Override
    public Object getItem(int index) {
        return mDate[index];
    }

    @Override
    public int indexOf(Object o) {
        // If no label matches, this stays 0, so an unknown value selects the first entry.
        int index = 0;
        for (int i = 0; i < mDate.length; i++) {
            if (mDate[i].equals(String.valueOf(o))) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemsCount() {
        return mDate.length;
    }
}
