package com.telririx.lib.bean;

/**
 * Reply of order creation: data is the new order.
 */
public class CreateOrderBean extends CommonBean {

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
