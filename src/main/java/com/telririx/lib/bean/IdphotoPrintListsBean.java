/*
 * Wraps the print spec list in the shared reply envelope; data stays null until the reply sets it.
 */
package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the print spec list.
 */
public class IdphotoPrintListsBean extends CommonBean {

    private List<IdphotoPrintBean> data;

    public List<IdphotoPrintBean> getData() {
        return data;
    }

    public void setData(List<IdphotoPrintBean> data) {
        this.data = data;
    }
}
