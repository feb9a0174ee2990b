/*
 * Wraps the ID-photo spec list in the shared reply envelope; data stays null until it is set.
 */
package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the ID-photo spec list.
 */
public class IdphotoListsBean extends CommonBean {

    private List<IdphotoBean> data;

    public List<IdphotoBean> getData() {
        return data;
    }

    public void setData(List<IdphotoBean> data) {
        this.data = data;
    }
}
