package com.telririx.lib.bean;

/**
 * Reply of the order details request: data is the order with its status and courier.
 */
public class OrderDetailsBean extends CommonBean {

    /**
     * Stays null when the reply has no data field, so check before use.
     */
    private OrderInfoBean data;

    public OrderInfoBean getData() {
        return data;
    }

    public void setData(OrderInfoBean data) {
        this.data = data;
    }
}
