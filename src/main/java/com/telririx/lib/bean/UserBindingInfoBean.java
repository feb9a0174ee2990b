package com.telririx.lib.bean;

/**
 * Reply of the phone binding: data holds the bound mobile.
 */
public class UserBindingInfoBean extends CommonBean {

    /**
     * Stays null when the reply has no data field, so check before use.
     */
    private UserBean.UserBindingBean data;

    public UserBean.UserBindingBean getData() {
        return data;
    }

    public void setData(UserBean.UserBindingBean data) {
        this.data = data;
    }
}
