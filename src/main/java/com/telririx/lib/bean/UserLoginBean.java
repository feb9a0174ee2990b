package com.telririx.lib.bean;

/**
 * Reply of user start, session and login: data is the user.
 */
public class UserLoginBean extends CommonBean {

    /**
     * Stays null when the reply has no data field, so check before use.
     */
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
