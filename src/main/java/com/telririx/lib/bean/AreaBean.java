package com.telririx.lib.bean;

/**
 * A province, city or district: cidx is "start,end", the inclusive range of its children in the next level.
 */
public class AreaBean {

    private String fullname;
    /**
     * Both ends count: "3,5" names entries 3, 4 and 5 of the next level's list.
     */
    private String cidx;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCidx() {
        return cidx;
    }

    public void setCidx(String cidx) {
        this.cidx = cidx;
    }
}
