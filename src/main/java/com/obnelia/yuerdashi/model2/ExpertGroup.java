package com.obnelia.yuerdashi.model2;

import com.obnelia.yuerdashi.config.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * An expert group of the talent test expert filter: a name and the area type it stands for.
 */
public class ExpertGroup {

    private int areaType;//区域类型
    private String name;//名称

    /**
     * areaType takes Constant's area type values, as getDatas uses them.
     */
    public ExpertGroup(int areaType, String name) {
        this.areaType = areaType;
        this.name = name;
    }

    public int getAreaType() {
        return areaType;
    }

    public String getName() {
        return name;
    }

    /**
     * The groups in filter order: the mainland group first, the Taiwan group second.
     */
    public static List<ExpertGroup> getDatas() {
        // A new list on each call, so a caller may change it without affecting any other caller.
        List<ExpertGroup> dataList = new ArrayList<ExpertGroup>();
        dataList.add(new ExpertGroup(Constant.CN_AREA_TYPE, "大陆专家团"));
        dataList.add(new ExpertGroup(Constant.TW_AREA_TYPE, "台湾专家团"));
        return dataList;
    }
}
