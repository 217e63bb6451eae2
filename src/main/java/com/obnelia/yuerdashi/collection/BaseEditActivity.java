/*
 * Abstract activity base that keeps a public integer edit status with a getter and setter, and
 * makes subclasses implement data deletion and page refresh.
 */
package com.obnelia.yuerdashi.collection;

import com.obnelia.yuerdashi.base.BaseFragmentActivity;

public abstract class BaseEditActivity extends BaseFragmentActivity {
	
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
	 *  删除数据
	 */
	public abstract void delData();
	/**
	 *  页面刷新：变灰和变色
	 */
	public abstract void refreshPage();
}
