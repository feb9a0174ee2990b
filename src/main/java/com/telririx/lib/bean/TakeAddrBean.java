/*
 * Holds the delivery address as four strings in plain get and set pairs; any field that is absent
 * reads as null.
 */
package com.telririx.lib.bean;

/**
 * The delivery address, kept as JSON in the preferences.
 */
public class TakeAddrBean {

    private String name;
    private String mobile;
    /**
     * The area and the street details stay separate here, while the order's receiver block joins
     * them into one addr.
     */
    private String area;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
