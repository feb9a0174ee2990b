package com.telririx.lib.bean;

/**
 * Reply envelope of every backend call: stateCode 0 means success, msg is the text shown to the user.
 * The reply beans extend it, so each reply stays its own class for the instanceof dispatch.
 */
public class CommonBean {

    /**
     * A primitive, so a reply without stateCode reads as 0, the success value.
     */
    private int stateCode;
    /**
     * msg stays null when the reply omits it.
     */
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
