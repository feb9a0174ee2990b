package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the photo strategy: data is a list of hint texts.
 */
public class IdphotoStrategyBean extends CommonBean {

    /**
     * One hint per string, kept in reply order; null when the reply omits data.
     */
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
