package com.telririx.lib.bean;

/**
 * Reply of an order status change: data carries the order id and its new status.
 */
public class UpdateOrderStatusBean extends CommonBean {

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
