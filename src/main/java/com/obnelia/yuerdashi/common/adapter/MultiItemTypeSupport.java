/*
 * Per-position layout and view-type lookup for list items of several types.
 */
package com.obnelia.yuerdashi.common.adapter;

/**
 * 多类型的Item
 */
public interface MultiItemTypeSupport<T> {
	
	public int getLayoutId(int position, T t);
	
	public int getViewTypeCount();
	
	public int getItemViewType(int postion, T t);
}
