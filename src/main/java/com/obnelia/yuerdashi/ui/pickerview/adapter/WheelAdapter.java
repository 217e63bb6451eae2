/*
 * Contract for wheel data: an item by position, the item count, and the position of an item.
 */
package com.obnelia.yuerdashi.ui.pickerview.adapter;

public interface WheelAdapter<T> {

    T getItem(int index);

    int getItemsCount();

    int indexOf(T o);
}
