package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the city list: data holds three levels, 0 provinces, 1 cities, 2 districts;
 * each entry's cidx points at its children in the next level.
 */
public class CityListsBean extends CommonBean {

    /**
     * The outer index is the level; positions in each inner list are what a parent's cidx counts,
     * so their order must not change.
     */
    private List<List<AreaBean>> data;

    public List<List<AreaBean>> getData() {
        return data;
    }

    public void setData(List<List<AreaBean>> data) {
        this.data = data;
    }
}
