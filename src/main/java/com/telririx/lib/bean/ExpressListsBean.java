/*
 * Wraps the courier list in the shared reply envelope; data stays null until the reply sets it.
 */
package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the courier list.
 */
public class ExpressListsBean extends CommonBean {

    private List<ExpressBean> data;

    public List<ExpressBean> getData() {
        return data;
    }

    public void setData(List<ExpressBean> data) {
        this.data = data;
    }
}
