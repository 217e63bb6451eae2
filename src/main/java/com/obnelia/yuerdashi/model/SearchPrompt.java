package com.obnelia.yuerdashi.model;

import java.util.List;

/**
 * What the search page shows before a search: hot words, experts and hospitals.
 */
public class SearchPrompt {

    /**
     * Any of the three lists may be null when not filled.
     */
    private List<HotSearch> hotSearch;//热门搜索
    private List<ExpertSearch> experts;//专家
    private List<HospitalModel> hospitals;//医院

    public List<HotSearch> getHotSearch() {
        return hotSearch;
    }

    public List<ExpertSearch> getExperts() {
        return experts;
    }

    public List<HospitalModel> getHospitals() {
        return hospitals;
    }
}
