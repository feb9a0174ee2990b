package com.telririx.lib.bean;

/**
 * A print spec: num photos per sheet at price per sheet.
 */
public class IdphotoPrintBean {

    private long id;
    private int num;
    /**
     * A float cannot hold every cent exactly, e.g. 0.1f is not exactly 0.1, so round when showing
     * or multiplying.
     */
    private float price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
