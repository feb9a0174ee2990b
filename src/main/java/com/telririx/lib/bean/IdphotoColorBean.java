/*
 * Plain holder of one background colour choice: its id, colour text and display name.
 */
package com.telririx.lib.bean;

/**
 * A background colour: val is a colour such as #f6f6f6.
 */
public class IdphotoColorBean {

    private long id;
    /**
     * Kept as the raw text; nothing here checks or parses the colour.
     */
    private String val;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
