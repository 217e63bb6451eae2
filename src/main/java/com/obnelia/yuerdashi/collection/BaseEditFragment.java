/*
 * Abstract fragment base with the same public integer edit status and accessors, plus abstract
 * hooks for returning its list, refreshing the page and deleting data.
 */
package com.obnelia.yuerdashi.collection;

import com.obnelia.yuerdashi.base.BaseFragment;

import java.util.List;

public abstract class BaseEditFragment extends BaseFragment {

	public int mStatus;
	
	/**
	 * 获取是否为编辑状态
	 * @return
	 */
	public int getmStatus() {
		return mStatus;
	}
	/**
	 * 设置是否为编辑状态
	 * @param mStatus
	 */
	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	/**
	 * 获取集合
	 * @return
	 */
	public abstract List getData();
	/**
	 * 刷新页面 变灰和变色
	 */
	public abstract void refreshPage();
	/**
	 * 删除数据
	 */
	public abstract void delData();
	
}
