package com.telririx.lib.bean;

/**
 * A customer service agent: status 1 means online.
 */
public class QiyuCustomerBean {

    /**
     * Any value other than 1, including the default 0 of a missing field, is not online.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
