/*
 * Pairs a left and a right MasterRightMenuSun with a boolean show flag; the menu adapter passes
 * lists of these to RightGroupView.createRow.
 */
package com.obnelia.yuerdashi.master.entity;

import com.obnelia.yuerdashi.model2.MasterRightMenuSun;

/**
 * 右侧布局的一行数据。
 *
 */
public class RightRowData {
	private MasterRightMenuSun leftData;
	private MasterRightMenuSun rightData;
	 /**
	  * Defaults to false and is separate from the menu's int isShow value that controls expansion.
	  */
	 private boolean isShow;

	public MasterRightMenuSun getLeftData() {
		return leftData;
	}

	public void setLeftData(MasterRightMenuSun leftData) {
		this.leftData = leftData;
	}

	public MasterRightMenuSun getRightData() {
		return rightData;
	}

	public void setRightData(MasterRightMenuSun rightData) {
		this.rightData = rightData;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
}
