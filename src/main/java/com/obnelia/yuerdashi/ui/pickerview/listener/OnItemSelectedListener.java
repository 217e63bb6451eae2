package com.obnelia.yuerdashi.ui.pickerview.listener;

/**
 * WheelView 滚动接口
 */

public interface OnItemSelectedListener {
    /***
     * 滑动的位置
     * @param position
     */
    void onItemSelected(int position);
}
