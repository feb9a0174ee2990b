package com.telririx.lib.event;

/**
 * EventBus message that the login session expired; type 4444 makes the home screen refresh the
 * session.
 */
public class ExpiredEventMsg {

    private int type;

    /**
     * Leaves type at 0, not the refresh value 4444.
     */
    public ExpiredEventMsg() {
    }

    public ExpiredEventMsg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
