/*
 * Holds one department entry for a two-column menu: its icon, name, flags and disease items. It
 * turns those items into row objects that pair a left item with a right item. getRightRowDataList
 * rebuilds the rows from diseaseList on every call, replacing whatever setRightRowDataList stored.
 */
package com.obnelia.yuerdashi.model2;

import com.obnelia.yuerdashi.master.entity.RightRowData;

import java.util.ArrayList;
import java.util.List;

public class MasterRightMenu {

    /**
     * 科室图标
     */
    private String subjectIcon ;
    /**
     * 科室名称
     */
    private String subjectName ;

    private List<MasterRightMenuSun> diseaseList ;

    private int diseaseType;

    private int isShow;

    private List<RightRowData> rightRowDataList;

    public String getSubjectIcon() {
        return subjectIcon;
    }

    public void setSubjectIcon(String subjectIcon) {
        this.subjectIcon = subjectIcon;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public List<MasterRightMenuSun> getDiseaseList() {
        return diseaseList;
    }

    public void setDiseaseList(List<MasterRightMenuSun> diseaseList) {
        this.diseaseList = diseaseList;
    }

    public int getDiseaseType() {
        return diseaseType;
    }

    public void setDiseaseType(int diseaseType) {
        this.diseaseType = diseaseType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    // 每次都按两列重新组装行数据：偶数下标放左边，奇数下标放右边
    public List<RightRowData> getRightRowDataList() {
        // Starts a fresh list on each call, so the rows match diseaseList as it is now. A null or
        // empty diseaseList yields an empty list, not null.
        rightRowDataList = new ArrayList<>() ;
        if (diseaseList != null){
            if (diseaseList.size() > 0){
                int size = diseaseList.size() ;
                RightRowData rightRowData = null ;
                for (int i = 0 ;i < size ;i ++){
                    // Trace with five items: i=0 opens row A (left 0), i=1 fills A's right and
                    // adds it, i=2 opens B, i=3 closes B, and i=4 opens C and, being last, adds it
                    // with no right item. Result: A(0,1), B(2,3), C(4,-).
                    if (i == 0 || i % 2 == 0){
                        rightRowData = new RightRowData() ;
                        rightRowData.setLeftData(diseaseList.get(i));
                        if (i >= size-1){
                            rightRowDataList.add(rightRowData);
                        }
                    }else{
                        if (rightRowData == null){
                            rightRowData = new RightRowData() ;
                        }
                        // An odd index completes the row opened at the previous even index and
                        // adds it. The add happens here, not when the row is opened, so each full
                        // row is added exactly once.
                        rightRowData.setRightData(diseaseList.get(i));
                        rightRowDataList.add(rightRowData);
                    }
                }
            }
        }
        return rightRowDataList;
    }

    public void setRightRowDataList(List<RightRowData> rightRowDataList) {
        this.rightRowDataList = rightRowDataList;
    }
}
