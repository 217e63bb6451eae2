/*
 * Names the local files that hold preloaded server data and registers which endpoint fills each
 * one. preInit adds ten preload tasks to InitUtils, each pairing a UserInterface URL with one of
 * these file names. When and how the tasks run is decided by InitUtils.
 */
package com.obnelia.yuerdashi.utils;

import com.obnelia.yuerdashi.common.utils.InitUtils;
import com.obnelia.yuerdashi.config.UserInterface;

public class AppInitUtil {

    public static final String WECOURCSE_MENU = "wecourcse_menu.data";
    public static final String QUESTION_MENU = "question_menu.data";
    public static final String CITY_MENU = "city_menu.data";

    //医生筛选数据
    public static final String EXPERT_CONDITION_ITEM = "expert_condition_item.data";
    public static final String ORGANIZATION_CONDITION_ITEM = "organization_condition_item.data";
    public static final String REGION = "region.data";

    public static final String CN_REGION = "cn_region.data";
    public static final String TW_REGION = "tw_region.data";

    //所有城市
    public static final String AREA_SEARCH_CITY_LIST = "AreaSearchCityList.data";

    /**
     * Files for the IGS city and expert-filter data, each filled from its own endpoint in preInit.
     */
    public static final String IGS_MAINLAND_CITY = "igs_mainland_city.data";
    public static final String IGS_ABROAD_CITY = "igs_abroad_city.data";
    public static final String IGS_EXPERT_CONDITION_ITEM = "igs_expert_condition_item.data";

    public static void preInit(){
        //医生筛选
        InitUtils.addPreloadTask(UserInterface.GET_EXPERT_FILTERS,
                EXPERT_CONDITION_ITEM);
        //机构筛选
        InitUtils.addPreloadTask(UserInterface.GET_ORGAN_FILTERS,
                ORGANIZATION_CONDITION_ITEM);

        //问答
        InitUtils.addPreloadTask(UserInterface.GET_CATEGORY_FILTERS,
                QUESTION_MENU);

        // 地区选择 省 市 区
        InitUtils.addPreloadTask(UserInterface.GET_REGION,
                REGION);
        // 设置地区页
        InitUtils.addPreloadTask(UserInterface.GET_CITYS,
                AREA_SEARCH_CITY_LIST);

        //获取 集团 大陆城市
        InitUtils.addPreloadTask(UserInterface.GET_MAINLAND_CITYS,
                IGS_MAINLAND_CITY);

        //获取 集团 海外城市
        InitUtils.addPreloadTask(UserInterface.GET_OVERSEA_CITYS,
                IGS_ABROAD_CITY);

        // 集团 医生筛选
        InitUtils.addPreloadTask(UserInterface.GET_IGS_EXPERT_FILTERS,
                IGS_EXPERT_CONDITION_ITEM);
        // The same GET_REGION endpoint is registered three times: plain into region.data, and with
        // areaType=1 and areaType=2 added as a query string into cn_region.data and
        // tw_region.data, so each variant is kept in its own file.
        InitUtils.addPreloadTask(UserInterface.GET_REGION + "?areaType=1",
                        CN_REGION);
        InitUtils.addPreloadTask(UserInterface.GET_REGION + "?areaType=2",
                TW_REGION);
    }

}
