/*
 * Wraps the background colour list in the shared reply envelope, whose stateCode tells whether
 * data is meaningful.
 */
package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the background colour list.
 */
public class IdphotoColorListsBean extends CommonBean {

    private List<IdphotoColorBean> data;

    public List<IdphotoColorBean> getData() {
        return data;
    }

    public void setData(List<IdphotoColorBean> data) {
        this.data = data;
    }
}
